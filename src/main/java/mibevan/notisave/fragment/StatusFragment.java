/*
 * Lists the files found in the StoragePaths.notiSaveDir folder with StatusAdapter and opens
 * ImageViewerActivity at the tapped position. setupViews builds the first listing when the view is
 * created. After that, reloadFiles repeats the listing and builds a new adapter whenever the
 * fragment is reported visible. Long presses do nothing.
 */
package mibevan.notisave.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mibevan.notisave.Activities.ImageViewerActivity;
import mibevan.notisave.Adapters.StatusAdapter;
import mibevan.notisave.R;
import mibevan.notisave.contract.Listener;
import mibevan.notisave.storage.StoragePaths;
import mibevan.notisave.files.FileUtils;
import mibevan.notisave.files.RecyclerTouchListener;

import java.io.File;
import java.util.ArrayList;

public class StatusFragment extends Fragment {
    /**
     * Read through the field by the click listener, so after reloadFiles a tap indexes into the
     * newer listing.
     */
    private ArrayList<File> files;
    private RecyclerView recyclerView;
    private StatusAdapter adapter;

    private void setupViews(final Context context, final View view) {
        recyclerView = view.findViewById(R.id.rw_new_status);
        files = FileUtils.listFiles(StoragePaths.notiSaveDir.getAbsolutePath());
        adapter = new StatusAdapter(getActivity(), files);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // The false flag differs from StatusMediaFragment, which passes true; the Listener
                // passed overrides no methods.
                ImageViewerActivity.start(context, files, position, false, new Listener() {
                });
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));


    }

    /**
     * Repeats the listing and swaps in a new adapter without adding another touch listener, since
     * the one from setupViews stays on the same RecyclerView.
     */
    private void reloadFiles() {
        files = FileUtils.listFiles(StoragePaths.notiSaveDir.getAbsolutePath());
        adapter = new StatusAdapter(getActivity(), files);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_new_status, container, false);

        setupViews(getContext(), view);
        return view;
    }

    // Reloads the saved files when called with true
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A false value leaves the current list and adapter unchanged, and so does a call before
        // the view exists, whose setupViews reads the folder.
        if (isVisibleToUser && recyclerView != null) {
            reloadFiles();
        }
    }
}
