/*
 * Represents one horse's start in a race, both as a row in the "start" link table and as a
 * serializable object with results and payoffs. The table stores only the row ids of the race,
 * horse, jockey and trainer, which callers take from rows already inserted; toContentValues packs
 * those four ids into insert values. The JSON constructor instead builds nested Horse, Jockey,
 * Owner and Trainer objects, along with positions, a disqualification flag and win, place and show
 * payoffs. getProgramNumberInt turns the text program number into an int.
 */
package com.selvilio.racingyearbook2013.domain;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import com.selvilio.racingyearbook2013.provider.YearbookContentProvider;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Start implements BaseColumns, Serializable {

	private static final long serialVersionUID = 7649310956172444614L;

	/**
	 * Group 1 is the longest run of leading digits, and ".*" accepts any suffix. Both parts may be
	 * empty, so any string without a line terminator matches, and a string containing a line
	 * terminator does not.
	 */
	private static final Pattern PROGRAM_NUMBER_INT_PATTERN = Pattern.compile("([0-9]*).*");

	public static final Uri CONTENT_URI = Uri.withAppendedPath(YearbookContentProvider.CONTENT_URI_BASE, Start.TABLE_NAME);

	public static final String TABLE_NAME = "start";
	public static final String RACE_ID = "race_id";
	public static final String HORSE_ID = "horse_id";
	public static final String JOCKEY_ID = "jockey_id";
	public static final String TRAINER_ID = "trainer_id";

	/**
	 * The four id columns are plain integers with no declared foreign keys, so the table does not
	 * check that the referenced rows exist.
	 */
	public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " (" + Start._ID
			                             + " INTEGER PRIMARY KEY,"
			                             +Start.RACE_ID+" INTEGER, "
                                         + Start.HORSE_ID + " INTEGER, "
			                             + Start.JOCKEY_ID + " INTEGER, "
			                             + Start.TRAINER_ID + " INTEGER"
			                             + ");";
	public static ContentValues toContentValues(long raceId,long horseId, long jockeyId, long trainerId) {
		return toContentValues(raceId, horseId, jockeyId, trainerId, new ContentValues());
	}

	/**
	 * cv is cleared first so that a reused instance keeps no earlier keys. Owner is not stored in
	 * this table.
	 */
	public static ContentValues toContentValues(long raceId,long horseId, long jockeyId, long trainerId,ContentValues cv) {
		cv.clear();

		cv.put(RACE_ID, raceId);
		cv.put(HORSE_ID, horseId);
		cv.put(JOCKEY_ID, jockeyId);
		cv.put(TRAINER_ID, trainerId);

		return cv;
	}

	private boolean disqualified;
	private int finishPosition;
	private Horse horse;
	private Jockey jockey;
	private int mutuelPosition;
	private int officialPosition;
	private Owner owner;
	private double placePayoff;
	private String programNumber;
	private double showPayoff;
	private Trainer trainer;
	private double winPayoff;

	public Start() {
	}

	/**
	 * Every key is required, and a missing one throws JSONException. programNumber is trimmed so
	 * that leading spaces do not hide its digits: " 1A" becomes "1A", which getProgramNumberInt
	 * reads as 1.
	 */
	public Start(JSONObject json) throws JSONException {
		disqualified = json.getBoolean("disqualified");
		finishPosition = json.getInt("finishPosition");
		horse = new Horse(json.getJSONObject("horse"));
		jockey = new Jockey(json.getJSONObject("jockey"));
		mutuelPosition = json.getInt("mutuelPosition");
		officialPosition = json.getInt("officialPosition");
		owner = new Owner(json.getJSONObject("owner"));
		placePayoff = json.getDouble("placePayoff");
		programNumber = json.getString("programNumber").trim();
		showPayoff = json.getDouble("showPayoff");
		trainer = new Trainer(json.getJSONObject("trainer"));
		winPayoff = json.getDouble("winPayoff");
	}

	public boolean isDisqualified() {
		return disqualified;
	}

	public void setDisqualified(boolean disqualified) {
		this.disqualified = disqualified;
	}

	public int getFinishPosition() {
		return finishPosition;
	}

	public void setFinishPosition(int finishPosition) {
		this.finishPosition = finishPosition;
	}

	public Horse getHorse() {
		return horse;
	}

	public void setHorse(Horse horse) {
		this.horse = horse;
	}

	public Jockey getJockey() {
		return jockey;
	}

	public void setJockey(Jockey jockey) {
		this.jockey = jockey;
	}

	public int getMutuelPosition() {
		return mutuelPosition;
	}

	public void setMutuelPosition(int mutuelPosition) {
		this.mutuelPosition = mutuelPosition;
	}

	public int getOfficialPosition() {
		return officialPosition;
	}

	public void setOfficialPosition(int officialPosition) {
		this.officialPosition = officialPosition;
	}

	public Owner getOwner() {
		return owner;
	}

	public void setOwner(Owner owner) {
		this.owner = owner;
	}

	public double getPlacePayoff() {
		return placePayoff;
	}

	public void setPlacePayoff(double placePayoff) {
		this.placePayoff = placePayoff;
	}

	public String getProgramNumber() {
		return programNumber;
	}

	public void setProgramNumber(String programNumber) {
		this.programNumber = programNumber;
	}

	public double getShowPayoff() {
		return showPayoff;
	}

	public void setShowPayoff(double showPayoff) {
		this.showPayoff = showPayoff;
	}

	public Trainer getTrainer() {
		return trainer;
	}

	public void setTrainer(Trainer trainer) {
		this.trainer = trainer;
	}

	public double getWinPayoff() {
		return winPayoff;
	}

	public void setWinPayoff(double winPayoff) {
		this.winPayoff = winPayoff;
	}
	
	// Leading digits of the program number (e.g. "1A" -> 1), 0 if there are none
	public int getProgramNumberInt() {
		// "12" yields 12 and "A1" yields an empty group, giving 0. A null programNumber, as left
		// by the no-argument constructor, makes matcher throw NullPointerException. A digit run
		// beyond int range, such as "99999999999", makes parseInt throw NumberFormatException.
		Matcher matcher = PROGRAM_NUMBER_INT_PATTERN.matcher(programNumber);
		return matcher.matches() && matcher.group(1).length() > 0 ? Integer.parseInt(matcher.group(1)) : 0;
	}
	
}
