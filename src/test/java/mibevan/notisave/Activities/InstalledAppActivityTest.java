/*
 * Checks the installed-app picker, which lists both installed apps with Alpha first even though
 * Beta was installed first. Its all switch and each row switch write the saved package list that
 * savedApps reads back. The second test holds background work back to show that the all switch
 * cannot be turned on before the list has loaded.
 */
package mibevan.notisave.Activities;

import android.view.MotionEvent;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mibevan.notisave.AppTestCase;
import mibevan.notisave.R;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class InstalledAppActivityTest extends AppTestCase {

    @Test
    public void listsTheInstalledAppsAndTheAllSwitchSavesThemAll() {
        installApp("com.beta", "Beta");
        installApp("com.alpha", "Alpha");
        InstalledAppActivity screen = start(InstalledAppActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Alpha", ((TextView) list.getChildAt(0).findViewById(R.id.appName)).getText());

        screen.findViewById(R.id.switch1).performClick();
        // Turning the all switch on stores the package names joined with no separator, com.alpha
        // then com.beta. Turning it off stores the empty string.
        assertEquals("com.alphacom.beta", savedApps());
        screen.findViewById(R.id.switch1).performClick();
        assertEquals("", savedApps());

        // Row 1 is Beta, given the order checked above, so switching it on alone saves only
        // com.beta.
        list.getChildAt(1).findViewById(R.id.appSwitch).performClick();
        assertEquals("com.beta", savedApps());
    }

    @Test
    public void theAllSwitchWaitsForTheList() {
        installApp("com.alpha", "Alpha");
        List<Runnable> held = holdBackgroundWork();
        InstalledAppActivity screen = start(InstalledAppActivity.class);
        Switch all = screen.findViewById(R.id.switch1);
        // While the list load is held, a real down/up touch on the all switch must leave it
        // unchecked once the looper has run.
        touch(all, MotionEvent.ACTION_DOWN);
        touch(all, MotionEvent.ACTION_UP);
        idle();
        assertFalse(all.isChecked());

        // After the held load runs, the same switch works and saves the one installed app.
        release(held);
        all.performClick();
        assertEquals("com.alpha", savedApps());
    }
}
