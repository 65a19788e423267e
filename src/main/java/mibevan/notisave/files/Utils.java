/*
 * Static helpers shared by the app's screens: drawable-to-bitmap conversion, app icon and label
 * lookup, int preferences, confirm and erase dialogs, and a background file copy followed by media
 * scan requests. Each preference key names its own SharedPreferences file and holds one value
 * under "Value"; updateStatusCount uses this to remember how many files the status folder held.
 * Both erase paths run their database deletes in an AsyncTask and broadcast a full-refresh intent
 * afterwards. The all-data erase then calls updateStatusCount so the status entry can be rebuilt
 * from the files on disk.
 */
package mibevan.notisave.files;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import mibevan.notisave.R;
import mibevan.notisave.database.NotiSaveDatabase;
import mibevan.notisave.storage.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

public class Utils {
    /**
     * Reuses the drawable's own bitmap object when it has one. Otherwise it renders the drawable
     * onto a new ARGB_8888 canvas at the drawable's intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        // Drawables with no intrinsic size, such as a plain colour, report -1, and createBitmap
        // rejects sizes of zero or less. In that case a 1x1 bitmap is used instead.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the canvas before drawing, or the drawable paints at whatever
        // bounds it had before.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Falls back to the app's logo when the package is not installed, so an unknown package yields
     * the logo instead of an exception.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        Drawable d;
        try {
            d = context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            d = ContextCompat.getDrawable(context, R.drawable.logo);
        }
        return d;
    }

    /**
     * Builds the path only and creates no directory. For package com.example.app it resolves to
     * the external storage root followed by /Android/data/mibevan.notisave/cache/com.example.app.
     */
    public static File getCacheFile(String packageName) {
        return new File(Environment.getExternalStorageDirectory() + "/Android/data/mibevan.notisave/cache/" + packageName);
    }

    /**
     * Keeps the database app entry for the status folder in step with the folder's file count, and
     * stores the last count under the "status_Length" preference. Nothing changes when the folder
     * is missing or empty.
     */
    public static void updateStatusCount(final Context context) {
        final NotiSaveDatabase db = new NotiSaveDatabase(context);
        if (StoragePaths.statusDir.exists()) {
            // listFiles returns null when the path cannot be listed as a directory, and
            // requireNonNull then throws NullPointerException.
            int len = Objects.requireNonNull(StoragePaths.statusDir.listFiles()).length;
            if (len > 0) {
                if (db.hasApp("com.whatsapp.status_mibevan")) {
                    int val = Utils.getIntPreference(context, "status_Length");
                    // An unchanged count returns early. For example, stored 3 with 3 files now
                    // does nothing, while 5 files now falls through and the entry is rebuilt.
                    if (val == len) {
                        return;
                    }
                    // The existing entry is replaced and then flagged. A first-time insert in the
                    // else branch is not flagged.
                    db.deleteApp("com.whatsapp.status_mibevan");
                    db.insertAppEntry("com.whatsapp.status_mibevan", "1");
                    db.setAppFlagged("com.whatsapp.status_mibevan");
                } else
                    db.insertAppEntry("com.whatsapp.status_mibevan", "1");
                // Reached both for a changed count and for a newly inserted entry, so the next
                // call compares against this len.
                Utils.putIntPreference(context, "status_Length", len);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public static void showDeleteDialog(final Context context, final int type, final String packageName, String title, String positiveButton, String negativeButton) {
        // The progress dialog and database are created before the dialog is shown. They are handed
        // to EraseClickListener, which passes them to EraseTask when the positive button is
        // pressed.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        final NotiSaveDatabase database = new NotiSaveDatabase(context);
        AlertDialog.Builder alertDialogBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            alertDialogBuilder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(Html.fromHtml(""))
                .setMessage(title)
                .setPositiveButton(positiveButton, new EraseClickListener(progressDialog, type, database, packageName, context))
                .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        // Buttons exist only after show(), so the colour calls must follow it.
        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
        // Back press can dismiss the dialog, but a touch outside cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.colorAccent));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorAccent));
    }

    /**
     * The key is used as the preferences file name, and the int always sits under "Value". apply
     * writes asynchronously, and getIntPreference reads the value back.
     */
    public static void putIntPreference(Context context, String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Value", value);
        editor.apply();
    }

    @SuppressLint("StaticFieldLeak")
    public static void copyAndScanFile(final Context context, final String src, final String fileName, final String folder) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPostExecute(Void aVoid) {
                Toast.makeText(context, "Downloading complete.", Toast.LENGTH_SHORT).show();
                super.onPostExecute(aVoid);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                if (!StoragePaths.notiSaveDir.exists())
                    StoragePaths.notiSaveDir.mkdirs();
                try {
                    InputStream in = new FileInputStream(src);
                    OutputStream out = new FileOutputStream(folder + "/" + fileName);
                    byte[] buffer = new byte[1024];
                    int read;
                    // read returns -1 at end of stream. Only the bytes read in each pass are
                    // written, so a final partial chunk of 300 bytes writes 300, not 1024.
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    in.close();

                    // write the output file (You have now copied the file)
                    out.flush();
                    out.close();

                    // From KitKat on, the scan request names the single copied file. Older
                    // versions get a media-mounted broadcast for the whole external storage root
                    // instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Intent mediaScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(new File(folder + "/" + fileName));
                        mediaScan.setData(contentUri);
                        context.sendBroadcast(mediaScan);
                    } else {
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    }
                    // A per-file scan request is sent on every API level, in addition to the
                    // branch above.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(folder + "/" + fileName))));
                } catch (Exception e) {
                    // Any exception is logged here and not rethrown, so onPostExecute still runs
                    // and shows its toast.
                    Log.e("tag", e.getMessage());
                }
                return null;
            }
        };
        task.execute();
    }

