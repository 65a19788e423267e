/*
 * Shows the installed apps in a list backed by BlockedAppsAdapter, with a search overlay that
 * narrows the list by app label. onCreate applies the theme, inflates the layout, looks up the
 * views, attaches click handlers and then sets up listeners. Setting up listeners loads the app
 * list on a background task and registers a receiver that refreshes the pro icon whenever the
 * purchase-check broadcast arrives. packageNames and appLabels are parallel lists filled by that
 * task and read by the filter, and the adapter exists only once the task has finished. The search
 * overlay and the main layout swap visibility, and back closes the search before it leaves the
 * screen.
 */
package mibevan.notisave.Activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import f3.BlockedAppsAdapter;

import h3.AdHelper;

import mibevan.notisave.R;
import mibevan.notisave.files.Utils;

import mibevan.notisave.database.NotiSaveDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import l3.BlockController;

import r3.AppUtils;

/**
 * Acts as the single click handler for the views wired in bindClickListeners, and onClick
 * dispatches on the view id.
 */
public class ActivityBlockNotifications extends AppCompatActivity implements View.OnClickListener {

    RelativeLayout loadingLayout, searchLayout, mainLayout;
    TextView statusText;
    RecyclerView recyclerView;
    TextInputEditText searchField;
    TextInputLayout searchInputLayout;
    EditText inputField;
    ImageView searchButton, backButton, proIcon, closeSearchButton;

    /**
     * Parallel lists: index i of packageNames is the package whose label is index i of appLabels,
     * because both are copied from one LinkedHashMap. Both stay null until the loading task's
     * doInBackground assigns them.
     */
    private List packageNames, appLabels;
    /**
     * Null until loadApps finishes, which is why filterApps checks it before it touches the lists.
     */
    private BlockedAppsAdapter adapter;
    private ProgressBar progressBar;
    private AdHelper adManager;
    NotiSaveDatabase database;
    private BlockController controller;
    /**
     * Kept so that onDestroy can unregister the same receiver instance from the application
     * context.
     */
    private BroadcastReceiver purchaseReceiver;

