/*
 * Maps a horse between the server's JSON, a row in the SQLite "horse" table, and a small
 * serializable object. The static column names and CREATE_SQL define the table. toContentValues
 * flattens a JSON horse into insert values, splitting the nested foalingDate object into three
 * integer columns. The JSON constructor keeps only the name, reference number and registry, so
 * colour, sex and foaling date exist only in the database row.
 */
package com.selvilio.racingyearbook2013.domain;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import com.selvilio.racingyearbook2013.provider.YearbookContentProvider;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Horse implements BaseColumns, Serializable {

	private static final long serialVersionUID = -1082917995123881427L;

	public static final Uri CONTENT_URI = Uri.withAppendedPath(YearbookContentProvider.CONTENT_URI_BASE, Horse.TABLE_NAME);

	public static final String TABLE_NAME = "horse";
	public static final String COLOR = "color";
	public static final String FOALING_DAY = "foaling_day";
	public static final String FOALING_MONTH = "foaling_month";
	public static final String FOALING_YEAR = "foaling_year";
	public static final String NAME = "name";
	public static final String REFERENCE_NUMBER = "reference_number";
	public static final String REGISTRY = "registry";
	public static final String SEX = "sex";

	/**
	 * _ID comes from BaseColumns and is the integer primary key. Because name is COLLATE NOCASE,
	 * comparisons and ORDER BY on name ignore ASCII letter case.
	 */
	public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
			+ Horse._ID + " INTEGER PRIMARY KEY, "
			+ Horse.COLOR + " TEXT, "
			+ Horse.FOALING_DAY + " INTEGER, "
			+ Horse.FOALING_MONTH + " INTEGER, "
			+ Horse.FOALING_YEAR + " INTEGER, "
			+ Horse.NAME + " TEXT COLLATE NOCASE, "
			+ Horse.REFERENCE_NUMBER + " INTEGER, "
			+ Horse.REGISTRY + " TEXT, "
			+ Horse.SEX + " TEXT)";

	public static ContentValues toContentValues(JSONObject json) throws JSONException {
		return toContentValues(json, new ContentValues());
	}

	/**
	 * cv is cleared first so that a reused ContentValues carries no keys from an earlier row.
	 * Every key is required: a missing one throws JSONException and leaves cv partly filled.
	 */
	public static ContentValues toContentValues(JSONObject json, ContentValues cv) throws JSONException {
		cv.clear();

		cv.put(COLOR, json.getString("color"));
		// foalingDate is looked up once per column. For example, {"day":5,"month":3,"year":2011}
		// stores 5, 3 and 2011 in foaling_day, foaling_month and foaling_year.
		cv.put(FOALING_DAY, json.getJSONObject("foalingDate").getInt("day"));
		cv.put(FOALING_MONTH, json.getJSONObject("foalingDate").getInt("month"));
		cv.put(FOALING_YEAR, json.getJSONObject("foalingDate").getInt("year"));
		cv.put(NAME, json.getString("name"));
		cv.put(REFERENCE_NUMBER, json.getInt("referenceNumber"));
		cv.put(REGISTRY, json.getString("registry"));
		cv.put(SEX, json.getString("sex"));

		return cv;
	}

	private String name;
	private int referenceNumber;
	private String registry;

	public Horse() {
	}

	/**
	 * All three keys are required, and any other fields in the JSON are ignored.
	 */
	public Horse(JSONObject json) throws JSONException {
		name = json.getString("name");
		referenceNumber = json.getInt("referenceNumber");
		registry = json.getString("registry");
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getReferenceNumber() {
		return referenceNumber;
	}

	public void setReferenceNumber(int referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public String getRegistry() {
		return registry;
	}

	public void setRegistry(String registry) {
		this.registry = registry;
	}

}
