/*
 * Checks of the remove-ads screen. Tapping a plan card turns that card's texts white and returns
 * the other cards' titles and notes to purple and their prices to orange. The contact row ignores
 * a second tap made within a second of the first.
 */
package mibevan.notisave.Activities;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import mibevan.notisave.AppTestCase;
import mibevan.notisave.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class ActivityRemoveAdsTest extends AppTestCase {

    private int color(ActivityRemoveAds screen, int id) {
        return ((TextView) screen.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void aPlanTapRestylesTheThreeCards() {
        ActivityRemoveAds screen = start(ActivityRemoveAds.class);
        screen.findViewById(R.id.plan2Layout).performClick();
        int white = ContextCompat.getColor(app, R.color.white);
        int purple = ContextCompat.getColor(app, R.color.purple_200);
        int orange = ContextCompat.getColor(app, R.color.orange);
        assertEquals(white, color(screen, R.id.plan2Title));
        assertEquals(white, color(screen, R.id.plan2Price));
        assertEquals(purple, color(screen, R.id.plan1Title));
        assertEquals(orange, color(screen, R.id.plan3Price));

        // A second card tap moves the highlight: plan 3 turns white and plan 2 goes back to
        // purple.
        screen.findViewById(R.id.plan3Layout).performClick();
        assertEquals(white, color(screen, R.id.plan3Note));
        assertEquals(purple, color(screen, R.id.plan2Note));
    }

    @Test
    public void aSecondContactTapWithinASecondIsIgnored() {
        ActivityRemoveAds screen = start(ActivityRemoveAds.class);
        // A device has been up for longer than the one-second guard.
        idleFor(1000);
        screen.findViewById(R.id.contactLayout).performClick();
        // A non-null result means the tap started a screen. The null after the immediate second
        // tap shows it was ignored, and after 1.1 seconds a tap starts one again.
        assertNotNull(nextStarted());
        screen.findViewById(R.id.contactLayout).performClick();
        assertNull(nextStarted());
        idleFor(1100);
        screen.findViewById(R.id.contactLayout).performClick();
        assertNotNull(nextStarted());
    }
}
