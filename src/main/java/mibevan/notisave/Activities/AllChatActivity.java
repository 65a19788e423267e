/*
 * Shows one saved conversation, chosen by the "package_name" and "title" extras, loading its
 * messages from NotiSaveDatabase on a background thread. The user can reply through the session
 * that the sticky notification service stored for that title. loadChats is the single reload path:
 * it runs on start, after a reply, when selection mode ends and whenever a
 * "mibevan.notisave.chat_refresh" broadcast arrives, and each run rebuilds the adapter. After each
 * load, allMessages and messages name the same list, while selectedMessages holds the rows picked
 * in the long-press action mode for select-all or delete. Going back marks the chat read and
 * broadcasts so the title list can refresh.
 */
package mibevan.notisave.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;

import de.hdodenhof.circleimageview.CircleImageView;

import mibevan.notisave.NotiService.NotiService_Sticky;
import mibevan.notisave.R;
import mibevan.notisave.Adapters.MessageAdapter;
import mibevan.notisave.ads.BannerAds;
import mibevan.notisave.database.ChatMessage;
import mibevan.notisave.database.NotiSaveDatabase;
import mibevan.notisave.files.RecyclerTouchListener;
import mibevan.notisave.reply.NotificationAction;

import java.util.ArrayList;
import java.util.List;

public class AllChatActivity extends AppCompatActivity {
    MessageAdapter chatAdapter;
    ActionMode actionMode;
    Menu actionMenu;
    EditText replyEdit;
    TextView titleText;
    NotiSaveDatabase chatDatabase;

    public static TextView dateText;
    RelativeLayout backLayout,titleLayout;
    ImageView sendButton,moveTopButton;

    RecyclerView chatList;
    String contactTitle = "";
    String packageName = "";
    CircleImageView userIcon;
    RelativeLayout replyLayout;
    private BannerAds bannerAd;

    private ProgressDialog progressDialog = null;

    boolean selectionMode = false;

    List<ChatMessage> allMessages = new ArrayList<>();
    List<ChatMessage> selectedMessages = new ArrayList<>();
    NotificationAction chatSession;
    List<ChatMessage> messages;
    BroadcastReceiver chatRefreshReceiver;

    /**
     * Assigns chatSession as a side effect: it becomes the entry stored for this contact title in
     * NotiService_Sticky.lastNotifications, or null. The reply bar shows only when that entry
     * exists, and the send button relies on the same field.
     */
    private void updateReplyVisibility() {
        if ((chatSession = NotiService_Sticky.lastNotifications.get(contactTitle)) != null)
            replyLayout.setVisibility(View.VISIBLE);
        else
            replyLayout.setVisibility(View.GONE);
    }

    /**
     * Returns the "Value" key of the private "check_Purchased" preferences, or "" when the key is
     * absent.
     */
    private String getPurchaseStatus() {
        SharedPreferences sf = getSharedPreferences("check_Purchased", 0);
        String crroct_ = sf.getString("Value", "");
        return crroct_;
    }

