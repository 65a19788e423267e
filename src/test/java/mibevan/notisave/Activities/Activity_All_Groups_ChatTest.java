/*
 * Checks the group chat screen for a group named Work that holds two installed apps, where only
 * Alpha has a stored chat title. The screen must show one tab per app, labelled Alpha then Beta.
 * Alpha's page must list the single chat, and tapping it must start the chat screen with the
 * package and title extras. The search bar must open and close. Dismissing the add-group card must
 * hide it both now and on a later launch.
 */
package mibevan.notisave.Activities;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import f3.GroupPagerAdapter;
import mibevan.notisave.AppTestCase;
import mibevan.notisave.R;
import mibevan.notisave.database.NotiSaveDatabase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class Activity_All_Groups_ChatTest extends AppTestCase {

    @Test
    public void aTabPerAppOfTheGroupListsThatAppsChatsAndTheCardDismissIsRemembered() {
        installApp("com.alpha", "Alpha");
        installApp("com.beta", "Beta");
        NotiSaveDatabase db = new NotiSaveDatabase(app);
        db.insertGroup("Work", 2);
        db.addAppToGroup("Work", "com.alpha");
        db.addAppToGroup("Work", "com.beta");
        db.insertTitle("com.alpha", "Bob");
        Intent intent = new Intent().putExtra("grp_Name", "Work");
        Activity_All_Groups_Chat screen = start(Activity_All_Groups_Chat.class, intent);

        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Alpha", tabs.getTabAt(0).getText());
        assertEquals("Beta", tabs.getTabAt(1).getText());
        // The fragment helper returns the first ChatsFragment the activity's manager holds. Only
        // Alpha has a title, so that page holds exactly one row.
        RecyclerView chats = fragment(screen, GroupPagerAdapter.ChatsFragment.class).getView().findViewById(R.id.groupChatsList);
        assertEquals(1, chats.getAdapter().getItemCount());
        tapRow(chats, chats.getChildAt(0));
        Intent chat = nextStarted();
        assertEquals(AllChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("com.alpha", chat.getStringExtra("package_name"));
        assertEquals("Bob", chat.getStringExtra("title"));

        screen.findViewById(R.id.searchButton).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.searchLayout).getVisibility());
        screen.findViewById(R.id.closeSearchButton).performClick();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.searchLayout).getVisibility());

        assertEquals(View.VISIBLE, screen.findViewById(R.id.addGroupCard).getVisibility());
        screen.findViewById(R.id.dismissAddGroupButton).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.addGroupCard).getVisibility());
        // A second launch with the same intent creates a new activity instance. GONE here
        // therefore means the dismissal was stored somewhere that outlives the first screen.
        assertEquals(View.GONE, start(Activity_All_Groups_Chat.class, intent).findViewById(R.id.addGroupCard).getVisibility());
    }
}
