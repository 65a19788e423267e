/*
 * Button listener that holds everything a per-package erase needs (progress dialog, erase type,
 * database, package name and context). When clicked it starts an EraseTask, which reads these
 * fields directly.
 */
package mibevan.notisave.files;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import mibevan.notisave.database.NotiSaveDatabase;

final class EraseClickListener implements DialogInterface.OnClickListener {
    final ProgressDialog progressDialog;
    final int type;
    final NotiSaveDatabase database;
    final String packageName;
    final Context context;

    EraseClickListener(ProgressDialog progressDialog, int type, NotiSaveDatabase database, String packageName, Context context) {
        this.progressDialog = progressDialog;
        this.type = type;
        this.database = database;
        this.packageName = packageName;
        this.context = context;
    }

    @Override
    @SuppressLint({"StaticFieldLeak"})
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so any button using this listener starts the erase. A new
        // task is built per click because an AsyncTask can be executed only once.
        new EraseTask(this).execute();
    }
}
