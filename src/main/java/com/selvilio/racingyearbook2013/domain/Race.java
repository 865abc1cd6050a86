/*
 * Maps a race between the server's JSON, the SQLite "race" table, and a serializable object graph.
 * The static URIs name the provider paths for plain races, track-joined races, and races by horse,
 * jockey, trainer or track. COLUMNS is the projection for a query that joins race with track.
 * toContentValues stores only the race's own scalar fields plus a track row id that the caller
 * supplies, so that track row must already exist. The JSON constructor instead builds the whole
 * graph of track, video, exotic payoffs, starters and scratches, none of which toContentValues
 * writes.
 */
package com.selvilio.racingyearbook2013.domain;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import com.selvilio.racingyearbook2013.provider.YearbookContentProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Race implements BaseColumns, Serializable {

	private static final long serialVersionUID = 623185221234669889L;

	public static final Uri CONTENT_URI = Uri.withAppendedPath(YearbookContentProvider.CONTENT_URI_BASE, Race.TABLE_NAME);
	/**
	 * Resolves to the same "race/track" path as BY_TRACK_CONTENT_URI below.
	 */
	public static final Uri WITH_TRACK_CONTENT_URI = Uri.withAppendedPath(YearbookContentProvider.CONTENT_URI_BASE, Race.TABLE_NAME + "/track");
	public static final Uri BY_HORSE_CONTENT_URI = Uri.withAppendedPath(YearbookContentProvider.CONTENT_URI_BASE, Race.TABLE_NAME + "/horse");
	public static final Uri BY_JOCKEY_CONTENT_URI = Uri.withAppendedPath(YearbookContentProvider.CONTENT_URI_BASE, Race.TABLE_NAME + "/jockey");
	public static final Uri BY_TRAINER_CONTENT_URI = Uri.withAppendedPath(YearbookContentProvider.CONTENT_URI_BASE, Race.TABLE_NAME + "/trainer");
	public static final Uri BY_TRACK_CONTENT_URI = Uri.withAppendedPath(YearbookContentProvider.CONTENT_URI_BASE, Race.TABLE_NAME + "/track");

	public static final String TABLE_NAME = "race";
	public static final String NUMBER = "number";
	public static final String DAY_EVENING = "day_evening";
	public static final String NAME = "name";
	public static final String SORT_NAME = "sort_name";
	public static final String PURSE = "purse";
	public static final String GRADE = "grade";
	public static final String YEAR = "year";
	public static final String MONTH = "month";
	public static final String DAY = "day";
	public static final String TRACK_ID = "track_id";

	public static final String TRACK_IDENTITY = "track_identity";
	public static final String TRACK_COUNTRY = "track_country";
	public static final String TRACK_NAME = "track_name";
	public static final String TRACK_STATE = "track_state";
	public static final String TRACK_CITY = "track_city";

	/**
	 * Race columns are qualified with "race." because the joined track table also has a name
	 * column, so bare names would be ambiguous. Track columns are aliased to the track_* names so
	 * that cursor readers can fetch them by those constants. The projection only works in a query
	 * that joins a table named track.
	 */
	public static final String[] COLUMNS = new String[] {
		TABLE_NAME + "." + _ID,
		TABLE_NAME + "." + NUMBER,
		TABLE_NAME + "." + DAY_EVENING,
		TABLE_NAME + "." + NAME,
		TABLE_NAME + "." + SORT_NAME,
		TABLE_NAME + "." + PURSE,
		TABLE_NAME + "." + GRADE,
		TABLE_NAME + "." + YEAR,
		TABLE_NAME + "." + MONTH,
		TABLE_NAME + "." + DAY,
		TABLE_NAME + "." + TRACK_ID,
		"track.identity AS " + TRACK_IDENTITY,
		"track.country AS " + TRACK_COUNTRY,
		"track.name AS " + TRACK_NAME,
		"track.state AS " + TRACK_STATE,
		"track.city AS " + TRACK_CITY
	};

	/**
	 * No starter or scratch columns exist. Starts are rows in the start table pointing back
	 * through race_id. Purse is DECIMAL, so SQLite gives it numeric affinity.
	 */
	public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
			+ Race._ID + " INTEGER PRIMARY KEY, "
			+ Race.NUMBER + " INTEGER, "
			+ Race.DAY_EVENING + " TEXT, "
			+ Race.NAME + " TEXT COLLATE NOCASE, "
			+ Race.SORT_NAME + " TEXT COLLATE NOCASE, "
			+ Race.PURSE + " DECIMAL, "
			+ Race.GRADE + " TEXT, "
			+ Race.YEAR + " INTEGER, "
			+ Race.MONTH + " INTEGER, "
			+ Race.DAY + " INTEGER, "
			+ Race.TRACK_ID + " INTEGER"
			+ ");";

	/**
	 * cv is cleared first so that a reused instance carries no earlier keys. Every key is
	 * required, and a missing one throws JSONException. The nested date object is read once per
	 * column: {"year":2013,"month":6,"day":8} stores 2013, 6 and 8. The nonbetting flag, video and
	 * payoffs are not persisted here.
	 */
	public static ContentValues toContentValues(JSONObject json, long trackId, ContentValues cv) throws JSONException {
		cv.clear();

		cv.put(NUMBER, json.getInt("number"));
		cv.put(DAY_EVENING, json.getString("dayEvening"));
		cv.put(NAME, json.getString("name"));
		cv.put(SORT_NAME, json.getString("sortName"));
		cv.put(PURSE, json.getDouble("purse"));
		cv.put(GRADE, json.getString("grade"));
		cv.put(YEAR, json.getJSONObject("date").getInt("year"));
		cv.put(MONTH, json.getJSONObject("date").getInt("month"));
		cv.put(DAY, json.getJSONObject("date").getInt("day"));
		cv.put(TRACK_ID, trackId);

		return cv;
	}

	private int year;
	private int month;
	private int day;
	private String dayEvening;
	private List<Wager> exoticPayoffs;
	private String grade;
	private String name;
	private boolean nonbetting;
	private int number;
	private List<Scratch> scratches;
	private List<Start> starters;
	private Track track;
	private Video video;

	public Race() {
	}

	/**
	 * Every key is required except video. Nested objects throw JSONException through their own
	 * constructors if their keys are missing.
	 */
	public Race(JSONObject json) throws JSONException {
		year = json.getJSONObject("date").getInt("year");
		month = json.getJSONObject("date").getInt("month");
		day = json.getJSONObject("date").getInt("day");
		dayEvening = json.getString("dayEvening");
		grade = json.getString("grade");
		name = json.getString("name");
		nonbetting = json.getBoolean("nonbetting");
		number = json.getInt("number");

		track = new Track(json.getJSONObject("track"));
		// optJSONObject returns null when "video" is absent or not an object, so a Video is always
		// constructed, possibly from null.
		video = new Video(json.optJSONObject("video"));

		// Each list is presized to its JSON array length and keeps the array order. The
		// exoticPayoffs, starters and scratches arrays must all be present, even if empty.
		JSONArray temp = json.getJSONArray("exoticPayoffs");
		exoticPayoffs = new ArrayList<Wager>(temp.length());
		for (int i = 0; i < temp.length(); i++) {
			exoticPayoffs.add(new Wager(temp.getJSONObject(i)));
		}

		temp = json.getJSONArray("starters");
		starters = new ArrayList<Start>(temp.length());
		for (int i = 0; i < temp.length(); i++) {
			starters.add(new Start(temp.getJSONObject(i)));
		}

		temp = json.getJSONArray("scratches");
		scratches = new ArrayList<Scratch>(temp.length());
		for (int i = 0; i < temp.length(); i++) {
			scratches.add(new Scratch(temp.getJSONObject(i)));
		}
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public String getDayEvening() {
		return dayEvening;
	}

	public void setDayEvening(String dayEvening) {
		this.dayEvening = dayEvening;
	}

	public List<Wager> getExoticPayoffs() {
		return exoticPayoffs;
	}

	public void setExoticPayoffs(List<Wager> exoticPayoffs) {
		this.exoticPayoffs = exoticPayoffs;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isNonbetting() {
		return nonbetting;
	}

	public void setNonbetting(boolean nonbetting) {
		this.nonbetting = nonbetting;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public List<Scratch> getScratches() {
		return scratches;
	}

	public void setScratches(List<Scratch> scratches) {
		this.scratches = scratches;
	}

	public List<Start> getStarters() {
		return starters;
	}

	public void setStarters(List<Start> starters) {
		this.starters = starters;
	}

	public Track getTrack() {
		return track;
	}

	public void setTrack(Track track) {
		this.track = track;
	}

	public Video getVideo() {
		return video;
	}

	public void setVideo(Video video) {
		this.video = video;
	}
}
