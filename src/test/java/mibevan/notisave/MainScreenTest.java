/*
 * Drives MainActivity's three tabs (New, All, Favorite) and the activities it opens, checking what
 * each list shows as the database changes. The app rows come from entries written to
 * NotiSaveDatabase before the activity starts, and later changes arrive through the
 * fragment_refresh and full_refresh broadcasts, which the tests send by hand. The tests then check
 * the rows, the welcome text, the cross and reset buttons, slow background loads, rebuilding after
 * recreation, and how taps and menu items go from one screen to the next.
 */
package mibevan.notisave;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import mibevan.notisave.Activities.AppListActivity;
import mibevan.notisave.Activities.StartupScreenActivity;
import mibevan.notisave.Activities.TitlesActivity;
import mibevan.notisave.database.NotiSaveDatabase;
import mibevan.notisave.fragment.AllFragment;
import mibevan.notisave.fragment.FavoriteFragment;
import mibevan.notisave.fragment.NewFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestCase {

    /**
     * Every tab fragment's layout uses the same rw_All id for its list, so one helper serves all
     * three.
     */
    private static RecyclerView list(androidx.fragment.app.Fragment fragment) {
        return fragment.getView().findViewById(R.id.rw_All);
    }

    @Test
    public void tabsListTheSavedAppsAndFollowRefreshDismissAndReset() {
        NotiSaveDatabase db = new NotiSaveDatabase(app);
        // Flag "1" marks an app as new, so New starts with one row while All and Favorite show
        // both.
        db.insertAppEntry("com.flagged", "1");
        db.insertAppEntry("com.seen", "0");
        MainActivity main = start(MainActivity.class);

        TabLayout tabs = main.findViewById(R.id.tbl_pages);
        assertEquals("New", tabs.getTabAt(0).getText());
        assertEquals("All", tabs.getTabAt(1).getText());
        assertEquals("Favorite", tabs.getTabAt(2).getText());
        RecyclerView newList = list(fragment(main, NewFragment.class));
        assertEquals(1, newList.getAdapter().getItemCount());
        assertEquals(2, list(fragment(main, AllFragment.class)).getAdapter().getItemCount());
        assertEquals(2, list(fragment(main, FavoriteFragment.class)).getAdapter().getItemCount());

        // A captured notification moves its app to the top of New.
        app.sendBroadcast(new Intent("mibevan.notisave.fragment_refresh").putExtra("Pkg_Name", "com.seen"));
        idle();
        assertEquals(2, newList.getAdapter().getItemCount());

        // The cross on a New row clears the app's flag and removes the row.
        newList.measure(1000, 2000);
        newList.layout(0, 0, 1000, 2000);
        View cross = newList.getChildAt(0).findViewById(R.id.img_cross);
        assertEquals(View.VISIBLE, cross.getVisibility());
        cross.performClick();
        // The wait lets the removal finish after the click before the row count is read.
        idleFor(1000);
        assertEquals(1, newList.getAdapter().getItemCount());
        assertEquals(1, db.getAppsByFilter("New").size());

        // The reset button clears every flag and the list shows its welcome text.
        fragment(main, NewFragment.class).getView().findViewById(R.id.fab).performClick();
        idle();
        // The list is fetched again after the reset because the tab may have rebuilt its view.
        newList = list(fragment(main, NewFragment.class));
        assertEquals(0, newList.getAdapter().getItemCount());
        assertEquals("Welcome", ((TextView) fragment(main, NewFragment.class).getView().findViewById(R.id.tv_detail_header)).getText());
        assertEquals(0, db.getAppsByFilter("New").size());
    }

    @Test
    public void aFirstNotificationReplacesTheWelcomeTextInEveryTab() {
        MainActivity main = start(MainActivity.class);
        // No entry is inserted, so the one row in each tab comes from the broadcast alone, and the
        // no-data layout must be hidden.
        app.sendBroadcast(new Intent("mibevan.notisave.fragment_refresh").putExtra("Pkg_Name", "com.seen"));
        idle();
        for (Class<? extends androidx.fragment.app.Fragment> tab : java.util.Arrays.asList(NewFragment.class, AllFragment.class, FavoriteFragment.class)) {
            assertEquals(1, list(fragment(main, tab)).getAdapter().getItemCount());
            assertEquals(View.GONE, fragment(main, tab).getView().findViewById(R.id.rl_No_Data).getVisibility());
        }
    }

    @Test
    public void refreshesDuringSlowLoadsShowEachAppOnceAndOldTabsStopListening() {
        new NotiSaveDatabase(app).insertAppEntry("com.flagged", "1");
        // Background loads are held back, so the refresh broadcast arrives while the first load is
        // still pending.
        List<Runnable> held = holdBackgroundWork();
        ActivityController<MainActivity> screen = launch(MainActivity.class, new Intent());
        MainActivity main = screen.get();
        app.sendBroadcast(new Intent("mibevan.notisave.fragment_refresh").putExtra("Pkg_Name", "com.flagged"));
        idle();
        release(held);
        held = holdBackgroundWork();
        // Two full refreshes are sent while loads are held; after release each tab must still show
        // com.flagged once and not once per load.
        app.sendBroadcast(new Intent("mibevan.notisave.full_refresh"));
        app.sendBroadcast(new Intent("mibevan.notisave.full_refresh"));
        idle();
        release(held);
        for (Class<? extends androidx.fragment.app.Fragment> tab : java.util.Arrays.asList(NewFragment.class, AllFragment.class, FavoriteFragment.class)) {
            assertEquals(1, list(fragment(main, tab)).getAdapter().getItemCount());
        }

        // A turned screen builds new tabs, which listen in place of the old ones.
        screen.recreate();
        idle();
        // After recreation only the three new tabs may be registered for each action, so the old
        // fragments must have unregistered.
        assertEquals(3, receivers("mibevan.notisave.full_refresh"));
        assertEquals(3, receivers("mibevan.notisave.fragment_refresh"));
    }

    @Test
    public void anAppWithAStyledNameIsListedUnderIt() {
        // The app's label is a styled text, and the row must show its plain "Styled" form.
        installApp("com.styled", styled("Styled"));
        new NotiSaveDatabase(app).insertAppEntry("com.styled", "0");
        MainActivity main = start(MainActivity.class);
        View row = list(fragment(main, AllFragment.class)).getChildAt(0);
        assertEquals("Styled", ((TextView) row.findViewById(R.id.tv_app_title)).getText().toString());
    }

    @Test
    public void everyTapOnAnAppOpensItsChatsTheThirdToo() {
        new NotiSaveDatabase(app).insertAppEntry("com.whatsapp", "0");
        MainActivity main = start(MainActivity.class);
        RecyclerView all = list(fragment(main, AllFragment.class));
        // The same row is tapped three times, and each tap must start TitlesActivity with the
        // package extra.
        for (int tap = 0; tap < 3; tap++) {
            all.getChildAt(0).performClick();
            Intent titles = nextStarted();
            assertEquals(TitlesActivity.class.getName(), titles.getComponent().getClassName());
            assertEquals("com.whatsapp", titles.getStringExtra("Package_Name"));
        }
    }

    @Test
    public void theMenuOpensAppSelectionAndSetupWhichComeBackHere() {
        MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.select_apps);
        Intent selection = nextStarted();
        assertEquals(AppListActivity.class.getName(), selection.getComponent().getClassName());
        // Opening app selection finishes MainActivity, so back from AppListActivity has to start
        // MainActivity again, and the same holds for the setup screen.
        assertTrue(main.isFinishing());
        AppListActivity apps = start(AppListActivity.class, selection);
        apps.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.setup);
        StartupScreenActivity setup = start(StartupScreenActivity.class, nextStarted());
        setup.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
