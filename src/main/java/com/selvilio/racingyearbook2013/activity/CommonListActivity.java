/*
 * Base list screen for the app's tabs. onCreate inflates a plain or a titled layout, chosen by the
 * EXTRA_TITLE intent extra, and attaches a banner ad whose view is then paused, resumed and
 * destroyed with the activity. Rows come from subclass-built cursor adapters that also handle item
 * clicks. The adapter is either rebuilt from a synchronous query on each onResume, or delivered by
 * a loader keyed on contentUri and sortOrder when restartListAdapter is called. onStart and onStop
 * report the screen to Google Analytics and Quantcast.
 */
package com.selvilio.racingyearbook2013.activity;

import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.selvilio.racingyearbook2013.R;
import com.selvilio.racingyearbook2013.application.RacingYearbookApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.quantcast.measurement.service.QuantcastClient;

/**
 * Subclasses must set contentUri and sortOrder in their own onCreate after calling super, because
 * the loader path reads both and restartListAdapter does nothing while contentUri is null.
 */
public abstract class CommonListActivity extends ListActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    protected Uri contentUri;
    private Tracker tracker;
    /**
     * Passed unchanged to the loader as its sort clause; null asks the provider for its default
     * order.
     */
    protected String sortOrder = null;
    private String TAG = CommonListActivity.class.getSimpleName();

    /**
     * Null until setAdLister runs, so each lifecycle method checks it before pausing, resuming or
     * destroying it.
     */
    private PublisherAdView adView;

    /**
     * Kept in a field so a failed load can be retried with the same request.
     */
    private PublisherAdRequest request;

    /**
     * Does nothing for a null layout. The layout is made visible only after a load succeeds and
     * hidden on failure, and a new ad view is added to it each time this runs.
     */
    public void setAdLister(final LinearLayout layout, String adUnitId, boolean isKindleAppStore) {
        if (layout == null)
            return;

        // Destroy previous adView instance if it is not null to avoid memory leak
        if (adView != null)
            adView.destroy();

        adView = new PublisherAdView(this);
        adView.setAdUnitId(adUnitId);
        adView.setAdSizes(AdSize.BANNER);

        // Built once per call with two registered test devices, then reused by the retry in
        // onAdFailedToLoad.
        request = new PublisherAdRequest.Builder().addTestDevice("5FBBF9DB3DB4308E7494809F6F3D9882").addTestDevice("9A675562A253AF555BD8A143C637E4CF").build();
        adView.loadAd(request);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d(TAG, "In onAdLoaded() method of CommonListActivity Banner Ad");
                layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.d(TAG, "In onAdClosed() method of CommonListActivity Banner Ad");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.d(TAG, "In onAdFailedToLoad() method of CommonListActivity Banner Ad");
                // The layout is hidden before the retry, so no empty banner space shows while the
                // next load is pending.
                layout.setVisibility(View.GONE);

                // Try to load the ad again if failed to load.
                if (adView != null) {
                    adView.loadAd(request);
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.d(TAG, "In onAdLeftApplication() method of CommonListActivity Banner Ad");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.d(TAG, "In onAdOpened() method of CommonListActivity Banner Ad");
            }
        });

        layout.addView(adView);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before a subclass's onCreate body, so the layout and ad exist before contentUri is
        // set.
        initializeContentView();
    }


    @Override
    public boolean onSearchRequested() {
        Log.d("CommonListActivity", "onSearchRequested");
        Bundle appData = new Bundle();
        // The starting activity's class travels in the search app data under SEARCH_MODE.
        // startSearch then opens with no initial query, no text selected, and as an app-local
        // search; returning true marks the request handled.
        appData.putSerializable(SearchListActivity.SEARCH_MODE, getClass());
        startSearch(null, false, appData, false);
        return true;
    }


    @Override
    public void onStart() {
        super.onStart();

        // The application's shared tracker is fetched again on every start.
        tracker = ((RacingYearbookApplication) getApplication()).getDefaultTracker();

        // Google Analytics
        GoogleAnalytics gAnalytics = GoogleAnalytics.getInstance(this);

        gAnalytics.reportActivityStart(this);

        // Quantcast report.
        QuantcastClient.activityStart(this, getString(R.string.quantcast_api_key), null, null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStop(this);

        // Quantcast report.
        QuantcastClient.activityStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarting content adapter to show changes to this activity after update (if any).
        initializeListAdapter();

        // The ad view is resumed only if setAdLister has created one.
        if(adView != null){
            adView.resume();
        }
    }


    public void onDismissSplashAds() {
        // Acts through a static method of SplashAdsActivity, so no reference to that screen is
        // held here.
        SplashAdsActivity.showCloseImage();
    }

    @Override
    public void onDestroy() {
        if(adView != null){
            adView.destroy();
        }
        super.onDestroy();
    }


    /**
     * Queries synchronously and wraps the result; a null return makes initializeListAdapter keep
     * the current adapter.
     */
    protected abstract AbstractCursorAdapter buildListAdapter();

    /**
     * Wraps the cursor that the loader delivers to onLoadFinished.
     */
    protected abstract AbstractCursorAdapter buildListAdapter(Cursor cursor);

    /**
     * A null adapter leaves the current adapter and click listener untouched. The adapter also
     * serves as the item click listener; the cursor of the one it replaces is closed.
     */
    public void initializeListAdapter() {
        AbstractCursorAdapter listAdapter = buildListAdapter();
        if (listAdapter != null) {
            if (getListAdapter() != null)
                ((AbstractCursorAdapter) getListAdapter()).changeCursor(null);
            setListAdapter(listAdapter);
            getListView().setOnItemClickListener(listAdapter);
        }
    }

    public void restartListAdapter() {
        if (contentUri != null) {
            // Uses loader id 0. Restarting drops any previous loader and creates a new one through
            // onCreateLoader with the current contentUri and sortOrder.
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    protected void initializeContentView() {

        // A null or empty title selects the plain layout. Both layouts must provide ads_layout,
        // and the titled one must also provide tv_title.
        String titleTxt = getIntent().getStringExtra(Intent.EXTRA_TITLE);
        /*
        Condition added to set up static title for All tabs except Search result tab.
         */
        if (TextUtils.isEmpty(titleTxt)) {
            setContentView(R.layout.common_list);
            setAdLister((LinearLayout) findViewById(R.id.ads_layout), getResources().getString(R.string.dfp_ad_unit), false);
        } else {
            setContentView(R.layout.common_list_with_title);
            TextView tvTitle = (TextView) findViewById(R.id.tv_title);
            tvTitle.setText(titleTxt);
            setAdLister((LinearLayout) findViewById(R.id.ads_layout), getResources().getString(R.string.dfp_ad_unit), false);
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // A null projection and a null selection fetch every column of every row.
        return new CursorLoader(this, contentUri, null, null, null, sortOrder);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // A null cursor leaves the current adapter in place.
        if (data != null) {
            AbstractCursorAdapter adapter = buildListAdapter(data);
            setListAdapter(adapter);
            getListView().setOnItemClickListener(adapter);
        }
    }

    /**
     * Adapter that also serves as the list's item click listener. It keeps its context so
     * subclasses can start activities from onItemClick, which does nothing by default.
     */
    static abstract class AbstractCursorAdapter extends ResourceCursorAdapter implements AdapterView.OnItemClickListener {
        private final Context context;

        public AbstractCursorAdapter(Context context, int layout, Cursor c) {
            // The true flag turns on auto-requery when the cursor's content changes.
            super(context, layout, c, true);
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    }


}
