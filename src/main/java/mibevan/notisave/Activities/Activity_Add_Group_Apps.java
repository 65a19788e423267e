/*
 * Lets the user create or edit a named group of apps by picking from the installed-app list. The
 * group name arrives as the "grp_Name" intent extra, and when it is non-empty that group's stored
 * packages seed selectedPackages. That list is handed to two adapters: AppsSelectionAdapter over
 * all apps, whose callback adds and removes packages, and GroupAppsAdapter over the chosen apps,
 * whose remove callback also deselects the app in the full list. Saving checks the name and the
 * selection, rewrites the group in NotiSaveDatabase, sends a refresh broadcast and closes the
 * screen. Banner and interstitial ads are loaded unless the purchase state is "Purchased".
 */
package mibevan.notisave.Activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import f3.AppsSelectionAdapter;
import f3.GroupAppsAdapter;

import h3.AdHelper;

import mibevan.notisave.R;
import mibevan.notisave.files.Utils;

import mibevan.notisave.database.NotiSaveDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import m3.OnAppSelectedListener;
import m3.OnGroupAppRemovedListener;

import r3.AppUtils;

public class Activity_Add_Group_Apps extends AppCompatActivity implements View.OnClickListener {

    RelativeLayout loadingLayout, mainLayout;
    TextView statusText;
    RecyclerView appsRecycler, selectedAppsRecycler;
    EditText groupNameInput;
    ImageView searchButton, saveButton, cancelButton;
    TextInputEditText searchInput;
    TextInputLayout searchInputLayout;
    FrameLayout adContainer;

    /**
     * packageNames and appLabels are parallel lists from the loading task, with index i naming one
     * app. selectedPackages holds the chosen package names and is passed to both adapters.
     */
    private List packageNames, appLabels, selectedPackages;
    private AppsSelectionAdapter appsAdapter;
    private GroupAppsAdapter selectedAdapter;
    private ProgressBar progressBar;
    private AdHelper adManager;
    NotiSaveDatabase database;
    /**
     * Name of the group being edited. It is reassigned in setupListeners from the intent extra,
     * and becomes null when the intent carries no such extra. A null value marks a new group in
     * the save handler.
     */
    String grpName = "";

