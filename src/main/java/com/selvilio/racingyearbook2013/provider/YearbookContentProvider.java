/*
 * Serves race, track, trainer, jockey, horse and start rows through content URIs, keeping one
 * SQLite file per available year. onCreate fills the static sDatabase array with one open helper
 * per year from the application's year list. Insert, delete and query then pick the helper for the
 * year chosen in PreferenceManager through getDatabaseIndexByYear, while URI_MATCHER turns each
 * URI into a table or join. Every query returns only rows that at least one start row references.
 */
package com.selvilio.racingyearbook2013.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.selvilio.racingyearbook2013.application.RacingYearbookApplication;
import com.selvilio.racingyearbook2013.domain.PreferenceManager;
import com.selvilio.racingyearbook2013.domain.Race;
import com.selvilio.racingyearbook2013.domain.Track;
import com.selvilio.racingyearbook2013.domain.Trainer;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class YearbookContentProvider extends ContentProvider {
	private static final String TAG = YearbookContentProvider.class.getSimpleName();

	public static final String AUTHORITY = "com.selvilio.racingyearbook2013.provider";

	/**
	 * Filled in with the year by String.format, e.g. 2013 gives Yearbook.2013.sqlite.
	 */
	private static final String DATABASE_NAME = "Yearbook.%s.sqlite";
	/**
	 * Raising this makes each existing file run onUpgrade, which drops every table and recreates
	 * them empty.
	 */
	private static final int DATABASE_VERSION = 15;

	public static final Uri CONTENT_URI_BASE = Uri.parse("content://" + AUTHORITY);

	/**
	 * One helper per available year, looked up by distance from the default year; stays null until
	 * onCreate finds a year list.
	 */
	private static DatabaseHelper[] sDatabase;

	private static final int RACES = 0;
	private static final int HORSES = 1;
	private static final int JOCKEYS = 2;
	private static final int TRAINERS = 3;
	private static final int TRACKS = 4;
	private static final int STARTS = 5;
	private static final int RACES_WITH_TRACK = 6;
	private static final int RACES_BY_HORSE = 7;
	private static final int RACES_BY_JOCKEY = 8;
	private static final int RACES_BY_TRAINER = 9;
	private static final int RACES_BY_TRACK = 10;
	/**
	 * Bounds the closing loop in reinitializeDatabase, regardless of the array's actual length.
	 */
	public static int NUMBER_OF_YEARS_AVAILABLE = 7;

	/**
	 * Each EXISTS filter is a correlated subquery that keeps a row only if some start refers to
	 * it; tracks go through race because start has no track column.
	 */
	private static final String START_EXISTS_FOR_TRACK =
			"EXISTS (SELECT 1 FROM start INNER JOIN race ON (start.race_id = race._id) WHERE track_id = track._id)";
	private static final String START_EXISTS_FOR_HORSE =
			"EXISTS (SELECT 1 FROM start WHERE horse_id = horse._id)";
	private static final String START_EXISTS_FOR_JOCKEY =
			"EXISTS (SELECT 1 FROM start WHERE jockey_id = jockey._id)";
	private static final String START_EXISTS_FOR_TRAINER =
			"EXISTS (SELECT 1 FROM start WHERE trainer_id = trainer._id)";
	private static final String START_EXISTS_FOR_RACE =
			"EXISTS (SELECT 1 FROM start WHERE race_id = race._id)";
	/**
	 * The join fragments begin with a space so they can be appended straight after a table name.
	 */
	private static final String RACE_INNER_JOIN_TRACK =
			" INNER JOIN track ON (race.track_id = track._id)";
	private static final String RACE_INNER_JOIN_START =
			" INNER JOIN start ON (race._id = start.race_id)";

	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	public static final int BASE_YEAR = 2010;

	/**
	 * Keeps its Context so getDatabasePath can resolve the file location later; SQLiteOpenHelper
	 * opens the file only on the first getWritableDatabase call.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		private final Context context;

		private DatabaseHelper(Context context, String dbName) {
			super(context, dbName, null, DATABASE_VERSION);
			this.context = context;
		}

		public Context getContext() {
			return context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// race.track_id points at track._id, and each start row links a race to a horse,
			// jockey and trainer; the provider's filters and joins depend on these column names.
			db.execSQL("CREATE TABLE race (_id INTEGER PRIMARY KEY, number INTEGER, day_evening TEXT, name TEXT COLLATE NOCASE, sort_name TEXT COLLATE NOCASE, purse DECIMAL, grade TEXT, year INTEGER, month INTEGER, day INTEGER, track_id INTEGER);");
			db.execSQL(Track.CREATE_SQL);
			db.execSQL(Trainer.CREATE_SQL);
			db.execSQL("CREATE TABLE jockey (_id INTEGER PRIMARY KEY, first_name TEXT COLLATE NOCASE, identity INTEGER, last_name TEXT COLLATE NOCASE, middle_name TEXT COLLATE NOCASE, type TEXT)");
			db.execSQL("CREATE TABLE horse (_id INTEGER PRIMARY KEY, color TEXT, foaling_day INTEGER, foaling_month INTEGER, foaling_year INTEGER, name TEXT COLLATE NOCASE, reference_number INTEGER, registry TEXT, sex TEXT)");
			db.execSQL("CREATE TABLE start (_id INTEGER PRIMARY KEY,race_id INTEGER, horse_id INTEGER, jockey_id INTEGER, trainer_id INTEGER);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change discards all data, since every table is dropped before onCreate
			// rebuilds the schema.
			db.execSQL("DROP TABLE IF EXISTS race");
			db.execSQL("DROP TABLE IF EXISTS " + Track.TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + Trainer.TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS jockey");
			db.execSQL("DROP TABLE IF EXISTS horse");
			db.execSQL("DROP TABLE IF EXISTS start");

			onCreate(db);
		}
	}

	/**
	 * Counts back from the default year: with default 2016, year 2014 gives slot 2, while a later
	 * year such as 2017 gives -1 and is clamped to slot 0.
	 */
	private static int getDatabaseIndexByYear(int year) {
		int index = PreferenceManager.getInstance().getDefalutYear() - year;
		return index <= -1 ? 0 : index;
	}

	static {
		// # matches a numeric segment, so race/track maps to RACES_WITH_TRACK and race/track/7 to
		// RACES_BY_TRACK, whose 7 ContentUris.parseId reads later.
		URI_MATCHER.addURI(AUTHORITY, "race", RACES);
		URI_MATCHER.addURI(AUTHORITY, "horse", HORSES);
		URI_MATCHER.addURI(AUTHORITY, "jockey", JOCKEYS);
		URI_MATCHER.addURI(AUTHORITY, Trainer.TABLE_NAME, TRAINERS);
		URI_MATCHER.addURI(AUTHORITY, Track.TABLE_NAME, TRACKS);
		URI_MATCHER.addURI(AUTHORITY, "start", STARTS);
		URI_MATCHER.addURI(AUTHORITY, "race/track", RACES_WITH_TRACK);
		URI_MATCHER.addURI(AUTHORITY, "race/horse/#", RACES_BY_HORSE);
		URI_MATCHER.addURI(AUTHORITY, "race/jockey/#", RACES_BY_JOCKEY);
		URI_MATCHER.addURI(AUTHORITY, "race/trainer/#", RACES_BY_TRAINER);
		URI_MATCHER.addURI(AUTHORITY, "race/track/#", RACES_BY_TRACK);
	}

	@Override
	public boolean onCreate() {
		Log.v(TAG, "ON CREATE START");
		Context context = getContext();

		try {
			@SuppressWarnings("ConstantConditions")
			List<Integer> years = ((RacingYearbookApplication) context.getApplicationContext()).getAvailableYearList();
			int limit = 0;

			if (years != null) {
				limit = years.size();
				sDatabase = new DatabaseHelper[limit];
			}

			for (int index = 0; index < limit; index++) {
				if (sDatabase[index] == null) {
					String name = String.format(DATABASE_NAME, "" + years.get(index));
					sDatabase[index] = new DatabaseHelper(context, name);
				}

			}
		} catch (NullPointerException | IndexOutOfBoundsException e) {
			Log.e(TAG, e.getMessage());
		}
		Log.v("YCP", "ON CREATE END");
		return true;
	}

	/**
	 * Runs under the class lock so no insert, delete or query is mid-use. If sDatabase is null or
	 * holds fewer helpers than NUMBER_OF_YEARS_AVAILABLE, the exception is caught and logged,
	 * ending the loop. A closed helper reopens on its next getWritableDatabase call.
	 */
	public static synchronized void reinitializeDatabase() {
		Log.v(TAG, "ON CREATE START");

		try {
			for(int year = 0;year < NUMBER_OF_YEARS_AVAILABLE;year++) {
				if (sDatabase[year] != null) {
					sDatabase[year].close();
				}
			}
		} catch (NullPointerException | IndexOutOfBoundsException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
		PreferenceManager sharedPreferences = PreferenceManager.getInstance();

		synchronized (YearbookContentProvider.class) {
			try {
				// The chosen year is read on every call, so deletes target whichever year is
				// selected at that moment.
				final SQLiteDatabase db = sDatabase[getDatabaseIndexByYear(sharedPreferences.getChosenYear())].getWritableDatabase();
				int aCount = 0;

				// Only race and start rows can be deleted; other URIs are logged and report 0 rows.
				// The shared connection stays open for the cursors that read from it.
				switch (URI_MATCHER.match(uri)) {
					case RACES:
						aCount = db.delete("race", selection, selectionArgs);
						break;
					case STARTS:
						aCount = db.delete("start", selection, selectionArgs);
						break;
					default:
						throw new UnsupportedOperationException("Unknown Uri: " + uri);
				}

				return aCount;
			} catch (UnsupportedOperationException e) {
				Log.e(TAG, e.getMessage());
			}
		}

		return 0;
	}

	/**
	 * Throws IllegalStateException until onCreate has built the helper array; a year such as 2013
	 * resolves to Yearbook.2013.sqlite in the app's database directory via
	 * Context.getDatabasePath.
	 */
	public static File getDatabasePath(int chosenYear) {
		if (sDatabase == null) {
			throw new IllegalStateException("Database has not been initialized");
		}

		Log.v("Provider", "Get db path. Chosen year: " + chosenYear);
		String name = "";

		if (chosenYear > 0) {
			name = String.format(DATABASE_NAME, "" + chosenYear);
		}
		Log.v("YCP", chosenYear + "   " + name);
		return sDatabase[getDatabaseIndexByYear(chosenYear)].getContext().getDatabasePath(name);
	}

	@Override
	public String getType(@NonNull Uri uri) {
		switch (URI_MATCHER.match(uri)) {
			case RACES:
			case RACES_BY_TRACK:
				return "vnd.android.cursor.dir/vnd.selvilio.race";
			case TRACKS:
				return "vnd.android.cursor.dir/vnd.selvilio.track";
			case TRAINERS:
				return "vnd.android.cursor.dir/vnd.selvilio.trainer";
			case JOCKEYS:
				return "vnd.android.cursor.dir/vnd.selvilio.jockey";
			case HORSES:
				return "vnd.android.cursor.dir/vnd.selvilio.horse";
			default:
				throw new IllegalArgumentException("Unknown Uri: " + uri);
		}
	}

	@Override
	public Uri insert(@NonNull Uri uri, ContentValues values) {
		PreferenceManager sharedPreferences = PreferenceManager.getInstance();

		int chosenYear = sharedPreferences.getChosenYear();
		synchronized (YearbookContentProvider.class) {
			SQLiteDatabase db = sDatabase[getDatabaseIndexByYear(chosenYear)].getWritableDatabase();
			long rowID;

			switch (URI_MATCHER.match(uri)) {
				case RACES:
					rowID = db.insert("race", null, values);
					break;
				case STARTS:
					rowID = db.insert("start", null, values);
					break;
				case TRACKS:
					rowID = db.insert(Track.TABLE_NAME, null, values);
					break;
				case HORSES:
					rowID = db.insert("horse", null, values);
					break;
				case JOCKEYS:
					rowID = db.insert("jockey", null, values);
					break;
				case TRAINERS:
					rowID = db.insert(Trainer.TABLE_NAME, null, values);
					break;
				default:
					throw new IllegalArgumentException("Unknown Uri: " + uri);
			}
			// Left open for the cursors that read from it; the new row id is appended to the
			// request URI.
			return ContentUris.withAppendedId(uri, rowID);
		}
	}

	@Override
	public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Log.v(TAG, String.format("Building query for uri [%s]; projection = %s, selection = %s, selectionArgs = %s, sortOrder = %s",
				uri, Arrays.toString(projection), selection, Arrays.toString(selectionArgs), sortOrder));

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		String[] columns = projection;

		// The switch only configures the builder; the database for the chosen year is picked
		// afterwards under the lock.
		switch (URI_MATCHER.match(uri)) {
			case RACES:
				builder.setTables("race");
				builder.appendWhere(START_EXISTS_FOR_RACE);
				break;
			case RACES_WITH_TRACK:
				// Joined race URIs fall back to Race.COLUMNS when projection is null; other cases
				// pass null on, which selects every column.
				if (projection == null) {
					columns = Race.COLUMNS;
				}

				builder.setTables("race" + RACE_INNER_JOIN_TRACK);
				builder.appendWhere(START_EXISTS_FOR_RACE);
				break;
			case TRACKS:
				builder.setTables(Track.TABLE_NAME);
				builder.appendWhere(START_EXISTS_FOR_TRACK);
				break;
			case TRAINERS:
				builder.setTables(Trainer.TABLE_NAME);
				builder.appendWhere(START_EXISTS_FOR_TRAINER);
				break;
			case JOCKEYS:
				builder.setTables("jockey");
				builder.appendWhere(START_EXISTS_FOR_JOCKEY);
				break;
			case HORSES:
				builder.setTables("horse");
				builder.appendWhere(START_EXISTS_FOR_HORSE);
				break;
			case RACES_BY_HORSE:
			case RACES_BY_JOCKEY:
			case RACES_BY_TRAINER:
				if (projection == null) {
					columns = Race.COLUMNS;
				}

				builder.setTables("race"
						+ RACE_INNER_JOIN_TRACK
						+ RACE_INNER_JOIN_START);

				// Several starts by one trainer in the same race would repeat that race through
				// the start join; DISTINCT collapses them.
				if (URI_MATCHER.match(uri) == RACES_BY_TRAINER)
					builder.setDistinct(true);

				switch (URI_MATCHER.match(uri)) {
					case RACES_BY_HORSE:
						// The id comes from parseId on a segment that matched #, so the SQL gets a
						// plain number, e.g. race/horse/42 yields start.horse_id = 42.
						builder.appendWhere("start.horse_id"
								+ " = "
								+ ContentUris.parseId(uri));
						break;
					case RACES_BY_JOCKEY:
						builder.appendWhere("start.jockey_id"
								+ " = "
								+ ContentUris.parseId(uri));
						break;
					case RACES_BY_TRAINER:
						builder.appendWhere("start.trainer_id"
								+ " = "
								+ ContentUris.parseId(uri));
						break;
				}
				break;
			case RACES_BY_TRACK:
				if (projection == null) {
					columns = Race.COLUMNS;
				}
				builder.setTables("race" + RACE_INNER_JOIN_TRACK);
				builder.appendWhere("track_id"
						+ " = "
						+ ContentUris.parseId(uri));
				// appendWhere concatenates text as given, so AND is added explicitly: race/track/7
				// becomes track_id = 7 AND EXISTS (...). The builder then ANDs the caller's
				// selection with this clause.
				builder.appendWhere(" AND ");
				builder.appendWhere(START_EXISTS_FOR_RACE);
				break;
			default:
				throw new IllegalArgumentException("Unknown Uri: " + uri);
		}

		PreferenceManager sharedPreferences = PreferenceManager.getInstance();
		Cursor cursor;
		// reinitializeDatabase closes connections from other threads, so it shares one lock with
		// this; getCount fills the cursor while the connection is open.
		synchronized (YearbookContentProvider.class) {
			SQLiteDatabase db = sDatabase[getDatabaseIndexByYear(sharedPreferences.getChosenYear())].getWritableDatabase();
			cursor = builder.query(db, columns, selection, selectionArgs, null, null, sortOrder);

			Log.v(TAG, String.format("Query for uri [%s] contains %d row", uri.toString(), cursor.getCount()));
		}
		return cursor;
	}

	@Override
	public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Rows can only be inserted or deleted; every update call throws.
		throw new UnsupportedOperationException();
	}
}
