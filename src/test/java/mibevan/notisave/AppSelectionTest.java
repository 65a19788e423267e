package mibevan.notisave;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import mibevan.notisave.Activities.AppListActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AppSelectionTest extends AppTestCase {

    @Test
    public void eachAppSwitchAndTheAllAppsSwitchWriteTheSavedApps() {
        installApp("com.alpha", "Alpha");
        installApp("com.beta", "Beta");
        AppListActivity screen = start(AppListActivity.class, new Intent().putExtra("From_Main_Activity", 1));
        // The first opening switches every app on.
        assertTrue(savedApps().contains("com.alpha"));
        assertTrue(savedApps().contains("com.beta"));

        ((Switch) screen.findViewById(R.id.btnallapps)).performClick();
        assertFalse(savedApps().contains("com.alpha"));
        assertFalse(savedApps().contains("com.beta"));

        ListView list = screen.findViewById(R.id.list_view);
        View row = list.getAdapter().getView(0, null, list);
        String packageName = ((TextView) row.findViewById(R.id.textView2)).getText().toString();
        row.findViewById(R.id.switch1).performClick();
        assertEquals(packageName, savedApps());
        row.findViewById(R.id.switch1).performClick();
        assertEquals("", savedApps());

        screen.findViewById(R.id.rl_next).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
