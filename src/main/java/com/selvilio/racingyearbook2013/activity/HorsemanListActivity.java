/*
 * Shared base for screens that list people by name. Its Adapter takes the column names for last,
 * first and middle name plus a base race URI. Each row shows the name in its sorting form, and a
 * tap opens RaceListActivity with the row id appended to that URI and the full display name as the
 * title. Subclasses supply the adapter builders and set contentUri and sortOrder.
 */
package com.selvilio.racingyearbook2013.activity;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selvilio.racingyearbook2013.R;
import com.selvilio.racingyearbook2013.util.FormatHelper;

abstract class HorsemanListActivity extends CommonListActivity {
    static abstract class Adapter extends AbstractCursorAdapter {
        private final int firstNameColumn;
        private final int lastNameColumn;
        private final int middleNameColumn;
        /**
         * Base URI of the race list; onItemClick appends the tapped row's id to it.
         */
        private final Uri onItemClickContentUri;

        public Adapter(
                Context context, Cursor cursor, Uri onItemClickContentUri,
                String lastNameColumnName, String firstNameColumnName, String middleNameColumnName) {
            super(context, R.layout.common_single_line_item, cursor);
            // Throws IllegalArgumentException if any of the named columns is missing from the
            // cursor.
            firstNameColumn = cursor.getColumnIndexOrThrow(firstNameColumnName);
            middleNameColumn = cursor.getColumnIndexOrThrow(middleNameColumnName);
            lastNameColumn = cursor.getColumnIndexOrThrow(lastNameColumnName);

            this.onItemClickContentUri = onItemClickContentUri;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView line1 = (TextView) view.findViewById(R.id.tv_line_1);
            // The row uses the sorting form of the name, while the title built in onItemClick uses
            // the full-name form.
            line1.setText(FormatHelper.formatAsFullNameForSorting(cursor.getString(lastNameColumn),
                    cursor.getString(firstNameColumn), cursor.getString(middleNameColumn)));
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Cursor cursor = (Cursor) parent.getItemAtPosition(position);

            Intent intent = new Intent(getContext(), RaceListActivity.class);
            intent.setData(ContentUris.withAppendedId(onItemClickContentUri, id));
            intent.putExtra(Intent.EXTRA_TITLE, FormatHelper.formatAsFullName(cursor.getString(lastNameColumn),
                    cursor.getString(firstNameColumn), cursor.getString(middleNameColumn)));

            getContext().startActivity(intent);
        }
    }
}
