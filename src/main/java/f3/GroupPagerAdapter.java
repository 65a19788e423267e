/*
 * Builds a pager of ChatsFragment pages, one per package, handing each page its package name under
 * "Package_Name" in the fragment's arguments. Each page reads that app's titles from
 * NotiSaveDatabase and the file paths in its Utils.getCacheFile folder, gives both to
 * ChatListAdapter, and on a tap starts AllChatActivity with the package, the chat title and its
 * icon. The page count is passed apart from the package list, so it must not exceed the list's
 * size.
 */
package f3;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mibevan.notisave.Activities.AllChatActivity;
import mibevan.notisave.Adapters.ChatListAdapter;
import mibevan.notisave.R;
import mibevan.notisave.database.NotiSaveDatabase;
import mibevan.notisave.database.NotificationEntry;
import mibevan.notisave.files.RecyclerTouchListener;
import mibevan.notisave.files.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One page per app of a group, listing that app's chats.
 */
public class GroupPagerAdapter extends FragmentPagerAdapter {
    /**
     * getItem reads packages at every position below this count, so a count larger than
     * packages.size() fails at that page's get.
     */
    private int count;
    private List packages;

    public GroupPagerAdapter(FragmentManager fragmentManager, int count, List packages) {
        super(fragmentManager);
        this.count = count;
        this.packages = packages;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // The package travels in the arguments rather than a field, because the FragmentManager
        // rebuilds a page from its arguments after recreation; the key must match the one read in
        // onCreateView.
        args.putString("Package_Name", (String) packages.get(position));
        Fragment fragment = new ChatsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The chat titles of one app, with their avatars from the app's cache folder, as TitlesActivity
     * shows them; a tap opens the conversation.
     */
    public static class ChatsFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final String packageName = getArguments().getString("Package_Name");
            RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_group_chats, container, false);
            List<NotificationEntry> chats = new NotiSaveDatabase(getContext()).getTitles(packageName);
            ArrayList<String> paths = new ArrayList<>();
            // listFiles returns null when the folder is missing or not a directory; the null check
            // in the loop then leaves paths empty instead of throwing.
            File[] files = Utils.getCacheFile(packageName).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                paths.add(files[i].getAbsolutePath());
            }
            final ChatListAdapter adapter = new ChatListAdapter(getContext(), chats, paths, chats, new ArrayList<NotificationEntry>());
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new RecyclerTouchListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent(getContext(), AllChatActivity.class);
                    intent.putExtra("package_name", packageName);
                    intent.putExtra("title", adapter.getChatName(position));
                    // findImagePath returns either a path String or an Integer, so user_icon goes
                    // out as a String extra or as an int extra, and the receiving screen has to
                    // read it as whichever type was sent.
                    Object icon = adapter.findImagePath(adapter.getChatName(position));
                    if (icon instanceof String)
                        intent.putExtra("user_icon", (String) icon);
                    else
                        intent.putExtra("user_icon", (int) icon);
                    startActivity(intent);
                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            }));
            return recyclerView;
        }
    }
}
