/*
 * Lists races from a content provider and lets the user re-sort them by name, date or grade.
 * Without a data uri in the intent it shows every race with its track, sorted by name, and hides
 * the header. With a data uri it queries that uri, shows the intent's title and sorts by date.
 * Each sort button rewrites the shared sortOrder string that buildListAdapter passes to the query,
 * then asks the base class to rebuild the list. Tapping a row hands the row's track, date and race
 * number to a background task that fetches that race's results.
 */
package com.selvilio.racingyearbook2013.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvilio.racingyearbook2013.R;
import com.selvilio.racingyearbook2013.domain.Race;
import com.selvilio.racingyearbook2013.task.GetResultsRaceAsyncTask;
import com.selvilio.racingyearbook2013.util.FormatHelper;

/**
 * Click handler for the three sort buttons; the back area uses its own anonymous listener.
 */
public class RaceListActivity extends CommonListActivity implements View.OnClickListener{

	private Button sortBtnName;
	private Button sortBtnDate;
	private Button sortBtnGrade;

	@Override
	public boolean onSearchRequested() {
		// Search is allowed only in the full-list mode; a list opened for a given data uri returns
		// false, which blocks search.
		return (getIntent().getData() == null) ? super.onSearchRequested() : false;
	}

	@Override
	protected void initializeContentView() {

		setContentView(R.layout.races_list);

		Toolbar toolbar = (Toolbar) findViewById(R.id.titleToolbar);
		TextView tvTitle	= (TextView) findViewById(R.id.tv_title);
		RelativeLayout rlHeader = (RelativeLayout ) findViewById(R.id.rr_header);
		RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rl_back);

		setAdLister((LinearLayout) findViewById(R.id.ads_layout), getResources().getString(R.string.dfp_ad_unit), false);

		sortBtnName = (Button) findViewById(R.id.btn_name);
		sortBtnDate = (Button) findViewById(R.id.btn_date);
		sortBtnGrade = (Button) findViewById(R.id.btn_grade);

		// The toolbar is shown only when the caller supplied an EXTRA_TITLE, which it fills in
		// below.
		toolbar.setVisibility(getIntent().getStringExtra(Intent.EXTRA_TITLE) == null ? View.GONE : View.VISIBLE);

