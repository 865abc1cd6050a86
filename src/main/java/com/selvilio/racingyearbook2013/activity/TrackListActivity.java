/*
 * Lists every race track by name with a location line and opens the races run at a track when it
 * is tapped. onCreate sets the URI and sort order used for the inherited list loading, and both
 * buildListAdapter hooks wrap a cursor in the nested Adapter. SearchListActivity reuses that
 * Adapter for track search results.
 */
package com.selvilio.racingyearbook2013.activity;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selvilio.racingyearbook2013.R;
import com.selvilio.racingyearbook2013.domain.Race;
import com.selvilio.racingyearbook2013.domain.Track;
import com.selvilio.racingyearbook2013.util.FormatHelper;

public class TrackListActivity extends CommonListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentUri = Track.CONTENT_URI;
        sortOrder = "name";
    }

    @Override
    protected AbstractCursorAdapter buildListAdapter(Cursor data) {
        return new Adapter(this, data);
    }

    @Override
    protected AbstractCursorAdapter buildListAdapter() {
        // Sort by name to get tracks in alphabetical order
        Cursor cursor = getContentResolver().query(Track.CONTENT_URI, null, null, null, "name");

        return new Adapter(this, cursor);
    }

    /**
     * Binds a track row to the two-line item and also acts as the list's click listener.
     */
    static final class Adapter extends AbstractCursorAdapter {

        private final int nameColumn;
        private final int cityColumn;
        private final int stateColumn;
        private final int countryColumn;

        /**
         * Column indices are resolved once, so the cursor must carry name, city, state and country
         * columns; getColumnIndexOrThrow throws IllegalArgumentException otherwise.
         */
        public Adapter(Context context, Cursor cursor) {
            super(context, R.layout.common_double_line_item, cursor);
            nameColumn = cursor.getColumnIndexOrThrow("name");
            cityColumn = cursor.getColumnIndexOrThrow("city");
            stateColumn = cursor.getColumnIndexOrThrow("state");
            countryColumn = cursor.getColumnIndexOrThrow("country");
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView line1 = (TextView)view.findViewById(R.id.tv_line_1);
            TextView line2 = (TextView)view.findViewById(R.id.tv_line_2);

            line1.setText(FormatHelper.toProperCase(cursor.getString(nameColumn)));

            // US tracks omit the country: city "Elmont" and state "NY" show as "Elmont, NY", while
            // a Canadian row shows "Toronto, ON, Canada".
            if (cursor.getString(countryColumn).equals("USA")) {
                line2.setText(String.format("%s, %s", cursor.getString(cityColumn),
                    cursor.getString(stateColumn)));
            } else {
                line2.setText(String.format("%s, %s, %s",
                    cursor.getString(cityColumn),
                    cursor.getString(stateColumn),
                    cursor.getString(countryColumn)));
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The title comes from the clicked row, and the id argument is its row id, so id 42
            // opens RaceListActivity on BY_TRACK_CONTENT_URI with 42 appended as the last path
            // segment.
            Cursor cursor = (Cursor)parent.getItemAtPosition(position);

            Intent intent = new Intent(getContext(), RaceListActivity.class);
            intent.setData(
                ContentUris.withAppendedId(Race.BY_TRACK_CONTENT_URI, id));
            intent.putExtra(Intent.EXTRA_TITLE,
                FormatHelper.toProperCase(cursor.getString(nameColumn)));

            getContext().startActivity(intent);
        }
    }
}
