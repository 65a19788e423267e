/*
 * Binds a mixed list where each UnifiedNativeAd becomes an ad row and every other item is cast to
 * AppEntry and shown as a card holding an inner list of recent notification titles from
 * NotiSaveDatabase. App labels and icons are looked up off the main thread, and a tag check keeps
 * late results out of recycled rows. A row click opens TitlesActivity, or ActivityStatus for the
 * status pseudo-package. A SharedPreferences click counter sends every third click through
 * checkPurchased, with pendingPackage and awaitingAd shared by the click handler, showAd,
 * openAfterAd and AdEventListener. In mode 1 the cross button starts a slide whose end resets the
 * app's flag and calls removeItem.
 */
package mibevan.notisave.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import mibevan.notisave.Activities.ActivityStatus;
import mibevan.notisave.Activities.TitlesActivity;
import mibevan.notisave.Adapters.inner.InnerListAdapter;
import mibevan.notisave.R;
import mibevan.notisave.database.AppEntry;
import mibevan.notisave.database.NotiSaveDatabase;
import mibevan.notisave.database.NotificationEntry;
import mibevan.notisave.holder.NativeAdViewHolder;
import mibevan.notisave.storage.StoragePaths;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

//this adapter displays a list of apps with their latest notifications, mixed with native ads.
public class AppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //needed object
    NotiSaveDatabase store;
    /**
     * Package-private, like store above: SlideClickListener reads context to load its animation,
     * and AnimationEndListener uses store to reset the app flag.
     */
    Context context;
    /**
     * Holds the caller's list by reference without copying it, so removeItem also removes the
     * entry from that list.
     */
    private List<Object> items;
    /**
     * A value of 1 shows the cross button on each card; any other value hides it with GONE.
     */
    private int displayMode;
    private InterstitialAd interstitialAd;
    /**
     * Package waiting to open once the ad path finishes; it is set by the click handler before
     * checkPurchased reads it.
     */
    private String pendingPackage;
    /**
     * Guards openAfterAd so a pending package opens at most once, even when several ad callbacks
     * reach openAfterAd.
     */
    private boolean awaitingAd = false;
    private Calendar calendar = Calendar.getInstance();
    /**
     * Formatted once when the adapter is built, so the status row shows that moment rather than
     * the time of each bind.
     */
    private CharSequence timestamp = DateFormat.format("yyyy-MM-dd HH:mm:ss", calendar.getTime());

    //================================constructor====================================//
    //constructor to build this adapter
    public AppAdapter(Context c, List<Object> apps, int mode) {
        this.context = c;
        this.items = apps;
        this.displayMode = mode;
        store = new NotiSaveDatabase(context);
        // The interstitial is requested as soon as the adapter exists, so it can already be loaded
        // when a third click arrives.
        interstitialAd = new InterstitialAd(c);
        interstitialAd.setAdUnitId(context.getString(R.string.interstial_adds_keys));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdEventListener());
    }


    //================================helper function===========================//
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Fill the ad's views with the matching assets.
        // NOTE: some assets are optional, so a check if the asset is provided is necessary.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // Some assets are not guaranteed to be in every UnifiedNativeAd.
        NativeAd.Image icon = nativeAd.getIcon();
        // Each optional asset that is null is hidden with INVISIBLE, which keeps its layout space,
        // rather than with GONE.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView)adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView)adView.getPriceView()).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView)adView.getStoreView()).setText(nativeAd.getStore());
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar)adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView)adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // Called after every asset view is filled, so the registered ad view already shows the
        // ad's content.
        adView.setNativeAd(nativeAd);
    }

    private void openAfterAd(String pack){
        // The flag is cleared before opening, so any later call, such as onAdClosed after showAd's
        // fallback path has already opened the package, does nothing.
        if (awaitingAd) {
            awaitingAd = false;
            openPackage(pack);
        }
    }
    @SuppressLint("StaticFieldLeak")
    private void loadAppDetails(String pack, TextView title, ImageView image) {
        // A recycled row is rebound before an older lookup ends; only the latest one fills it.
        title.setTag(pack);

        // doInBackground runs both PackageManager lookups on a worker thread, and onPostExecute
        // applies the results on the UI thread.
        new AsyncTask<Void, Void, Void>() {
            String label;
            Drawable logo;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                label = getAppLabel(pack);
                logo = getAppIcon(pack);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The row's tag holds the package of its latest bind, so results of an older
                // lookup for a recycled row are dropped.
                if (!pack.equals(title.getTag())) {
                    return;
                }
                // The label is null when the package is not installed, and TextView shows null
                // text as empty.
                title.setText(label);
                image.setImageDrawable(logo);
            }
        }.execute();
    }

    private Drawable getAppIcon(String pack) {
        String packName = pack;
        Drawable logo;
        // The status pseudo-package has no icon of its own, so the messaging app's real package is
        // used for the lookup.
        if (packName.equals("com.whatsapp.status_mibevan")) {
            packName = "com.whatsapp";
        }
        try {
            logo = context.getPackageManager().getApplicationIcon(packName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Falls back to this app's own logo drawable when the package is not installed.
            logo=ContextCompat.getDrawable(context,R.drawable.logo);
        }
        return logo;
    }

    private String getAppLabel(String pack) {
        String label = null;
        // The status pseudo-package gets a fixed label; any other package not found yields null.
        if (pack.equals("com.whatsapp.status_mibevan")) {
            label = "WhatsApp Status";
        } else {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo;
            try {
                applicationInfo = packageManager.getApplicationInfo(pack, PackageManager.GET_META_DATA);
                return packageManager.getApplicationLabel(applicationInfo).toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return label;
    }

    void removeItem(int index) {
        // The index is the position SlideClickListener captured at bind time; notifyDataSetChanged
        // rebinds every row, so the remaining cards get listeners holding their new positions.
        this.items.remove(index);
        notifyDataSetChanged();
    }

    private void openPackage(String pack) {
        Intent intent;
        // Both branches pass the package under "Package_Name", which is the key the target
        // activities receive it by.
        if (pack.equals("com.whatsapp.status_mibevan")) {
            intent = new Intent(context, ActivityStatus.class);
            intent.putExtra("Package_Name", "com.whatsapp.status_mibevan");
        } else {
            intent = new Intent(context, TitlesActivity.class);
            intent.putExtra("Package_Name", pack);
        }
        context.startActivity(intent);
    }

    private String getPurchaseValue() {
        String s;
        // Returns an empty string when nothing has been stored yet.
        SharedPreferences sharedPreferences = context.getSharedPreferences("check_Purchased", Context.MODE_PRIVATE);
        s = sharedPreferences.getString("Value", "");
        return s;
    }

    private int countStatuses() {
        int count = 0;
        // Yields 0 when the status folder is missing; requireNonNull throws if listFiles returns
        // null, for example when the path is not a readable directory.
        if (StoragePaths.statusDir.exists())
            count = Objects.requireNonNull(StoragePaths.statusDir.listFiles()).length;
        return count;
    }

    private int getClickCount() {
        int count = 0;
        // Defaults to 0 before the first click has ever been stored.
        SharedPreferences sharedPreferences = context.getSharedPreferences("Click_ad", Context.MODE_PRIVATE);
        count = sharedPreferences.getInt("Value", 0);
        return count;
    }

    private void checkPurchased() {
        getPurchaseValue().equals("Purchased");
        // the purchase state is read, but the ad is never shown from here: the package opens
        if (1 == 0) {
            showAd();
        } else {
            openAfterAd(pendingPackage);
        }
    }

    private void incrementClickCount() {
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so
        // the getClickCount call right after this sees the new value.
        int count = getClickCount();
        SharedPreferences.Editor editor = context.getSharedPreferences("Click_ad", Context.MODE_PRIVATE).edit();
        editor.putInt("Value", count + 1);
        editor.apply();
    }

    private void resetClickCount() {
        SharedPreferences.Editor editor = context.getSharedPreferences("Click_ad", Context.MODE_PRIVATE).edit();
        editor.putInt("Value", 0);
        editor.apply();
    }

    private void showAd() {
        // When the ad is loaded, onAdClosed later opens the package; otherwise a fresh ad is
        // requested and the package opens now, and because awaitingAd is then cleared, a later
        // onAdLoaded will not show it.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            interstitialAd.loadAd(new AdRequest.Builder().build());
            openAfterAd(pendingPackage);
        }
    }

    //===========================implemented-functions===============================//
    @Override
    public int getItemCount() {
        // Counts ad items as well as app entries.
        return items.size();
    }

    //this function is used to change the items displayed in this list
    public void setItems(List<Object> newItems) {
        this.items = newItems;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks an ad row and 0 everything else; onCreateViewHolder and onBindViewHolder
        // switch on these same values.
        if (items.get(position) instanceof UnifiedNativeAd) {
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder createdHolder;
        switch (i) {
            case 1:
                View v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.ad_unified, viewGroup, false);
                createdHolder = new NativeAdViewHolder(v);
                break;
            default:
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.rowforfragmentall, viewGroup, false);
                createdHolder = new AppViewHolder(view);
                break;
        }
        return createdHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1:
                UnifiedNativeAd nativeAd = (UnifiedNativeAd) items.get(position);
                populateAdView(nativeAd, ((NativeAdViewHolder) holder).getAdView());
                break;
            default:
                AppViewHolder appViewHolder = (AppViewHolder) holder;
                AppEntry app = (AppEntry) items.get(position);
                List<NotificationEntry> messages=new ArrayList<>();
                final String packageName = app.getPackageName();
                // Tags the row and starts the asynchronous label and icon lookup before the inner
                // list is filled.
                loadAppDetails(packageName, appViewHolder.titleView, appViewHolder.logoView);
                if (packageName.equals("com.whatsapp.status_mibevan")) {
                    // The status row gets one synthesized entry built from the number of files in
                    // the status folder; with 5 files its title reads "5 Status".
                    messages.add(new NotificationEntry(countStatuses()+" Status", "You can download "+countStatuses()+" WhatsApp Status now.", timestamp.toString()));
                } else {
                    messages = store.getRecentTitles(packageName);
                }
                // A fresh inner adapter and layout manager are attached on every bind, since a
                // recycled card may have shown another app's messages.
                InnerListAdapter innerListAdapter = new InnerListAdapter(context, messages);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                appViewHolder.innerList.setLayoutManager(linearLayoutManager);
                appViewHolder.innerList.setItemAnimator(new DefaultItemAnimator());
                appViewHolder.innerList.setAdapter(innerListAdapter);
                if (displayMode == 1) {
                    appViewHolder.crossButton.setVisibility(View.VISIBLE);
                    // The listener captures this bind's position, which AnimationEndListener later
                    // passes to removeItem.
                    appViewHolder.crossButton.setOnClickListener(new SlideClickListener(AppAdapter.this, packageName, position, appViewHolder));
                } else
                    appViewHolder.crossButton.setVisibility(View.GONE);
                // On every third click the package is held in pendingPackage with awaitingAd set
                // and opened through checkPurchased, and the counter restarts at 0, so the
                // sequence goes 1, 2, then 3 and back to 0.
                appViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        incrementClickCount();
                        if (getClickCount() == 3) {
                            // pendingPackage and awaitingAd must be set before checkPurchased,
                            // because openAfterAd and the ad callbacks read them.
                            awaitingAd = true;
                            pendingPackage = packageName;
                            checkPurchased();
                            // Reset after the open path runs, so the next click is counted from 1
                            // again.
                            resetClickCount();
                        } else openPackage(packageName);
                    }
                });
                break;
        }
    }

    //========================inner-classes========================//
    //base inner view holder class
    class AppViewHolder extends RecyclerView.ViewHolder {

        //views
        TextView titleView;
        /**
         * mainLayout is the view SlideClickListener animates; readMoreView is looked up but not
         * used anywhere in this adapter.
         */
        TextView readMoreView;
        ImageView logoView;
        RelativeLayout mainLayout;
        CustomRecyclerView innerList;
        ImageView crossButton;

        //constructor to build this view holder
        AppViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_app_title);
            logoView = view.findViewById(R.id.img_app_logo);
            innerList=view.findViewById(R.id.rw_inside);
            mainLayout = view.findViewById(R.id.rl_main);
            crossButton = view.findViewById(R.id.img_cross);
            readMoreView = view.findViewById(R.id.tv_read_more);
        }
    }

    /**
     * Bridges interstitial events back to the pending click, using the awaitingAd and
     * pendingPackage fields of the adapter.
     */
    class AdEventListener extends AdListener {
        @Override
        public void onAdFailedToLoad(int errorCode) {
        }

        @Override
        public void onAdLoaded() {
            // Shows a newly loaded ad only while a click is still waiting; loads that finish with
            // no click waiting just keep the ad ready.
            if (awaitingAd) {
                interstitialAd.show();
            }
        }

        @Override
        public void onAdClosed() {
            // Opens the pending package once the ad is dismissed; openAfterAd ignores this when
            // the flag was already cleared.
            openAfterAd(pendingPackage);
        }
    }
}
