/*
 * Full-screen image pager that pages through a list of files handed over in static fields by
 * start(). Depending on the mode it offers delete or save-to-folder, and it always offers sharing.
 * onCreate reads those statics, builds a MediaPagerAdapter and keeps currentIndex in step with the
 * visible page. The delete, share and download handlers all act on imageFiles.get(currentIndex). A
 * back-press counter in shared preferences cycles between 0 and 4.
 */
package mibevan.notisave.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import mibevan.notisave.Adapters.MediaPagerAdapter;
import mibevan.notisave.R;
import mibevan.notisave.ads.BannerAds;
import mibevan.notisave.contract.Listener;
import mibevan.notisave.files.Utils;
import mibevan.notisave.storage.StoragePaths;

import java.io.File;
import java.util.List;

public class ImageViewerActivity extends AppCompatActivity {

    /**
     * Set by start() before the activity launches; it is the caller's own list object, so
     * deletions here also remove entries from it.
     */
    public static List<File> imageFiles;
    /**
     * Zero-based position of the shown image, read by every action handler and updated on each
     * page change.
     */
    public static int currentIndex;
    public static RelativeLayout backButton, forwardLayout, deleteLayout, textLayout, hideLayout, downloadLayout;
    /**
     * true shows the download button and hides delete; false does the reverse.
     */
    static boolean isDownloadMode;
    int deletedFlag;
    MediaPagerAdapter imageAdapter;
    TextView positionText;
    private ViewPager viewPager;
    private BannerAds adHelper;
    private AdView adView;
    public RelativeLayout adContainer;

    /**
     * State goes into static fields rather than Intent extras, so it must be set before
     * startActivity and is gone if the process is recreated. A null context or a failure to start
     * is silently ignored.
     */
    public static void start(Context ctx, List<File> files, int index, boolean isDownload, Listener notifier) {
        imageFiles = files;
        currentIndex = index;
        isDownloadMode = isDownload;

        try {
            if (ctx != null)
                ctx.startActivity(new Intent(ctx, ImageViewerActivity.class));
        } catch (Exception e) {
        }

    }

    /**
     * Returns an empty string when no purchase value was stored.
     */
    private String getPurchaseStatus() {
        SharedPreferences p = getSharedPreferences("check_Purchased", 0);
        return p.getString("Value", "");
    }

    /**
     * Back-navigation counter stored under first_ad; 0 if never written.
     */
    private int getOpenCount() {
        SharedPreferences p = getSharedPreferences("first_ad", 0);
        return p.getInt("Value", 0);
    }

    private void checkPurchased() {
        if (getPurchaseStatus().equals("Purchased")) {
            return;
        } else {
            //not full version
        }
    }

    private void incrementOpenCount() {
        int k = getOpenCount();
        SharedPreferences.Editor editor = getSharedPreferences("first_ad", MODE_PRIVATE).edit();
        editor.putInt("Value", k + 1);
        editor.apply();
    }

    private void resetOpenCount() {
        SharedPreferences.Editor editor = getSharedPreferences("first_ad", MODE_PRIVATE).edit();
        editor.putInt("Value", 0);
        editor.apply();
    }


