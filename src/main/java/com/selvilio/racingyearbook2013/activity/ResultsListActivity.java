/*
 * Shows the full results of one race, which arrives as a serialized Race extra. A fixed two-row
 * list at the top opens the replay video or the results chart through background tasks. The main
 * list is built once in onCreate as a flat sequence of AdapterItem entries. Each entry's resource
 * id picks its row layout, and section header entries carry a string id instead. The
 * cursor-adapter hooks of the base class return null, because this list is an array adapter set
 * directly.
 */
package com.selvilio.racingyearbook2013.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.selvilio.racingyearbook2013.R;
import com.selvilio.racingyearbook2013.domain.Jockey;
import com.selvilio.racingyearbook2013.domain.Owner;
import com.selvilio.racingyearbook2013.domain.Race;
import com.selvilio.racingyearbook2013.domain.Scratch;
import com.selvilio.racingyearbook2013.domain.Start;
import com.selvilio.racingyearbook2013.domain.Trainer;
import com.selvilio.racingyearbook2013.domain.Video;
import com.selvilio.racingyearbook2013.domain.Wager;
import com.selvilio.racingyearbook2013.task.GetResultsChartAsyncTask;
import com.selvilio.racingyearbook2013.task.GetVideoReplayAsyncTask;
import com.selvilio.racingyearbook2013.util.FormatHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.quantcast.measurement.service.QuantcastClient;

public class ResultsListActivity extends CommonListActivity {

	/**
	 * Intent extra key under which callers put the Serializable Race.
	 */
	public static final String RACE_DATA = "data";

