/*
 * Exercises the single-chat screen for the chat Bob under the com.whatsapp package, which is
 * seeded with two incoming messages and an unread count of 2. Setup also stores a reply action
 * under Bob's title in NotiService_Sticky.lastNotifications before the screen starts. That action
 * wraps a broadcast PendingIntent with a remote input keyed "text". The tests cover marking the
 * chat read on open, sending replies through that action, and what happens once the PendingIntent
 * is cancelled. They also cover the refresh receiver being dropped on destroy, and deleting
 * selected messages down to the last one.
 */
package mibevan.notisave.Activities;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import androidx.recyclerview.widget.RecyclerView;

import mibevan.notisave.AppTestCase;
import mibevan.notisave.NotiService.NotiService_Sticky;
import mibevan.notisave.R;
import mibevan.notisave.database.ChatMessage;
import mibevan.notisave.database.NotiSaveDatabase;
import mibevan.notisave.reply.NotificationAction;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AllChatActivityTest extends AppTestCase {
    private NotiSaveDatabase db;
    private PendingIntent replyIntent;
    private AllChatActivity chat;
    private RecyclerView list;

    @Before
    public void setUpChat() {
        db = new NotiSaveDatabase(app);
        db.insertTitle("com.whatsapp", "Bob");
        db.insertNotification("com.whatsapp", "Bob", "one", "0");
        db.insertNotification("com.whatsapp", "Bob", "two", "0");
        db.insertUnread("com.whatsapp", "Bob", 2);
        // The action string "reply" is what the later filter over broadcast intents looks for, so
        // the sent reply can be told apart from any other broadcast.
        replyIntent = PendingIntent.getBroadcast(app, 0, new Intent("reply"), 0);
        NotificationCompat.Action action = new NotificationCompat.Action.Builder(0, "Reply", replyIntent)
                .addRemoteInput(new RemoteInput.Builder("text").setLabel("Reply").build()).build();
        // lastNotifications is static, so it is cleared first; only the one entry for Bob is then
        // present.
        NotiService_Sticky.lastNotifications.clear();
        NotiService_Sticky.lastNotifications.put("Bob", new NotificationAction(action, "com.whatsapp", false));
        chat = start(AllChatActivity.class, new Intent().putExtra("package_name", "com.whatsapp").putExtra("title", "Bob"));
        list = chat.findViewById(R.id.rw_Chat_List);
    }

    /**
     * Types the text, taps send, then runs the main looper so posted work and toasts have happened
     * before the caller asserts.
     */
    private void send(String text) {
        ((EditText) chat.findViewById(R.id.ed_reply)).setText(text);
        chat.findViewById(R.id.iv_send).performClick();
        idle();
    }

    @Test
    public void openingMarksReadAndARepliesGoesThroughTheStoredAction() {
        assertEquals(0, db.getUnreadCount("Bob"));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.rl_edittext).getVisibility());

        // Empty input must be refused with a toast, and nothing must be sent or stored.
        send("");
        assertEquals("Enter some text first!", ShadowToast.getTextOfLatestToast());

        send("hello");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent reply = sent.stream().filter(i -> "reply".equals(i.getAction())).findFirst().get();
        assertEquals("hello", RemoteInput.getResultsFromIntent(reply).getCharSequence("text").toString());
        List<ChatMessage> messages = db.getNotifications("com.whatsapp", "Bob");
        // The reply is appended as the third message, index 2. Its from-me flag is stored as the
        // string "1", while the seeded incoming messages used "0".
        assertEquals("hello", messages.get(2).getText());
        assertEquals("1", messages.get(2).getIsFromMe());
        assertEquals("", ((EditText) chat.findViewById(R.id.ed_reply)).getText().toString());

        // After the PendingIntent is cancelled, the next send must show the expiry toast and hide
        // the reply bar. It must also store nothing, so the count stays at the 3 reached above.
        replyIntent.cancel();
        send("again");
        assertEquals("Session Expired", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, chat.findViewById(R.id.rl_edittext).getVisibility());
        assertEquals(3, db.getNotifications("com.whatsapp", "Bob").size());
    }

    @Test
    public void aClosedChatNoLongerListensForRefreshes() {
        // The count taken before the launch is used instead of zero, because the chat opened in
        // setup is still registered for the same action.
        int open = receivers("mibevan.notisave.chat_refresh");
        launch(AllChatActivity.class, new Intent().putExtra("package_name", "com.whatsapp").putExtra("title", "Bob")).pause().stop().destroy();
        assertEquals(open, receivers("mibevan.notisave.chat_refresh"));
    }

    @Test
    public void selectedMessagesAreDeletedAndTheLastOneTakesTheChatAway() {
        // A long press starts selection on the first row, "one". Confirming the dialog deletes it
        // and leaves only "two".
        longPressRow(list, list.getChildAt(0));
        chat.actionMode.getMenu().performIdentifierAction(R.id.delete, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        List<ChatMessage> left = db.getNotifications("com.whatsapp", "Bob");
        assertEquals(1, left.size());
        assertEquals("two", left.get(0).getText());

        longPressRow(list, list.getChildAt(0));
        // With one message left, select all selects just that one, so the mode title reads "1".
        // Deleting it must also remove Bob's title and finish the screen.
        chat.actionMode.getMenu().performIdentifierAction(R.id.select_all, 0);
        assertEquals("1", chat.actionMode.getTitle());
        chat.actionMode.getMenu().performIdentifierAction(R.id.delete, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, db.getNotifications("com.whatsapp", "Bob").size());
        assertEquals(0, db.getTitles("com.whatsapp").size());
        assertTrue(chat.isFinishing());
    }
}
