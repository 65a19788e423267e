package mibevan.notisave.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import mibevan.notisave.Activities.AllChatActivity;
import mibevan.notisave.R;
import mibevan.notisave.database.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Adapter for one chat's messages. Each row holds both a receiver layout and a sender layout, and
 * only one of them is shown.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    /*
    Contains the messages.
    It Basically gives the RecyclerView what data to use.
    */
    private List<ChatMessage> messages;

    /*
    The messages currently present in the adapter
    */
    public List<ChatMessage> items;

    /*
    This variable takes care of the messages which are currently
    selected
    */
    public List<ChatMessage> selectedItems;

    private Context context;
    /*
    Returns a `MessageAdapter` with properly passed variables
    */
    public MessageAdapter(Context context, List<ChatMessage> messages, List<ChatMessage> items, List<ChatMessage> selectedItems) {
        this.context = context;
        this.messages = messages;
        this.items = items;
        this.selectedItems = selectedItems;
    }

    /*
    Returns a ViewHolder with view created from the `rowforallchatactivity.xml`
    */
    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout view you have created for the list rows here

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rowforallchatactivity, parent, false);
        return new MessageViewHolder(view);
    }

    /*
    Shows the message at the given position on the receiver or sender side
    with its time, updates the date header and the selection background.
    */
    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {

        // The text shown in the bubble, trimmed.
        String text = messages.get(position).getText();
        String postedAt = messages.get(position).getPostedAt();
        String isFromMe = messages.get(position).getIsFromMe();

        Log.e("Check_Text", text + "....." + isFromMe);

        try {
            // Every bind overwrites the single date header in AllChatActivity, so it shows the
            // date of the most recently bound row. If formatting throws, the raw postedAt string
            // is shown instead.
            AllChatActivity.dateText.setText(formatDate(postedAt));
        } catch (Exception e) {
            AllChatActivity.dateText.setText(postedAt);
        }

        // Only the exact string "0" puts a row on the receiver side. Any other value, including an
        // empty one, uses the sender side.
        if (isFromMe.equals("0")) {
            // Both layouts are set on every bind because a recycled holder may last have shown the
            // other side.
            holder.receiverLayout.setVisibility(View.VISIBLE);
            holder.senderLayout.setVisibility(View.GONE);
            holder.messageView.setText(text.trim());
            try {
                holder.timeView.setText(formatTime(postedAt));
            } catch (Exception e) {
                holder.timeView.setText(postedAt);
            }
        } else {
            holder.senderLayout.setVisibility(View.VISIBLE);
            holder.receiverLayout.setVisibility(View.GONE);
            holder.senderMessageView.setText(text.trim());
            try {
                holder.senderTimeView.setText(formatTime(postedAt));
            } catch (Exception e) {
                holder.senderTimeView.setText(postedAt);
            }
        }

        // Selection is looked up in items at the same position, so items must stay aligned with
        // messages. The check relies on ChatMessage equality.
        boolean selected = selectedItems.contains(items.get(position));

        if(selected) {
            holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.list_item_selected_state));
        } else {
            holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.list_item_normal_state));
        }
    }

    //Return the total count of items in the list
    @Override
    public int getItemCount() {
        return messages.size();
    }

    /*
    This is a helper class which contain views and passed to the `onBindViewHolder()` for setting
    the values into views.
    */
    class MessageViewHolder extends RecyclerView.ViewHolder {

        TextView senderMessageView, senderTimeView, messageView;
        TextView timeView;
        FrameLayout container;
        RelativeLayout senderLayout, receiverLayout;

        MessageViewHolder(View itemView) {
            super(itemView);
            // get the reference of item view's

            container = itemView.findViewById(R.id.ll_listitem);

            messageView = itemView.findViewById(R.id.textview_message);
            timeView = itemView.findViewById(R.id.textviewtime);

            senderMessageView = itemView.findViewById(R.id.textview_message_sender);
            senderTimeView = itemView.findViewById(R.id.textviewtime_sender);
            receiverLayout = itemView.findViewById(R.id.layout_receiver);
            senderLayout = itemView.findViewById(R.id.layout_sender);
        }
    }

    /**
     * Reorders a "yyyy-MM-dd HH:mm:ss" string into "dd-MM-yyyy" using the default locale and time
     * zone. If parsing fails, date stays null and format throws. The caller catches that and shows
     * the raw text.
     */
    private String formatDate(String dateString) {
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = sdf.parse(dateString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sdf = new SimpleDateFormat("dd-MM-yyyy");
        String strDate = sdf.format(date);

        System.out.println(".....Date..." + strDate);

        return strDate;
    }

    /**
     * Keeps only the time of day in 12-hour form, for example 14:07:05 becomes "02:07 PM". A parse
     * failure ends the same way as in formatDate.
     */
    private String formatTime(String time) {

        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = sdf.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sdf = new SimpleDateFormat("hh:mm aaa");
        String strDate = sdf.format(date);

        System.out.println(".....Date..." + strDate);

        return strDate;
    }
}
