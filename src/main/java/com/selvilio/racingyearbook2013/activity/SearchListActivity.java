/*
 * Shows the matches for a search query in one of five record kinds: races, horses, jockeys,
 * trainers or tracks. onCreate reads the query and a mode class from the search intent, runs a
 * LIKE query through getCursor, and hands the cursor to that list screen's own Adapter, which also
 * serves as the click listener. An empty result gets a "no matches" header, and a single result is
 * opened at once.
 */
package com.selvilio.racingyearbook2013.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvilio.racingyearbook2013.R;
import com.selvilio.racingyearbook2013.domain.Horse;
import com.selvilio.racingyearbook2013.domain.Jockey;
import com.selvilio.racingyearbook2013.domain.Race;
import com.selvilio.racingyearbook2013.domain.Track;
import com.selvilio.racingyearbook2013.domain.Trainer;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.quantcast.measurement.service.QuantcastClient;

public class SearchListActivity extends CommonListActivity {

    public final static String SEARCH_MODE = "search-mode";

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AbstractCursorAdapter adapter;
        int titleResId;

        super.onCreate(savedInstanceState);

        // Only the system search flow may start this screen; any other action fails before a
        // layout is set.
        if (!Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            throw new IllegalArgumentException("Activity started without ACTION_SEARCH intent");
        }

        setContentView(R.layout.search_list);
        // Passing false means a failed ad load leaves this screen open; only splash screens finish
        // on failure.
        setAdLister((LinearLayout) findViewById(R.id.ads_layout),getResources().getString(R.string.dfp_ad_unit), false);
        
        // The intent must carry an APP_DATA bundle with the mode stored under SEARCH_MODE.
        String query = getIntent().getStringExtra(SearchManager.QUERY);
        Object searchMode = getIntent().getBundleExtra(
            SearchManager.APP_DATA).get(SEARCH_MODE);

        // The mode is compared with equals against Class objects, so the caller must store the
        // list activity's class itself; any other value ends in the exception below.
        if (RaceListActivity.class.equals(searchMode)) {
            adapter = new RaceListActivity.Adapter(this, getCursor(Race.WITH_TRACK_CONTENT_URI,
                "race.name", query, "sort_name"));
            titleResId = R.string.search_title_race;
        } else if (HorseListActivity.class.equals(searchMode)) {
            adapter = new HorseListActivity.Adapter(this, getCursor(Horse.CONTENT_URI,
                "name", query, "name"));
            titleResId = R.string.search_title_horse;
        } else if (JockeyListActivity.class.equals(searchMode)) {
            adapter = new JockeyListActivity.Adapter(
                this, getCursor(Jockey.CONTENT_URI, "last_name", query, "last_name"));
            titleResId = R.string.search_title_jockey;
        } else if (TrainerListActivity.class.equals(searchMode)) {
            adapter = new TrainerListActivity.Adapter(
                this, getCursor(Trainer.CONTENT_URI, "last_name", query, "last_name"));
            titleResId = R.string.search_title_trainer;
        } else if (TrackListActivity.class.equals(searchMode)) {
            adapter = new TrackListActivity.Adapter(this, getCursor(Track.CONTENT_URI,
                "name", query, "name"));
            titleResId = R.string.search_title_track;
        } else {
            throw new IllegalArgumentException("Unknown search class: " + searchMode);
        }

        TextView title = (TextView)findViewById(R.id.tv_title);
        title.setText(titleResId);

        TextView subtitle = (TextView)findViewById(R.id.tv_subtitle);
        subtitle.setText(query);

        if (adapter.getCount() == 0) {
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            LinearLayout itemView = (LinearLayout)inflater.inflate(R.layout.common_single_line_item, null);
            TextView line1 = (TextView)itemView.findViewById(R.id.tv_line_1);
            line1.setText(R.string.message_no_search_matches);

            // The header is added before setListAdapter because older platform releases reject
            // header views added after the adapter; false keeps the message from reacting to taps.
            getListView().addHeaderView(itemView, null, false);
        }

        setListAdapter(adapter);
        getListView().setOnItemClickListener(adapter);

        // A single hit skips the list. Position 0 is that row because the header exists only when
        // the count is zero, and the clicked view is null, so each Adapter's onItemClick must work
        // from the parent and id alone.
        if (adapter.getCount() == 1) {
            adapter.onItemClick(getListView(), null, 0, adapter.getItemId(0));
        }

        ((RelativeLayout)findViewById(R.id.rl_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        QuantcastClient.activityStart(this, getString(R.string.quantcast_api_key), null, null);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        QuantcastClient.activityStop();
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false stops a new search from being launched on top of a result list.
        return false;
    }

    @Override
    protected AbstractCursorAdapter buildListAdapter() {
        // Both builder hooks return null because this screen builds its adapter in onCreate from
        // the search mode.
        return null;
    }

    private Cursor getCursor(Uri uri, String whereColumn, String whereValue, String sortOrder) {
        // The value is wrapped in % wildcards for a substring match: query "sea" on column name
        // becomes "name LIKE ?" with argument "%sea%". An empty query gives "%%", which matches
        // every row whose column is not null.
        return getContentResolver().query(uri, null, whereColumn + " LIKE ?",
            new String[] { "%" + whereValue + "%" }, sortOrder);
    }

    @Override
    protected AbstractCursorAdapter buildListAdapter(Cursor data) {
        return null;
    }

}
