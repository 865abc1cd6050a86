/*
 * Converts a trainer between a JSON feed object, a ContentValues row for the provider's trainer
 * table, and a serializable object holding all five fields. The constants give the table's schema
 * and content URI, which the provider uses to create, insert into and query it.
 */
package com.selvilio.racingyearbook2013.domain;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import com.selvilio.racingyearbook2013.provider.YearbookContentProvider;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Trainer implements BaseColumns, Serializable {
	private static final long serialVersionUID = 4585732821100687683L;

	public static final String TABLE_NAME = "trainer";
	/**
	 * Resolves to the provider base URI plus "/trainer", which the provider's matcher routes to
	 * the trainer table.
	 */
	public static final Uri CONTENT_URI = Uri.withAppendedPath(YearbookContentProvider.CONTENT_URI_BASE, TABLE_NAME);

	public static final String FIRST_NAME = "first_name";
	public static final String IDENTITY = "identity";
	public static final String LAST_NAME = "last_name";
	public static final String MIDDLE_NAME = "middle_name";
	public static final String TYPE = "type";

	/**
	 * identity has INTEGER affinity, so SQLite stores the numeric text put by toContentValues as
	 * an integer; the name columns ignore ASCII case when compared or sorted.
	 */
	public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
			+ _ID + " INTEGER PRIMARY KEY, "
			+ FIRST_NAME + " TEXT COLLATE NOCASE, "
			+ IDENTITY + " INTEGER, "
			+ LAST_NAME + " TEXT COLLATE NOCASE, "
			+ MIDDLE_NAME + " TEXT COLLATE NOCASE, "
			+ TYPE + " TEXT" + ")";

	private String firstName;
	private int identity;
	private String lastName;
	private String middleName;
	private String type;

	public static ContentValues toContentValues(JSONObject trainer) throws JSONException {
		return toContentValues(trainer, new ContentValues());
	}

	/**
	 * Clears values first so one instance can be reused per row. Names are trimmed; identity and
	 * type are stored as read. A missing key throws JSONException partway, leaving values partly
	 * filled.
	 */
	public static ContentValues toContentValues(JSONObject trainer, ContentValues values) throws JSONException {
		values.clear();
		values.put(FIRST_NAME, trainer.getString("firstName").trim());
		values.put(IDENTITY, trainer.getString("identity"));
		values.put(LAST_NAME, trainer.getString("lastName").trim());
		values.put(MIDDLE_NAME, trainer.getString("middleName").trim());
		values.put(TYPE, trainer.getString("type"));

		return values;
	}

	public Trainer() {
	}

	/**
	 * getInt accepts a number or numeric string for identity and throws JSONException otherwise,
	 * as it does for any missing key.
	 */
	public Trainer(JSONObject trainer) throws JSONException {
		firstName = trainer.getString("firstName").trim();
		identity = trainer.getInt("identity");
		lastName = trainer.getString("lastName").trim();
		middleName = trainer.getString("middleName").trim();
		type = trainer.getString("type");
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
