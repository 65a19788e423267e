/*
 * Robolectric checks of the block screen. Searching narrows the app list. Switching a row drops
 * its package from the saved string, so the notification service stores nothing for it. Back hides
 * the search field and restores the full list. A query typed before the background app load
 * finishes is still applied once the load ends. A destroyed screen leaves no purchase-check
 * receiver registered. Both checks use AppTestCase helpers to install fake apps and to hold or
 * release background work.
 */
package mibevan.notisave.Activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mibevan.notisave.AppTestCase;
import mibevan.notisave.NotiService.NotiService_Sticky;
import mibevan.notisave.R;
import mibevan.notisave.database.NotiSaveDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ActivityBlockNotificationsTest extends AppTestCase {

    @Test
    public void searchNarrowsTheListAndABlockedAppIsNoLongerSaved() {
        installApp("com.alpha", "Alpha");
        installApp("com.beta", "Beta");
        installApp("com.gamma", "Gamma");
        // Saved packages are joined with no separator, so alpha and beta are saved and gamma is
        // blocked; all three installed apps still appear before searching.
        saveApps("com.alphacom.beta");
        ActivityBlockNotifications screen = start(ActivityBlockNotifications.class);
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        assertEquals(3, list.getAdapter().getItemCount());

        screen.findViewById(R.id.searchButton).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.searchLayout).getVisibility());
        ((TextView) screen.findViewById(R.id.inputFiedEdit)).setText("BE");
        // The clock is moved forward so the filtered list has been applied and laid out before the
        // count is read.
        idleFor(100);
        assertEquals(1, list.getAdapter().getItemCount());
        View beta = list.getChildAt(0);
        assertEquals("Beta", ((TextView) beta.findViewById(R.id.appName)).getText());

        // Beta is saved, so its block switch starts off; the click turns it on, which removes
        // com.beta from the saved string while com.alpha stays.
        beta.findViewById(R.id.appSwitch).performClick();
        assertFalse(savedApps().contains("com.beta"));
        assertTrue(savedApps().contains("com.alpha"));
        NotiService_Sticky service = Robolectric.setupService(NotiService_Sticky.class);
        service.onNotificationPosted(posted("com.beta", "Bob", "hi", null, null));
        service.onNotificationPosted(posted("com.alpha", "Ann", "hi", null, null));
        assertEquals(0, new NotiSaveDatabase(app).getNotifications("com.beta", "Bob").size());
        assertEquals(1, new NotiSaveDatabase(app).getNotifications("com.alpha", "Ann").size());

        screen.onBackPressed();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.searchLayout).getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void aQueryTypedWhileTheAppsLoadIsAppliedAndAClosedScreenStopsListening() {
        installApp("com.alpha", "Alpha");
        installApp("com.beta", "Beta");
        // Background tasks are queued instead of run, so the query is typed before the app list
        // exists; releasing them must produce a list that is already filtered.
        List<Runnable> held = holdBackgroundWork();
        ActivityController<ActivityBlockNotifications> screen = launch(ActivityBlockNotifications.class, new Intent());
        screen.get().findViewById(R.id.searchButton).performClick();
        ((TextView) screen.get().findViewById(R.id.inputFiedEdit)).setText("BE");
        release(held);
        assertEquals(1, ((RecyclerView) screen.get().findViewById(R.id.recyclerview)).getAdapter().getItemCount());

        screen.pause().stop().destroy();
        // A count of zero for the purchase-check action shows that destroying the screen
        // unregistered its receiver.
        assertEquals(0, receivers("mibevan.notisave_action_menu.purchasing_check"));
    }
}
