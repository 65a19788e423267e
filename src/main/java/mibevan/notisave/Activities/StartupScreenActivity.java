/*
 * Runs a three-page setup flow whose pages are, in order, battery optimization, storage permission
 * and notification access fragments, all held in one ViewPager. onCreate styles the status bar,
 * reads the launch extras, then builds the pager and its adapter. The "From_Main_Activity" extra
 * decides whether Back goes to MainActivity or takes the default action.
 */
package mibevan.notisave.Activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import mibevan.notisave.MainActivity;
import mibevan.notisave.R;

public class StartupScreenActivity extends AppCompatActivity
{
    /**
     * Public and static, so code outside this activity can move the pager (for example with
     * setCurrentItem) without a reference to the activity.
     */
    @SuppressLint("StaticFieldLeak")
    public static ViewPager pager;
    /**
     * Only runs on Lollipop and later, because setStatusBarColor and
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS need API 21; onCreate swallows any exception from it.
     */
    public void applyStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.color_Actionbar_items_color));
        }
    }

    /**
     * Zero unless the launching intent carries a non-zero "From_Main_Activity" int; any non-zero
     * value makes Back reopen MainActivity with a fade instead of the default behaviour.
     */
    int fromMain=0;

    @Override
    public void onBackPressed()
    {
        if(fromMain!=0)
        {
            Intent mainActivity = new Intent(StartupScreenActivity.this,MainActivity.class);
            finish();
            startActivity(mainActivity);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        try{applyStatusBarStyle();}
        catch (Exception e){}

        setContentView(R.layout.activity_startup_screen);

        Bundle params=getIntent().getExtras();

        if(params!=null)
        {
            fromMain= params.getInt("From_Main_Activity");
        }


        SharedPreferences info=getSharedPreferences("Check_Info_Startup",MODE_PRIVATE);
        try
        {
            info.getInt("Count",0);
        }
        catch (Exception e){}

        pager = findViewById(R.id.vp_pages);
        // A fake drag that is started and never ended makes ViewPager ignore touch swipes, so
        // pages only change when code sets them.
        pager.beginFakeDrag();

        StartupPagerAdapter adapter=null;

        // Below KitKat the adapter stays null and the pager is shown with no pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            adapter= new StartupPagerAdapter(getSupportFragmentManager());

        // A limit of 2 around the current page keeps all three setup fragments alive wherever the
        // user is.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {

            }
        });

    }

    /**
     * Positions 0 to 2 map to the three setup fragments; positions outside that range return null.
     */
    class StartupPagerAdapter extends FragmentPagerAdapter
    {

        StartupPagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }


        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public  Fragment getItem(int position)
        {
            switch (position)
            {
                case 0:
                    return new mibevan.notisave.setup.BatteryOptimizationFragment();
                case 1:
                    return new mibevan.notisave.setup.StoragePermissionFragment();
                case 2:
                    return new mibevan.notisave.setup.NotificationAccessFragment();
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }

}
