/*
 * Shows each package in a list the caller owns as a chip with its icon and label. The chips are
 * read from that list at every bind, so the caller makes any change to it and then notifies this
 * adapter. Tapping a chip's remove control passes the package to OnGroupAppRemovedListener, with
 * whether the chip sat at the first layout position; the adapter itself removes nothing.
 */
package f3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import m3.OnGroupAppRemovedListener;

import mibevan.notisave.R;
import mibevan.notisave.files.Utils;

import java.util.List;

/**
 * A chip per selected app, with a control that removes it through the listener.
 */
public class GroupAppsAdapter extends RecyclerView.Adapter<GroupAppsAdapter.ChipViewHolder> {
    private Context context;
    private List selected;
    private OnGroupAppRemovedListener listener;

    public GroupAppsAdapter(Context context, List selected, OnGroupAppRemovedListener listener) {
        this.context = context;
        this.selected = selected;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return selected.size();
    }

    @Override
    public ChipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChipViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_group_app, parent, false));
    }

    @Override
    public void onBindViewHolder(final ChipViewHolder holder, int position) {
        // The package is captured when the row is bound, so a later click reports the package this
        // row was bound with.
        final String packageName = (String) selected.get(position);
        holder.icon.setImageDrawable(Utils.getAppIcon(context, packageName));
        holder.label.setText(Utils.getAppLabel(context, packageName));
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first-position flag is read from the holder when clicked, not when bound;
                // after the list shrinks and rebinds, the chip now at position 0 reports true.
                listener.onAppRemoved(holder.getLayoutPosition() == 0, packageName);
            }
        });
    }

    static class ChipViewHolder extends RecyclerView.ViewHolder {
        ImageView icon, remove;
        TextView label;

        ChipViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.appIcon);
            label = view.findViewById(R.id.appName);
            remove = view.findViewById(R.id.removeButton);
        }
    }
}
