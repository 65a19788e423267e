package f3;

import android.content.Context;

import java.util.List;

/**
 * A switch per app that blocks it: a blocked app is one whose package is not among the saved
 * apps, so NotiService_Sticky stops saving its notifications.
 */
public class BlockedAppsAdapter extends InstalledAppsAdapter {

    public BlockedAppsAdapter(Context context, List packages, List labels) {
        super(context, packages, labels);
    }

    @Override
    boolean isChecked(String packageName) {
        return !isSaved(packageName);
    }

    @Override
    void onSwitched(String packageName, boolean checked, int position) {
        setSaved(packageName, !checked);
    }
}