		rlBack.setOnClickListener(new View.OnClickListener() {

		@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The branch picks both the data source and the starting sort, so contentUri and sortOrder
		// are set before any adapter is built from them.
		if (getIntent().getData() == null) {
			contentUri = Race.WITH_TRACK_CONTENT_URI;
			// The full list has no caller title, so its header row is hidden.
			rlHeader.setVisibility(View.GONE);	
			sortOrder = "sort_name";

			// Green marks the button of the active sort; onClick keeps exactly one button green.
			sortBtnName.setTextColor(getResources().getColor(R.color.green_light));
		} else {
			// Called with a data uri: show the given title and sort by date
			contentUri = getIntent().getData();
			tvTitle.setText(getIntent().getStringExtra(Intent.EXTRA_TITLE));

			// Newest race first: year, month and day descend, and races on the same day fall back
			// to name order.
			sortOrder = "year DESC, month DESC, day DESC, sort_name ASC";
			sortBtnDate.setTextColor(getResources().getColor(R.color.green_light));

		}

		sortBtnName.setOnClickListener(this);
		sortBtnDate.setOnClickListener(this);
		sortBtnGrade.setOnClickListener(this);

	}

	@Override
	protected AbstractCursorAdapter buildListAdapter(Cursor cursor) {
		return new Adapter(this, cursor);
	}
	
	@Override
	protected AbstractCursorAdapter buildListAdapter() {
		Log.v("RaceListActivity", "Managed Query call for build list adapter in race list activity");
	    // contentUri and sortOrder were set in initializeContentView or onClick. A sort change
	    // therefore shows up only once this query runs again.
	    Cursor c = getContentResolver().query(contentUri, null, null, null, sortOrder);
	    Log.v("RaceListActivity", "Query call complete");
	    return new Adapter(this, c);
	  }

	@Override
	public void onClick(View btn) {
		switch (btn.getId()) {
		case R.id.btn_date:
			// Each case sets the new order and recolours all three buttons: green for the chosen
			// one, grey for the other two.
			sortOrder = "year DESC, month DESC, day DESC, sort_name ASC";
			sortBtnDate.setTextColor(getResources().getColor(R.color.green_light));
			sortBtnName.setTextColor(getResources().getColor(R.color.gray_light));
			sortBtnGrade.setTextColor(getResources().getColor(R.color.gray_light));
			break;
		case R.id.btn_grade:
			// Ungraded races have an empty grade, which is replaced by '9' for sorting only. For
			// grades '1', '3' and '', the order becomes '1', '3', then the ungraded race, with
			// ties broken by sort_name.
			sortOrder = "CASE WHEN grade = '' THEN '9' ELSE grade END, sort_name";
			sortBtnGrade.setTextColor(getResources().getColor(R.color.green_light));
			sortBtnName.setTextColor(getResources().getColor(R.color.gray_light));
			sortBtnDate.setTextColor(getResources().getColor(R.color.gray_light));
			break;
		case R.id.btn_name:
			sortOrder = "sort_name";
			sortBtnName.setTextColor(getResources().getColor(R.color.green_light));
			sortBtnDate.setTextColor(getResources().getColor(R.color.gray_light));
			sortBtnGrade.setTextColor(getResources().getColor(R.color.gray_light));
			break;
		}

		// Runs after sortOrder changes so the rebuilt list uses the new order.
		initializeListAdapter();
	}

	/**
	 * Binds race rows to a two-line item and starts the results task on click. Column indexes are
	 * resolved once, against the cursor given to the constructor.
	 */
	static final class Adapter extends AbstractCursorAdapter {

		private final int nameColumn;
		private final int gradeColumn;
		private final int purseColumn;
		private final int yearColumn;
		private final int monthColumn;
		private final int dayColumn;
		private final int numberColumn;
		private final int dayEveningColumn;
		private final int trackIdentityColumn;
		private final int trackNameColumn;
		private final int trackCountryColumn;

		public Adapter(Context context, Cursor cursor) {

			// getColumnIndexOrThrow throws IllegalArgumentException if any of these eleven columns
			// is missing. Both queries must therefore return the track columns as well as the race
			// columns.
			super(context, R.layout.common_double_line_item, cursor);
			nameColumn		= cursor.getColumnIndexOrThrow("name");
			gradeColumn		= cursor.getColumnIndexOrThrow("grade");
			purseColumn		= cursor.getColumnIndexOrThrow("purse");
			yearColumn		= cursor.getColumnIndexOrThrow("year");
			monthColumn		= cursor.getColumnIndexOrThrow("month");
			dayColumn		= cursor.getColumnIndexOrThrow("day");
			numberColumn	= cursor.getColumnIndexOrThrow("number");
			dayEveningColumn	= cursor.getColumnIndexOrThrow("day_evening");
			trackIdentityColumn	= cursor.getColumnIndexOrThrow("track_identity");
			trackNameColumn	= cursor.getColumnIndexOrThrow("track_name");
			trackCountryColumn	= cursor.getColumnIndexOrThrow("track_country");
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			// Line one is "name - grade", or just the name when the grade is empty. Line two is
			// "date - track - purse", with the track name changed to proper case.
			final TextView tvLine1 = (TextView)view.findViewById(R.id.tv_line_1);
			final TextView tvLine2 = (TextView)view.findViewById(R.id.tv_line_2);

			//Race Name Line
			if (!cursor.getString(gradeColumn).equals(""))
				tvLine1.setText(String.format("%s - %s", cursor.getString(nameColumn), FormatHelper.formatAsGrade(cursor.getString(gradeColumn))));
			else		
				tvLine1.setText(cursor.getString(nameColumn));

			//Location and Date Line
			tvLine2.setText(String.format("%s - %s - %s",
					FormatHelper.formatAsDate(cursor.getInt(yearColumn), cursor.getInt(monthColumn), cursor.getInt(dayColumn)), 
					FormatHelper.toProperCase(cursor.getString(trackNameColumn)), 
					FormatHelper.formatAsPurse(cursor.getDouble(purseColumn))
					));
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The parent returns the cursor moved to the clicked row, so the cached column indexes
			// read that row's values.
			final Cursor cursor = (Cursor)parent.getItemAtPosition(position);

			// The arguments go in a fixed order: track identity, year, month, day, race number,
			// day/evening value, country. ResultsListActivity passes the same order to its own
			// tasks.
			new GetResultsRaceAsyncTask(getContext())
			.execute(cursor.getString(trackIdentityColumn), cursor.getInt(yearColumn), cursor.getInt(monthColumn), 
					 cursor.getInt(dayColumn), cursor.getInt(numberColumn), cursor.getString(dayEveningColumn),
					 cursor.getString(trackCountryColumn));
		}
	}
}
