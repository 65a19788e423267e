/*
 * Exercises the status screens over files written into the shared storage folders. The status
 * folder gets three media files and a .nomedia marker, and the app's own folder gets one file. The
 * statuses list keeps the three media files in the order a.jpg, b.jpg, c.mp4. The viewer receives
 * that list through the static ImageViewerActivity.start call, which must run before the activity
 * is created, because the activity reads the list from static fields such as imageFiles. The tests
 * cover the New and Saved tabs, paging, sharing, video playback, toggling the controls, deleting,
 * a missing list and download mode.
 */
package mibevan.notisave.Activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import mibevan.notisave.AppTestCase;
import mibevan.notisave.R;
import mibevan.notisave.contract.Listener;
import mibevan.notisave.fragment.StatusFragment;
import mibevan.notisave.fragment.StatusMediaFragment;
import mibevan.notisave.storage.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StatusScreensTest extends AppTestCase {
    private List<File> statuses = new ArrayList<>();

    @Before
    public void setUpStatuses() throws Exception {
        // Each file's content is its own name so that no file is empty. The .nomedia marker is
        // written but kept out of statuses, since the lists are expected to leave it out.
        for (String name : new String[]{"a.jpg", "b.jpg", "c.mp4", ".nomedia"}) {
            File file = new File(StoragePaths.statusDir, name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(name.getBytes());
            }
            if (!name.contains("nomedia")) {
                statuses.add(file);
            }
        }
        // This single file is what the Saved tab is expected to list.
        new File(StoragePaths.notiSaveDir, "kept.jpg").createNewFile();
    }

    private ImageViewerActivity view(boolean isDownload) {
        // The call gets no context and an empty listener, and the activity is started separately
        // afterwards, so it depends only on what this call stored.
        ImageViewerActivity.start(null, statuses, 0, isDownload, new Listener() {
        });
        return start(ImageViewerActivity.class);
    }

    private String position(ImageViewerActivity viewer) {
        return ((TextView) viewer.findViewById(R.id.textviewposition)).getText().toString();
    }

    @Test
    public void statusTabsListNewAndSavedStatusesAndATapOpensTheViewer() {
        ActivityStatus status = start(ActivityStatus.class);
        TabLayout tabs = status.findViewById(R.id.tbl_pages);
        assertEquals("New", tabs.getTabAt(0).getText());
        assertEquals("Saved", tabs.getTabAt(1).getText());
        RecyclerView fresh = fragment(status, StatusMediaFragment.class).getView().findViewById(R.id.rw_new_status);
        RecyclerView saved = fragment(status, StatusFragment.class).getView().findViewById(R.id.rw_new_status);
        // The New tab shows three items because the .nomedia marker is excluded; the Saved tab
        // shows only kept.jpg.
        assertEquals(3, fresh.getAdapter().getItemCount());
        assertEquals(1, saved.getAdapter().getItemCount());

        // Row 2 is c.mp4 in list order, so the viewer must open at index 2 with download mode on.
        tapRow(fresh, fresh.getChildAt(2));
        assertEquals(ImageViewerActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(2, ImageViewerActivity.currentIndex);
        assertTrue(ImageViewerActivity.isDownloadMode);
    }

    @Test
    public void viewerPagesSharesPlaysTogglesItsControlsAndDeletes() {
        ImageViewerActivity viewer = view(false);
        ViewPager pager = viewer.findViewById(R.id.pager);
        // The position text is one-based: page index 0 of 3 reads "1/3", and index 1 reads "2/3".
        assertEquals("1/3", position(viewer));
        pager.setCurrentItem(1);
        idle();
        assertEquals("2/3", position(viewer));

        viewer.findViewById(R.id.img_farword).performClick();
        idle();
        // The started intent wraps the send intent in EXTRA_INTENT. That send intent's stream must
        // be a content URI under the app's provider authority.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("mibevan.notisave.my.package.name.provider", share.<android.net.Uri>getParcelableExtra(Intent.EXTRA_STREAM).getAuthority());

        // The video page is built straight from the adapter for index 2, so its play button can be
        // clicked without paging there.
        View video = (View) pager.getAdapter().instantiateItem(new FrameLayout(viewer), 2);
        video.findViewById(R.id.btn_play).performClick();
        Intent play = nextStarted();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());

        View image = video.findViewById(R.id.imageView);
        // Each tap on the image flips the static hideLayout: the first tap hides it, and the
        // second shows it again.
        touch(image, MotionEvent.ACTION_DOWN);
        touch(image, MotionEvent.ACTION_UP);
        assertEquals(View.INVISIBLE, ImageViewerActivity.hideLayout.getVisibility());
        touch(image, MotionEvent.ACTION_DOWN);
        touch(image, MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, ImageViewerActivity.hideLayout.getVisibility());

        // The delete removes the current page, b.jpg at index 1, leaving a.jpg and c.mp4. The
        // viewer must then read "2/2", which is c.mp4.
        viewer.findViewById(R.id.img_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(StoragePaths.statusDir, "b.jpg").exists());
        assertEquals("2/2", position(viewer));
    }

    @Test
    public void aViewerWithoutItsListCloses() {
        // With no list stored, creating the viewer must finish it at once.
        ImageViewerActivity.imageFiles = null;
        assertTrue(start(ImageViewerActivity.class).isFinishing());
    }

    @Test
    public void downloadModeCopiesTheStatusIntoTheAppFolder() {
        ImageViewerActivity viewer = view(true);
        // Download mode hides the delete control. Download copies the current file, a.jpg at index
        // 0, into the app folder and reports completion with a toast.
        assertEquals(View.GONE, viewer.findViewById(R.id.rl_delete).getVisibility());
        viewer.findViewById(R.id.img_downlaod).performClick();
        idle();
        assertTrue(new File(StoragePaths.notiSaveDir, "a.jpg").exists());
        assertEquals("Downloading complete.", ShadowToast.getTextOfLatestToast());
    }
}
