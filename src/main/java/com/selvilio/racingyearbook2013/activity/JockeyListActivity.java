/*
 * Lists jockeys ordered by last, first and middle name and opens their races on tap. It does this
 * through the shared horseman adapter, bound to the jockey column names and the race-by-jockey
 * URI.
 */
package com.selvilio.racingyearbook2013.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.selvilio.racingyearbook2013.domain.Jockey;
import com.selvilio.racingyearbook2013.domain.Race;

public class JockeyListActivity extends HorsemanListActivity {
    @Override
    protected AbstractCursorAdapter buildListAdapter(Cursor cursor) {
        return new Adapter(this, cursor);
    }

    @Override
    protected AbstractCursorAdapter buildListAdapter() {
        // The sort clause matches sortOrder in onCreate, so the synchronous path and the loader
        // path order rows alike.
        Cursor cursor = getContentResolver().query(Jockey.CONTENT_URI, null, null, null, "last_name, first_name, middle_name");
        return new Adapter(this, cursor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentUri = Jockey.CONTENT_URI;
        sortOrder = "last_name, first_name, middle_name";
    }

    static final class Adapter extends HorsemanListActivity.Adapter {
        public Adapter(Context context, Cursor cursor) {
            // Rows tapped here open races found under the by-jockey URI, keyed by the jockey's row
            // id.
            super(context, cursor, Race.BY_JOCKEY_CONTENT_URI,
                    "last_name", "first_name", "middle_name");
        }
    }
}
