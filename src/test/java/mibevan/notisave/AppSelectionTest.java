/*
 * Checks the app selection screen. Opened with From_Main_Activity, it switches on every installed
 * app, one of which has a bold-span label. The all-apps switch then clears them, a row switch
 * saves just that row's package, and the next button opens MainActivity and finishes. The second
 * test holds the background load so the wait dialog is still showing when the screen is destroyed.
 * The dialog must be dismissed by then.
 */
package mibevan.notisave;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import mibevan.notisave.Activities.AppListActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AppSelectionTest extends AppTestCase {

    @Test
    public void eachAppSwitchAndTheAllAppsSwitchWriteTheSavedApps() {
        installApp("com.alpha", "Alpha");
        installApp("com.beta", styled("Beta"));
        AppListActivity screen = start(AppListActivity.class, new Intent().putExtra("From_Main_Activity", 1));
        // The first opening switches every app on.
        assertTrue(savedApps().contains("com.alpha"));
        assertTrue(savedApps().contains("com.beta"));

        ((Switch) screen.findViewById(R.id.btnallapps)).performClick();
        assertFalse(savedApps().contains("com.alpha"));
        assertFalse(savedApps().contains("com.beta"));

        ListView list = screen.findViewById(R.id.list_view);
        // The row is built straight from the adapter, so no list layout is needed. The package
        // shown in textView2 is the value its switch must save.
        View row = list.getAdapter().getView(0, null, list);
        String packageName = ((TextView) row.findViewById(R.id.textView2)).getText().toString();
        row.findViewById(R.id.switch1).performClick();
        // One row switched on gives exactly its package name, and switching it off again gives the
        // empty string.
        assertEquals(packageName, savedApps());
        row.findViewById(R.id.switch1).performClick();
        assertEquals("", savedApps());

        screen.findViewById(R.id.rl_next).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingWhileTheAppsLoadClosesTheWaitDialog() {
        List<Runnable> held = holdBackgroundWork();
        ActivityController<AppListActivity> screen = launch(AppListActivity.class, new Intent());
        Dialog wait = ShadowDialog.getLatestDialog();
        // Because the load is held, the wait dialog is still showing when the screen starts being
        // torn down.
        assertTrue(wait.isShowing());
        screen.pause().stop().destroy();
        assertFalse(wait.isShowing());
        // The held load is then run against the destroyed screen and must not throw.
        release(held);
    }
}
