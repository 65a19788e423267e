/*
 * Pages through a list of media files, one page per file: each page shows the file through Glide
 * and, for names ending in "mp4", a play button that hands the file to an external viewer through
 * a FileProvider URI. A touch listener on each image turns a tap into a toggle of
 * ImageViewerActivity.hideLayout. The tap-tracking fields and the hidden flag live on the adapter,
 * so all pages share one tap state and one show/hide toggle.
 */
package mibevan.notisave.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import mibevan.notisave.Activities.ImageViewerActivity;
import mibevan.notisave.R;

import java.io.File;
import java.util.List;

public class MediaPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private Context context;

    private List<File> files;
    /**
     * Overwritten by each instantiateItem call, so it only refers to the page most recently
     * created, not the one on screen.
     */
    private File currentFile;

    private float downX, downY;
    private boolean tapPending = false;
    private boolean controlsHidden = false;

    public MediaPagerAdapter(Context context, List<File> files) {
        this.context = context;
        this.files = files;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View viewLayout = inflater.inflate(R.layout.row_viewpager, container, false);
        ImageView imageView = viewLayout.findViewById(R.id.imageView);
        ImageView playButton = viewLayout.findViewById(R.id.btn_play);

        currentFile = files.get(position);
        if (currentFile.getName().endsWith("mp4")) {
            playButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.GONE);
        }

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads files.get(position) at click time instead of currentFile, which by then
                // may point to another page.
                openFile(files.get(position).getAbsoluteFile());
            }
        });

        Glide.with(context).load(currentFile).into(imageView);
        try {
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = event.getX();
                            downY = event.getY();
                            tapPending = true;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // A tap survives only while the finger stays strictly within 10 pixels
                            // of the down point on both axes; from (100, 200), a move to (109,
                            // 205) keeps it and a move to (110, 200) cancels it.
                            if ((event.getX() < downX + 10
                                    && event.getX() > downX - 10)
                                    && (event.getY() < downY + 10
                                    && event.getY() > downY - 10)) {
                                // DO NOTHING :)
                            } else {
                                tapPending = false;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (tapPending) {
                                if (!controlsHidden) {
                                    ImageViewerActivity.hideLayout.setVisibility(View.INVISIBLE);
                                    controlsHidden = true;
                                } else {
                                    ImageViewerActivity.hideLayout.setVisibility(View.VISIBLE);
                                    controlsHidden = false;
                                }
                            }
                            break;
                    }
                    // Every event is taken, so the ACTION_UP that follows a press arrives here too.
                    return true;
                }
            });
        } catch (Exception e) {

        }

        container.addView(viewLayout);

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Expects the root of row_viewpager to be a RelativeLayout; any other root type makes this
        // cast throw.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity is the whole check.
        return view == object;
    }

    private void openFile(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The authority must match a FileProvider declared by the app, otherwise getUriForFile
        // throws; the read-grant flag lets the receiving app open the content URI.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".my.package.name.provider", file);

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "video/*");

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "Something went wrong.", Toast.LENGTH_SHORT).show();
        }
    }
}
