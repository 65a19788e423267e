/*
 * Exercises NotiSaveDatabase directly, and through Utils and MainActivity's menu. The tests cover
 * the app filters and their order, the flags behind New, the cap on recent titles, the WhatsApp
 * status entry that follows the number of files in StoragePaths.statusDir, and erasing all data.
 * Row order is made fixed by writing the Date column by hand.
 */
package mibevan.notisave;


import mibevan.notisave.database.AppEntry;
import mibevan.notisave.database.NotiSaveDatabase;
import mibevan.notisave.files.Utils;
import mibevan.notisave.storage.StoragePaths;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class StoreTest extends AppTestCase {

    private static List<String> packages(List<AppEntry> entries) {
        List<String> names = new ArrayList<>();
        for (AppEntry entry : entries) {
            names.add(entry.getPackageName());
        }
        return names;
    }

    private static void dated(NotiSaveDatabase db, String table, String packageName, String date) {
        // The Date column is set with plain SQL so the order no longer depends on when rows were
        // inserted; the whatsapp row is given the later value so it sorts first.
        db.getWritableDatabase().execSQL("UPDATE " + table + " SET Date=? WHERE Package=?", new Object[]{date, packageName});
    }

    @Test
    public void filtersListAppsNewestFirstAndNewHoldsOnlyFlaggedOnes() {
        NotiSaveDatabase db = new NotiSaveDatabase(app);
        db.insertAppEntry("com.whatsapp", "0");
        db.insertAppEntry("com.example.notes", "1");
        dated(db, "Apps_List", "com.whatsapp", "2026-01-02 10:00:00");
        dated(db, "Apps_List", "com.example.notes", "2026-01-01 10:00:00");

        assertEquals(List.of("com.whatsapp", "com.example.notes"), packages(db.getAppsByFilter("All")));
        // All and Favorite both list every app newest first, Social keeps only com.whatsapp, and
        // New keeps only the flagged com.example.notes.
        assertEquals(List.of("com.whatsapp", "com.example.notes"), packages(db.getAppsByFilter("Favorite")));
        assertEquals(List.of("com.whatsapp"), packages(db.getAppsByFilter("Social")));
        assertEquals(List.of("com.example.notes"), packages(db.getAppsByFilter("New")));
        try {
            // A filter name outside the known ones must throw IllegalStateException and not return
            // an empty list.
            db.getAppsByFilter("Other");
            fail();
        } catch (IllegalStateException expected) {
        }

        db.setAppFlagged("com.whatsapp");
        // Flagging and unflagging work on one package each, so New switches to com.whatsapp;
        // resetAppFlags then clears every flag.
        db.resetAppFlag("com.example.notes");
        assertEquals(List.of("com.whatsapp"), packages(db.getAppsByFilter("New")));
        db.resetAppFlags();
        assertEquals(0, db.getAppsByFilter("New").size());
    }

    @Test
    public void recentTitlesStopAtSixNewestFirst() {
        NotiSaveDatabase db = new NotiSaveDatabase(app);
        for (int i = 0; i < 10; i++) {
            db.insertNotification("com.whatsapp", "Chat " + i, "text " + i, "0");
        }
        // Ten chats are written, but only six come back, the newest first, so chat 9's text leads
        // the list.
        assertEquals(6, db.getRecentTitles("com.whatsapp").size());
        assertEquals("text 9", db.getRecentTitles("com.whatsapp").get(0).getMessage());
        assertEquals("text 9", db.getLastText("com.whatsapp", "Chat 9"));
    }

    @Test
    public void statusEntryFollowsTheNumberOfStatusFiles() throws Exception {
        NotiSaveDatabase db = new NotiSaveDatabase(app);
        // With no status files, no entry is created.
        Utils.updateStatusCount(app);
        assertEquals(0, db.getAppsByFilter("All").size());

        new File(StoragePaths.statusDir, "a.jpg").createNewFile();
        Utils.updateStatusCount(app);
        assertEquals(List.of("com.whatsapp.status_mibevan"), packages(db.getAppsByFilter("All")));

        db.resetAppFlags();
        // After the flags are cleared, an unchanged file count must not flag the status entry
        // again; a second file flags it and records 2 as the stored count.
        Utils.updateStatusCount(app);
        assertEquals(0, db.getAppsByFilter("New").size());

        new File(StoragePaths.statusDir, "b.mp4").createNewFile();
        Utils.updateStatusCount(app);
        assertEquals(List.of("com.whatsapp.status_mibevan"), packages(db.getAppsByFilter("New")));
        assertEquals(2, Utils.getIntPreference(app, "status_Length"));
    }

    @Test
    public void eraseFromTheMainMenuClearsEveryTableAndBringsBackTheStatusEntry() throws Exception {
        NotiSaveDatabase db = new NotiSaveDatabase(app);
        db.insertAppEntry("com.whatsapp", "1");
        db.insertTitle("com.whatsapp", "Bob");
        db.insertNotification("com.whatsapp", "Bob", "hi", "0");
        db.insertUnread("com.whatsapp", "Bob", 1);
        new File(StoragePaths.statusDir, "a.jpg").createNewFile();
        MainActivity main = start(MainActivity.class);

        shadowOf(main).clickMenuItem(R.id.erase_data);
        // The erase item asks for confirmation, and only the positive button clears the tables.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // A status file is still on disk, so erasing brings the status entry back at once, and a
        // full_refresh broadcast tells the tabs to reload.
        assertEquals(List.of("com.whatsapp.status_mibevan"), packages(db.getAppsByFilter("All")));
        assertEquals(0, db.getTitles("com.whatsapp").size());
        assertEquals(0, db.getNotifications("com.whatsapp", "Bob").size());
        assertEquals(0, db.getUnreadCount("Bob"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "mibevan.notisave.full_refresh".equals(i.getAction())));
    }
}
