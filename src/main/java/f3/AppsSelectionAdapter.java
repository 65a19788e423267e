package f3;

import android.content.Context;

import m3.OnAppSelectedListener;

import java.util.List;

/**
 * A switch per app that selects it for a group; the selection list is the caller's, which the
 * listener keeps.
 */
public class AppsSelectionAdapter extends InstalledAppsAdapter {
    private List selected;
    private OnAppSelectedListener listener;

    public AppsSelectionAdapter(Context context, List packages, List labels, List selected, OnAppSelectedListener listener) {
        super(context, packages, labels);
        this.selected = selected;
        this.listener = listener;
    }

    /**
     * The caller has already dropped the package from the selection; the rows show it.
     */
    public void deselectApp(String packageName) {
        notifyDataSetChanged();
    }

    @Override
    boolean isChecked(String packageName) {
        return selected.contains(packageName);
    }

    @Override
    void onSwitched(String packageName, boolean checked, int position) {
        listener.onAppSelected(checked, position, packageName);
    }
}
