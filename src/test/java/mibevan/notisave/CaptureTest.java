/*
 * Feeds posted notifications to the sticky listener service and checks what ends up in
 * NotiSaveDatabase and the cache folders. The selected apps are saved before the service starts,
 * and each test reads results back through a fresh database handle. The tests cover
 * de-duplication, unread counts, avatars, splitting WhatsApp titles, dropping summaries, the alert
 * for a deleted message, paths that leave the package folder, and keeping the latest reply action
 * for each chat.
 */
package mibevan.notisave;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import mibevan.notisave.Activities.AllChatActivity;
import mibevan.notisave.NotiService.NotiService_Sticky;
import mibevan.notisave.database.ChatMessage;
import mibevan.notisave.database.NotiSaveDatabase;
import mibevan.notisave.files.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CaptureTest extends AppTestCase {
    private NotiService_Sticky service;
    private NotiSaveDatabase db;

    @Before
    public void setUpService() {
        // The one saved string has to cover both org.telegram.messenger and com.whatsapp, since
        // the tests below expect both to be captured, while com.other.app must stay outside it.
        saveApps("org.telegram.messengercom.whatsapp");
        service = Robolectric.setupService(NotiService_Sticky.class);
        // The handle is opened after the service is set up, so it sees the same stored rows the
        // service writes.
        db = new NotiSaveDatabase(app);
    }

    private List<ChatMessage> messages(String packageName, String title) {
        return db.getNotifications(packageName, title);
    }

    @Test
    public void aSelectedAppsNotificationIsStoredOnceWithItsAvatarAndUnreadCount() {
        service.onNotificationPosted(posted("org.telegram.messenger", "Bob", "hi", avatar(), null));
        // The repeat is identical to the first post, so it must not add a row; the third post
        // differs in text, which gives the two expected rows and an unread count of 2.
        service.onNotificationPosted(posted("org.telegram.messenger", "Bob", "hi", avatar(), null));
        service.onNotificationPosted(posted("org.telegram.messenger", "Bob", "how are you", null, null));

        List<ChatMessage> stored = messages("org.telegram.messenger", "Bob");
        assertEquals(2, stored.size());
        assertEquals("hi", stored.get(0).getText());
        assertEquals("0", stored.get(0).getIsFromMe());
        assertEquals("how are you", stored.get(1).getText());
        assertEquals(2, db.getUnreadCount("Bob"));
        assertEquals(1, db.getTitles("org.telegram.messenger").size());
        // The capture also flags the app, which puts it under the New filter.
        assertEquals("org.telegram.messenger", db.getAppsByFilter("New").get(0).getPackageName());
        assertTrue(new File(Utils.getCacheFile("org.telegram.messenger"), "Bob.png").exists());
        // Ann has no avatar, so no Ann.png may appear next to Bob.png.
        service.onNotificationPosted(posted("org.telegram.messenger", "Ann", "hi", null, null));
        assertFalse(new File(Utils.getCacheFile("org.telegram.messenger"), "Ann.png").exists());
    }

    @Test
    public void appsThatAreNotSelectedAreIgnored() {
        service.onNotificationPosted(posted("com.other.app", "Bob", "hi", avatar(), null));
        assertEquals(0, db.getAppsByFilter("All").size());
        assertEquals(0, messages("com.other.app", "Bob").size());
    }

    @Test
    public void whatsAppTitlesAreSplitIntoChatAndSender() {
        service.onNotificationPosted(posted("com.whatsapp", "Family: Alice", "hello all", avatar(), null));
        // Taken together, these expect "Chat: Sender" to store under the chat with the sender
        // joined to the text by a colon and a zero-width space, "Name (3 messages)" to lose its
        // count suffix, and "Sender @ Group" to store under the group with a plain colon.
        service.onNotificationPosted(posted("com.whatsapp", "Bob (3 messages)", "are you there", avatar(), null));
        service.onNotificationPosted(posted("com.whatsapp", "Carol @ Team", "meeting at 5", avatar(), null));

        assertEquals("Alice:\u200b hello all", messages("com.whatsapp", "Family").get(0).getText());
        assertEquals("are you there", messages("com.whatsapp", "Bob").get(0).getText());
        assertEquals("Carol: meeting at 5", messages("com.whatsapp", "Team").get(0).getText());
        assertEquals(3, db.getTitles("com.whatsapp").size());
    }

    @Test
    public void whatsAppRepeatsAndSummariesAreNotStored() {
        service.onNotificationPosted(posted("com.whatsapp", "Bob", "hi", avatar(), null));
        service.onNotificationPosted(posted("com.whatsapp", "Bob", "hi", avatar(), null));
        // A title equal to the app name with a count text is treated as a summary, and the "You:"
        // plus zero-width-space text is not stored either, so Bob keeps one row and an unread
        // count of 1.
        service.onNotificationPosted(posted("com.whatsapp", "WhatsApp", "5 new messages", null, null));
        service.onNotificationPosted(posted("com.whatsapp", "Bob", "You:\u200b sent", null, null));
        assertEquals(1, messages("com.whatsapp", "Bob").size());
        assertEquals(0, messages("com.whatsapp", "WhatsApp").size());
        assertEquals(1, db.getUnreadCount("Bob"));
    }

    @Test
    public void aDeletedWhatsAppMessageRaisesAnAlertThatOpensItsChat() {
        service.onNotificationPosted(posted("com.whatsapp", "Bob", "This message was deleted", avatar(), null));
        NotificationManager manager = (NotificationManager) app.getSystemService(NotificationManager.class);
        // The alert is looked up by the fixed id the service posts it under, and its content
        // intent must carry the package, the chat title and a path to an avatar file that exists.
        Notification alert = shadowOf(manager).getNotification(84000997);
        Intent opens = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(AllChatActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("com.whatsapp", opens.getStringExtra("package_name"));
        assertEquals("Bob", opens.getStringExtra("title"));
        assertTrue(new File(opens.getStringExtra("user_icon")).exists());
    }

    @Test
    public void anAvatarWhoseTitleLeavesThePackageFolderIsNotWritten() {
        // The title climbs out of the package's cache folder, so no avatar may land in the parent
        // folder, yet the message is still stored under the raw title.
        service.onNotificationPosted(posted("org.telegram.messenger", "../escape", "hi", avatar(), null));
        assertFalse(new File(Utils.getCacheFile("org.telegram.messenger").getParentFile(), "escape.png").exists());
        assertEquals(1, messages("org.telegram.messenger", "../escape").size());
    }

    @Test
    public void theReplyActionOfTheLatestNotificationIsKeptPerChat() {
        // lastNotifications is static and outlives single tests, so it is emptied first to keep
        // earlier posts from filling it.
        NotiService_Sticky.lastNotifications.clear();
        PendingIntent reply = PendingIntent.getBroadcast(app, 0, new Intent("reply"), 0);
        Notification.Action action = new Notification.Action.Builder(null, "Reply", reply)
                .addRemoteInput(new android.app.RemoteInput.Builder("text").setLabel("Reply").build()).build();
        // Only Bob's post carries an action with a remote input, so only Bob gets an entry; Ann's
        // post without actions must not create one.
        service.onNotificationPosted(posted("org.telegram.messenger", "Bob", "hi", null, action));
        service.onNotificationPosted(posted("org.telegram.messenger", "Ann", "hi", null, null));
        assertTrue(NotiService_Sticky.lastNotifications.get("Bob") != null);
        assertNull(NotiService_Sticky.lastNotifications.get("Ann"));
    }
}
