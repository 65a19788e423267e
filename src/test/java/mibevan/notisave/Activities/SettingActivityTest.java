/*
 * Covers the settings screen. Choosing a theme stores it and switches AppCompat to night mode. The
 * fingerprint lock turns on only after a successful biometric scan. Erasing data empties every
 * table and a stored preference, then broadcasts two refresh actions. The purchase-state receiver
 * is dropped on destroy, and each row opens its screen. The default night mode is process-wide
 * AppCompat state, so the @After method sets it back to follow-system and later tests do not start
 * in night mode.
 */
package mibevan.notisave.Activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatDelegate;

import mibevan.notisave.AppTestCase;
import mibevan.notisave.R;
import mibevan.notisave.database.NotiSaveDatabase;
import mibevan.notisave.files.Utils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricPrompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppTestCase {

    @After
    public void followTheSystemAgain() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /**
     * Presses OK on the newest dialog and runs the looper, so the confirmed work has finished
     * before the caller asserts.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void theChosenThemeIsSavedAndApplied() {
        SettingActivity settings = start(SettingActivity.class);
        settings.findViewById(R.id.theme_Layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Item 2 of the theme list is the choice that the asserts below tie to stored type 2 and
        // MODE_NIGHT_YES.
        shadowOf(dialog).clickOnItem(2);
        idle();
        // OK runs and recreates the screen in the new theme; the looper is not run into that.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The choice is stored under "type" in the btnthemedata preferences; 0 is only the
        // fallback when nothing was written.
        assertEquals(2, app.getSharedPreferences("btnthemedata", 0).getInt("type", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        TypedValue background = new TypedValue();
        // The screen opened next; the looper is still not run, so the old screen is not recreated.
        Robolectric.buildActivity(SettingActivity.class).create().get().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        // A dark theme resolves colorBackground to a colour below half luminance. This checks that
        // a newly created screen really picks up the night resources.
        assertTrue(Color.luminance(background.data) < 0.5f);
    }

    @Test
    public void theFingerprintLockStaysOffWithoutASuccessfulScan() {
        SettingActivity settings = start(SettingActivity.class);
        CompoundButton lock = settings.findViewById(R.id.fingerSwitch);
        // Turning the switch on only starts a biometric prompt; both the switch and the stored
        // flag wait for the prompt's result.
        lock.performClick();
        idle();
        // A failed scan must leave both off. The same prompt is then answered with success below,
        // without a new tap.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        idle();
        assertFalse(lock.isChecked());
        assertFalse(app.getSharedPreferences("btnfingerdata", 0).getBoolean("key", false));

        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertTrue(lock.isChecked());
        assertTrue(app.getSharedPreferences("btnfingerdata", 0).getBoolean("key", false));

        // Turning the lock off needs no scan: the switch and the flag clear at once, with no
        // looper run.
        lock.performClick();
        assertFalse(lock.isChecked());
        assertFalse(app.getSharedPreferences("btnfingerdata", 0).getBoolean("key", false));
    }

    @Test
    public void eraseClearsEveryTableAndTellsTheListsToReload() {
        NotiSaveDatabase db = new NotiSaveDatabase(app);
        db.insertAppEntry("com.whatsapp", "1");
        db.insertTitle("com.whatsapp", "Bob");
        db.insertNotification("com.whatsapp", "Bob", "hi", "0");
        db.insertUnread("com.whatsapp", "Bob", 1);
        db.insertGroup("Work", 2);
        // status_Length is seeded with a non-zero value so the erase can be seen resetting it to
        // 0.
        Utils.putIntPreference(app, "status_Length", 3);
        SettingActivity settings = start(SettingActivity.class);

        settings.findViewById(R.id.eraseDataLayout).performClick();
        confirm();
        // getAppsByFilter("All") is expected to return every stored app entry, so zero means the
        // app table was emptied.
        assertEquals(0, db.getAppsByFilter("All").size());
        assertEquals(0, db.getTitles("com.whatsapp").size());
        assertEquals(0, db.getNotifications("com.whatsapp", "Bob").size());
        assertEquals(0, db.getUnreadCount("Bob"));
        assertFalse(db.groupExists("Work"));
        assertEquals(0, Utils.getIntPreference(app, "status_Length"));
        // anyMatch checks that each refresh action was broadcast at least once, without depending
        // on the order of the sent broadcasts.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "mibevan.notisave.full_refresh".equals(i.getAction())));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "mibevan.notisave.title_activity".equals(i.getAction())));
    }

    @Test
    public void aClosedSettingsScreenNoLongerListensForThePurchaseState() {
        launch(SettingActivity.class, new Intent()).pause().stop().destroy();
        // Zero is expected outright, because no other screen in this test registers for that
        // action once this one is destroyed.
        assertEquals(0, receivers("mibevan.notisave_action_menu.purchasing_check"));
    }

    @Test
    public void theRowsOpenTheirScreens() {
        SettingActivity settings = start(SettingActivity.class);
        settings.findViewById(R.id.blockNotificationsLayout).performClick();
        // Each click is followed by nextStarted, which pops that one intent, so every assert sees
        // only the screen its own row started.
        assertEquals(ActivityBlockNotifications.class.getName(), nextStarted().getComponent().getClassName());
        settings.findViewById(R.id.addGroupLayout).performClick();
        assertEquals(Activity_Add_Group_Apps.class.getName(), nextStarted().getComponent().getClassName());
        settings.findViewById(R.id.menuButton).performClick();
        assertEquals(ActivityRemoveAds.class.getName(), nextStarted().getComponent().getClassName());
        settings.findViewById(R.id.backButton).performClick();
        // The back row finishes the settings screen instead of starting another.
        assertTrue(settings.isFinishing());
    }
}
