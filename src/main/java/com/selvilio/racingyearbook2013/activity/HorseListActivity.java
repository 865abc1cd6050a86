/*
 * Lists every horse sorted by name, each row showing the name on the first line and the sex, color
 * and formatted foaling date on the second. Both adapter builders use the same Adapter, and
 * onCreate sets contentUri and sortOrder so the loader path matches the synchronous query. Tapping
 * a row opens RaceListActivity for that horse's races, titled with the horse's name.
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
import com.selvilio.racingyearbook2013.domain.Horse;
import com.selvilio.racingyearbook2013.domain.Race;
import com.selvilio.racingyearbook2013.util.FormatHelper;

public class HorseListActivity extends CommonListActivity {
    @Override
    protected AbstractCursorAdapter buildListAdapter(Cursor cursor) {
        return new Adapter(this, cursor);
    }

    @Override
    protected AbstractCursorAdapter buildListAdapter() {
        // The sort clause matches sortOrder in onCreate, so both paths list horses in the same
        // order.
        Cursor cursor = getContentResolver().query(Horse.CONTENT_URI, null, null, null, "name");
        return new Adapter(this, cursor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentUri = Horse.CONTENT_URI;
        sortOrder = "name";
    }

    static final class Adapter extends AbstractCursorAdapter {

        private final int nameColumn;
        private final int sexColumn;
        private final int colorColumn;
        private final int foalingYearColumn;
        private final int foalingMonthColumn;
        private final int foalingDayColumn;

        public Adapter(Context context, Cursor cursor) {
            super(context, R.layout.common_double_line_item, cursor);
            // Indexes are resolved once per cursor. The cursor must be non-null and carry all six
            // columns, or getColumnIndexOrThrow throws IllegalArgumentException.
            nameColumn = cursor.getColumnIndexOrThrow("name");
            sexColumn = cursor.getColumnIndexOrThrow("sex");
            colorColumn = cursor.getColumnIndexOrThrow("color");
            foalingYearColumn = cursor.getColumnIndexOrThrow("foaling_year");
            foalingMonthColumn = cursor.getColumnIndexOrThrow("foaling_month");
            foalingDayColumn = cursor.getColumnIndexOrThrow("foaling_day");
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView line1 = (TextView) view.findViewById(R.id.tv_line_1);
            TextView line2 = (TextView) view.findViewById(R.id.tv_line_2);
            line1.setText(cursor.getString(nameColumn));
            // For sex Mare, color Bay and a formatted date D, the second line reads "Mare - Bay -
            // Foaled D".
            line2.setText(String.format("%s - %s - Foaled %s", cursor.getString(sexColumn),
                    cursor.getString(colorColumn), FormatHelper.formatAsDate(cursor.getInt(foalingYearColumn),
                            cursor.getInt(foalingMonthColumn), cursor.getInt(foalingDayColumn))));
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // For a cursor adapter the item is the shared cursor moved to the tapped row, so the
            // name can be read from it directly.
            Cursor cursor = (Cursor) parent.getItemAtPosition(position);

            Intent intent = new Intent(getContext(), RaceListActivity.class);
            // The id is the row's _id; for id 42 the data URI is the by-horse race URI with /42
            // appended.
            intent.setData(ContentUris.withAppendedId(Race.BY_HORSE_CONTENT_URI, id));
            // A non-empty title makes the race list use its titled layout.
            intent.putExtra(Intent.EXTRA_TITLE, cursor.getString(nameColumn));

            getContext().startActivity(intent);
        }


    }
}
