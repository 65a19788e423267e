/*
 * Shows the saved notifications of one group of apps, with one tab and one pager page per app in
 * the group. initViews binds the views, reads the group name from the launching intent and loads
 * that group's app list from the database. init then uses those views and that list to set up the
 * banner, the add-group card, the tabs and the buttons, so initViews must run first. Tab selection
 * and page swipes are kept in step in both directions. A search mode hides the header buttons and
 * shows a search bar, and back closes that bar before it leaves the screen.
 */
package mibevan.notisave.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import f3.GroupPagerAdapter;

import h3.AdHelper;

import mibevan.notisave.R;
import mibevan.notisave.files.Utils;

import mibevan.notisave.database.NotiSaveDatabase;

import java.util.ArrayList;
import java.util.List;

import k3.GroupDataStore;

import r3.AppUtils;

public class Activity_All_Groups_Chat extends AppCompatActivity {

    RelativeLayout topLayout, searchLayout;
    ImageView searchButton, backButton, settingsButton, dismissAddGroupButton, closeSearchButton;
    ViewPager viewPager;
    TextView titleText;
    FrameLayout adContainer;
    GroupPagerAdapter pagerAdapter;
    TabLayout tabLayout;
    NotiSaveDatabase notificationDb;
    TextInputEditText searchInput;
    TextInputLayout searchInputLayout;
    String groupName;
    /**
     * Raw list whose items are cast to String and passed to Utils.getAppLabel when titling tabs.
     * It is filled once in initViews, and its order is the order of tabs and pages.
     */
    private List groupApps;
    GroupDataStore groupDataStore;
    CardView addGroupCard;

    private void initViews() {
        adContainer = findViewById(R.id.adContainer);
        topLayout = findViewById(R.id.topLayout);
        dismissAddGroupButton = findViewById(R.id.dismissAddGroupButton);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        backButton = findViewById(R.id.backButton);
        searchButton = findViewById(R.id.searchButton);
        settingsButton = findViewById(R.id.settingsButton);
        searchInput = findViewById(R.id.searchInput);
        searchInputLayout = findViewById(R.id.searchInputLayout);
        searchLayout = findViewById(R.id.searchLayout);
        addGroupCard = findViewById(R.id.addGroupCard);
        closeSearchButton = findViewById(R.id.closeSearchButton);
        titleText = findViewById(R.id.titleText);
        notificationDb = new NotiSaveDatabase(this);
        // Without the "grp_Name" extra, groupName stays null, groupApps stays empty, no tabs are
        // added and the title is blank.
        groupName = getIntent().getStringExtra("grp_Name");
        // A fresh list on each creation, so a missing group name leaves it empty rather than null,
        // and setupTabs then adds no tabs.
        groupApps = new ArrayList();
        if (groupName != null) {
            groupApps.addAll(notificationDb.getGroupApps(groupName));
        }
        groupDataStore = new GroupDataStore();
    }

    /**
     * true enters search mode and false leaves it. Leaving clears the query text first, so a
     * reopened search bar starts empty. Entering shows the keyboard, then moves focus to the
     * input.
     */
    private void toggleSearch(boolean state) {
        if (state) {
            searchButton.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.INVISIBLE);
            settingsButton.setVisibility(View.INVISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
            AppUtils.showKeyboard(this);
            searchInput.requestFocus();
        } else {
            searchInput.setText("");
            searchButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            settingsButton.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.INVISIBLE);
            AppUtils.hideKeyboard(this, searchInput);
        }
    }

    // One tab per app of the group, titled with the app's name
    private void setupTabs() {
        // Example: a group holding three apps gives three tabs, titled by app label in list order,
        // so tab i and page i refer to the same app.
        for (int i = 0; i < groupApps.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText("" + Utils.getAppLabel(this, (String) groupApps.get(i))));
        }
        // The tab count is read after the loop, so the adapter's page count equals
        // groupApps.size().
        pagerAdapter = new GroupPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), groupApps);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    private void init() {
        // The banner is loaded only when the purchase state is anything other than "Purchased".
        if (!Utils.getPurchaseState(this).equals("Purchased")) {
            AdHelper bannerAd = new AdHelper(this);
            bannerAd.loadBanner(adContainer);
        }

        // The add-group card stays hidden only while this preference reads "clear".
        if (AppUtils.getPrefString(this, "addGroupCheck").equals("clear")) {
            addGroupCard.setVisibility(View.GONE);
        } else {
            addGroupCard.setVisibility(View.VISIBLE);
        }

        titleText.setText(groupName);


        // Swipes select the matching tab through this listener, and tab clicks move the pager in
        // onTabSelected below. It is registered before setupTabs, so the first tab added, which
        // TabLayout selects, already passes through onTabSelected.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Changing tabs also leaves search mode and clears the query.
                toggleSearch(false);
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        setupTabs();

        dismissAddGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the card for this screen and writes the "clear" and "addGroupCheck"
                // strings to preferences.
                AppUtils.putPrefString(Activity_All_Groups_Chat.this, "clear", "addGroupCheck");
                addGroupCard.setVisibility(View.GONE);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSearch(true);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        addGroupCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Activity_All_Groups_Chat.this, Activity_Add_Group_Apps.class);
                // Finishing first takes this screen off the back stack, so going back from the
                // add-group screen does not return here.
                finish();
                startActivity(intent);
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Not finished here, so back from settings returns to this screen.
                Activity_All_Groups_Chat.this.startActivity(new Intent(Activity_All_Groups_Chat.this, SettingActivity.class));
            }
        });

        closeSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSearch(false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With the search bar open, the first back only closes it, and a second back leaves the
        // screen.
        if (searchLayout.getVisibility() == View.VISIBLE) {
            toggleSearch(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, the point where the layout is inflated.
        AppUtils.applyTheme(this);
        setContentView(R.layout.activity_chats);
        initViews();
        init();
    }
}
