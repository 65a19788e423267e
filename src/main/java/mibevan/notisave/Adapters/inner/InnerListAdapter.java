package mibevan.notisave.Adapters.inner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mibevan.notisave.R;
import mibevan.notisave.database.NotificationEntry;

import java.util.List;

//this recycler view is inside another recycler view and it displays
//a specific number of messages inside the same item view.
public class InnerListAdapter extends RecyclerView.Adapter<InnerListAdapter.InnerViewHolder> {
    private List<NotificationEntry> items;
    private int itemCount;

    //================================constructor====================================//
    //constructor to build this adapter
    public InnerListAdapter(Context context, List<NotificationEntry> messages) {
        // The list must be non-null because its size is read here.
        this.items = messages;
        // The count is fixed at construction. Items added to or removed from the list later are
        // not shown, and a removal can make binding read past the end.
        this.itemCount = messages.size();
    }

    //===========================implemented-functions===============================//
    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void onBindViewHolder(InnerListAdapter.InnerViewHolder innerViewHolder, int i) {
        String title = items.get(i).getTitle();
        String message = items.get(i).getMessage();
        innerViewHolder.titleView.setText(title);
        innerViewHolder.messageView.setText(message);
    }

    @Override
    public InnerListAdapter.InnerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.rowforfragmentall_inside_list, viewGroup, false);
        return new InnerViewHolder(view);
    }

    //========================inside-view-holder========================//
    //view holder for one message row of the inner list.
    class InnerViewHolder extends RecyclerView.ViewHolder {
        //needed components
        TextView titleView;
        TextView messageView;

        //constructor to create this view holder
        InnerViewHolder(View view) {
            super(view);
            // Both ids must exist in the inner row layout, or binding fails on a null view.
            titleView = view.findViewById(R.id.tv_header_f);
            messageView = view.findViewById(R.id.tv_msg_f);
        }

    }
}
