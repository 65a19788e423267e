/*
 * Wraps Google Mobile Ads for one screen. loadBanner creates an AdView, adds it to the given
 * container and requests an ad; loadInterstitial creates and requests an interstitial that
 * showInterstitial shows later. showInterstitial therefore does nothing until loadInterstitial has
 * run and its ad has finished loading.
 */
package h3;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import mibevan.notisave.R;

/**
 * Loads the banner and the interstitial of a screen.
 */
public class AdHelper {
    private Context context;
    /**
     * Null until loadInterstitial runs; each call replaces it with a fresh, unloaded ad.
     */
    private InterstitialAd interstitialAd;

    public AdHelper(Context context) {
        this.context = context;
    }

    public void loadBanner(FrameLayout container) {
        AdView adView = new AdView(context);
        adView.setAdUnitId(context.getString(R.string.banner_adds_key));
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void loadInterstitial() {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.interstial_adds_keys));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the interstitial once one has loaded.
     */
    public void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
