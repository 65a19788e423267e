/*
 * Shows every saved app entry that the database returns for the "All" filter and keeps the list
 * current through three broadcasts. onCreateView inflates the layout and passes it to setupViews,
 * which binds the widgets, registers the receivers on the context and starts the first loadItems.
 * Each load queries on a background thread, then on the UI thread replaces items and the adapter.
 * A refresh broadcast moves one package entry within the current items without a query, while the
 * purchase and full refresh broadcasts reload everything. updateEmptyState follows every change,
 * and onDestroyView unregisters the receivers.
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

public class AllFragment extends Fragment {
    /**
     * Rows the adapter shows: AppEntry objects, plus UnifiedNativeAd objects when insertNativeAds
     * runs. Loads swap in a new list instead of clearing this one.
     */
    private List<Object> items = new ArrayList<>();
    private List<UnifiedNativeAd> nativeAds = new ArrayList<>();
    private RelativeLayout emptyLayout;
    private TextView headerText,detailText;
    private List<AppEntry> savedItems;
    private NotiSaveDatabase repository;
    private RecyclerView recyclerView;
    private AppAdapter adapter;
    private AdLoader nativeAdLoader;
    private BroadcastReceiver refreshReceiver, purchaseReceiver, fullRefreshReceiver;

    @SuppressLint("RestrictedApi")
    private void setupViews(View view, final Context context) {
        repository = new NotiSaveDatabase(context);
        recyclerView = view.findViewById(R.id.rw_All);
        emptyLayout = view.findViewById(R.id.rl_No_Data);
        headerText = view.findViewById(R.id.tv_detail_header);
        detailText = view.findViewById(R.id.tv_detail_text);
        // The shared fragment_new layout also holds a shimmer placeholder and a floating button,
        // both hidden since this list uses neither.
        ShimmerFrameLayout shimmerView = view.findViewById(R.id.shimmer_view_container);
        shimmerView.setVisibility(View.GONE);
        FloatingActionButton button = view.findViewById(R.id.fab);
        button.setVisibility(View.GONE);
        // Receivers are registered on the context, not the view, so they stay live until
        // onDestroyView unregisters them; a null context skips registration.
        if (context != null) {
            context.registerReceiver(refreshReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Before the first load has shown the list, that load brings the package.
                    if (adapter == null) {
                        return;
                    }
                    String packageName = intent.getExtras().getString("Pkg_Name");
                    // The removal inside the for-each is followed at once by break, so the
                    // iterator never steps over the changed list, and only the first matching
                    // AppEntry is removed.
                    for (Object it : items) {
                        if (it instanceof AppEntry && ((AppEntry) it).getPackageName().equals(packageName)) {
                            items.remove(it);
                            break;
                        }
                    }
                    AppEntry appEntry = new AppEntry(packageName, "");
                    // A non-empty list takes the entry at index 1, the second row; an empty one
                    // takes it at 0. With rows A, B, C, a refresh for B removes it and re-adds it
                    // to give A, B, C, and one for C gives A, C, B.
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
            // The purchase check and full refresh broadcasts both rerun the query, so entries
            // placed by the refresh receiver are replaced by the database result.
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
        // The first load starts after every receiver is registered; a refresh that arrives before
        // it completes is dropped by the null adapter check.
        loadItems(context);
    }

    @SuppressLint("StaticFieldLeak")
    private void loadItems(final Context context) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                savedItems = repository.getAppsByFilter("All");
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Each load builds a new adapter over a new list of the loaded rows rather than
                // updating the old one.
                items = new ArrayList<Object>(savedItems);
                // The adapter's third argument is 2 here, where the favourite and new lists pass 4
                // and 1.
                adapter = new AppAdapter(context, items,2);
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
                // These lists are replaced before the load; onPostExecute fills items on this
                // thread, so a reload never appends to the previous result.
                nativeAds = new ArrayList<>();
                items = new ArrayList<>();
                super.onPreExecute();
            }
        }.execute();
    }

    /**
     * Spreads the ads from the top at a stride of rows / ads + 1: 10 rows and 3 ads give stride 4
     * and ads at 0, 4 and 8. Each index stays within the list's size at that moment, and the early
     * return keeps the division from a zero ad count.
     */
    private void insertNativeAds() {
        if (nativeAds.size() <= 0)
            return;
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
     * Collects each loaded ad and calls insertNativeAds only once the loader has no request still
     * loading, so all ads are placed in one pass. A failed request makes the same check, so ads
     * that did load are still placed.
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
        // Asks for one ad per four rows the adapter reports, rounded down, and at least one: 13
        // rows ask for 3, and 4 or fewer ask for 1.
        if (adapter.getItemCount() > 4) {
            adcount = adapter.getItemCount() / 4;
        } else {
            adcount = 1;
        }
        nativeAdLoader.loadAds(new AdRequest.Builder().build(), adcount);
    }

    /**
     * Reads the adapter, so it runs only after a load has built one; the welcome text shows when
     * the adapter reports no rows.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            headerText.setText("Welcome");
            detailText.setText("Incoming all notifications will be saved here.");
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
