/*
 * Shows installed apps in a list with a checkbox per app, plus an all-apps switch whose state is
 * saved in shared preferences. onCreate sets up the window and layout, then loadApps wires the
 * switch and the next button and starts an AsyncTask. That task builds three parallel lists of
 * labels, package names and icons. Its onPostExecute wraps them in an AppLockAdapter and, on the
 * first run only, turns the switch on. The From_Main_Activity extra decides whether leaving opens
 * a fresh MainActivity or just goes back.
 */
package mibevan.notisave.Activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import mibevan.notisave.Adapters.AppLockAdapter;
import mibevan.notisave.MainActivity;
import mibevan.notisave.R;
import mibevan.notisave.files.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppListActivity extends AppCompatActivity {
    SharedPreferences prefs;
    Switch allAppsSwitch;
    /**
     * Parallel lists: index i of each refers to the same app, so they must be appended together
     * and handed to the adapter in that order.
     */
    ArrayList<String> appNames;
    ArrayList<String> packageNames;
    ArrayList<Drawable> appIcons;
    /**
     * Nonzero when the launcher passed From_Main_Activity; stays 0 when there are no extras, which
     * makes leaving behave as a plain back press.
     */
    int fromMainActivity;
    private ProgressDialog progressDialog;

    /**
     * Assigned only in onPostExecute, and the switch listener dereferences it, so it is null until
     * the app list has loaded.
     */
    AppLockAdapter adapter;


    @SuppressLint("StaticFieldLeak")
    private void loadApps() {
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // getInt yields 0 when the key is absent.
            fromMainActivity = extras.getInt("From_Main_Activity");
        }


        progressDialog = new ProgressDialog(AppListActivity.this, R.style.AppCompatAlertDialogStyle);
        // The dialog cannot be dismissed by touch or back, so it covers the screen, including the
        // switch, until onPostExecute has created the adapter.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        final ListView listView = findViewById(R.id.list_view);
        RelativeLayout nextLayout = findViewById(R.id.rl_next);
        allAppsSwitch = findViewById(R.id.btnallapps);

        prefs = getSharedPreferences("active_All_Apps", Context.MODE_PRIVATE);
        boolean isChecked = prefs.getBoolean("checked_1", false);

        // The saved state is applied before the listener is attached below, so restoring it does
        // not call into the still-null adapter.
        if (isChecked) {
            allAppsSwitch.setChecked(true);
        } else {
            allAppsSwitch.setChecked(false);
        }

        allAppsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Both branches save the new state under checked_1 and push it to every row
                // through the adapter, so the switch and the list stay in step.
                if (allAppsSwitch.isChecked()) {
                    prefs = getSharedPreferences("active_All_Apps", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("checked_1", true);
                    editor.apply();
                    adapter.setAllChecked(true);
                } else {
                    prefs = getSharedPreferences("active_All_Apps", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("checked_1", false);
                    editor.apply();
                    adapter.setAllChecked(false);

                }
            }
        });




        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Coming from MainActivity, this activity is finished and a new MainActivity
                // started; otherwise onBackPressed falls through to the default back behaviour
                // because fromMainActivity is 0.
                if (fromMainActivity != 0) {
                    Intent intent = new Intent(AppListActivity.this, MainActivity.class);
                    finish();
                    startActivity(intent);

                }
                else{
                onBackPressed();
                }
            }
        });

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                progressDialog.setMessage("Please wait...");
                progressDialog.show();
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                // The lists are recreated on each run, so a repeated load never appends to old
                // entries.
                appNames = new ArrayList<String>();
                packageNames = new ArrayList<String>();
                appIcons = new ArrayList<Drawable>();

                PackageManager packageManager = getPackageManager();
                List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(0);
                // Sorted by display label, so the adapter shows apps alphabetically by the name
                // the user sees.
                Collections.sort(installedApplications, new ApplicationInfo.DisplayNameComparator(packageManager));

                for (ApplicationInfo applicationInfo : installedApplications) {


                    // Updated system apps skip both filters and are always listed. Non-updated
                    // system apps are listed only when their label is in the allow list below; for
                    // example a preinstalled Camera is kept while other system packages are
                    // dropped.
                    if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                        if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            if (packageManager.getApplicationLabel(applicationInfo).equals("Settings") ||
                                    packageManager.getApplicationLabel(applicationInfo).equals("Contacts") ||
                                    packageManager.getApplicationLabel(applicationInfo).equals("Messaging") ||
                                    packageManager.getApplicationLabel(applicationInfo).equals("Messages") ||
                                    packageManager.getApplicationLabel(applicationInfo).equals("Camera") ||
                                    packageManager.getApplicationLabel(applicationInfo).equals("Gallery") ||
                                    packageManager.getApplicationLabel(applicationInfo).equals("YouTube") ||
                                    packageManager.getApplicationLabel(applicationInfo).equals("Google") ||
                                    packageManager.getApplicationLabel(applicationInfo).equals("Chrome") ||
                                    packageManager.getApplicationLabel(applicationInfo).equals("Gmail") ||
                                    packageManager.getApplicationLabel(applicationInfo).equals("Maps") ||
                                    packageManager.getApplicationLabel(applicationInfo).equals("Drive") ||
                                    packageManager.getApplicationLabel(applicationInfo).equals("Play Music") ||
                                    packageManager.getApplicationLabel(applicationInfo).equals("Play Movies & TV") ||
                                    packageManager.getApplicationLabel(applicationInfo).equals("Hangouts") ||
                                    packageManager.getApplicationLabel(applicationInfo).equals("Photos") ||
                                    packageManager.getApplicationLabel(applicationInfo).equals("Docs") ||
                                    packageManager.getApplicationLabel(applicationInfo).equals("Sheets") ||
                                    packageManager.getApplicationLabel(applicationInfo).equals("Slides") ||
                                    packageManager.getApplicationLabel(applicationInfo).equals("Voice Search") ||
                                    packageManager.getApplicationLabel(applicationInfo).equals("Android Pay") ||
                                    packageManager.getApplicationLabel(applicationInfo).equals("File Manager")) {
                                appNames.add(packageManager.getApplicationLabel(applicationInfo).toString());
                                packageNames.add(applicationInfo.packageName);
                                appIcons.add(packageManager.getApplicationIcon(applicationInfo));
                            }
                            // Whether or not it matched, a system app must not reach the general
                            // add below, or allowed ones would appear twice.
                            continue;
                        }

                        //REMOVING OUR PACKAGE
                        if (applicationInfo.packageName.equals(getPackageName()))
                            continue;
                    }

                    // Reached by user-installed apps other than this one and by updated system
                    // apps.
                    appNames.add(packageManager.getApplicationLabel(applicationInfo).toString());
                    packageNames.add(applicationInfo.packageName);
                    appIcons.add(packageManager.getApplicationIcon(applicationInfo));
                    Log.e("Package Name: ", applicationInfo.packageName);

                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                // Runs on the main thread after doInBackground has finished, so the lists are
                // complete before the adapter reads them.
                adapter = new AppLockAdapter(getApplicationContext(), appNames, packageNames, appIcons);

                listView.setAdapter(adapter);

                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                // Called after the adapter exists because toggling the switch calls
                // adapter.setAllChecked.
                autoEnableAllApps();

                super.onPostExecute(aVoid);
            }

        }.execute();

    }

    /**
     * Runs until its marker is stored. performClick toggles the switch, which fires its listener
     * to update the adapter and the preference. The 9090 marker in Utils preferences then stops
     * later runs, and checked_1 is written as true.
     */
    private void autoEnableAllApps(){
        if(Utils.getIntPreference(this,"active_All_Apps_Click")!=9090){
            allAppsSwitch.performClick();
            Utils.putIntPreference(this,"active_All_Apps_Click",9090);

            prefs = getSharedPreferences("active_All_Apps", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("checked_1", true);
            editor.apply();
        }

    }

    @Override
    public void onBackPressed() {
       // Mirrors the next button: returning to MainActivity starts it anew with a fade transition
       // instead of popping the back stack.
       if (fromMainActivity != 0) {
            Intent intent = new Intent(AppListActivity.this, MainActivity.class);
            finish();
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Status bar colouring needs API 21; older devices keep the theme default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.color_Actionbar_items_color));
        }
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_app_list);
        // Must follow setContentView, since loadApps looks up the list, switch and next views in
        // this layout.
        loadApps();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing would leak this window; the load's own dismiss then finds it
        // closed.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }
}