	private Race race;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.results_list);

		// The Race extra is required; everything below dereferences race without a null check.
		race = (Race)getIntent().getSerializableExtra(RACE_DATA);

		setAdLister((LinearLayout) findViewById(R.id.ads_layout), getResources().getString(R.string.dfp_ad_unit),false);

		RelativeLayout backLayout = (RelativeLayout ) findViewById(R.id.rl_back);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});


		final ListView vidChartListView = (ListView)findViewById(R.id.list_video_chart);
		// The video row reads its provider line from race.getVideo().
		vidChartListView.setAdapter(new VideoChartAdapter(this, race.getVideo()));

		vidChartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the video and any other row is the chart. Both tasks get the same seven
				// race keys, in the same order RaceListActivity uses.
				if (position == 0) { //Video Was Clicked
					new GetVideoReplayAsyncTask(ResultsListActivity.this).execute(
							race.getTrack().getIdentity(),
							race.getYear(),
							race.getMonth(),
							race.getDay(),
							race.getNumber(),
							race.getDayEvening(),
							race.getTrack().getCountry());
				} else  { //Chart Was Clicked
					new GetResultsChartAsyncTask(ResultsListActivity.this).execute(
							race.getTrack().getIdentity(), 
							race.getYear(), 
							race.getMonth(), 
							race.getDay(), 
							race.getNumber(), 
							race.getDayEvening(),
							race.getTrack().getCountry());

				}
			}

		});


		// Sections are added in display order: payoffs header and column subheader, top-three
		// payoff rows, wagers, starters, scratches, then the logo footer.
		final Adapter adapter = new Adapter(this);

		adapter.add(new AdapterItem(R.string.header_title_results_payoffs));
		adapter.add(new AdapterItem(R.layout.results_payoffs_subheader));

		for (Start start : race.getStarters()) {
			// Starters whose mutuel position is above 3 get no payoff row; they still appear in
			// the starters section below.
			if (start.getMutuelPosition() > 3)
				continue;
			adapter.add(new AdapterItem(R.layout.results_payoffs_item,start));
		}

		// The wagers header is added only when there is at least one wager, so an empty section
		// shows no title. Scratches follow the same rule.
		if (race.getExoticPayoffs().size() > 0) {
			adapter.add(new AdapterItem(R.string.header_title_results_wagers));
			for (Wager wager : race.getExoticPayoffs()) {
				adapter.add(new AdapterItem(R.layout.results_wagers_item,wager));
			}
		}

		adapter.add(new AdapterItem(R.string.header_title_results_starters));

		for (Start start : race.getStarters()) {
			adapter.add(new AdapterItem(R.layout.results_starters_item, start));
		}
		if (race.getScratches().size() > 0) {
			adapter.add(new AdapterItem(R.string.header_title_results_scratches));

			for (Scratch scratch : race.getScratches()) {
				adapter.add(new AdapterItem(R.layout.results_scratches_item, scratch));
			}
		}
		adapter.add(new AdapterItem(R.layout.results_logo_item));
		setListAdapter(adapter);

		//Race Name Line

		if (!race.getGrade().equals(""))
			((TextView)findViewById(R.id.tv_name)).setText(String.format("%s - %s", race.getName(), FormatHelper.formatAsGrade(race.getGrade())));
		else
			((TextView)findViewById(R.id.tv_name)).setText(race.getName());
		
	}

	@Override
	protected AbstractCursorAdapter buildListAdapter() {
		return null;
	}

	@Override
	protected AbstractCursorAdapter buildListAdapter(Cursor cursor) {
		return null;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		QuantcastClient.activityStart(this, getString(R.string.quantcast_api_key), null, null);
	}

	/** 
	 * Stop Google Analytics Tracking
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		QuantcastClient.activityStop();
	}

	/**
	 * Fixed two-row adapter: position 0 is the video and position 1 is the chart. No data object
	 * is behind either row; the click listener works from the position alone.
	 */
	private static final class VideoChartAdapter extends BaseAdapter {
		private final Context mContext;
		private Video video;

		/**
		 * Holds the icon of the most recently built row, since it is reassigned on every getView.
		 */
		public ImageView icon;

		public VideoChartAdapter(Context context, Video video) {

			mContext = context;
			this.video = video;
		}

		public int getCount() {
			return 2;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row is inflated on every call and convertView is ignored. The text and icon depend
		 * only on position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final View listItem = layoutInflater.inflate(R.layout.results_video_chart_item, parent, false);
			final TextView textLineOne = (TextView)listItem.findViewById(R.id.tv_line_1);
			final TextView textLineTwo = (TextView)listItem.findViewById(R.id.tv_line_2);

			icon = (ImageView)listItem.findViewById(R.id.imgv_icon);


			if (position == 0) { //Video List Item
				textLineOne.setText(mContext.getResources().getString(R.string.list_item_label_video));

				// The provider line is shown only when the video's provider equals "R", ignoring
				// case; otherwise it is removed with GONE.
				if ("R".equalsIgnoreCase(video.getProvider())) {
					textLineTwo.setVisibility(View.VISIBLE);
					textLineTwo.setText(String.format(mContext.getString(R.string.list_item_label_video_provider), video.getProviderName())); 
				} else
					textLineTwo.setVisibility(View.GONE);


				icon.setImageResource(R.drawable.ic_results_list_item_video);
			} else { //Chart List Item
				textLineOne.setText(mContext.getResources().getString(R.string.list_item_label_chart));
				textLineTwo.setText("");
				// INVISIBLE keeps the second line's space, unlike the GONE used on the video row.
				textLineTwo.setVisibility(View.INVISIBLE);
				icon.setImageResource(R.drawable.ic_results_list_item_chart);
			}
			return listItem;
		}

	}

	/**
	 * Renders each AdapterItem by its resource id. Only rows for those ids get typed views; every
	 * other id is treated as a section-header string.
	 */
	private static final class Adapter extends ArrayAdapter<AdapterItem> {

		private final LayoutInflater layoutInflater;

		public Adapter(Context context) {
			// A resource of 0 is enough because getView is overridden, so ArrayAdapter never
			// inflates a view of its own.
			super(context, 0);
			layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final AdapterItem item =  getItem(position);

			// Row layouts and header strings are different resource types, so their ids do not
			// collide. Any id not listed here reaches getHeaderView.
			switch (item.resource) {	
			case R.layout.results_payoffs_subheader:
				return getSubHeaderPayoffView(item);
			case R.layout.results_payoffs_item:
				return getPayoffView(item);
			case R.layout.results_wagers_item:
				return getWagerView(item);
			case R.layout.results_starters_item:
				return getStarterView(item);
			case R.layout.results_scratches_item:
				return getScratchesView(item);
			case R.layout.results_logo_item:
				return getLogoView(item);
			}
			return getHeaderView(item);
		}

		@Override
		public boolean isEnabled(int position) {
			// Every row is disabled, so no result row can be selected or clicked.
			return false;
		}

		private View getHeaderView(AdapterItem item) {
			final TextView textView = (TextView)layoutInflater.inflate(R.layout.results_header_item,null);
			// item.resource here is a string id, added with the one-argument AdapterItem
			// constructor.
			textView.setText(getContext().getString(item.resource));
			return textView;
		}

		private View getPayoffView(AdapterItem item) {

			final View view 					= layoutInflater.inflate(R.layout.results_payoffs_item, null);
			final TableLayout programNumberRow 	= (TableLayout)view.findViewById(R.id.tl_program_number);
			final TextView programNumberView 	= (TextView)view.findViewById(R.id.tv_program_number);
			final TextView nameView 			= (TextView)view.findViewById(R.id.tv_name);
			final TextView winView 				= (TextView)view.findViewById(R.id.tv_win);
			final TextView placeView 			= (TextView)view.findViewById(R.id.tv_place);
			final TextView showView 			= (TextView)view.findViewById(R.id.tv_show);

			final Start payoff = (Start) item.data;
			final int program_number = payoff.getProgramNumberInt();

			// The row behind the program number is painted in the saddle-cloth text colour, and
			// the number cell uses the matching background colour.
			programNumberRow.setBackgroundColor(FormatHelper.getSaddleClothTextColor(program_number));
			programNumberView.setBackgroundColor(FormatHelper.getSaddleClothBackgroundColor(program_number));
			programNumberView.setTextColor(FormatHelper.getSaddleClothTextColor(program_number));
			programNumberView.setText(String.valueOf(program_number));

			// Falls through: a winner also shows place and show payoffs
			switch(payoff.getMutuelPosition()) {
			// A second-place starter sets place and show, and a third-place starter sets show
			// only. Views for positions the starter did not reach keep their layout default.
			case 1:
				winView.setText(FormatHelper.formatAsPayoff(payoff.getWinPayoff()));
			case 2:
				placeView.setText(FormatHelper.formatAsPayoff(payoff.getPlacePayoff()));
			case 3:
				showView.setText(FormatHelper.formatAsPayoff(payoff.getShowPayoff()));
			}

			nameView.setText(payoff.getHorse().getName());

			return view;
		}

		private View getWagerView(AdapterItem item) {

			final View view = layoutInflater.inflate(R.layout.results_wagers_item, null);
			final TextView nameView = (TextView)view.findViewById(R.id.tv_name);
			final TextView winningNumbersView = (TextView)view.findViewById(R.id.tv_winning_numbers);
			final TextView payoffView = (TextView)view.findViewById(R.id.tv_payoff_amount);

			final Wager wager = (Wager) item.data;

			// Line reads as the formatted wager amount followed by the wager's name.
			nameView.setText(String.format("%s %s", FormatHelper.formatAsWager(wager.getWagerAmount()), wager.getName()));
			winningNumbersView.setText(wager.getWinningNumbers());
			payoffView.setText(FormatHelper.formatAsPayoff(wager.getPayoffAmount()));

			return view;
		}

		private View getStarterView(AdapterItem item) {

			final View view 							= layoutInflater.inflate(R.layout.results_starters_item, null);
			final TableLayout programNumberRow 			= (TableLayout)view.findViewById(R.id.tl_program_number);
			final TextView programNumberView 			= (TextView)view.findViewById(R.id.tv_program_number);
			final TextView nameView 					= (TextView)view.findViewById(R.id.tv_name);
			final TextView jockeyView 					= (TextView)view.findViewById(R.id.tv_jockey);
			final TextView ownerView 					= (TextView)view.findViewById(R.id.tv_owner);
			final TextView trainerView 					= (TextView)view.findViewById(R.id.tv_trainer);


			final Start start = (Start) item.data;
			final Jockey jockey = start.getJockey();
			final Owner owner = start.getOwner();
			final Trainer trainer = start.getTrainer();
			final int program_number = start.getProgramNumberInt();

			programNumberRow.setBackgroundColor(FormatHelper.getSaddleClothTextColor(program_number));
			programNumberView.setBackgroundColor(FormatHelper.getSaddleClothBackgroundColor(program_number));
			programNumberView.setTextColor(FormatHelper.getSaddleClothTextColor(program_number));
			programNumberView.setText(String.valueOf(program_number));
			nameView.setText(start.getHorse().getName());
			// Each name is passed to formatAsFullName as last, first, middle, and the label prefix
			// is fixed English text.
			jockeyView.setText(String.format("Jockey: %s", FormatHelper.formatAsFullName(jockey.getLastName(), jockey.getFirstName(), jockey.getMiddleName())));
			ownerView.setText(String.format("Owner: %s", FormatHelper.formatAsFullName(owner.getLastName(), owner.getFirstName(), owner.getMiddleName())));
			trainerView.setText(String.format("Trainer: %s", FormatHelper.formatAsFullName(trainer.getLastName(), trainer.getFirstName(), trainer.getMiddleName())));			                       

			return view;
		}

		private View getScratchesView(AdapterItem item) {

			final TextView view = (TextView)layoutInflater.inflate(R.layout.results_scratches_item, null);
			final Scratch scratch = (Scratch) item.data;
			// Shown as "horse name (reason)".
			view.setText(String.format("%s (%s)", scratch.getHorse().getName(), scratch.getScratchReason()));
			return view;
		}

		private View getSubHeaderPayoffView(AdapterItem item) {

			// Static column labels for the payoff rows; the item carries no data.
			final RelativeLayout view = (RelativeLayout)layoutInflater.inflate(R.layout.results_payoffs_subheader, null);
			return view;
		}

		private View getLogoView(AdapterItem item) {

			final TextView textView = (TextView)layoutInflater.inflate(R.layout.results_logo_item,null);
			// Three spans in different colours, joined into one line and parsed with
			// Html.fromHtml.
			final String logoText = "<font color=#9b9a9a>" + getContext().getString(R.string.powered_by) + " </font>"
					+"<font color=#006600>" + getContext().getString(R.string.selvilio) + " </font>"
					+"<font color=#000000>" + getContext().getString(R.string.company) +"</font>";
			textView.setText(Html.fromHtml(logoText));
			return textView;
		}
	}

	/**
	 * One list entry: a layout id with its domain object, or a string id for a header. data is
	 * null for headers, the subheader and the logo.
	 */
	private final static class AdapterItem {
		public final int resource;
		public final Object data;

		public AdapterItem(int resource) {
			this(resource, null);
		}

		public AdapterItem(int resource, Object data) {
			this.resource = resource;
			this.data = data;
		}
	}
}