    public void setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.black));
        }
    }


    @Override
    public void onBackPressed() {

        // When the counter reaches 4 it is reset to 0 before the increment, so it cycles 4 to 0 to
        // 1; for example a count of 2 becomes 3, and a count of 4 becomes 1.
        if (getOpenCount() == 4) {
            checkPurchased();
            resetOpenCount();
        }
        incrementOpenCount();
        super.onBackPressed();

    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();
        setContentView(R.layout.activity_image_viewer);

        getPurchaseStatus().equals("Purchased");
        // ads stay off regardless of the purchase state
        boolean full_version = true;
        if (!full_version) {
            MobileAds.initialize(this, getString(R.string.appid));
            adHelper = new BannerAds(this);
            adContainer = findViewById(R.id.addview);
            adView = findViewById(R.id.banner);
            adHelper.attachAdListener(adView, adContainer);
        }

        viewPager = findViewById(R.id.pager);
        positionText = findViewById(R.id.textviewposition);
        deleteLayout = findViewById(R.id.rl_delete);
        forwardLayout = findViewById(R.id.img_farword);
        backButton = findViewById(R.id.img_back);
        hideLayout = findViewById(R.id.hidethis);
        textLayout = findViewById(R.id.text_layout);
        downloadLayout = findViewById(R.id.img_downlaod);

        ImageView delete = findViewById(R.id.img_delete);
        Utils.tintImageView(delete,getResources().getColor(R.color.color_white));

        if (isDownloadMode) {
            deleteLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.VISIBLE);
        } else {
            deleteLayout.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.GONE);
        }

        // The overlay in hideLayout is visible for 1.5 seconds after opening, then made invisible
        // while keeping its space in the layout.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLayout.setVisibility(View.INVISIBLE);
            }
        }, 1500);

        textLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        // The counter is updated here and again inside onBackPressed, so this button advances it
        // twice: from 3 it goes to 4 here, then onBackPressed resets it and increments it to 1.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getOpenCount() == 4) {
                    checkPurchased();
                    resetOpenCount();
                }
                incrementOpenCount();
                onBackPressed();
            }
        });
        // Without start()'s list, as after the process was restarted, there is nothing to show.
        if (imageFiles != null) {
            // Positions are shown 1-based: index 0 of 5 files reads 1/5.
            positionText.setText((currentIndex + 1) + "/" + imageFiles.size());
            imageAdapter = new MediaPagerAdapter(this, imageFiles);
            viewPager.setAdapter(imageAdapter);
        } else {
            finish();
        }
        viewPager.setCurrentItem(currentIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int currentPage, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int page) {

                try {
                    positionText.setText((page + 1) + "/" + imageFiles.size());
                } catch (Exception e) {
                }

                // Keeps the shared index current so delete, share and download act on the page the
                // user now sees.
                currentIndex = page;
            }
        });


        delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {


                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(ImageViewerActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(ImageViewerActivity.this);
                }
                builder.setMessage("Delete?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                deletedFlag = 1;

                                // Captured before the removal, since the list shifts down and the
                                // same index then points to the following image.
                                final int deletedIndex = currentIndex;

                                File file = imageFiles.get(currentIndex);
                                // A file already missing on disk leaves the list and the pager
                                // untouched.
                                if (file.exists()) {
                                    file.delete();
                                    imageFiles.remove(currentIndex);
                                    // The scan broadcast tells the media store the file is gone,
                                    // so gallery apps stop showing it. Before KitKat a
                                    // media-mounted broadcast over external storage is sent
                                    // instead.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        Uri contentUri = Uri.fromFile(file);
                                        intent.setData(contentUri);
                                        sendBroadcast(intent);
                                    } else {
                                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                                    }

                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

                                    // Equal to the new size means the last image was deleted, so
                                    // there is nothing to its right and the viewer closes.
                                    // Example: with 5 files, deleting index 4 leaves size 4 and
                                    // closes; deleting index 2 leaves size 4 and shows the next
                                    // image at index 2 as 3/4.
                                    if (deletedIndex == imageFiles.size()) {
                                        onBackPressed();
                                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                    } else {
                                        // A new adapter over the shortened list rebuilds the
                                        // pages, then the pager returns to the same index.
                                        imageAdapter = new MediaPagerAdapter(ImageViewerActivity.this, imageFiles);
                                        viewPager.setAdapter(imageAdapter);
                                        viewPager.setCurrentItem(deletedIndex);
                                        positionText.setText((deletedIndex + 1) + "/" + imageFiles.size());
                                    }


                                }
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                        .show();
            }
        });

        forwardLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onClick(final View view) {
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... voids) {

                        // Runs off the main thread and reads currentIndex when the task executes,
                        // not when the button was tapped.
                        File file = imageFiles.get(currentIndex);
                        // The authority string must match the one declared for the FileProvider in
                        // the manifest, or getUriForFile throws IllegalArgumentException.
                        Uri uri = androidx.core.content.FileProvider.getUriForFile(ImageViewerActivity.this, getApplicationContext().getPackageName() + ".my.package.name.provider", file);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        // The read grant lets the receiving app open the content URI without
                        // holding storage permission itself.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        try {
                            startActivity(Intent.createChooser(shareIntent, "Share File"));
                        } catch (Exception e) {
                        }
                        return null;

                    }
                }.execute();

            }
        });

        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the shown file under its own name into the directory held by
                // StoragePaths.notiSaveDir.
                File src = imageFiles.get(currentIndex);
                Utils.copyAndScanFile(getApplicationContext(), src.getAbsolutePath(), src.getName(), StoragePaths.notiSaveDir.getAbsolutePath());
            }
        });

    }


}
