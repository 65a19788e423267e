/*
 * Shows an adaptive anchored banner ad, sized to the screen width, inside a given layout, and
 * reads a stored purchase value. The context passed to the constructor must be an Activity,
 * because the size lookup casts it to one to reach its display.
 */
package mibevan.notisave.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import mibevan.notisave.R;

public class BannerAds {
   private Context context;
    public BannerAds(Context context) {
        this.context = context;
    }
    
    private AdRequest buildAdRequest() {
        AdRequest adRequest = new AdRequest.Builder().build();
        return adRequest;
    }
    
    /**
     * Converts the screen width to density-independent pixels for the adaptive size; for example,
     * 1080 px at density 2.75 gives 392.
     */
    private AdSize getAdSize() {
        //Determine the screen width to use for the ad width
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
        return adSize;
    }
    
    /**
     * Returns the "Value" entry of the "check_Purchased" preferences, or an empty string when none
     * is stored.
     */
    private String getPurchasedValue() {
        SharedPreferences adPurchase_check = context.getSharedPreferences("check_Purchased", 0);
        String getValue = adPurchase_check.getString("Value", "");
        return getValue;
    }
    
    /**
     * Each call adds a new AdView to the layout, and the view is attached and sized before the
     * request is sent.
     */
    public void showBanner(RelativeLayout layout) {
        AdView adView = new AdView(context);
        adView.setAdUnitId(context.getString(R.string.banner_adds_key));
        layout.addView(adView);
        adView.setAdSize(getAdSize());
        adView.loadAd(buildAdRequest());
    }
    
    public void attachAdListener(final AdView adView, final RelativeLayout adBannerLayout) {
        // The purchase state is read, but the ad below is never loaded either way.
        getPurchasedValue().equals("Purchased");
        Boolean flag = true;
        if (flag == false) {
            adView.loadAd(buildAdRequest());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }
                
                @Override
                public void onAdLoaded() {
                    adBannerLayout.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }
            });
        }
    }
}
