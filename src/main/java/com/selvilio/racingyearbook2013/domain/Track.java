/*
 * Converts a racing track between a JSON feed object, a ContentValues row for the provider's track
 * table, and a serializable object. The constants define that table's schema, column lists and
 * content URI, which the provider uses to create, insert into and query it. The object keeps only
 * identity, country and name, so city and state reach the database but never the object.
 */
package com.selvilio.racingyearbook2013.domain;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import com.selvilio.racingyearbook2013.provider.YearbookContentProvider;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Track implements BaseColumns, Serializable {
	private static final long serialVersionUID = -3398595563587468600L;

	public static final String TABLE_NAME = "track";

	public static final String IDENTITY = "identity";
	public static final String CITY = "city";
	public static final String COUNTRY = "country";
	public static final String NAME = "name";
	public static final String STATE = "state";

	/**
	 * Columns are table-qualified so they stay unambiguous when track is joined with race, which
	 * also has _id and name columns.
	 */
	public static final String[] COLUMNS = { TABLE_NAME + "." + _ID,
			TABLE_NAME + "." + IDENTITY,
			TABLE_NAME + "." + COUNTRY,
			TABLE_NAME + "." + NAME,
			TABLE_NAME + "." + CITY,
			TABLE_NAME + "." + STATE
	};
	/**
	 * Each alias is table name, underscore, column, e.g. "track._id AS track__id", so a joined
	 * cursor can read track columns without clashing with race's.
	 */
	public static final String[] ALIASED_COLUMNS = {
			TABLE_NAME + "." + _ID + " AS " + TABLE_NAME + "_" + _ID,
			TABLE_NAME + "." + IDENTITY + " AS " + TABLE_NAME + "_" + IDENTITY,
			TABLE_NAME + "." + COUNTRY + " AS " + TABLE_NAME + "_" + COUNTRY,
			TABLE_NAME + "." + NAME + " AS " + TABLE_NAME + "_" + NAME,
			TABLE_NAME + "." + CITY + " AS " + TABLE_NAME + "_" + CITY,
			TABLE_NAME + "." + STATE + " AS " + TABLE_NAME + "_" + STATE
	};

	/**
	 * NOCASE makes comparisons and sorting on name, city and state ignore ASCII case; identity and
	 * country compare exactly.
	 */
	public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
			+ _ID + " INTEGER PRIMARY KEY, "
			+ IDENTITY + " TEXT, "
			+ COUNTRY + " TEXT, "
			+ NAME + " TEXT COLLATE NOCASE, "
			+ CITY + " TEXT COLLATE NOCASE, "
			+ STATE + " TEXT COLLATE NOCASE" + ");";

	public static final Uri CONTENT_URI = Uri.withAppendedPath(YearbookContentProvider.CONTENT_URI_BASE, TABLE_NAME);

	private String identity;
	private String country;
	private String name;

	public static ContentValues toContentValues(JSONObject track) throws JSONException {
		return toContentValues(track, new ContentValues());
	}

	/**
	 * Clearing first lets a caller reuse one ContentValues across many tracks. A missing key
	 * throws JSONException partway, leaving values partly filled.
	 */
	public static ContentValues toContentValues(JSONObject track, ContentValues values) throws JSONException {
		values.clear();
		values.put(IDENTITY, track.getString("identity").trim());
		values.put(COUNTRY, track.getString("country").trim());
		values.put(NAME, track.getString("name").trim());
		values.put(STATE, track.getString("state").trim());
		values.put(CITY, track.getString("city").trim());

		return values;
	}

	public Track() {
	}

	public Track(JSONObject track) throws JSONException {
		identity = track.getString("identity").trim();
		country = track.getString("country").trim();
		name = track.getString("name").trim();
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
