/*
 * Lists the chat titles that one app package has saved and lets the user open or delete them.
 * loadChats reads the titles from NotiSaveDatabase on a background task, sorts them newest first
 * and hands them to a fresh ChatListAdapter. A tap opens AllChatActivity for that title; a long
 * press opens an action mode that builds a multi-selection, which can then be deleted. The chats,
 * visibleChats and selectedChats lists are shared with the adapter by reference and pushed to it
 * again after they are replaced. An app-wide broadcast reloads the list whenever no action mode is
 * open.
 */
package mibevan.notisave.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;

import de.hdodenhof.circleimageview.CircleImageView;

import mibevan.notisave.Adapters.ChatListAdapter;
import mibevan.notisave.R;
import mibevan.notisave.ads.BannerAds;
import mibevan.notisave.database.NotiSaveDatabase;
import mibevan.notisave.database.NotificationEntry;
import mibevan.notisave.files.RecyclerTouchListener;
import mibevan.notisave.files.Utils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TitlesActivity extends AppCompatActivity {
    private ChatListAdapter adapter;
    private RecyclerView recyclerView;
    private NotiSaveDatabase database;
    private RelativeLayout emptyLayout;
    /**
     * Absolute paths of the files in this package's cache directory, rebuilt by loadFileList; the
     * adapter receives whichever list exists when it is constructed.
     */
    private ArrayList<String> chatPaths = new ArrayList<>();

    private List<NotificationEntry> chats;

    private File[] files;

    private boolean selectionMode = false;

    /**
     * After resetVisibleChats this is the same list object as chats, not a copy, so indexes into
     * either refer to the same entry.
     */
    private List<NotificationEntry> visibleChats = new ArrayList<>();
    /**
     * Replaced by a new list when selection starts and when the action mode ends; the adapter only
     * sees the new list after refreshItem or refreshAdapter.
     */
    private List<NotificationEntry> selectedChats = new ArrayList<>();
    private ProgressDialog progressDialog = null;

    private String packageName = "";
    CircleImageView avatarView;
    RelativeLayout backLayout;
    ImageView deleteButton;
    TextView titleView;

    /**
     * Hold the parsed dates of the two entries being compared by the sort comparator in loadChats.
     */
    private Date sortDateFirst;
    private Date sortDateSecond;

    private BannerAds bannerAd;
    private BroadcastReceiver titleRefreshReceiver;





    /**
     * Does nothing unless an action mode is open. Membership is checked with contains, so an entry
     * is removed if selected and added otherwise. The title shows the count; with two selected,
     * tapping one gives "1", and tapping the other gives "", which finishes the mode and so clears
     * the selection in onDestroyActionMode.
     */
    private void toggleSelection(int position) {
        if (actionMode != null) {
            if (selectedChats.contains(visibleChats.get(position)))
                selectedChats.remove(visibleChats.get(position));
            else
                selectedChats.add(visibleChats.get(position));

            if (selectedChats.size() > 0)
                actionMode.setTitle("" + selectedChats.size());
            else
                actionMode.setTitle("");

            if (actionMode.getTitle().equals(""))
                actionMode.finish();

            refreshItem(position);
        }
    }

    /**
     * The lists are pushed again because the fields may have been replaced by new list objects
     * since the adapter last saw them.
     */
    private void refreshItem(int index) {
        adapter.selectedItems = selectedChats;
        adapter.items = visibleChats;
        adapter.notifyItemChanged(index);
    }

    /**
     * Shows the empty layout only when an adapter exists and has zero items; it also ends any open
     * action mode, so every reload drops the current selection.
     */
    private void updateEmptyState() {
        if (adapter != null) {
            if (adapter.getItemCount() != 0)
                emptyLayout.setVisibility(View.GONE);
            else
                emptyLayout.setVisibility(View.VISIBLE);
        }

        if (actionMode != null)
            actionMode.finish();
    }

    private void resetVisibleChats() {
            visibleChats = chats;
    }

    /**
     * Returns the "Value" string from the "check_Purchased" preferences, or an empty string if it
     * was never stored.
     */
    private String getPurchasedValue()
    {
        SharedPreferences purchasedSharedPreferences= getSharedPreferences("check_Purchased",0);
        return purchasedSharedPreferences.getString("Value","");
    }

    private void setupViews() {
        Boolean premium = getPurchasedValue().equals("Purchased");
        // banner ads are always disabled
        premium = true;
        if (!premium) {
            MobileAds.initialize(this, getString(R.string.appid));
            bannerAd = new BannerAds(this);
            RelativeLayout layout = this.findViewById(R.id.banner);
            bannerAd.showBanner(layout);
        }
        // The package name drives everything below: the database queries, the cache directory, the
        // header label and icon, and the delete dialog.
        packageName = getIntent().getStringExtra("Package_Name");

        database = new NotiSaveDatabase(this);
        loadFileList();
        recyclerView = findViewById(R.id.rw_chat_titles);
        emptyLayout = findViewById(R.id.hide_layout);
        progressDialog = new ProgressDialog(this);
        avatarView = findViewById(R.id.iv_dp);
        backLayout = findViewById(R.id.rl_back);
        deleteButton = findViewById(R.id.iv_delete);
        titleView = findViewById(R.id.tv_title);


        titleView.setText(Utils.getAppLabel(this, packageName));
        avatarView.setImageDrawable(Utils.getAppIcon(this, packageName));
        Utils.tintImageView(deleteButton, getResources().getColor(R.color.color_black));

        // The first load starts before the touch listener is attached; taps that arrive before
        // onPostExecute runs can reach a null adapter.
        loadChats();

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                if (TitlesActivity.this.selectionMode) {
                    toggleSelection(position);
                } else {
                    Intent allChats = new Intent(TitlesActivity.this, AllChatActivity.class);
                    allChats.putExtra("package_name", packageName);
                    allChats.putExtra("title", adapter.getChatName(position));

                    // The result is either a String path or a value that the cast unboxes to int,
                    // so the extra "user_icon" is put with either type and the receiving activity
                    // must handle both.
                    Object iconData = adapter.findImagePath(adapter.getChatName(position));

                    if (iconData instanceof String)
                        allChats.putExtra("user_icon", (String) iconData);
                    else
                        allChats.putExtra("user_icon", (int) iconData);


                    try {
                        startActivity(allChats);
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

                // Only the first long press starts a fresh selection and the action mode; later
                // long presses while it is open just toggle the pressed item.
                if (!TitlesActivity.this.selectionMode) {
                    selectedChats = new ArrayList<>();

                    TitlesActivity.this.selectionMode = true;
                    actionMode = startActionMode(TitlesActivity.this.actionCallback);
                }

                toggleSelection(position);
            }


        }));

        if (getApplicationContext() != null) {
            // Registered on the application context until onDestroy. A reload is skipped while an
            // action mode is open so the user's selection is not reset mid-edit.
            getApplicationContext().registerReceiver(titleRefreshReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (actionMode == null)
                        loadChats();
                }
            }, new IntentFilter("mibevan.notisave.title_activity"));
        }

        // Confirmation and removal of all data for this package are both handled by the shared
        // Utils helper.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.showDeleteDialog(TitlesActivity.this, 1, packageName,
                        "Are you sure to remove all " + Utils.getAppLabel(getApplicationContext(), packageName) + " Data?",
                        "Yes", "No");
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    /**
     * onPreExecute runs on the UI thread and refreshes chatPaths first. doInBackground then
     * queries and sorts the titles. onPostExecute builds a new adapter and layout manager on every
     * call, then updates the empty state.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadChats() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                chats = database.getTitles(packageName);

                // newest first
                Collections.sort(chats, new Comparator<NotificationEntry>() {
                    public int compare(NotificationEntry bean1,
                                       NotificationEntry bean2) {
                        // Timestamps are parsed with the pattern "yyyy-MM-dd HH:mm:ss". Comparing
                        // the second entry against the first sorts in descending order, so a later
                        // timestamp gives a negative result and comes first.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        if (bean1.getDate() != null && bean2.getDate() != null) {

                            try {
                                sortDateFirst = dateFormat.parse(bean1.getDate());
                            } catch (ParseException e) {

                                e.printStackTrace();
                            }

                            try {
                                sortDateSecond = dateFormat.parse(bean2.getDate());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            return sortDateSecond.compareTo(sortDateFirst);
                        } else {
                            // If either entry has a null date, the comparator treats the pair as
                            // equal.
                            return 0;
                        }

                    }
                });

                // Makes visibleChats an alias of the freshly sorted list before the adapter is
                // built.
                resetVisibleChats();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Any exception while setting up the adapter is swallowed, and updateEmptyState
                // still runs afterwards.
                try {
                    adapter = new ChatListAdapter(getApplicationContext(), chats, chatPaths, visibleChats, selectedChats);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
                    recyclerView.setAdapter(adapter);
                } catch (Exception e) {
                }

                updateEmptyState();
                super.onPostExecute(aVoid);
            }

            @Override
            protected void onPreExecute() {
                loadFileList();
                super.onPreExecute();
            }
        }.execute();
    }

    /**
     * Rebinds every row, unlike refreshItem, which updates a single position.
     */
    private void refreshAdapter() {
        adapter.selectedItems = selectedChats;
        adapter.items = visibleChats;
        adapter.notifyDataSetChanged();
    }

    /**
     * Loops over chats.size() but indexes visibleChats, which is valid because both refer to one
     * list; entries already selected are skipped, so none is added twice. The title is then set to
     * the total number of chats.
     */
    private void selectAll() {
        if (actionMode != null) {
            for (int i = 0; i < chats.size(); i++) {
                if (!selectedChats.contains(visibleChats.get(i)))
                    selectedChats.add(visibleChats.get(i));

            }
            if (selectedChats.size() > 0)
                actionMode.setTitle("" + chats.size());
            else
                actionMode.setTitle("");

            refreshAdapter();
        }
    }


    /**
     * Static and null whenever no action mode is open; the refresh receiver and updateEmptyState
     * both rely on that null check.
     */
    public static ActionMode actionMode;
    private ActionMode.Callback actionCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_delete_chat, menu);
            return true;
        }

        // Returning false tells the framework the menu was left unchanged.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        // Runs however the mode ends (finish, Back or the close button) and resets selection state
        // so the next long press starts clean.
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            selectionMode = false;
            selectedChats = new ArrayList<>();
            refreshAdapter();
        }

        @SuppressLint("StaticFieldLeak")
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Delete first asks for confirmation. On "Yes" each selected title has its unread,
            // title and notification rows removed on a background thread, while a non-cancelable
            // progress dialog blocks the UI. An exception ends the loop for the titles that
            // remain.
            if (item.getItemId() == R.id.delete) {
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(TitlesActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(TitlesActivity.this);
                }
                builder.setTitle(Html.fromHtml(""))
                        .setMessage("Are you sure you to erase chat ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @SuppressLint("StaticFieldLeak")
                            public void onClick(DialogInterface dialog, int which) {
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        try {
                                            for (int i = 0; i < selectedChats.size(); i++) {
                                                database.deleteUnread(packageName, selectedChats.get(i).getTitle());
                                                database.deleteTitle(packageName, selectedChats.get(i).getTitle());
                                                database.deleteNotificationsByTitle(packageName, selectedChats.get(i).getTitle());
                                            }
                                        } catch (Exception e) {
                                        }

                                        return null;
                                    }

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        progressDialog.setMessage("Please wait...");
                                        progressDialog.show();
                                        progressDialog.setCancelable(false);
                                        progressDialog.setCanceledOnTouchOutside(false);
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        super.onPostExecute(aVoid);

                                        // When no titles are left for the package, the app row is
                                        // removed, a full-refresh broadcast is sent and the
                                        // activity finishes; the dialog dismissal and loadChats
                                        // below still run in that case.
                                        if (database.countTitles(packageName) == 0) {
                                            database.deleteApp(packageName);
                                            sendRefreshBroadcast();
                                            finish();
                                        }

                                        if (progressDialog != null) {
                                            if (progressDialog.isShowing())
                                                progressDialog.dismiss();
                                        }
                                        loadChats();
                                    }
                                }.execute();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                AlertDialog alertDialog = builder.create();

                alertDialog.show();
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(false);
                // getButton only returns the dialog buttons after show(), so these color calls
                // must stay after it.
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
                return true;
            } else if (item.getItemId() == R.id.select_all) {
                selectAll();
            }
            return false;
        }
    };

    /**
     * Sends the implicit "mibevan.notisave.full_refresh" broadcast through the activity context.
     */
    private void sendRefreshBroadcast() {
        Log.e("BC_", "SENT");
        Intent intent = new Intent("mibevan.notisave.full_refresh");
        sendBroadcast(intent);
    }

    /**
     * Replaces chatPaths with a new list each call; if the cache path is not a directory, the list
     * stays empty.
     */
    public void loadFileList() {
        chatPaths = new ArrayList<>();
        File directory = Utils.getCacheFile(packageName);
        // get all the files from a directory

        if (directory.isDirectory()) {
            files = directory.listFiles();

            for (File file : files) {
                chatPaths.add(file.getAbsolutePath());
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title);
        setupViews();
    }

    /**
     * Unregistering must use the application context, because that is the context the receiver was
     * registered on in setupViews.
     */
    @Override
    protected void onDestroy() {
        getApplicationContext().unregisterReceiver(titleRefreshReceiver);
        super.onDestroy();
    }
}
