/*
 * Shows a two-tab screen headed by the WhatsApp app icon and a fixed title, with
 * StatusMediaFragment under "New" and StatusFragment under "Saved". onCreate inflates the layout
 * and then setupViews binds the views. setupViews links the tab strip to the pager through
 * StatusPagerAdapter and makes the back row behave like the system back button.
 */
package mibevan.notisave.Activities;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import mibevan.notisave.R;
import mibevan.notisave.ads.BannerAds;
import mibevan.notisave.fragment.StatusFragment;
import mibevan.notisave.fragment.StatusMediaFragment;
import mibevan.notisave.files.Utils;

public class ActivityStatus extends AppCompatActivity {
    TabLayout tabLayout;
    ViewPager viewPager;
    CircleImageView profileImage;
    TextView titleText;
    RelativeLayout backLayout;

    private BannerAds bannerAd;

    /**
     * Reads the "Value" string from the private "check_Purchased" preferences file, where mode 0
     * is MODE_PRIVATE. An absent key yields the empty string, so the equals call in setupViews
     * gets a string to compare.
     */
    private String getPurchaseStatus(){
        SharedPreferences sf = getSharedPreferences("check_Purchased", 0);
        String crroct_ = sf.getString("Value", "");
        return crroct_;
    }

    private void setupViews() {

        // Only the exact string "Purchased" takes the empty branch; any other value, including the
        // default "", goes to the else branch.
        String currect = getPurchaseStatus();
        if (currect.equals("Purchased")){
        }else {
            boolean createAds = false;
            if (createAds) {
                MobileAds.initialize(this,getString(R.string.appid));
                bannerAd = new BannerAds(ActivityStatus.this);
                RelativeLayout bannerLayout = findViewById(R.id.banner);
                bannerAd.showBanner(bannerLayout);
            }
        }

        viewPager = findViewById(R.id.vp_pages);
        tabLayout = findViewById(R.id.tbl_pages);
        profileImage = findViewById(R.id.iv_dp);
        titleText = findViewById(R.id.tv_title);
        backLayout = findViewById(R.id.rl_back);

        profileImage.setImageDrawable(Utils.getAppIcon(getApplicationContext(), "com.whatsapp"));
        titleText.setText("WhatsApp Statuses");

        // The adapter is created only on KitKat or newer; below that it stays null and the pager
        // is set up without pages.
        StatusPagerAdapter adapter = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            adapter = new StatusPagerAdapter(getSupportFragmentManager());
        }
        // With exactly two pages, a limit of one keeps the page beside the current one alive, so
        // both fragments stay attached while the user switches tabs.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
        // setupWithViewPager builds one tab per adapter page and takes each tab's text from
        // getPageTitle, so tab order follows the switch positions in the adapter.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }

        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              onBackPressed();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        setupViews();
    }


    /**
     * FragmentPagerAdapter asks getItem only for a page whose fragment the FragmentManager does
     * not hold yet, so each fragment is created once and then reused on later swipes.
     */
    class StatusPagerAdapter extends FragmentPagerAdapter {
        StatusPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new StatusMediaFragment();

                case 1:
                    return new StatusFragment();

            }

            // Positions other than 0 and 1 give null; getCount limits the pager to those two
            // positions.
            return null;
        }



        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles must line up with getItem: position 0 is the StatusMediaFragment tab and
            // position 1 the StatusFragment tab.
            switch (position) {
                case 0:
                    return "New";
                case 1:
                    return "Saved";

            }
            return null;
        }

    }


}