    /**
     * The same listener serves both buttons. It tells them apart by which: BUTTON_POSITIVE or
     * BUTTON_NEGATIVE.
     */
    public static void showConfirmDialog(Context context, String title, String message, String positiveButton, String negativeButton,
                                         boolean showNegativeButton, boolean cancelable, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message).setPositiveButton(positiveButton, listener);
        // When false, negativeButton is ignored and only the positive button appears.
        if (showNegativeButton) {
            alertDialog.setNegativeButton(negativeButton, listener);
        }
        // With cancelable false, back press cannot dismiss the dialog, so the user has to press a
        // button.
        alertDialog.setCancelable(cancelable);
        alertDialog.show();
    }

    public static void tintImageView(ImageView imageView, int color) {
        // SRC_IN keeps the image's alpha and replaces its colours with the given colour, so
        // transparent areas stay transparent.
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static int getIntPreference(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("Value", 0);
    }

    public static String getAppLabel(Context context, String packageName) {
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
            e.printStackTrace();
        }
        // Returns null instead of throwing when the package is not installed, so callers must
        // check the result.
        return ai != null ? pm.getApplicationLabel(ai).toString() : null;
    }

    @SuppressLint("StaticFieldLeak")
    public static void showEraseDataDialog(final Context context) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle("Confirm!");
        dialogBuilder.setMessage("Are you sure to erase all data?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This listener is set only on the positive button, so the check always
                        // holds.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    // A new database helper is created on the worker thread for
                                    // this erase.
                                    NotiSaveDatabase database = new NotiSaveDatabase(context);
                                    database.clearAppsList();
                                    database.clearNotifications();
                                    database.clearUnreadMessages();
                                    database.clearTitles();
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    context.sendBroadcast(new Intent("mibevan.notisave.full_refresh"));
                                    Toast.makeText(context, "Data Erased", Toast.LENGTH_SHORT).show();
                                    // Runs after the clear. If the status entry was removed,
                                    // hasApp is false, so updateStatusCount inserts it again
                                    // whenever the status folder holds files, whatever count was
                                    // stored.
                                    Utils.updateStatusCount(context);
                                    super.onPostExecute(aVoid);
                                }
                            };
                            task.execute();
                        }
                    }
                });
        dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Back press closes the dialog without erasing, the same as "No".
        dialogBuilder.setCancelable(true);
        dialogBuilder.show();

    }

    /**
     * Reads the string stored under "Value" in the "check_Purchased" preferences, or an empty
     * string when nothing was saved.
     */
    public static String getPurchaseState(Context context) {
        SharedPreferences p = context.getSharedPreferences("check_Purchased", Context.MODE_PRIVATE);
        return p.getString("Value", "");
    }

}
