/*
 * Robolectric checks of the formatting rules and of the content provider, driven through the
 * application's ContentResolver so that URI matching, MIME types and the rule that races and
 * tracks are listed only once they have starts are exercised as the app sees them.
 */
package com.selvilio.racingyearbook2013;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.selvilio.racingyearbook2013.domain.PreferenceManager;
import com.selvilio.racingyearbook2013.domain.Race;
import com.selvilio.racingyearbook2013.domain.Start;
import com.selvilio.racingyearbook2013.domain.Track;
import com.selvilio.racingyearbook2013.provider.YearbookContentProvider;
import com.selvilio.racingyearbook2013.util.FormatHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void formatsNamesNumbersAndSaddleCloths() {
        // A first name of only a space is expected to drop out together with the middle initial,
        // leaving just the last name.
        assertEquals("Smith", FormatHelper.formatAsFullNameForSorting("Smith", " ", "A"));
        // With an empty first name, the initial is still expected to lead the last name.
        assertEquals("A Smith", FormatHelper.formatAsFullName("Smith", "", "A"));
        assertEquals("John O'Brien Jr", FormatHelper.toProperCase("JOHN O'BRIEN JR"));
        // 1234567.5 is expected to round up to whole dollars with grouping commas and no cents.
        assertEquals("$1,234,568", FormatHelper.formatAsPurse(1234567.5));
        // Number 30 is expected to get an opaque light grey cloth with black text.
        assertEquals(0xFFCCCCCC, FormatHelper.getSaddleClothBackgroundColor(30));
        assertEquals(0xFF000000, FormatHelper.getSaddleClothTextColor(30));
        Start start = new Start();
        start.setProgramNumber("12B");
        // Only the leading digits count: "12B" gives 12, and "X", with no leading digit, gives 0.
        assertEquals(12, start.getProgramNumberInt());
        start.setProgramNumber("X");
        assertEquals(0, start.getProgramNumberInt());
    }

    @Test
    public void providerServesOnlyItsUrisAndRacesWithStarts() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The provider has no "owner" path, so both query and insert are expected to reject it.
        Uri unknown = Uri.withAppendedPath(YearbookContentProvider.CONTENT_URI_BASE, "owner");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(unknown, new ContentValues()));
        assertEquals(0, resolver.delete(Track.CONTENT_URI, null, null));
        // Even with a track id appended, the by-track URI is expected to report the directory
        // (many-row) type.
        assertEquals("vnd.android.cursor.dir/vnd.selvilio.race", resolver.getType(Race.BY_TRACK_CONTENT_URI.buildUpon().appendPath("1").build()));

        ContentValues track = new ContentValues();
        track.put("identity", "SA");
        // The new row's id is read from the last segment of the URI that insert returns.
        long trackId = Long.parseLong(resolver.insert(Track.CONTENT_URI, track).getLastPathSegment());
        ContentValues race = new ContentValues();
        race.put("name", "Lonely");
        race.put("track_id", trackId);
        long raceId = Long.parseLong(resolver.insert(Race.CONTENT_URI, race).getLastPathSegment());
        // Neither the race nor its track is listed until the race has a start.
        assertEquals(0, resolver.query(Race.WITH_TRACK_CONTENT_URI, null, null, null, null).getCount());
        assertEquals(0, resolver.query(Track.CONTENT_URI, null, null, null, null).getCount());
        resolver.insert(Start.CONTENT_URI, Start.toContentValues(raceId, 1, 1, 1));
        assertEquals(1, resolver.query(Race.WITH_TRACK_CONTENT_URI, null, null, null, null).getCount());
        assertEquals(1, resolver.query(Track.CONTENT_URI, null, null, null, null).getCount());

        // An open cursor stays readable while rows are inserted and deleted.
        android.database.Cursor open = resolver.query(Race.CONTENT_URI, null, null, null, null);
        // Reuses the same values, adding a second race that has no start.
        resolver.insert(Race.CONTENT_URI, race);
        assertTrue(open.requery());
        resolver.delete(Start.CONTENT_URI, null, null);
        assertTrue(open.requery());
        // Once every start is deleted, Race.CONTENT_URI too is expected to list no race.
        assertEquals(0, open.getCount());
        // For a year with no stored update, the default date is expected.
        assertEquals("2000-01-01", PreferenceManager.getInstance().getLastUpdateByYear(0));
    }
}
