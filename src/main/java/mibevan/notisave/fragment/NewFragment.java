/*
 * Lists the entries the database returns for its "New" filter, with a shimmer placeholder running
 * while each query is in flight and a button that resets the flags and reloads. setupViews binds
 * the widgets, starts the first loadItems, then wires the button and registers three receivers on
 * the context; onDestroyView unregisters them. Each load replaces items and the adapter from the
 * query. The refresh broadcast moves one package entry to the top without a query, and the
 * purchase and full refresh broadcasts reload. updateEmptyState follows every change to decide
 * whether the welcome text shows.
 */
package mibevan.notisave.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import mibevan.notisave.Adapters.AppAdapter;
import mibevan.notisave.R;
import mibevan.notisave.database.AppEntry;
import mibevan.notisave.database.NotiSaveDatabase;
import mibevan.notisave.files.Utils;

import java.util.ArrayList;
import java.util.List;

public class NewFragment extends Fragment {
    private List<UnifiedNativeAd> nativeAds = new ArrayList<>();
    private List<Object> items = new ArrayList<>();
    /**
     * Kept as a field because onPreExecute starts it and onPostExecute stops and hides it.
     */
    private ShimmerFrameLayout shimmerView;
    private RelativeLayout emptyLayout;
    private TextView headerText, detailText;
    private List<AppEntry> savedItems;
    private NotiSaveDatabase repository;
    private RecyclerView recyclerView;
    private AppAdapter adapter;
    private AdLoader nativeAdLoader;
    private BroadcastReceiver refreshReceiver, purchaseReceiver, fullRefreshReceiver;

