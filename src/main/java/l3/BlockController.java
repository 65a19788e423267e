/*
 * Keeps the activity it was given and starts ActivityRemoveAds from it; that activity is not
 * finished, so it stays beneath the new screen.
 */
package l3;

import android.app.Activity;
import android.content.Intent;

import mibevan.notisave.Activities.ActivityRemoveAds;

/**
 * Opens the remove-ads screen from the pro icon.
 */
public class BlockController {
    private Activity activity;

    public BlockController(Activity activity) {
        this.activity = activity;
    }

    public void openRemoveAds() {
        activity.startActivity(new Intent(activity, ActivityRemoveAds.class));
    }
}
