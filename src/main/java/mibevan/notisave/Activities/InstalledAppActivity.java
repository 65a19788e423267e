/*
 * Lists the installed apps with a master switch that checks or unchecks every row, and remembers
 * the switch under "checked_1" in the "active_All_Apps" preferences. init binds the views,
 * restores the switch, wires back navigation and starts loadInstalledApps. That task collects the
 * apps on a background thread and builds the adapter on the main thread. The adapter exists only
 * after loading ends, so the switch stays disabled until then. When the "From_Main_Activity" extra
 * is non-zero, leaving the screen finishes it and starts MainActivity instead of simply going
 * back.
 */
package mibevan.notisave.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import f3.InstalledAppsAdapter;

import mibevan.notisave.MainActivity;
import mibevan.notisave.R;

import java.util.ArrayList;
import java.util.List;

import r3.AppUtils;

public class InstalledAppActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    List installedApps;
    InstalledAppsAdapter appsAdapter;
    SharedPreferences activePrefs;
    Switch activeSwitch;
    /**
     * Stays 0 when there are no extras or the key is absent, since getInt defaults to 0. Both back
     * paths test it.
     */
    int fromMainActivity;
    TextView progressText;
    RelativeLayout loadingLayout;
    private ProgressBar progressBar;

    private void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fromMainActivity = bundle.getInt("From_Main_Activity");
        }

        loadingLayout = findViewById(R.id.loading_layout);
        progressBar = findViewById(R.id.progressBar);
        progressText = findViewById(R.id.progress_Text);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        RelativeLayout backLayout = findViewById(R.id.backLayout);
        activeSwitch = findViewById(R.id.switch1);
        activePrefs = getSharedPreferences("active_All_Apps", MODE_PRIVATE);
        // The switch is restored before its listener is attached, so this setChecked neither
        // writes preferences nor touches the adapter, which does not exist yet.
        boolean checked = activePrefs.getBoolean("checked_1", false);
        if (checked) {
            activeSwitch.setChecked(true);
        } else {
            activeSwitch.setChecked(false);
        }

        activeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Reads the switch itself rather than b, which holds the same value. It stores the
                // new state, then applies it to every row through the adapter.
                if (activeSwitch.isChecked()) {
                    activePrefs = getSharedPreferences("active_All_Apps", MODE_PRIVATE);
                    SharedPreferences.Editor editor = activePrefs.edit();
                    editor.putBoolean("checked_1", true);
                    editor.apply();
                    appsAdapter.setAllChecked(true);
                } else {
                    activePrefs = getSharedPreferences("active_All_Apps", MODE_PRIVATE);
                    SharedPreferences.Editor editor = activePrefs.edit();
                    editor.putBoolean("checked_1", false);
                    editor.apply();
                    appsAdapter.setAllChecked(false);
                }
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same routes as onBackPressed, except this path starts MainActivity without the
                // custom transition.
                if (fromMainActivity != 0) {
                    Intent intent = new Intent(InstalledAppActivity.this, MainActivity.class);
                    finish();
                    startActivity(intent);
                }else {
                    onBackPressed();
                }
            }
        });

        loadInstalledApps();

    }

    // Loads the installed apps off the main thread, showing a loading layout meanwhile
    private void loadInstalledApps() {

        new AsyncTask<Void, Integer, Void>() {
            int total;

            @Override
            protected Void doInBackground(Void... voids) {

                // Keeps only the keys of the map from AppUtils.getInstalledApps, in that map's
                // iteration order. The list is written on the worker thread and first read in
                // onPostExecute, which AsyncTask runs on the main thread after doInBackground
                // returns.
                installedApps = new ArrayList<>(AppUtils.getInstalledApps(InstalledAppActivity.this).keySet());

                return null;
            }

            @Override
            protected void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);
                // The switch sets every row, so it waits for the list.
                activeSwitch.setEnabled(false);
                super.onPreExecute();
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                Log.e("ProgressLogs", values[0] + "");
                int progress = values[0] + 1;
                progressBar.setMax(total);
                progressBar.setProgress(progress);
                progressText.setText(progress + "/" + total);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // appsAdapter is null until this runs, which is why the switch is enabled again
                // only after the adapter is set.
                appsAdapter = new InstalledAppsAdapter(getApplicationContext(), installedApps);
                recyclerView.setAdapter(appsAdapter);
                loadingLayout.setVisibility(View.GONE);
                activeSwitch.setEnabled(true);
                super.onPostExecute(aVoid);
            }
        }.execute();

    }

    @Override
    public void onBackPressed() {
        if (fromMainActivity != 0) {
            // Finishing and then starting MainActivity replaces this screen, using the activity_in
            // and activity_out animations.
            Intent intent = new Intent(InstalledAppActivity.this, MainActivity.class);
            finish();
            startActivity(intent);
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        // Lets AppCompat load vector drawables from resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_select_apps);
        init();
    }

}