    /**
     * Must run after findViews, because it reads proIcon, searchField, searchInputLayout,
     * closeSearchButton and recyclerView. It runs after bindClickListeners, so the lambda it gives
     * closeSearchButton replaces the activity as that button's click listener.
     */
    private void setupListeners() {
        adManager = new AdHelper(this);
        controller = new BlockController(this);

        // update the pro icon
        AppUtils.updateProIcon(this, proIcon);

        // register receiver for purchase status changes
        if (getApplicationContext() != null) {
            // Context.RECEIVER_EXPORTED exists only from API 33 (TIRAMISU), so only this branch
            // passes an export flag. Older releases use the two-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getApplicationContext().registerReceiver(purchaseReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        AppUtils.updateProIcon(ActivityBlockNotifications.this, proIcon);
                    }
                }, new IntentFilter("mibevan.notisave_action_menu.purchasing_check"), Context.RECEIVER_EXPORTED);
            } else {
                getApplicationContext().registerReceiver(purchaseReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        AppUtils.updateProIcon(ActivityBlockNotifications.this, proIcon);
                    }
                }, new IntentFilter("mibevan.notisave_action_menu.purchasing_check"));
            }
        }

        // set up apps list
        loadApps();

        // build search watcher
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the setText("") calls from the clear icon and
                // from toggleSearch(false), so those calls bring back the full list once the
                // adapter exists.
                filterApps(s);
            }
        });

        // add clearing of edit field
        searchInputLayout.setEndIconOnClickListener(v -> searchField.setText(""));

        // close search field
        closeSearchButton.setOnClickListener(v -> toggleSearch(false));

        // hide keyboard on scrolling recycler view
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Hides the keyboard on every scroll state change, including the return to idle,
                // so the list is never half covered while it is dragged.
                AppUtils.hideKeyboard(ActivityBlockNotifications.this, searchField);
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * All of these views share the activity's onClick. Clicks on searchField match no case there
     * and so do nothing.
     */
    private void bindClickListeners() {
        searchButton.setOnClickListener(this);
        searchField.setOnClickListener(this);
        backButton.setOnClickListener(this);
        proIcon.setOnClickListener(this);
        closeSearchButton.setOnClickListener(this);
    }

    /**
     * Does nothing until loadApps has finished, because the adapter and both lists are assigned
     * only then; loadApps applies the query once they are. Matching is a case-insensitive
     * substring test of the trimmed query against the label from Utils.getAppLabel, and matches
     * keep the list's order. A query of spaces shows the whole list.
     */
    private void filterApps(@NonNull Editable s) {
        if (adapter == null) {
            return;
        }
        if (s.toString().trim().isEmpty()) {
            adapter.updateList(packageNames, appLabels);
        } else {
            List newPackages = new ArrayList<>();
            List newLabels = new ArrayList<>();
            for (int i = 0; i < packageNames.size(); i++) {
                if (Utils.getAppLabel(this, (String) packageNames.get(i)).toLowerCase().contains(s.toString().toLowerCase().trim())) {
                    newPackages.add(packageNames.get(i));
                    newLabels.add(appLabels.get(i));
                }
            }
            adapter.updateList(newPackages, newLabels);
        }
    }

    private void findViews() {
        inputField = findViewById(R.id.nameEditText);
        searchButton = findViewById(R.id.searchButton);
        loadingLayout = findViewById(R.id.loadingLayout);
        statusText = findViewById(R.id.statusText);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerview);
        searchInputLayout = findViewById(R.id.inputFieldLayout);
        searchField = findViewById(R.id.inputFiedEdit);
        backButton = findViewById(R.id.backButton);
        searchLayout = findViewById(R.id.searchLayout);
        mainLayout = findViewById(R.id.mainLayout);
        proIcon = findViewById(R.id.proIcon);
        closeSearchButton = findViewById(R.id.closeSearchButton);

        database = new NotiSaveDatabase(this);
    }

    /**
     * Starts a new one-shot AsyncTask on each call. The UI thread shows loadingLayout, the
     * background thread builds the package-to-label map, and the UI thread then installs a fresh
     * adapter and hides the loading view.
     */
    private void loadApps() {
        new AsyncTask<Void, Integer, Void>() {
            int max;

            @Override
            protected void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }

            @Override
            protected void onProgressUpdate(Integer[] values) {
                Log.e("ProgressLogs", "" + values[0]);
                int progress = values[0];
                progress++;
                progressBar.setMax(max);
                progressBar.setProgress(progress);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Both lists are copied from the key and value views of the same LinkedHashMap,
                // which iterate in the same insertion order. Index i in each list therefore refers
                // to the same app.
                LinkedHashMap apps = AppUtils.getInstalledApps(ActivityBlockNotifications.this);
                packageNames = new ArrayList<>(apps.keySet());
                appLabels = new ArrayList<>(apps.values());
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Each time the task completes it sets a new layout manager and adapter, which
                // replace any earlier ones.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ActivityBlockNotifications.this);
                recyclerView.setLayoutManager(linearLayoutManager);
                // The adapter is created only here. Until now the search filter has no adapter to
                // update, so a query typed meanwhile is applied now.
                adapter = new BlockedAppsAdapter(getApplicationContext(), packageNames, appLabels);
                recyclerView.setAdapter(adapter);
                filterApps(searchField.getText());
                loadingLayout.setVisibility(View.GONE);
                super.onPostExecute(aVoid);
            }

        }.execute();
    }

    /**
     * With open true, the search layout is shown over the hidden main layout and the field takes
     * focus. With false, the query is cleared first, which resets the list through the text
     * watcher, and then the layouts swap back.
     */
    private void toggleSearch(boolean open) {
        if (open) {
            // open the search layout
            searchLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.INVISIBLE);
            AppUtils.showKeyboard(this);
            searchField.requestFocus();
        } else {
            // close the search layout
            searchField.setText("");
            searchLayout.setVisibility(View.INVISIBLE);
            mainLayout.setVisibility(View.VISIBLE);
            AppUtils.hideKeyboard(this, searchField);
        }
    }

    /**
     * Back first closes an open search overlay. It leaves the screen only when the overlay is
     * already hidden.
     */
    @Override
    public void onBackPressed() {
        if (searchLayout.getVisibility() == View.VISIBLE) {
            toggleSearch(false);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // The switch uses resource ids as case labels. The NonConstantResourceId suppression
        // silences lint's warning that ids may not be constants in library modules.
        switch (v.getId()) {
            case R.id.searchButton:
                toggleSearch(true);
                break;
            case R.id.backButton:
                onBackPressed();
                break;
            case R.id.proIcon:
                controller.openRemoveAds();
                break;
        }
    }

    /**
     * AppUtils.applyTheme runs before setContentView, so whatever it changes is in place when the
     * layout inflates. findViews must come before the two wiring methods, because both of them
     * dereference the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyTheme(this);
        setContentView(R.layout.activity_block_notification);

        findViews();
        bindClickListeners();
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in setupListeners. Because the receiver sits on the
        // application context, it would otherwise stay registered after this activity is gone.
        getApplicationContext().unregisterReceiver(purchaseReceiver);
        super.onDestroy();
    }
}
