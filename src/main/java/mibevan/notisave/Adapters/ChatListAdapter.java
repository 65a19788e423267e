package mibevan.notisave.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import mibevan.notisave.R;
import mibevan.notisave.database.NotiSaveDatabase;
import mibevan.notisave.database.NotificationEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the chat list. Each row shows an avatar, the title, the last message and an unread
 * badge read from NotiSaveDatabase.
 */
public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatViewHolder> {
    /*
    Contains the list of chats
    It Basically gives the RecyclerView what data to use
    */
    private List<NotificationEntry> chats;

    /*
    The chats currently present in the adapter
    */
    public List<NotificationEntry> items;

    /*
    This variable takes care of the chats which are currently
    selected
    */
    public List<NotificationEntry> selectedItems;

    NotiSaveDatabase dataHelper;

    private Context context;

    private ArrayList<String> paths;

    public ChatListAdapter(Context context, List<NotificationEntry> chats, ArrayList<String> notificationPaths, List<NotificationEntry> items, List<NotificationEntry> selectedItems) {
        this.context = context;
        this.paths = notificationPaths;
        this.chats = chats;
        this.items = items;
        this.selectedItems = selectedItems;

        // One database helper per adapter. The background tasks in bindUnreadCount use it.
        dataHelper = new NotiSaveDatabase(this.context);
    }

    public String getChatName(int position) {
        return chats.get(position).getTitle();
    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        return chats.size();
    }

    /*
    Shows the chat at the given position with its image, last message,
    unread count and selection background.
    */
    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {

        String title = chats.get(position).getTitle();

        try {
            // Any exception while building the Glide request is ignored, so the avatar view keeps
            // whatever image it already had.
            RequestBuilder<Drawable> request = Glide.with(this.context).load(findImagePath(title));
            request.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true));
            request.into(holder.avatarView);
        } catch (Exception e) {

        }
        holder.nameView.setText(title);
        // The last message and the unread badge are filled in later by a background task, not
        // during this bind.
        bindUnreadCount(title, holder.lastMessageView, holder.dateView, holder.unreadView, holder.unreadLayout);

        // Selection is looked up in items at the same position, so items must stay aligned with
        // chats.
        boolean selected = selectedItems.contains(items.get(position));

        if (selected) {
            holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.list_item_selected_state));
        } else {
            holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.list_item_normal_state));
        }
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rowforallchat, parent, false);
        return new ChatViewHolder(view);
    }

    /*
 This is a helper class which contain views and passed to the `onBindViewHolder()` for setting
 the values into views.
  */
    class ChatViewHolder extends RecyclerView.ViewHolder {

        TextView nameView, lastMessageView, dateView, unreadView;
        ImageView avatarView;
        RelativeLayout container, circleLayout, unreadLayout;

        ChatViewHolder(View itemView) {
            super(itemView);
            // get the reference of item view's
            nameView = itemView.findViewById(R.id.tv_chat_name);
            circleLayout = itemView.findViewById(R.id.rl_circle);
            avatarView = itemView.findViewById(R.id.iv_circle);
            container = itemView.findViewById(R.id.ll_listitem);
            lastMessageView = itemView.findViewById(R.id.tv_last_message);
            dateView = itemView.findViewById(R.id.tv_date);
            unreadLayout = itemView.findViewById(R.id.rl_unread_msg);
            unreadView = itemView.findViewById(R.id.tv_unread_msg);
        }
    }

    /**
     * Matches the title against each file name minus its last four characters, for example
     * "/x/Team.png" matches "Team", and the first match wins. If nothing matches, the result is
     * the logo resource id instead of a path, and Glide's load accepts either. A file name shorter
     * than four characters throws, which onBindViewHolder catches.
     */
    public Object findImagePath(String title) {
        for (int i = 0; i < paths.size(); i++) {
            String imageName = paths.get(i).substring(paths.get(i).lastIndexOf("/") + 1);
            if (title.equals(imageName.substring(0, imageName.length() - 4))) {
                return paths.get(i);
            }
        }

        return R.drawable.logo;
    }

    /*
    It uses AsyncTask to asynchronously Bind
    the last message and unread count onto the RecyclerView
    */
    @SuppressLint("StaticFieldLeak")
    private void bindUnreadCount(final String title, final TextView lastMessageView, final TextView dateView, final TextView unreadView, final RelativeLayout unreadLayout) {
        // The two database reads run off the main thread. The views are only touched in
        // onPostExecute, which runs on the main thread, and only while the row still shows this
        // title.
        lastMessageView.setTag(title);
        new AsyncTask<Void, Void, Void>() {
            String lastText;
            int unreadCount;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... params) {
                lastText = dataHelper.getLastTextByTitle(title);
                unreadCount = dataHelper.getUnreadCount(title);
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                if (!title.equals(lastMessageView.getTag())) {
                    return;
                }
                lastMessageView.setText(lastText);
                // The badge becomes INVISIBLE rather than GONE, so it keeps its space and the row
                // layout does not shift.
                if (unreadCount > 0) {
                    unreadLayout.setVisibility(View.VISIBLE);
                    unreadView.setText("" + unreadCount);
                } else {
                    unreadLayout.setVisibility(View.INVISIBLE);
                }
            }
        }.execute();
    }

}
