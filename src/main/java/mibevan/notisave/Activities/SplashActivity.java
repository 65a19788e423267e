/*
 * Checks at launch whether both setup permissions are granted and, after a fixed delay, opens the
 * matching next screen. The interstitial ad path can hold that move back until the ad closes or
 * fails to load. The navigated flag ensures that only one of the timer and the ad callbacks starts
 * an activity. paused follows onPause and onResume so that no ad is shown while the screen is in
 * the background.
 */
package mibevan.notisave.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import mibevan.notisave.MainActivity;
import mibevan.notisave.R;
import mibevan.notisave.setup.NotificationAccessFragment;
import mibevan.notisave.setup.StoragePermissionFragment;

/**
 * Holds the splash screen, then opens MainActivity when storage permission and notification access are both granted, or
 * StartupScreenActivity otherwise.
 */
public class SplashActivity extends Activity {
    boolean adShown = false;
    NotificationAccessFragment notificationAccess;
    StoragePermissionFragment storagePermission;
    boolean paused = false;
    InterstitialAd interstitialAd;
    private boolean navigated = false;
    /**
     * Copied in by the AdCallback constructor so the ad callbacks know which screen to open.
     */
    boolean showMainAfterAd;

    private String getPurchaseValue() {
        SharedPreferences p = getSharedPreferences("check_Purchased", 0);
        return p.getString("Value", "");
    }

    /**
     * After 4 seconds the splash moves on unless an ad has loaded; in that case onAdClosed or
     * onAdFailedToLoad drives the navigation instead.
     */
    private void scheduleNavigation(final boolean showMain) {
        getPurchaseValue().equals("Purchased");
        // ads stay off regardless of the purchase state
        boolean full_version = true;
        if (!full_version) {
            if (isConnected(this)) {
                if (!paused) {
                    loadInterstitial(showMain);
                }
            }
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!adShown) {
                    navigate(showMain);
                }
            }
        }, 4000);
    }

    /**
     * Every path funnels through here. navigated is set before starting, so only the first posted
     * call that runs starts an activity, and a later one starts nothing.
     */
    private void navigate(final boolean showMain) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (navigated == false) {
                    navigated = true;
                    if (showMain) {
                        startActivity(new Intent(SplashActivity.this.getApplicationContext(), MainActivity.class));
                    } else {
                        startActivity(new Intent(SplashActivity.this.getApplicationContext(), StartupScreenActivity.class));
                    }
                }
            }
        }, 100);
    }

    /**
     * Shows an already loaded ad after 500 ms if the screen is still in the foreground, otherwise
     * requests one; the listener set afterwards handles the load result.
     */
    public void loadInterstitial(boolean showMain) {
        if (interstitialAd.isLoaded() && !paused) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!paused) {
                        interstitialAd.show();
                    }
                }
            }, 500);
        } else {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        interstitialAd.setAdListener(new AdCallback(showMain));
    }

    /**
     * Returns true only when an active network is connected or connecting and the Wi-Fi or mobile
     * entry exists and reports not connected or connecting; otherwise it returns false.
     */
    public boolean isConnected(Context context) {
        boolean bRet = false;
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if ((conMan.getActiveNetworkInfo() != null) && (conMan.getActiveNetworkInfo().isConnectedOrConnecting())) {

            NetworkInfo activeNetworkInfoWifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo activeNetworkInfoMobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((activeNetworkInfoMobile != null && !activeNetworkInfoMobile.isConnectedOrConnecting()) || (activeNetworkInfoWifi != null && !activeNetworkInfoWifi.isConnectedOrConnecting()))
                bRet = true;
        }
        return bRet;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        notificationAccess = new NotificationAccessFragment();
        storagePermission = new StoragePermissionFragment();
        getPurchaseValue().equals("Purchased");
        // ads stay off regardless of the purchase state
        boolean full_version = true;
        if (!full_version) {
            MobileAds.initialize(this, getString(R.string.appid));
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstial_adds_keys));
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        // Both checks run once here, so granting permissions later while the splash is showing
        // does not change the chosen screen.
        scheduleNavigation(storagePermission.hasStoragePermission(this) && notificationAccess.hasNotificationAccess(this));
    }

    @Override
    protected void onPause() {
        // Checked before an ad is shown, both before and after the 500 ms delay.
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        paused = false;
        super.onResume();
    }

    class AdCallback extends AdListener {
        AdCallback(boolean showMainAct) {
            showMainAfterAd = showMainAct;
        }

        @Override
        public void onAdLoaded() {
            // Set at once so the 4 second timer does not navigate while the ad is about to show.
            adShown = true;
            if (!paused) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!paused) {
                            interstitialAd.show();
                        }
                    }
                }, 500);
            }
        }

        @Override
        public void onAdFailedToLoad(int n) {
            navigate(showMainAfterAd);
        }

        @Override
        public void onAdClosed() {
            navigate(showMainAfterAd);
        }
    }
}