    private void setupViews() {

        String currect = getPurchaseStatus();
        if (currect.equals("Purchased")) {
        } else {
            boolean createAds = false;
            if (createAds) {
                MobileAds.initialize(this,getString(R.string.appid));
                bannerAd = new BannerAds(AllChatActivity.this);
                RelativeLayout bannerLayout = findViewById(R.id.banner);
                bannerAd.showBanner(bannerLayout);
            }
        }

        chatList = findViewById(R.id.rw_Chat_List);
        backLayout = findViewById(R.id.rl_back);
        titleLayout = findViewById(R.id.rl_title);
        titleText = findViewById(R.id.tv_title);
        userIcon = findViewById(R.id.iv_Dp);
        dateText = findViewById(R.id.tv_date);
        replyEdit = findViewById(R.id.ed_reply);
        sendButton = findViewById(R.id.iv_send);
        replyLayout = findViewById(R.id.rl_edittext);
        progressDialog = new ProgressDialog(this);
        moveTopButton = findViewById(R.id.img_move_top);

        chatDatabase = new NotiSaveDatabase(this);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // A missing key makes Bundle.getString return null, so packageName or contactTitle can
        // become null here; the null check before the reply insert covers the title.
        if (bundle != null) {
            try {
                packageName = bundle.getString("package_name");
                contactTitle = bundle.getString("title");
                Log.e("Check_Package", contactTitle + "..." + packageName);
            } catch (Exception e) {
            }
        }

        // Opening the chat marks it read. The broadcast lets any receiver of
        // "mibevan.notisave.title_activity" reload its counters.
        chatDatabase.updateUnread(packageName, contactTitle, 0);
        sendRefreshBroadcast();

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chatDatabase.updateUnread(packageName, contactTitle, 0);
                // Calling onBackPressed right after finish runs this activity's override too, so
                // the unread reset and the refresh broadcast also happen on this path.
                finish();
                onBackPressed();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });




        loadChats();
        // The "" prefix turns a null title into the text "null" instead of throwing.
        titleText.setText("" + contactTitle);
        updateReplyVisibility();

        if (getApplicationContext() != null) {
            // Any "mibevan.notisave.chat_refresh" broadcast reloads this conversation from the
            // database, until onDestroy unregisters it.
            getApplicationContext().registerReceiver(chatRefreshReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    loadChats();
                }

            }, new IntentFilter("mibevan.notisave.chat_refresh"));
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String replyString = replyEdit.getText().toString();
                try {

                    // The session is checked before the text: with no session nothing can be sent,
                    // so the bar is hidden at once, while empty text only shows a hint.
                    if (chatSession == null) {
                        replyLayout.setVisibility(View.GONE);
                        Toast toast = Toast.makeText(AllChatActivity.this, "Session Expired", Toast.LENGTH_SHORT);
                        toast.show();
                        return;
                    }

                    if (replyString.equals("")) {
                        Toast toast = Toast.makeText(AllChatActivity.this, "Enter some text first!", Toast.LENGTH_SHORT);
                        toast.show();
                        return;
                    }

                    // sendReply throws PendingIntent.CanceledException when the stored pending
                    // intent has been cancelled; the catch below then hides the reply bar just as
                    // it does for a missing session.
                    chatSession.sendReply(getApplicationContext(), replyString);

                    try {
                        if (contactTitle != null) {
                            // The sent text is also saved as a row in this conversation under the
                            // trimmed title, with "1" as the last argument. A failure here is
                            // swallowed, so the box is still cleared and the list reloaded.
                            chatDatabase.insertNotification(packageName, contactTitle.trim(), replyString, "1");
                        }
                    } catch (Exception e) {
                    }
                    replyEdit.setText("");
                    loadChats();
                } catch (PendingIntent.CanceledException e) {
                    replyLayout.setVisibility(View.GONE);
                    Toast toast = Toast.makeText(AllChatActivity.this, "Session Expired", Toast.LENGTH_SHORT);
                    toast.show();
                    e.printStackTrace();
                }
            }
        });


        chatList.addOnItemTouchListener(new RecyclerTouchListener(this, chatList, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A plain tap changes the selection only after a long press has started selection
                // mode; otherwise it does nothing.
                if (selectionMode)
                    toggleSelection(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // The first long press starts a fresh selection list and the contextual action
                // bar, and that same press then selects its own row; later long presses only
                // toggle.
                if (!selectionMode) {
                    selectedMessages = new ArrayList<>();
                    selectionMode = true;
                    actionMode = startActionMode(actionCallback);
                }
                toggleSelection(position);
            }
        }));
        chatList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // When the list's bottom edge moves up because its visible height shrank, it
                // scrolls to the last message so the newest stays in view.
                if (bottom < oldBottom) {
                    if (messages.size() != 0)
                        chatList.smoothScrollToPosition(messages.size() - 1);
                }
            }
        });

        // Any exception in this block is swallowed and the icon view is left as the layout set it.
        try {
            String iconPath = intent.getStringExtra("user_icon");
            // "user_icon" is read twice because it may hold either a path string or an int
            // resource id. getIntExtra gives -1 when no int is stored, which selects the path
            // branch.
            int iconId = intent.getIntExtra("user_icon", -1);
            com.bumptech.glide.RequestBuilder request;
            if (iconId == -1) {
                Log.e("ICON_PATH", iconPath);
                request = com.bumptech.glide.Glide.with(this).load(iconPath);

            } else {
                request = com.bumptech.glide.Glide.with(this).load(Integer.valueOf(iconId));
            }
            request.into(userIcon);
        } catch (Exception e) {
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void loadChats() {

        // The database query runs off the main thread; the adapter, layout manager and scroll are
        // set in onPostExecute, which runs on the main thread after the query.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                messages = chatDatabase.getNotifications(packageName, contactTitle);
                // syncMessages points allMessages at the same list, so the positions used by
                // toggleSelection and selectAll match the rows shown.
                syncMessages();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // A new adapter is built on every reload and is handed the current selection list
                // each time.
                chatAdapter = new MessageAdapter(AllChatActivity.this, messages, allMessages, selectedMessages);

                LinearLayoutManager mLayoutManager = new LinearLayoutManager(AllChatActivity.this);
                chatList.setLayoutManager(mLayoutManager);
                chatList.setItemAnimator(new DefaultItemAnimator());
                chatList.setAdapter(chatAdapter);

                // Jumps straight to the newest message, the last index of the loaded list.
                chatList.scrollToPosition(messages.size() - 1);
                updateReplyVisibility();
                super.onPostExecute(aVoid);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }
        }.execute();
    }


    /**
     * Drives the contextual action bar opened by a long press. However the bar ends,
     * onDestroyActionMode runs, clearing the selection and reloading.
     */
    private ActionMode.Callback actionCallback = new ActionMode.Callback() {

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_delete_single_activity, menu);
            actionMenu = menu;
            return true;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework that the menu was not changed.
            return false;
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.delete:
                    AlertDialog.Builder alertDialogBuilder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        alertDialogBuilder = new AlertDialog.Builder(AllChatActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                    } else {
                        alertDialogBuilder = new AlertDialog.Builder(AllChatActivity.this);
                    }

                    alertDialogBuilder.setTitle(Html.fromHtml(""))
                            .setMessage("Are you sure you to erase chat ?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @SuppressLint("StaticFieldLeak")
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Deleting runs on a background thread behind a progress
                                    // dialog that cannot be cancelled, and it works on the
                                    // selection held when Yes is pressed.
                                    new AsyncTask<Void,Void,Void>(){

                                        @Override
                                        protected Void doInBackground(Void... voids) {
                                            try {

                                                // Deletes the rows of each selected message, by its text.
                                                // An exception ends the loop quietly, so later
                                                // selections may remain.
                                                for (int i = 0; i < selectedMessages.size(); i++) {
                                                    chatDatabase.deleteNotification(packageName, contactTitle, selectedMessages.get(i).getText());
                                                }
                                            } catch (Exception e) {}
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
                                            // countByTitle is given the title only. At zero, the
                                            // conversation's title and unread rows are removed, a
                                            // title_activity broadcast is sent and this screen
                                            // closes.
                                            if (chatDatabase.countByTitle(contactTitle) == 0) {
                                                chatDatabase.deleteTitle(packageName, contactTitle);
                                                chatDatabase.deleteUnread(packageName, contactTitle);
                                                sendRefreshBroadcast();
                                                finish();
                                                onBackPressed();
                                            }

                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            if (actionMode != null) {
                                                // Finishing the action mode calls
                                                // onDestroyActionMode, which empties the selection
                                                // and reloads the chats from the database.
                                                actionMode.finish();
                                            }
                                            chatAdapter.notifyDataSetChanged();
                                            Toast.makeText(AllChatActivity.this, "Favorite Erased", Toast.LENGTH_SHORT).show();
                                        }
                                    }.execute();

                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();
                    // Back may dismiss the dialog, but a touch outside it may not.
                    alertDialog.setCancelable(true);
                    alertDialog.setCanceledOnTouchOutside(false);
                    // AlertDialog creates its buttons only once it is shown, so the colours are
                    // set after show().
                    Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    negativeButton.setTextColor(getResources().getColor(R.color.colorAccent));
                    Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setTextColor(getResources().getColor(R.color.colorAccent));
                    return true;

                case R.id.select_all:
                    // There is no return here: after selectAll the case falls through to default,
                    // and the method returns false.
                    selectAll();

                default:
                    break;
            }
            return false;
        }

        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            selectionMode = false;

            // The selection starts empty again, and the reload below builds a new adapter with
            // this list.
            selectedMessages = new ArrayList<>();
            loadChats();
        }
    };


    /**
     * Sent after the unread count is reset and after a whole conversation is deleted.
     */
    private void sendRefreshBroadcast() {
        Log.e("BC_", "SENT");
        sendBroadcast(new Intent("mibevan.notisave.title_activity"));
    }


    /**
     * Adds the row at this position to the selection if absent and removes it otherwise, matching
     * by ChatMessage equality, and the bar title shows the count. Example: with one row selected,
     * tapping it again empties the list, the title becomes "" and the action mode finishes, which
     * reloads the chats.
     */
    public void toggleSelection(int position) {
        if (actionMode != null) {
            if (selectedMessages.contains(allMessages.get(position))) {
                selectedMessages.remove(allMessages.get(position));
            } else {
                selectedMessages.add(allMessages.get(position));
            }

            if (selectedMessages.size() > 0) {
                actionMode.setTitle("" + selectedMessages.size());
            } else {
                actionMode.setTitle("");
            }

            if (actionMode.getTitle().equals("")) {
                actionMode.finish();
            }

            refreshAdapter();
        }
    }

    public void syncMessages() {
        // Assigns the reference rather than a copy, so both fields name the same list.
        allMessages = messages;

    }


    @Override
    public void onBackPressed() {
        // Marks the chat read and broadcasts before the default back handling finishes the
        // activity; the fade override then replaces the exit animation.
        chatDatabase.updateUnread(packageName, contactTitle, 0);
        sendRefreshBroadcast();
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_single_chat);
        setupViews();
    }

    @Override
    protected void onResume() {
        // Re-checks the stored session each time the screen comes back, since the service may have
        // stored a notification for this title while it was hidden.
        updateReplyVisibility();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Must use the application context, the same one the receiver was registered with in
        // setupViews.
        getApplicationContext().unregisterReceiver(chatRefreshReceiver);
        super.onDestroy();
    }


    /**
     * Pushes the current selection and message lists into the adapter's public fields and redraws
     * every row.
     */
    public void refreshAdapter() {
        chatAdapter.selectedItems = selectedMessages;
        chatAdapter.items = allMessages;
        chatAdapter.notifyDataSetChanged();
    }


    public void selectAll() {
        if (actionMode != null) {

            // Loops over messages.size() but reads allMessages, which is the same list after
            // syncMessages; rows already selected are not added twice.
            for (int i = 0; i < messages.size(); i++) {
                if (!selectedMessages.contains(allMessages.get(i))) {
                    selectedMessages.add(allMessages.get(i));
                }
            }

            if (selectedMessages.size() > 0) {
                // The title is the total message count, which equals the selection size once every
                // row has been added.
                actionMode.setTitle("" + messages.size());
            } else {
                actionMode.setTitle("");
            }

            refreshAdapter();
        }
    }

}
