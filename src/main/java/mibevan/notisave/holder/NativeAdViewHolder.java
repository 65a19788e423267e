package mibevan.notisave.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Row of a native ad: the root of layout ad_unified is the ad view.
 */
public class NativeAdViewHolder extends RecyclerView.ViewHolder {

    public NativeAdViewHolder(View view) {
        super(view);
    }

    public UnifiedNativeAdView getAdView() {
        return (UnifiedNativeAdView) itemView;
    }
}
