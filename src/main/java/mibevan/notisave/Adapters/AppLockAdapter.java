/*
 * Backs a list of apps with one lock switch per row and keeps the locked set as a single string:
 * each locked package name is appended, with no separator, to the "pkgName" value in the
 * "lockedApps" preferences. The static checked array mirrors that string by position, and getView
 * and setAllChecked read and write the two together, using contains to test membership and replace
 * to remove a name. The three constructor lists are read by the same index, so they must be
 * equally long and in the same order.
 */
package mibevan.notisave.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import mibevan.notisave.R;

import java.util.ArrayList;
import java.util.List;

public class AppLockAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> labels;
    private ArrayList<String> packageNames;
    private List<Drawable> icons;
    public SharedPreferences prefs ;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Static, so it is shared by every instance; each constructor replaces it with a fresh
     * all-false array sized to the icon list.
     */
    private static boolean[] checked;

    private LayoutInflater inflater=null;

    public AppLockAdapter(Context context, ArrayList<String> label, ArrayList<String> packageName, List<Drawable> icons){
        this.packageNames = packageName;
        checked = new boolean[icons.size()];
        for (int i=0; i < icons.size(); i++){
            checked[i] = false;
        }
        this.labels = label;
        this.context = context;
        this.icons = icons;
        prefs = context.getSharedPreferences("lockedApps", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Writes back the stored value, or true when none exists, so the key is set on first use
        // and unchanged afterwards.
        prefsEditor.putBoolean("firstTime", prefs.getBoolean("firstTime", true));
        prefsEditor.apply();
        inflater = ( LayoutInflater )context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setAllChecked(boolean isChecked) {
        for (int i = 0; i < labels.size(); i++) {
            // apply runs at the end of each iteration because it updates the in-memory preferences
            // at once, so the next getString sees names already added or removed; for example,
            // locking "com.a" then "com.b" from an empty string gives "com.acom.b".
            if (isChecked) {
                // An app already in the string is not appended again.
                if (!prefs.getString("pkgName", "").contains(packageNames.get(i)))
                    prefsEditor.putString("pkgName", prefs.getString("pkgName", "") + packageNames.get(i));
            }
            else if (prefs.getString("pkgName", "").contains(packageNames.get(i))) {
                prefsEditor.putString("pkgName", prefs.getString("pkgName", "").replace(packageNames.get(i), ""));
            }
            checked[i] = isChecked;
            notifyDataSetChanged();
            prefsEditor.apply();
        }
    }

    public class AppRowHolder {
        TextView label;
        TextView packageNameView;
        ImageView icon;
        Switch lockSwitch;
        TextView statusView;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not an app entry.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AppRowHolder holder = new AppRowHolder();
        // A new row is inflated on every call and convertView is never reused, which is why the
        // ViewHolder lint warning is suppressed.
        View rowView = inflater.inflate(R.layout.custom_row_for_apps_list, null);

        holder.label = rowView.findViewById(R.id.textView1);
        holder.packageNameView = rowView.findViewById(R.id.textView2);
        holder.icon = rowView.findViewById(R.id.imageView1);
        holder.lockSwitch = rowView.findViewById(R.id.switch1);
        holder.statusView = rowView.findViewById(R.id.finaltext);

        // Snippet to keep The state of the switches while scrolling//

        holder.lockSwitch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // Toggles by the array entry, not by the switch state; turning on appends the name
                // without a containment check, and turning off strips every occurrence of it.
                if (!checked[position]) {
                    holder.lockSwitch.setChecked(true);
                    prefsEditor.putString("pkgName", prefs.getString("pkgName", "") + packageNames.get(position));
                    checked[position] = true;
                } else {
                    holder.lockSwitch.setChecked(false);
                    if (prefs.getString("pkgName", "").contains(packageNames.get(position))) {
                        prefsEditor.putString("pkgName", prefs.getString("pkgName", "").replace(packageNames.get(position), ""));
                    }
                    checked[position] = false;
                }
                notifyDataSetChanged();
                prefsEditor.apply();
                Log.d("Locked Apps", prefs.getString("pkgName", ""));
            }

        });

        // A row counts as locked if either the array or the stored string says so, and in that
        // case the array is set to true so the next tap starts from the stored state.
        if (!checked[position] && !prefs.getString("pkgName", "").contains(packageNames.get(position))) {
            holder.lockSwitch.setChecked(false);
            holder.statusView.setText("UN-SECURE");
            holder.statusView.setTextColor(Color.parseColor("#CD0C07"));
        } else {
            holder.lockSwitch.setChecked(true);
            holder.statusView.setText("SECURED");
            holder.statusView.setTextColor(Color.parseColor("#009559"));
            checked[position] = true;
        }

        holder.label.setText(labels.get(position));
        holder.packageNameView.setText(packageNames.get(position));
        holder.icon.setImageDrawable(icons.get(position));

        return rowView;
    }
}