    private void setupViews(View view, final Context context) {
        repository = new NotiSaveDatabase(context);
        recyclerView = view.findViewById(R.id.rw_All);
        emptyLayout = view.findViewById(R.id.rl_No_Data);
        headerText = view.findViewById(R.id.tv_detail_header);
        detailText = view.findViewById(R.id.tv_detail_text);
        shimmerView = view.findViewById(R.id.shimmer_view_container);
        FloatingActionButton button = view.findViewById(R.id.fab);
        // Here the first load starts before the receivers are registered; a refresh arriving first
        // is still ignored, because the adapter is only set when the load completes.
        loadItems(context);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reset call comes before the reload, so the query is started only after it
                // returns.
                repository.resetAppFlags();
                loadItems(context);
            }
        });
        if (context != null) {
            context.registerReceiver(purchaseReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    loadItems(context);
                }
            }, new IntentFilter("mibevan.notisave_action_menu.purchasing_check"));
        }
        if (context != null) {
            context.registerReceiver(refreshReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Before the first load has shown the list, that load brings the package.
                    if (adapter == null) {
                        return;
                    }
                    // The extras must hold Pkg_Name. At most one matching AppEntry is removed, and
                    // the break right after the removal keeps the for-each from advancing over the
                    // changed list.
                    String packageName = intent.getExtras().getString("Pkg_Name");
                    for (Object it : items) {
                        if (it instanceof AppEntry && ((AppEntry) it).getPackageName().equals(packageName)) {
                            items.remove(it);
                            break;
                        }
                    }
                    AppEntry appEntry = new AppEntry(packageName, "");
                    // The entry goes to index 0, or to index 1 while native ads are held, since
                    // insertNativeAds puts the first ad at index 0. Rows A, B with a refresh for B
                    // end as B, A.
                    items.add(nativeAds.size() > 0 ? 1 : 0, appEntry);
                    adapter.setItems(items);
                    updateEmptyState();
                }
            }, new IntentFilter("mibevan.notisave.fragment_refresh"));
        }
        if (context != null) {
            context.registerReceiver(fullRefreshReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    loadItems(context);
                }
            }, new IntentFilter("mibevan.notisave.full_refresh"));
        }
        // The button's icon is tinted white through Utils.
        Utils.tintImageView(button, getResources().getColor(R.color.color_white));
    }

    @SuppressLint("StaticFieldLeak")
    private void loadItems(final Context context) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                savedItems = repository.getAppsByFilter("New");
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                // Any exception in this block ends it without a trace, and the steps after the
                // throwing one are skipped, stopping the shimmer included.
                try {
                    items = new ArrayList<Object>(savedItems);
                    // The third argument is 1 here; the all and favourite lists pass 2 and 4.
                    adapter = new AppAdapter(context, items, 1);
                    RecyclerView.LayoutManager viewLayoutManager = new LinearLayoutManager(context);
                    recyclerView.setLayoutManager(viewLayoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    // Fixed size is set only in this list, telling the RecyclerView that item
                    // changes do not change its own size.
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setAdapter(adapter);
                    Utils.getPurchaseState(context).equals("Purchased");
                    // Native ads are switched off whatever the purchase state is
                    final Boolean isAdVisible = false;
                    if (isAdVisible) {
                        loadNativeAds();
                    }
                    updateEmptyState();
                    shimmerView.stopShimmer();
                    shimmerView.setVisibility(View.GONE);
                } catch (Exception ignored) {
                }

                super.onPostExecute(aVoid);
            }

            @Override
            protected void onPreExecute() {
                // The shimmer starts on the UI thread before the query; onPostExecute stops and
                // hides it.
                shimmerView.startShimmer();
                // The lists are replaced before the load, and onPostExecute fills items on this
                // thread with that load's rows only.
                nativeAds = new ArrayList<>();
                items = new ArrayList<>();
                super.onPreExecute();
            }
        }.execute();
    }

    private void insertNativeAds() {
        if (nativeAds.size() <= 0)
            return;
        // Ads go at every (rows / ads + 1)-th index from the top: 5 rows and 2 ads give stride 3,
        // placing ads at 0 and 3. Each index is at most the list's size at that point, and no ads
        // means no change.
        int offset = (items.size() / nativeAds.size()) + 1;
        int index = 0;
        for (UnifiedNativeAd ad : nativeAds) {
            items.add(index, ad);
            index = index + offset;
        }
        adapter.setItems(items);
        updateEmptyState();

    }

    /**
     * insertNativeAds is held back until the loader reports no requests still loading, after a
     * success or a failure, so all ads that arrive are placed together.
     */
    private void loadNativeAds() {
        AdLoader.Builder builder = new AdLoader.Builder(getContext(), getString(R.string.ad_native));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                nativeAds.add(ad);
                if (!nativeAdLoader.isLoading()) {
                    insertNativeAds();
                }
            }
        });
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("MainActivity", "The previous native ad failed to load. Attempting to load another.");
                if (!nativeAdLoader.isLoading()) {
                    insertNativeAds();
                }
            }
        })
                .build();
        nativeAdLoader = adLoader;
        int adcount;
        // One ad is requested per four rows the adapter reports, rounded down, with a floor of
        // one: 20 rows ask for 5.
        if (adapter.getItemCount() > 4)
            adcount = adapter.getItemCount() / 4;
        else
            adcount = 1;
        nativeAdLoader.loadAds(new AdRequest.Builder().build(), adcount);

    }

    /**
     * Needs the adapter built by a load; the welcome text is set again each time the list is
     * empty.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            headerText.setText("Welcome");
            detailText.setText("Incoming new notifications will be saved here.");
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dashboardLayout = inflater.inflate(R.layout.fragment_new, container, false);
        setupViews(dashboardLayout, getContext());
        return dashboardLayout;
    }

    @Override
    public void onDestroyView() {
        // The view's receivers go with it; the next view registers its own.
        getContext().unregisterReceiver(refreshReceiver);
        getContext().unregisterReceiver(purchaseReceiver);
        getContext().unregisterReceiver(fullRefreshReceiver);
        super.onDestroyView();
    }
}
