/*
 * Shows the files of StoragePaths.statusDir in a list, leaving out any whose name contains
 * "nomedia", and opens ImageViewerActivity at the tapped position. The listing is read once when
 * the view is created and is not refreshed while the view lives.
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

public class StatusMediaFragment extends Fragment {

    private void setupViews(final Context context, final View view) {
        final RecyclerView recyclerView = view.findViewById(R.id.rw_new_status);
        final ArrayList<File> files = FileUtils.listFiles(StoragePaths.statusDir.getAbsolutePath());
        // to remove .nomedia
        final ArrayList<File> images = new ArrayList<>();
        // The match is a plain substring test on the name, so any file with nomedia anywhere in
        // its name is dropped, and the rest keep the listing's order.
        for (int i = 0; i < files.size(); i++) {
            if (!files.get(i).getName().contains("nomedia"))
                images.add(files.get(i));
        }


        StatusAdapter adapter = new StatusAdapter(getActivity(), images);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {

                // Click to open in viewer
                ImageViewerActivity.start(context, images, position, true, new Listener() {
                });

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));


    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_new_status, container, false);
        setupViews(getContext(), view);
        return view;
    }


}
