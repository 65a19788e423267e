/*
 * Covers the path from launch to the main screen: SplashActivity's choice between setup and
 * MainActivity, and the three pages of StartupScreenActivity. The splash goes to MainActivity only
 * once both storage permission and notification-listener access are present, which the helpers set
 * up through the shadowed app and the secure setting. Each setup page moves the shared static
 * pager forward only when its own condition is met. The pages are battery exemption, then storage,
 * then notification access, and the last one finishes setup by opening app selection.
 */
package mibevan.notisave;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.Button;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import mibevan.notisave.Activities.AppListActivity;
import mibevan.notisave.Activities.SplashActivity;
import mibevan.notisave.Activities.StartupScreenActivity;
import mibevan.notisave.setup.BatteryOptimizationFragment;
import mibevan.notisave.setup.NotificationAccessFragment;
import mibevan.notisave.setup.StoragePermissionFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

    private String splashOpens() {
        start(SplashActivity.class);
        // The splash starts its next activity after a delay, so the clock is run forward before
        // the started intent is read.
        idleFor(5000);
        return nextStarted().getComponent().getClassName();
    }

    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void allowNotificationAccess() {
        // The listener is written in its short "package/.Class" form, and the splash must still
        // accept it as enabled.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", app.getPackageName() + "/.NotiService.NotiService_Sticky");
    }

    @Test
    public void splashOpensSetupUntilStorageAndNotificationAccessAreBothThere() {
        assertEquals(StartupScreenActivity.class.getName(), splashOpens());
        grantStorage();
        // Storage alone is not enough; the splash still opens setup until notification access is
        // added as well.
        assertEquals(StartupScreenActivity.class.getName(), splashOpens());
        allowNotificationAccess();
        assertEquals(MainActivity.class.getName(), splashOpens());
    }

    @Test
    public void setupPagesComeInOrderAndMoveOnlyByTheirButtons() {
        StartupScreenActivity setup = start(StartupScreenActivity.class);
        ViewPager pager = setup.findViewById(R.id.vp_pages);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(3, pages.getCount());
        assertTrue(pages.getItem(0) instanceof BatteryOptimizationFragment);
        assertTrue(pages.getItem(1) instanceof StoragePermissionFragment);
        assertTrue(pages.getItem(2) instanceof NotificationAccessFragment);

        long now = SystemClock.uptimeMillis();
        int y = pager.getHeight() / 2;
        // A full right-to-left drag, sent in 40-pixel steps, must leave the pager on page 0, so
        // the pages only move through their buttons.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pager.getWidth() - 10, y, 0));
        for (int x = pager.getWidth() - 10; x > 10; x -= 40) {
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 10, y, 0));
        idleFor(1000);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void batteryPageAsksForTheExemptionAndMovesOnOnceItIsGiven() {
        ActivityController<StartupScreenActivity> controller = launch(StartupScreenActivity.class, new Intent());
        PowerManager power = (PowerManager) app.getSystemService(PowerManager.class);
        fragment(controller.get(), BatteryOptimizationFragment.class).getView().findViewById(R.id.btn_next).performClick();
        Intent request = nextStarted();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:mibevan.notisave", request.getDataString());
        // Asking for the exemption does not move the page; it moves to 1 only after the exemption
        // is set and the activity resumes.
        assertEquals(0, StartupScreenActivity.pager.getCurrentItem());

        shadowOf(power).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // The pause and resume are what make the page check the exemption again.
        controller.pause().resume();
        idle();
        assertEquals(1, StartupScreenActivity.pager.getCurrentItem());
    }

    @Test
    public void storagePageRequestsThePermissionToastsOnDenialAndMovesOnWhenGranted() {
        StartupScreenActivity setup = start(StartupScreenActivity.class);
        StoragePermissionFragment page = fragment(setup, StoragePermissionFragment.class);
        page.getView().findViewById(R.id.btn_next).performClick();
        // WRITE_EXTERNAL_STORAGE must be the second of the requested permissions.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(setup).getLastRequestedPermission().requestedPermissions[1]);

        String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // An empty result, as when the request is cut short, must neither move the page nor raise
        // the toast.
        page.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertEquals(0, StartupScreenActivity.pager.getCurrentItem());
        page.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Go to Settings and Grant the permission to use this feature.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, StartupScreenActivity.pager.getCurrentItem());

        page.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        // Granting on the storage page moves the shared pager from 0 to 2, past the battery page.
        assertEquals(2, StartupScreenActivity.pager.getCurrentItem());
    }

    @Test
    public void notificationPageShowsTheDialogUntilAccessIsThenOpensAppSelection() {
        StartupScreenActivity setup = start(StartupScreenActivity.class);
        Button next = fragment(setup, NotificationAccessFragment.class).getView().findViewById(R.id.btn_next);
        next.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Without access, Next shows a dialog whose positive button opens the system listener
        // settings.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", nextStarted().getAction());

        allowNotificationAccess();
        next.performClick();
        Intent appList = nextStarted();
        assertEquals(AppListActivity.class.getName(), appList.getComponent().getClassName());
        // The extra value 1000 has to reach AppListActivity, and setup finishes as it opens.
        assertEquals(1000, appList.getIntExtra("From_Main_Activity", 0));
        assertTrue(setup.isFinishing());
    }
}