    /**
     * Must follow findViews, because it reads the database and the views. selectedPackages is
     * created here before setupSelectedAppsList and loadApps, because both of them pass it to an
     * adapter.
     */
    private void setupListeners() {
        if (!Utils.getPurchaseState(this).equals("Purchased")) {
            adManager = new AdHelper(this);
            adManager.loadBanner(adContainer);
            adManager.loadInterstitial();
        }

        // get intent to check for data received
        Intent intent = getIntent();

        // retrieve the group name if received any
        grpName = intent.getStringExtra("grp_Name");
        // A fresh list on each call, so a group's apps are never loaded twice into it.
        selectedPackages = new ArrayList();

        // Only a non-empty name counts as editing: that group's stored apps are preloaded and the
        // name is shown in the field.
        if (grpName != null && !grpName.equals("")) {
            // set group name
            selectedPackages.addAll(database.getGroupApps(grpName));
            groupNameInput.setText(grpName);
        }

        // A group named exactly "Chat" keeps its name because the field is disabled, so only its
        // apps can change.
        if (grpName != null && grpName.equals("Chat")) {
            groupNameInput.setEnabled(false);
        }

        // prepare the selected apps view
        setupSelectedAppsList();

        // update the apps list
        loadApps();

        // build search watcher
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filterApps(s);
            }
        });

        // The clear icon empties the query, and the text watcher then restores the full list.
        searchInputLayout.setEndIconOnClickListener(this::clearSearch);

        // hide keyboard on scrolling recycler view
        appsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                AppUtils.hideKeyboard(Activity_Add_Group_Apps.this, searchInput);
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * groupNameInput and searchInput match no case in onClick, so clicks on them do nothing there.
     */
    private void setClickListeners() {
        searchButton.setOnClickListener(this);
        searchInput.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        groupNameInput.setOnClickListener(this);
    }

    /**
     * Does nothing until loadApps has finished, which then applies the query. It uses the same
     * case-insensitive, trimmed label match as the block screen, in the list's order.
     */
    private void filterApps(@NonNull Editable s) {
        if (appsAdapter == null) {
            return;
        }
        if (s.toString().trim().isEmpty()) {
            appsAdapter.updateList(packageNames, appLabels);
        } else {
            List newPackages = new ArrayList<>();
            List newLabels = new ArrayList<>();
            for (int i = 0; i < packageNames.size(); i++) {
                if (Utils.getAppLabel(this, (String) packageNames.get(i)).toLowerCase().contains(s.toString().toLowerCase().trim())) {
                    newPackages.add(packageNames.get(i));
                    newLabels.add(appLabels.get(i));
                }
            }
            appsAdapter.updateList(newPackages, newLabels);
        }
    }

    /**
     * Creates the database helper together with the view lookups, so both exist before
     * setupListeners reads the stored group apps.
     */
    private void findViews() {
        groupNameInput = findViewById(R.id.nameEditText);
        searchButton = findViewById(R.id.searchButton);
        loadingLayout = findViewById(R.id.loadingLayout);
        progressBar = findViewById(R.id.progressBar);
        statusText = findViewById(R.id.statusText);
        appsRecycler = findViewById(R.id.recyclerview);
        selectedAppsRecycler = findViewById(R.id.groupAppsRecyclerView);
        searchInputLayout = findViewById(R.id.inputFieldLayout);
        searchInput = findViewById(R.id.inputFiedEdit);
        saveButton = findViewById(R.id.saveButton);
        cancelButton = findViewById(R.id.cancelButton);
        mainLayout = findViewById(R.id.toolbarLayout);
        adContainer = findViewById(R.id.adContainer);

        database = new NotiSaveDatabase(this);
    }

    /**
     * Reads the purchase flag straight from the "check_Purchased" preferences under the key
     * "Value", and returns an empty string when nothing is stored. The save handler compares the
     * result with "Purchased".
     */
    private String getPurchaseStatus() {
        SharedPreferences sharedPreferences = this.getSharedPreferences("check_Purchased", MODE_PRIVATE);
        return sharedPreferences.getString("Value", "");
    }

    private void clearSearch(View view) {
        searchInput.setText("");
    }

    /**
     * Uses a flex layout that wraps rows, so the chosen apps flow onto new lines. The method runs
     * again after a save and installs a fresh adapter each time.
     */
    private void setupSelectedAppsList() {
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);

        selectedAppsRecycler.setLayoutManager(flexboxLayoutManager);
        // Removing an app here takes it out of selectedPackages and deselects it in the full list,
        // if that adapter already exists. It then refreshes this list, keeping both views in
        // agreement.
        selectedAdapter = new GroupAppsAdapter(this, selectedPackages, new OnGroupAppRemovedListener() {
            @Override
            public void onAppRemoved(boolean first, String packageName) {
                selectedPackages.remove(packageName);
                if (appsAdapter != null)
                    appsAdapter.deselectApp(packageName);
                selectedAdapter.notifyDataSetChanged();
            }
        });
        selectedAppsRecycler.setAdapter(selectedAdapter);
        // scroll recycler to last position
        selectedAppsRecycler.scrollToPosition(selectedPackages.size() - 1);
    }

    /**
     * Each call starts a new background load. When the load completes, it builds a new
     * AppsSelectionAdapter that receives selectedPackages along with the two parallel lists.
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
                int progress = values[0];
                progress++;
                progressBar.setMax(max);
                progressBar.setProgress(progress);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                LinkedHashMap apps = AppUtils.getInstalledApps(Activity_Add_Group_Apps.this);
                packageNames = new ArrayList<>(apps.keySet());
                appLabels = new ArrayList<>(apps.values());
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Activity_Add_Group_Apps.this);
                appsRecycler.setLayoutManager(linearLayoutManager);
                // The selection callback is the only place that adds to selectedPackages after
                // setup, and it keeps the chosen-apps list in step with every toggle.
                appsAdapter = new AppsSelectionAdapter(getApplicationContext(), packageNames, appLabels, selectedPackages, new OnAppSelectedListener() {
                    @Override
                    public void onAppSelected(boolean selected, int layoutPosition, String packageName) {
                        // Selecting adds the package only if it is absent, so repeated callbacks
                        // cannot duplicate it. Deselecting removes one occurrence, and nothing
                        // changes if the package is absent.
                        if (selected) {
                            if (!selectedPackages.contains(packageName)) {
                                selectedPackages.add(packageName);
                            }
                        } else {
                            selectedPackages.remove(packageName);
                        }
                        // scroll recycler to last position
                        selectedAppsRecycler.scrollToPosition(selectedPackages.size() - 1);
                        // refresh the adapter
                        selectedAdapter.notifyDataSetChanged();
                    }
                });
                appsRecycler.setAdapter(appsAdapter);
                // filterApps does nothing until appsAdapter exists, so a query typed during
                // loading is applied here.
                filterApps(searchInput.getText());
                loadingLayout.setVisibility(View.GONE);
                super.onPostExecute(aVoid);
            }

        }.execute();
    }

    /**
     * Unlike the block screen, the search here hides and shows the toolbar, the search button and
     * the input views in place. Closing clears the query first, so the watcher restores the full
     * list.
     */
    private void toggleSearch(boolean open) {
        if (open) {
            // open the search layout
            mainLayout.setVisibility(View.INVISIBLE);
            searchButton.setVisibility(View.INVISIBLE);
            searchInput.setVisibility(View.VISIBLE);
            searchInputLayout.setVisibility(View.VISIBLE);
            AppUtils.showKeyboard(this);
            searchInput.requestFocus();
        } else {
            // close the search layout
            searchInput.setText("");
            mainLayout.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
            searchInput.setVisibility(View.INVISIBLE);
            searchInputLayout.setVisibility(View.INVISIBLE);
            AppUtils.hideKeyboard(this, searchInput);
        }
    }

    /**
     * Sent with only an action set, so any receiver registered for that action gets it and can
     * reload the group list.
     */
    private void sendRefreshBroadcast() {
        // send broadcast refresh added groups list in main activity
        Intent broadcast = new Intent();
        broadcast.setAction("mibevan.notisave_refresh_added_groups");
        sendBroadcast(broadcast);
    }

    /**
     * Back closes the search first. Otherwise it asks for confirmation when an existing group is
     * being edited or any app is selected, and finishes only on the positive button. With nothing
     * selected for a new group, it leaves directly.
     */
    @Override
    public void onBackPressed() {
        if (searchInput.getVisibility() == View.VISIBLE) {
            toggleSearch(false);
        } else {
            if (grpName != null && !grpName.equals("")) {
                // create a dialog box
                Utils.showConfirmDialog(this, "Confirm!", "Are you sure to discard these changes?", "YES", "NO", true, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            finish();
                        }
                    }
                });

            } else if (selectedPackages.size() > 0) {
                // create a dialog box
                Utils.showConfirmDialog(this, "Confirm!", "Are you sure to discard selected apps group?", "YES", "NO", true, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            finish();
                        }
                    }
                });
            } else {
                super.onBackPressed();
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Checks run in order and the first failure wins: an empty name, then a name clash,
            // then fewer than two apps. The empty check uses the untrimmed text, while later steps
            // use the trimmed name. The clash check runs only when grpName is non-null and the
            // name has changed. Example: renaming "Work" to "Home" while "Home" exists fails, but
            // keeping "Work" skips the check.
            case R.id.saveButton:
                if (groupNameInput.getText().toString().isEmpty()) {
                    groupNameInput.setError("Enter Group Name!");
                    groupNameInput.requestFocus();
                } else if (grpName != null && !groupNameInput.getText().toString().trim().equals(grpName) && database.groupExists(groupNameInput.getText().toString().trim())) {
                    groupNameInput.setError("Group name already exists");
                    groupNameInput.requestFocus();
                } else if (selectedAdapter.getItemCount() == 0) {
                    Toast.makeText(this, "Select your group apps first!", Toast.LENGTH_SHORT).show();
                } else if (selectedAdapter.getItemCount() == 1) {
                    Toast.makeText(this, "Group must contain atleast two application.", Toast.LENGTH_SHORT).show();
                } else {

                    // The edited group is deleted under its old name before it is written under
                    // the trimmed new name, so a rename leaves no entry under the old name.
                    if (grpName != null) {
                        // delete group if exists
                        database.deleteGroup(grpName);
                    }

                    // save selected apps to database
                    if (!database.groupExists(groupNameInput.getText().toString().trim())) {
                        database.insertGroup(groupNameInput.getText().toString().trim(), selectedPackages.size());
                    } else {
                        database.updateGroup(groupNameInput.getText().toString().trim(), selectedPackages.size());
                    }

                    for (int i = 0; i < selectedPackages.size(); i++) {
                        database.addAppToGroup(groupNameInput.getText().toString().trim(), (String) selectedPackages.get(i));
                    }

                    // reset fields and selection
                    groupNameInput.setText("");
                    searchInput.setText("");
                    mainLayout.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.VISIBLE);
                    searchInput.setVisibility(View.INVISIBLE);
                    searchInputLayout.setVisibility(View.INVISIBLE);
                    selectedPackages.clear();
                    loadApps();
                    setupSelectedAppsList();

                    if (grpName != null && !grpName.equals("")) {
                        Toast.makeText(this, "Group updated Successfully.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "Group Added Successfully.", Toast.LENGTH_SHORT).show();
                    }

                    // send broadcast refresh added groups list in main activity
                    sendRefreshBroadcast();

                    // close keyboard
                    AppUtils.hideKeyboard(this, searchInput);
                    finish();
                }
                // Runs after every branch above, including the validation failures, so an
                // interstitial can follow a rejected save as well as a completed one.
                if (!getPurchaseStatus().equals("Purchased"))
                    adManager.showInterstitial();
                break;
            // Closes any open search first, so that the back press that follows reaches the
            // discard checks instead of only closing the search.
            case R.id.cancelButton:
                toggleSearch(false);
                onBackPressed();
                break;
            case R.id.searchButton:
                toggleSearch(true);
                break;
            case R.id.closeSearchButton: {
                toggleSearch(false);
                break;
            }
        }
    }

    /**
     * findViews must come first, because setClickListeners and setupListeners use the views and
     * the database helper that it creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyTheme(this);
        setContentView(R.layout.activity_add_groups);

        findViews();
        setClickListeners();
        setupListeners();
    }
}
