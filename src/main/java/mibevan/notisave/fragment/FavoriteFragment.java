/*
 * Lists the app entries the database returns for its "Favorite" filter and keeps that list current
 * through three broadcasts registered on the context. The view is built in onCreateView through
 * setupViews, which binds widgets, registers the receivers and runs the first loadItems. Each load
 * rebuilds items and the adapter from the query. A refresh broadcast instead moves one package
 * entry within the current items, and the purchase and full refresh broadcasts rerun the query.
 * updateEmptyState closes every change, swapping in the welcome text when nothing is shown.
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

public class FavoriteFragment extends Fragment {
    private RelativeLayout emptyLayout;
    private TextView headerText,detailText;
    private List<UnifiedNativeAd> nativeAds = new ArrayList<>();
    /**
     * Rows handed to the adapter; holds AppEntry objects and, if insertNativeAds runs,
     * UnifiedNativeAd objects between them.
     */
    private List<Object> items = new ArrayList<>();
    private List<AppEntry> savedItems;
    private NotiSaveDatabase repository;
    private RecyclerView recyclerView;
    private AppAdapter adapter;
    private AdLoader nativeAdLoader;
    /**
     * Held as fields so onDestroyView can unregister exactly the receivers setupViews registered.
     */
    private BroadcastReceiver refreshReceiver, purchaseReceiver, fullRefreshReceiver;

    @SuppressLint("RestrictedApi")
    private void setupViews(View view, final Context context) {
        repository = new NotiSaveDatabase(context);
        recyclerView = view.findViewById(R.id.rw_All);
        emptyLayout = view.findViewById(R.id.rl_No_Data);
        headerText = view.findViewById(R.id.tv_detail_header);
        detailText = view.findViewById(R.id.tv_detail_text);
        // The shimmer placeholder and the floating button in the shared fragment_new layout are
        // not used by this list, so both are hidden.
        ShimmerFrameLayout shimmerView = view.findViewById(R.id.shimmer_view_container);
        shimmerView.setVisibility(View.GONE);
        FloatingActionButton button = view.findViewById(R.id.fab);
        button.setVisibility(View.GONE);
        if (context != null) {
            context.registerReceiver(refreshReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Before the first load has shown the list, that load brings the package.
                    if (adapter == null) {
                        return;
                    }
                    // Pkg_Name is read from the extras, which the broadcast must carry. The loop
                    // removes at most one matching AppEntry and breaks at once, which keeps the
                    // for-each from stepping on after the removal.
                    String packageName = intent.getExtras().getString("Pkg_Name");
                    for (Object it : items) {
                        if (it instanceof AppEntry && ((AppEntry) it).getPackageName().equals(packageName)) {
                            items.remove(it);
                            break;
                        }
                    }
                    AppEntry appEntry = new AppEntry(packageName, "");
                    // The entry is put back at index 1 when rows remain and at 0 otherwise, and it
                    // is added whether or not the package was already listed. With rows X, Y and a
                    // refresh for a package not in the list, the result is X, new, Y.
                    if (items.size() > 0) {
                        items.add(1, appEntry);
                    } else {
                        items.add(appEntry);
                    }
                    adapter.setItems(items);
                    updateEmptyState();
                }
            }, new IntentFilter("mibevan.notisave.fragment_refresh"));
        }
        if (context != null) {
            // A purchase check reruns loadItems, replacing the adapter along with any entries the
            // refresh receiver placed.
            context.registerReceiver(purchaseReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    loadItems(context);
                }
            }, new IntentFilter("mibevan.notisave_action_menu.purchasing_check"));
        }
        if (context != null) {
            context.registerReceiver(fullRefreshReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    loadItems(context);
                }
            }, new IntentFilter("mibevan.notisave.full_refresh"));
        }
        // The first query starts last, once all receivers are registered.
        loadItems(context);
    }

    @SuppressLint("StaticFieldLeak")
    private void loadItems(final Context context) {
        // The query runs in the background and the list and adapter are built back on the UI
        // thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Only the "Favorite" filter differs from the other list fragments' queries; the
                // worker writes savedItems and onPostExecute reads it on the UI thread.
                savedItems = repository.getAppsByFilter("Favorite");
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                items = new ArrayList<Object>(savedItems);
                // The third argument here is 4; the all and new lists pass 2 and 1.
                adapter = new AppAdapter(context, items,4);
                RecyclerView.LayoutManager viewLayoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(viewLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
                Utils.getPurchaseState(context).equals("Purchased");
                // Native ads are switched off whatever the purchase state is
                final Boolean isAdVisible = false;
                if (isAdVisible) {
                    loadNativeAds();
                }
                updateEmptyState();
                super.onPostExecute(aVoid);
            }

            @Override
            protected void onPreExecute() {
                // Fresh lists are made first, and onPostExecute fills items on this thread with
                // the loaded rows only.
                nativeAds = new ArrayList<>();
                items = new ArrayList<>();
                super.onPreExecute();
            }
        }.execute();
    }

    private void insertNativeAds() {
        if (nativeAds.size() <= 0)
            return;
        // The stride is the row count over the ad count plus one, so ads start at the top and
        // spread evenly: 7 rows and 2 ads give stride 4 and ads at 0 and 4. The early return keeps
        // the division off a zero count.
        int offset = (items.size() / nativeAds.size()) + 1;
        int index = 0;
        for (UnifiedNativeAd ad : nativeAds) {
            items.add(index, ad);
            index = index + offset;
        }
        adapter.setItems(items);
        updateEmptyState();

    }

    private void loadNativeAds() {
        AdLoader.Builder builder = new AdLoader.Builder(getContext(), getString(R.string.ad_native));
        // Each loaded ad is collected, and only when the loader has no requests left are they all
        // inserted at once. A failed request runs the same check, so the ads that did load are
        // still placed.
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
                if(!nativeAdLoader.isLoading()){
                    insertNativeAds();
                }
            }
        }).build();
        nativeAdLoader = adLoader;
        int adcount;
        // Asks for one ad per four rows, rounded down, and at least one: 9 rows ask for 2, and 3
        // rows ask for 1.
        if (adapter.getItemCount() > 4)
            adcount = adapter.getItemCount() / 4;
        else
            adcount = 1;
        nativeAdLoader.loadAds(new AdRequest.Builder().build(), adcount);

    }

    /**
     * adapter must be non-null here, which holds since each caller runs after a load has set it.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            headerText.setText("Welcome");
            detailText.setText("Incoming Favorite apps notifications will be saved here.");
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new, container, false);
        setupViews(view, getContext());
        return view;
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
