/*
 * Wraps one private SharedPreferences file that holds the user's chosen year, a last-sync date for
 * each year, and a first-run flag. A single instance is held statically: getInstance returns null
 * until initInstance has run, and each later initInstance replaces it. The default year is stored
 * as a string and parsed back to an int on read. Writes go through apply, so they are committed
 * asynchronously.
 */
package com.selvilio.racingyearbook2013.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

public final class PreferenceManager {
	private static PreferenceManager instance;

	public static PreferenceManager getInstance() {
		return instance;
	}

	/**
	 * Replaces any earlier instance. The given context is kept for the whole life of the instance
	 * and used on every read and write.
	 */
	public static void initInstance(Context context, int defaultYear) {
		instance = new PreferenceManager(context, defaultYear);
	}

	private final Context context;
	private static final String NAME = "preferenceManager";

	private static final String CHOSEN_YEAR = "CHOSEN_YEAR";
	
	private static final String LAST_UPDATE_2010 = "last-update-2010";
	private static final String LAST_UPDATE_2011 = "last-update-2011";
	private static final String LAST_UPDATE_2012 = "last-update-2012";
	private static final String LAST_UPDATE_2013 = "last-update-2013";
	private static final String LAST_UPDATE_2014 = "last-update-2014";
	private static final String LAST_UPDATE_2015 = "last-update-2015";
	private static final String LAST_UPDATE_2016 = "last-update-2016";
	private static final String LAST_UPDATE_2019 = "last-update-2019";
	
	private static final String DEFAULT_LAST_UPDATE = "2000-01-01";
	/**
	 * Per-year key template, for example 2014 becomes "last-update-2014". This produces the same
	 * keys as the LAST_UPDATE_ constants used for removal.
	 */
	private final String LAST_UPDATE = "last-update-%s";
	private final String IS_FIRST = "isFirst";

	private final String defaultYear;
	
	
	private PreferenceManager(Context context, int defaultYear) {
		this.context = context;
		this.defaultYear = Integer.toString(defaultYear);
	}

	private SharedPreferences getSharedPreferences() {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	private String getSharedPreferenceString(String key, String defaultValue) {
		return getSharedPreferences().getString(key, defaultValue);
	}

	/**
	 * Falls back to the year given at initialization when none has been saved. For example, with
	 * nothing stored and an init year of 2016, this returns 2016.
	 */
	public int getChosenYear() {
		return Integer.parseInt(getSharedPreferenceString(CHOSEN_YEAR, defaultYear));
	}
	public int getDefalutYear() {
		return Integer.parseInt(defaultYear);
	}
	public void updateChosenYear(int chosenYear) {
		Editor e = getSharedPreferences().edit();
		e.putString(CHOSEN_YEAR, Integer.toString(chosenYear));
		e.apply();
	}

	/**
	 * A year of zero or less skips the lookup. Both that case and a year never synced yield
	 * DEFAULT_LAST_UPDATE.
	 */
	public String getLastUpdateByYear(final int theYear) {
		String dateOfLastSync = DEFAULT_LAST_UPDATE;
		if (theYear > 0) {
			dateOfLastSync = getSharedPreferenceString(String.format(LAST_UPDATE, "" + theYear), DEFAULT_LAST_UPDATE);
		}
		return dateOfLastSync;
	}

	public void updateLastUpdateByYear(int theYear, String lastUpdate) {
		Log.d("PM", "LastUpdateByYear: "+theYear);
		Editor e = getSharedPreferences().edit();
		// For a year of zero or less nothing is put, but apply still runs on the empty edit.
		if (theYear > 0)
			e.putString(String.format(LAST_UPDATE, "" + theYear), lastUpdate);
		e.apply();

	}
	public void setIS_FIRST(boolean b){
		Editor e = getSharedPreferences().edit();
		e.putBoolean(IS_FIRST, b);
		e.apply();
	}
	/**
	 * Reads true until setIS_FIRST has stored a value.
	 */
	public boolean isFirstTime(){
		return getSharedPreferences().getBoolean(IS_FIRST, true);
	}
	/**
	 * Clears only the chosen year and the sync dates for 2010 to 2013. Later years' dates and the
	 * first-run flag stay.
	 */
	public void removePreferences() {
		Editor e = getSharedPreferences().edit();
		e.remove(CHOSEN_YEAR);
		e.remove(LAST_UPDATE_2010);
		e.remove(LAST_UPDATE_2011);
		e.remove(LAST_UPDATE_2012);
		e.remove(LAST_UPDATE_2013);
		e.apply();
	}
	public void remove2019Preference(){
		getSharedPreferences().edit().remove(LAST_UPDATE_2019).apply();
		
	}
	
}
