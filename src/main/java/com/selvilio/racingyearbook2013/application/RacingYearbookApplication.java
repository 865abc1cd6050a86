/*
 * An Application subclass that, at process start, builds the list of selectable years and sets up
 * the preferences singleton, and also hands out one shared analytics tracker. onCreate reads the
 * current calendar year, fills the year list from that year down to the provider's base year, and
 * then initializes PreferenceManager with the same year. getAvailableYearList repeats both steps
 * if the list is still unset.
 */
package com.selvilio.racingyearbook2013.application;

import android.app.Application;
import android.util.Log;

import com.selvilio.racingyearbook2013.R;
import com.selvilio.racingyearbook2013.domain.PreferenceManager;
import com.selvilio.racingyearbook2013.provider.YearbookContentProvider;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RacingYearbookApplication extends Application {
	private List<Integer> availableYearList;
	private Tracker mTracker;
	public static boolean IsSplashBoolean = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		int defaultYear = Calendar.getInstance().get(Calendar.YEAR);
		loadAvailableYearsList(defaultYear);
		Log.v("RYA", "When does this start?");
		PreferenceManager.initInstance(this, defaultYear);
	}
	  /**
	   * Synchronized so that concurrent first callers cannot each create a tracker. Every caller
	   * then gets the one instance built from the analytics XML.
	   */
	  synchronized public Tracker getDefaultTracker() {
		    if (mTracker == null) {
		        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		        mTracker = analytics.newTracker(R.xml.analytics);
		   }
		    return mTracker;
	  }
	private void loadAvailableYearsList(int defaultYear) {
		availableYearList = new ArrayList<Integer>();

        // The list is newest first, so for years 2016 down to a base of 2014 it holds [2016, 2015,
        // 2014]. If BASE_YEAR is later than the current year, the list is empty.
        for (int i = defaultYear; i >= YearbookContentProvider.BASE_YEAR; i--) {
            availableYearList.add(i);
        }
	}

	public List<Integer> getAvailableYearList() {
		// This fallback also calls initInstance, which replaces any existing PreferenceManager
		// instance.
		if (availableYearList == null) {
			int defaultYear = Calendar.getInstance().get(Calendar.YEAR);
			PreferenceManager.initInstance(this, defaultYear);
			loadAvailableYearsList(defaultYear);
		}
		return availableYearList;
	}
}
