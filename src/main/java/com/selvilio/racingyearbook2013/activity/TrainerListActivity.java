/*
 * Lists trainers in last, first, middle name order and reuses HorsemanListActivity for loading and
 * row display. The nested Adapter only supplies the races-by-trainer URI and the three name
 * columns; SearchListActivity also uses it for trainer search results.
 */
package com.selvilio.racingyearbook2013.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.selvilio.racingyearbook2013.domain.Race;
import com.selvilio.racingyearbook2013.domain.Trainer;

public class TrainerListActivity extends HorsemanListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentUri = Trainer.CONTENT_URI;
        sortOrder = "last_name, first_name, middle_name";
    }

    @Override
    protected AbstractCursorAdapter buildListAdapter(Cursor data) {
        return new Adapter(this, data);
    }

    @Override
    protected AbstractCursorAdapter buildListAdapter() {
        // Sort by last, first and middle name to get trainers in alphabetical order
        Cursor cursor = getContentResolver().query(Trainer.CONTENT_URI, null, null, null,
            "last_name, first_name, middle_name");

        return new Adapter(this, cursor);
    }

    static final class Adapter extends HorsemanListActivity.Adapter {

        public Adapter(Context context, Cursor cursor) {
            // The column names are passed in last, first, middle order, the same order used to
            // sort the cursor.
            super(context, cursor, Race.BY_TRAINER_CONTENT_URI,
                "last_name", "first_name", "middle_name");
        }
    }
}
