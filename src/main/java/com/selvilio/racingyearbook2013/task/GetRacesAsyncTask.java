/*
 * Downloads the races changed since the stored last-update date for the chosen year and writes
 * them through content providers. Tracks, horses, jockeys and trainers are deduplicated by
 * findOrInsert on natural keys, while each race and each start is inserted as a new row. Every
 * start row links the race id to the horse, jockey and trainer ids found for it. The response's
 * date becomes the new last-update value only after every row is written. A failure partway keeps
 * the old date, so the next run asks for the same range again.
 */
package com.selvilio.racingyearbook2013.task;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.selvilio.racingyearbook2013.R;
import com.selvilio.racingyearbook2013.domain.Horse;
import com.selvilio.racingyearbook2013.domain.Jockey;
import com.selvilio.racingyearbook2013.domain.PreferenceManager;
import com.selvilio.racingyearbook2013.domain.Race;
import com.selvilio.racingyearbook2013.domain.Start;
import com.selvilio.racingyearbook2013.domain.Track;
import com.selvilio.racingyearbook2013.domain.Trainer;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRacesAsyncTask extends GetAsyncTask<Boolean> {
    private static final String TAG = "GetRacesAsyncTask";

    public GetRacesAsyncTask(Context context) {
        super(context, TAG, R.string.progress_get_races_message, R.string.progress_get_races_title);
    }

    /**
     * The args are not read; all inputs come from PreferenceManager.
     */
    protected Boolean doInBackground(Object... args) {
        try {
            Log.d("MainTabActivity", "Data load starting...");
            JSONObject races;
            PreferenceManager pm = PreferenceManager.getInstance();
            int year=pm.getChosenYear();
            String last_update=pm.getLastUpdateByYear(year);
            Log.d("MainTabActivity", "Getting JSON with last update: "+last_update);
            races = getDelegate().getRaces(last_update);
            Log.d("MainTabActivity", "JSON parsing complete.");
            ContentResolver contentResolver= getContext().getContentResolver();
            // One ContentValues instance is passed to every toContentValues call in the loops.
            ContentValues values= new ContentValues();
            JSONObject race, starter;
            JSONArray json_races=races.getJSONArray("races");
            
            for(int i=0; i< json_races.length(); i++){
            	race=json_races.getJSONObject(i);
            	
                JSONObject track = race.getJSONObject("track");
                // A track is matched by identity and country. When a row matches, its id is reused
                // and the new values are not written.
                long track_id=findOrInsert(Track.CONTENT_URI, "identity = ? AND country = ?",
                         new String[]{track.getString("identity"), track.getString("country")},
                         Track.toContentValues(track, values));
                
                
                // A race is inserted without a lookup. The new row id, parsed from the returned
                // URI, links the starters below.
                long race_id=ContentUris.parseId(contentResolver.insert(Race.CONTENT_URI,
                		Race.toContentValues(race, track_id, values)));
               
                JSONArray starters=race.getJSONArray("starters");
                for(int j=0; j<starters.length(); j++){
                	starter=starters.getJSONObject(j);
                	
                	JSONObject horse=starter.getJSONObject("horse");
                	JSONObject jockey=starter.getJSONObject("jockey");
                	JSONObject trainer=starter.getJSONObject("trainer");
                	 
                	// A horse is keyed by referenceNumber and registry. Jockeys and trainers below
                	// are each keyed by identity and type under their own URIs.
                	long horse_id=findOrInsert(Horse.CONTENT_URI, "reference_number = ? AND registry = ?",
                			new String[]{horse.getString("referenceNumber"), horse.getString("registry")},
                			Horse.toContentValues(horse,values));
                	
                	long jockey_id=findOrInsert(Jockey.CONTENT_URI, "identity = ? AND type = ?",
                			new String[]{jockey.getString("identity"), jockey.getString("type")},
                			Jockey.toContentValues(jockey,values));
                	long trainer_id=findOrInsert(Trainer.CONTENT_URI, "identity = ? AND type = ?",
                			new String[]{trainer.getString("identity"), trainer.getString("type")},
                			Trainer.toContentValues(trainer,values));
                	
                	
                	contentResolver.insert(Start.CONTENT_URI,
                			Start.toContentValues(race_id,horse_id,jockey_id,trainer_id,values));
                	    	
                }
            }
            Log.d("MainTabActivity", "Data load finished!");
            // This runs only when every race and starter has been written, because any exception
            // jumps to the catch first.
            pm.updateLastUpdateByYear(year, races.getString("date"));
        } catch (Exception e) {
            // Logs only, with no toast, since this runs on the background thread.
            onException("Error loading races", e);
            return false;
        }

        // A completed load returns null and a failed one returns false.
        return null;
    }


    /**
     * Only dismisses the progress dialog.
     */
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

    }
    
    /**
     * Looks up only the _ID column with the given selection and takes the id of the first row when
     * any match. Otherwise it inserts the values and parses the id from the returned URI. With
     * duplicate matches, the first row the cursor yields wins. The cursor is closed on both paths.
     */
    private long findOrInsert(Uri uri,String where, String[] params, ContentValues values){
    	 Cursor cursor = getContext().getContentResolver().query(
                 uri,
                 new String[]{BaseColumns._ID},
                 where,
                 params,
                 null);
    	 
    	 long id;
    	 if (cursor.moveToNext())
    		 id=cursor.getLong(0);
    	 else
    		 id=ContentUris.parseId(getContext().getContentResolver().insert(uri, values));
    	 cursor.close();
    	 
    	 return id;
    }
    
}
