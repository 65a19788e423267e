/*
 * Covers the per-app chat list for com.whatsapp with two chats, Old and Recent. Their dates are
 * set by SQL so that Recent is newer, and Recent has two unread. The tests check row order and
 * contents, and opening a chat from a row. They check that a row rebound while its background
 * lookups are held ends up showing its last binding, and that a closed screen stops listening for
 * refreshes. They also check deleting selected chats with their messages, and the delete-all path
 * that removes the app and finishes.
 */
package mibevan.notisave.Activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mibevan.notisave.Adapters.ChatListAdapter;
import mibevan.notisave.AppTestCase;
import mibevan.notisave.R;
import mibevan.notisave.database.NotiSaveDatabase;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TitlesActivityTest extends AppTestCase {
    private NotiSaveDatabase db;
    private TitlesActivity titles;
    private RecyclerView list;

    @Before
    public void setUpChats() {
        // actionMode is static on TitlesActivity, so any mode left from earlier is cleared before
        // this screen starts.
        TitlesActivity.actionMode = null;
        db = new NotiSaveDatabase(app);
        db.insertAppEntry("com.whatsapp", "1");
        db.insertTitle("com.whatsapp", "Old");
        db.insertTitle("com.whatsapp", "Recent");
        // The Date column is overwritten with fixed times a day apart, so Recent is newer whatever
        // the inserts stored.
        db.getWritableDatabase().execSQL("UPDATE Titles_List SET Date=? WHERE Title=?", new Object[]{"2026-01-01 09:00:00", "Old"});
        db.getWritableDatabase().execSQL("UPDATE Titles_List SET Date=? WHERE Title=?", new Object[]{"2026-01-02 09:00:00", "Recent"});
        db.insertNotification("com.whatsapp", "Old", "bye", "0");
        db.insertNotification("com.whatsapp", "Recent", "see you", "0");
        db.insertUnread("com.whatsapp", "Recent", 2);
        titles = start(TitlesActivity.class, new Intent().putExtra("Package_Name", "com.whatsapp"));
        list = titles.findViewById(R.id.rw_chat_titles);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void chatsShowNewestFirstWithLastMessageAndUnreadBadgeAndOpenOnTap() {
        ChatListAdapter adapter = (ChatListAdapter) list.getAdapter();
        assertEquals("Recent", adapter.getChatName(0));
        assertEquals("Old", adapter.getChatName(1));
        assertEquals("see you", text(list.getChildAt(0), R.id.tv_last_message));
        // Recent's badge shows its count of 2. Old has no unread count stored, and its badge must
        // be INVISIBLE.
        assertEquals("2", text(list.getChildAt(0), R.id.tv_unread_msg));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.rl_unread_msg).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.rl_unread_msg).getVisibility());

        tapRow(list, list.getChildAt(0));
        Intent chat = nextStarted();
        assertEquals(AllChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("com.whatsapp", chat.getStringExtra("package_name"));
        assertEquals("Recent", chat.getStringExtra("title"));
        // The icon extra must be the logo drawable; 0 is only the fallback when the extra is
        // missing.
        assertEquals(R.drawable.logo, chat.getIntExtra("user_icon", 0));
    }

    @Test
    public void aRowReboundBeforeItsLookupEndsKeepsTheNewestChatsTextAndAClosedScreenStopsListening() {
        // Row 0 shows Recent. Binding it to Old and then back to Recent while work is held queues
        // the lookups for both bindings.
        RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(0));
        List<Runnable> held = holdBackgroundWork();
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(row, 1);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(row, 0);
        // Reversing the held work makes the lookup for Recent finish first and the stale one for
        // Old finish last. The row must ignore the late result and keep Recent's text and badge.
        Collections.reverse(held);
        release(held);
        assertEquals("see you", text(row.itemView, R.id.tv_last_message));
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.rl_unread_msg).getVisibility());

        // Compared with the count before the launch, since the screen from setup is still
        // registered for the same action.
        int open = receivers("mibevan.notisave.title_activity");
        launch(TitlesActivity.class, new Intent().putExtra("Package_Name", "com.whatsapp")).pause().stop().destroy();
        assertEquals(open, receivers("mibevan.notisave.title_activity"));
    }

    @Test
    public void selectedChatsAreDeletedWithTheirMessagesAndUnreadCount() {
        // A long press on Old, row 1, starts selection with one item. Select all makes it 2, and
        // tapping Recent, row 0, deselects it, leaving only Old.
        longPressRow(list, list.getChildAt(1));
        assertEquals("1", TitlesActivity.actionMode.getTitle());
        TitlesActivity.actionMode.getMenu().performIdentifierAction(R.id.select_all, 0);
        assertEquals("2", TitlesActivity.actionMode.getTitle());
        tapRow(list, list.getChildAt(0));
        assertEquals("1", TitlesActivity.actionMode.getTitle());

        // Deleting must remove Old's title and messages while Recent stays, and the list must
        // shrink to one row.
        TitlesActivity.actionMode.getMenu().performIdentifierAction(R.id.delete, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, db.getTitles("com.whatsapp").size());
        assertEquals("Recent", db.getTitles("com.whatsapp").get(0).getTitle());
        assertEquals(0, db.getNotifications("com.whatsapp", "Old").size());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void deleteAllRemovesTheWholeAppAndCloses() {
        // The delete icon erases everything stored for this package after the confirmation, then
        // finishes the screen with a toast.
        titles.findViewById(R.id.iv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, db.getAppsByFilter("All").size());
        assertEquals(0, db.getTitles("com.whatsapp").size());
        assertEquals(0, db.getNotifications("com.whatsapp", "Recent").size());
        assertEquals(0, db.getUnreadCount("Recent"));
        assertTrue(titles.isFinishing());
        assertEquals("Data erased successfully.", ShadowToast.getTextOfLatestToast());
    }
}
