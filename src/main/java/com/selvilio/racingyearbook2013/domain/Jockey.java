/*
 * Maps a jockey between the server's JSON, a row in the SQLite "jockey" table, and a serializable
 * object. CREATE_SQL defines the table, with case-insensitive collation on all three name columns.
 * toContentValues turns a JSON jockey into insert values. The JSON constructor fills the object
 * from the same keys. Both paths trim the first, middle and last names, so " Ann " is stored and
 * held as "Ann".
 */
package com.selvilio.racingyearbook2013.domain;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import com.selvilio.racingyearbook2013.provider.YearbookContentProvider;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Jockey implements BaseColumns, Serializable {

	private static final long serialVersionUID = -8590270700696663364L;

	public static final Uri CONTENT_URI = Uri.withAppendedPath(YearbookContentProvider.CONTENT_URI_BASE, Jockey.TABLE_NAME);

	public static final String TABLE_NAME = "jockey";
	public static final String FIRST_NAME = "first_name";
	public static final String IDENTITY = "identity";
	public static final String LAST_NAME = "last_name";
	public static final String MIDDLE_NAME = "middle_name";
	public static final String TYPE = "type";

	public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
			+ Jockey._ID + " INTEGER PRIMARY KEY, "
			+ Jockey.FIRST_NAME + " TEXT COLLATE NOCASE, "
			+ Jockey.IDENTITY + " INTEGER, "
			+ Jockey.LAST_NAME + " TEXT COLLATE NOCASE, "
			+ Jockey.MIDDLE_NAME + " TEXT COLLATE NOCASE, "
			+ Jockey.TYPE + " TEXT)";

	public static ContentValues toContentValues(JSONObject json) throws JSONException {
		return toContentValues(json, new ContentValues());
	}

	/**
	 * cv is cleared first so that a reused instance keeps no earlier keys. All five keys are
	 * required, and a missing key throws JSONException. Identity is put as the JSON string, and
	 * the INTEGER affinity of the identity column stores numeric text as an integer.
	 */
	public static ContentValues toContentValues(JSONObject json, ContentValues cv) throws JSONException {
		cv.clear();

		cv.put(FIRST_NAME, json.getString("firstName").trim());
		cv.put(IDENTITY, json.getString("identity"));
		cv.put(LAST_NAME, json.getString("lastName").trim());
		cv.put(MIDDLE_NAME, json.getString("middleName").trim());
		cv.put(TYPE, json.getString("type"));

		return cv;
	}

	private String firstName;
	private int identity;
	private String lastName;
	private String middleName;
	private String type;

	public Jockey() {
	}

	/**
	 * Identity is read with getInt here, unlike the string read in toContentValues. Type is kept
	 * untrimmed on both paths.
	 */
	public Jockey(JSONObject json) throws JSONException {
		firstName = json.getString("firstName").trim();
		identity = json.getInt("identity");
		lastName = json.getString("lastName").trim();
		middleName = json.getString("middleName").trim();
		type = json.getString("type");
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public int getIdentity() {
		return identity;
	}

	public void setIdentity(int identity) {
		this.identity = identity;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
