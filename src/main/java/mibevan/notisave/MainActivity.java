package mibevan.notisave;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import mibevan.notisave.Activities.AppListActivity;
import mibevan.notisave.Activities.StartupScreenActivity;
import mibevan.notisave.files.Utils;
import mibevan.notisave.fragment.AllFragment;
import mibevan.notisave.fragment.FavoriteFragment;
import mibevan.notisave.fragment.NewFragment;

/**
 * Main screen: the saved apps under the tabs New, All and Favorite. The menu opens app selection
 * and the setup pages, which both come back here, and erases all data.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Before the lists load, so the status entry is among them.
        Utils.updateStatusCount(this);

        ViewPager viewPager = findViewById(R.id.vp_pages);
        // Every tab stays alive, so each list keeps receiving its refresh broadcasts.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = findViewById(R.id.tbl_pages);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.select_apps) {
            openFromMain(AppListActivity.class);
            return true;
        } else if (item.getItemId() == R.id.setup) {
            openFromMain(StartupScreenActivity.class);
            return true;
        } else if (item.getItemId() == R.id.erase_data) {
            Utils.showEraseDataDialog(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The screen opened goes back to a new MainActivity, so this one finishes.
     */
    private void openFromMain(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        intent.putExtra("From_Main_Activity", 1);
        startActivity(intent);
        finish();
    }

    class MainPagerAdapter extends FragmentPagerAdapter {
        MainPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new NewFragment();
                case 1:
                    return new AllFragment();
                default:
                    return new FavoriteFragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "New";
                case 1:
                    return "All";
                default:
                    return "Favorite";
            }
        }
    }
}
