/*
 * Checks of the group editor. Saving checks first for a name, then for any picked app, then for at
 * least two, and only then writes the group and closes the screen. Back leaves an untouched new
 * group at once but asks before discarding picked apps. Editing loads the stored name and members,
 * refuses another group's name, and replaces the old group with the renamed one. A chip removed
 * before the app list loads shows as an unchecked switch once the list arrives.
 */
package mibevan.notisave.Activities;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import mibevan.notisave.AppTestCase;
import mibevan.notisave.R;
import mibevan.notisave.database.NotiSaveDatabase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Activity_Add_Group_AppsTest extends AppTestCase {
    private NotiSaveDatabase db;

    @Before
    public void setUpApps() {
        installApp("com.alpha", "Alpha");
        installApp("com.beta", "Beta");
        installApp("com.gamma", "Gamma");
        db = new NotiSaveDatabase(app);
    }

    /**
     * Advances the clock so the rows are laid out before a switch is clicked, then idles so the
     * pick reaches the chip list.
     */
    private static void pick(RecyclerView apps, int row) {
        idleFor(100);
        apps.getChildAt(row).findViewById(R.id.appSwitch).performClick();
        idle();
    }

    /**
     * Idles after pressing save so that any toast, error, dialog or database write has happened
     * before the caller asserts.
     */
    private static void save(Activity_Add_Group_Apps screen, String name) {
        ((EditText) screen.findViewById(R.id.nameEditText)).setText(name);
        screen.findViewById(R.id.saveButton).performClick();
        idle();
    }

    @Test
    public void aGroupNeedsANameAndTwoAppsAndIsThenSaved() {
        Activity_Add_Group_Apps screen = start(Activity_Add_Group_Apps.class);
        RecyclerView apps = screen.findViewById(R.id.recyclerview);
        // Each failed save shows the next rule in order: the missing name, then no apps, then only
        // one app; the group is still absent afterwards.
        save(screen, "");
        assertEquals("Enter Group Name!", ((EditText) screen.findViewById(R.id.nameEditText)).getError().toString());
        save(screen, "Work");
        assertEquals("Select your group apps first!", ShadowToast.getTextOfLatestToast());
        pick(apps, 0);
        save(screen, "Work");
        assertEquals("Group must contain atleast two application.", ShadowToast.getTextOfLatestToast());
        assertFalse(db.groupExists("Work"));

        pick(apps, 1);
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.groupAppsRecyclerView)).getAdapter().getItemCount());
        save(screen, "Work");
        assertEquals(List.of("com.alpha", "com.beta"), db.getGroupApps("Work"));
        assertEquals("Group Added Successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void oneBackLeavesANewGroupOrAsksOnceAppsArePicked() {
        Activity_Add_Group_Apps empty = start(Activity_Add_Group_Apps.class);
        empty.onBackPressed();
        assertTrue(empty.isFinishing());

        Activity_Add_Group_Apps screen = start(Activity_Add_Group_Apps.class);
        pick(screen.findViewById(R.id.recyclerview), 0);
        screen.onBackPressed();
        assertEquals("Are you sure to discard selected apps group?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The discard question stays on screen and the activity keeps running until it is
        // answered.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void editingKeepsTheMembersRefusesATakenNameAndRewritesTheGroup() {
        db.insertGroup("Work", 2);
        db.addAppToGroup("Work", "com.alpha");
        db.addAppToGroup("Work", "com.beta");
        db.insertGroup("Home", 2);
        Activity_Add_Group_Apps screen = start(Activity_Add_Group_Apps.class, new Intent().putExtra("grp_Name", "Work"));
        RecyclerView chips = screen.findViewById(R.id.groupAppsRecyclerView);
        assertEquals("Work", ((EditText) screen.findViewById(R.id.nameEditText)).getText().toString());
        assertEquals(2, chips.getAdapter().getItemCount());

        save(screen, "Home");
        assertEquals("Group name already exists", ((EditText) screen.findViewById(R.id.nameEditText)).getError().toString());

        idleFor(100);
        // Removing the first chip drops com.alpha and picking row 2 adds com.gamma, so saving
        // under the name Team should delete Work and store beta and gamma.
        chips.getChildAt(0).findViewById(R.id.removeButton).performClick();
        pick(screen.findViewById(R.id.recyclerview), 2);
        save(screen, "Team");
        assertFalse(db.groupExists("Work"));
        assertEquals(List.of("com.beta", "com.gamma"), db.getGroupApps("Team"));
        assertEquals("Group updated Successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMemberRemovedWhileTheAppsLoadShowsUnpicked() {
        db.insertGroup("Work", 2);
        db.addAppToGroup("Work", "com.alpha");
        db.addAppToGroup("Work", "com.beta");
        // Held work lets the chip be removed before the installed apps load. After release the
        // chip list has one entry, alpha's switch is off and beta's is on, so the switches follow
        // the edited selection rather than the stored group.
        List<Runnable> held = holdBackgroundWork();
        Activity_Add_Group_Apps screen = start(Activity_Add_Group_Apps.class, new Intent().putExtra("grp_Name", "Work"));
        RecyclerView chips = screen.findViewById(R.id.groupAppsRecyclerView);
        idleFor(100);
        chips.getChildAt(0).findViewById(R.id.removeButton).performClick();
        release(held);
        assertEquals(1, chips.getAdapter().getItemCount());
        idleFor(100);
        RecyclerView apps = screen.findViewById(R.id.recyclerview);
        assertFalse(((CompoundButton) apps.getChildAt(0).findViewById(R.id.appSwitch)).isChecked());
        assertTrue(((CompoundButton) apps.getChildAt(1).findViewById(R.id.appSwitch)).isChecked());
    }
}
