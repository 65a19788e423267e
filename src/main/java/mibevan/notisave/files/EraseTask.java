/*
 * Runs a per-package erase off the UI thread. onPreExecute shows the listener's progress dialog,
 * doInBackground deletes the package's app entry, notifications, titles and unread items, and
 * onPostExecute dismisses the dialog, finishes the host activity, broadcasts a full refresh and
 * shows a toast.
 */
package mibevan.notisave.files;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

class EraseTask extends AsyncTask<Void, Void, Void> {
    final EraseClickListener listener;

    EraseTask(EraseClickListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Only type 1 deletes anything; any other type goes straight to onPostExecute, which still
        // finishes the activity and shows the success toast.
        if (this.listener.type == 1) {
            this.listener.database.deleteApp(this.listener.packageName);
            this.listener.database.deleteNotificationsByPackage(this.listener.packageName);
            this.listener.database.deleteTitlesByPackage(this.listener.packageName);
            this.listener.database.deleteUnreadByPackage(this.listener.packageName);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs on the UI thread after the deletes. The listener's context must be an Activity,
        // because it is cast and finished below.
        ProgressDialog progressDialog = this.listener.progressDialog;
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        ((Activity) this.listener.context).finish();
        this.listener.context.sendBroadcast(new Intent("mibevan.notisave.full_refresh"));
        Toast.makeText(this.listener.context, "Data erased successfully.", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.listener.progressDialog.setMessage("Please wait...");
        this.listener.progressDialog.show();
        // With both flags off, neither back press nor an outside touch closes the dialog, so it
        // stays until onPostExecute dismisses it.
        this.listener.progressDialog.setCancelable(false);
        this.listener.progressDialog.setCanceledOnTouchOutside(false);
    }
}
