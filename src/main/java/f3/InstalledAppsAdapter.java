/*
 * Binds each package of a list to a row with an icon, a label and a switch, and keeps the saved
 * packages as one joined string in SharedPreferences. onBindViewHolder asks isChecked for the
 * switch state and reports changes to onSwitched; subclasses override that pair to change what the
 * switch means, while the base pair maps it straight onto isSaved and setSaved. updateList swaps
 * in new rows and setAllChecked writes every listed package, and both then redraw all rows.
 */
package f3;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mibevan.notisave.R;
import mibevan.notisave.files.Utils;

import java.util.List;

/**
 * A switch per app over the "pkgName" string in "lockedApps", the apps whose notifications are
 * saved, kept the way AppLockAdapter keeps it: package names joined with no separator.
 */
public class InstalledAppsAdapter extends RecyclerView.Adapter<InstalledAppsAdapter.AppViewHolder> {
    Context context;
    List packages;
    /**
     * Matched to packages by index; when null, each row looks its label up by package name
     * instead.
     */
    List labels;
    private SharedPreferences prefs;

    public InstalledAppsAdapter(Context context, List packages) {
        this(context, packages, null);
    }

    InstalledAppsAdapter(Context context, List packages, List labels) {
        this.context = context;
        this.packages = packages;
        this.labels = labels;
        prefs = context.getSharedPreferences("lockedApps", Context.MODE_PRIVATE);
    }

    public void updateList(List packages, List labels) {
        this.packages = packages;
        this.labels = labels;
        notifyDataSetChanged();
    }

    public void setAllChecked(boolean checked) {
        // Each package gets its own preference edit; with an empty list nothing is written, but
        // the rows still refresh.
        for (Object packageName : packages) {
            setSaved((String) packageName, checked);
        }
        notifyDataSetChanged();
    }

    boolean isSaved(String packageName) {
        // Membership is a substring test on the joined string: with "com.alphacom.beta" stored,
        // both "com.alpha" and "com.beta" count as saved.
        return prefs.getString("pkgName", "").contains(packageName);
    }

    void setSaved(String packageName, boolean saved) {
        String stored = prefs.getString("pkgName", "");
        // Appends only when the name is absent, so switching the same app on twice leaves the
        // string as it was. Removing deletes every occurrence, e.g. "com.alphacom.beta" without
        // "com.beta" leaves "com.alpha". apply() writes to disk later, but the in-memory
        // preferences change at once, so isSaved sees the new value straight away.
        if (saved && !stored.contains(packageName)) {
            prefs.edit().putString("pkgName", stored + packageName).apply();
        } else if (!saved) {
            prefs.edit().putString("pkgName", stored.replace(packageName, "")).apply();
        }
    }

    /**
     * The state a row's switch shows; switching it calls onSwitched.
     */
    boolean isChecked(String packageName) {
        return isSaved(packageName);
    }

    void onSwitched(String packageName, boolean checked, int position) {
        setSaved(packageName, checked);
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_app_switch, parent, false));
    }

    @Override
    public void onBindViewHolder(final AppViewHolder holder, int position) {
        final String packageName = (String) packages.get(position);
        holder.icon.setImageDrawable(Utils.getAppIcon(context, packageName));
        holder.label.setText(labels != null ? (String) labels.get(position) : Utils.getAppLabel(context, packageName));
        // A recycled holder still carries the previous row's listener; without clearing it first,
        // setChecked would fire that listener and write this state for the previous package.
        holder.appSwitch.setOnCheckedChangeListener(null);
        holder.appSwitch.setChecked(isChecked(packageName));
        holder.appSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is read when the switch flips, because the row may have moved since
                // it was bound.
                onSwitched(packageName, isChecked, holder.getLayoutPosition());
            }
        });
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;
        Switch appSwitch;

        AppViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.appIcon);
            label = view.findViewById(R.id.appName);
            appSwitch = view.findViewById(R.id.appSwitch);
        }
    }
}
