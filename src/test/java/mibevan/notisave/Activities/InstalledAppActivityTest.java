package mibevan.notisave.Activities;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mibevan.notisave.AppTestCase;
import mibevan.notisave.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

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
        assertEquals("com.alphacom.beta", savedApps());
        screen.findViewById(R.id.switch1).performClick();
        assertEquals("", savedApps());

        list.getChildAt(1).findViewById(R.id.appSwitch).performClick();
        assertEquals("com.beta", savedApps());
    }
}
