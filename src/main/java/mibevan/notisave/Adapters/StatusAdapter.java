/*
 * Lists status files in a RecyclerView: each row shows a Glide thumbnail of the file, a play icon
 * and a "Video Status" or "Image Status" label chosen from the file name, and the file's
 * last-modified time. Rows map one-to-one to the given file list by position.
 */
package mibevan.notisave.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import mibevan.notisave.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.StatusViewHolder> {

    private ArrayList<File> files;
    private Context context;

    public StatusAdapter(Context context, ArrayList<File> files) {
        this.context = context;
        this.files = files;

    }

    @Override
    public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_status, parent, false);
        return new StatusViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final StatusViewHolder holder, int position) {

        final File file = files.get(position);
        // File.lastModified returns 0 when the file does not exist or cannot be read, so such a
        // row shows the epoch instant in the local time zone.
        Date lastModDate = new Date(file.lastModified());

        Glide.with(context).load(file).into(holder.thumbView);
        if (file.getName().endsWith("mp4")) {
            holder.playIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.GONE);
        }

        // The label uses a different test from the play icon above: a name such as "a.mp4.jpg"
        // gets the "Video Status" label but no play icon.
        if (file.getName().contains(".mp4")) {
            holder.nameView.setText("Video Status");
        }else{
            holder.nameView.setText("Image Status");
        }

        holder.dateView.setText(formatTime(lastModDate));
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    class StatusViewHolder extends RecyclerView.ViewHolder {

        TextView dateView, nameView, sizeView;
        ImageView thumbView, playIcon;

        StatusViewHolder(View itemView) {
            super(itemView);

            dateView = itemView.findViewById(R.id.tv_date);
            nameView = itemView.findViewById(R.id.tv_file_name);
            sizeView = itemView.findViewById(R.id.tv_file_size);
            thumbView = itemView.findViewById(R.id.iv_image);
            playIcon = itemView.findViewById(R.id.iv_play);

        }
    }

    private String formatTime(Date d) {

        // Formats only the time of day on a 12-hour clock with an AM/PM marker from the default
        // locale, so 14:05 becomes "02:05 PM"; the date itself is not shown.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aaa");
        String strDate = sdf.format(d);

        System.out.println(".....Date..." + strDate);

        return strDate;
    }
}
