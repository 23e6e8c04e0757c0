/*
 * Reads and writes Android calendar provider data through a ContentResolver: it lists calendars,
 * turns on event syncing for one, and inserts, updates or deletes events by id. addEntry returns
 * the provider's new row id, which updateEntry and deleteEntry take later. Failures in those
 * methods and in getCalendars are logged and reported as INVALID_EVENT_ID, a count of 0 or an
 * empty map, while enableSync lets exceptions propagate.
 */
package no.welralor.fixit.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.text.format.Time;
import android.util.Log;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class CalendarAccessorPost40 implements CalendarAccessor {

	private ContentResolver resolver;
	
	public CalendarAccessorPost40(ContentResolver resolver) {
		this.resolver = resolver;
	}
		
	@Override
	public boolean enableSync(long calendarId) {
		ContentValues values = new ContentValues();
		values.put(Calendars.SYNC_EVENTS, 1);
		Uri calendar = ContentUris.withAppendedId(Calendars.CONTENT_URI, calendarId);
		int updated = resolver.update(calendar, values, null, null);
		// The update addresses a single row by id, so true means that calendar existed and was
		// changed.
		return (updated == 1);
	}
	
	@Override
	public long addEntry(long calendarId, Date bookingDateTime, int duration, String subject, String description, String address) {
		Log.v("fixit", String.format("addEntry(%d, %s, %d, %s, %s)", calendarId, bookingDateTime.toString(), duration, subject, description));
    	ContentValues values = new ContentValues();
        values.put(Events.TITLE, subject);
        values.put(Events.DESCRIPTION, description);
        values.put(Events.DTSTART, bookingDateTime.getTime());
        // duration is in seconds: for 3600 the end is start plus 3,600,000 ms, one hour later. The
        // product is computed in int, so it stays exact only up to Integer.MAX_VALUE/1000 seconds,
        // about 24.8 days.
        values.put(Events.DTEND, bookingDateTime.getTime() + (duration * 1000));
        values.put(Events.ACCESS_LEVEL, Events.ACCESS_DEFAULT);
        values.put(Events.STATUS, Events.STATUS_CONFIRMED);
        values.put(Events.CALENDAR_ID, calendarId);
        // Uses the device's time zone at the moment of insertion; updateEntry never changes it.
        values.put(Events.EVENT_TIMEZONE, Time.getCurrentTimezone());
        values.put(Events.EVENT_LOCATION, address);
        Uri uri;
        try {
        	uri = resolver.insert(Events.CONTENT_URI, values);
        	// The inserted row's URI ends in its id, so .../events/42 gives 42. A null URI or a
        	// non-numeric segment throws here and ends as INVALID_EVENT_ID.
        	long entryId = Long.parseLong(uri.getLastPathSegment());
            return entryId;
        }
        catch (Exception e) {
        	Log.e("fixit", "could not add calendar entry", e);
            return INVALID_EVENT_ID;
        }
	}
	
	@Override
	public int updateEntry(long entryId, Date bookingDateTime, int duration, String subject, String description, String address) {
		ContentValues values = new ContentValues();
        values.put(Events.TITLE, subject);
        values.put(Events.DESCRIPTION, description);
        values.put(Events.DTSTART, bookingDateTime.getTime());
        values.put(Events.DTEND, bookingDateTime.getTime() + (duration * 1000));
        // Access level, status, calendar and time zone are not sent, so they keep the values
        // addEntry stored.
        values.put(Events.EVENT_LOCATION, address);
        // Stays 0 if the update throws, so callers see an error the same way as zero rows changed.
        int count = 0;
        try {
            Uri event = ContentUris.withAppendedId(Events.CONTENT_URI, entryId);
            count = resolver.update(event, values, null, null);
        }
        catch (Exception e) {
        	Log.e("fixit", "could not update calendar entry", e);
        }
        return count;
	}

	@Override
	public int deleteEntry(long entryId) {
		int count = 0;
        try {
        	Uri event = ContentUris.withAppendedId(Events.CONTENT_URI, entryId);
        	// Returns the number of rows the provider reports deleted, or 0 when it throws.
        	count = resolver.delete(event, null, null);
        }
        catch (Exception e) {
        	Log.e("fixit", "could not delete calendar entry", e);
        }
        return count;
	}
	
	private String getCalendarSortOrder() {
		return getCalendarSortOrderJB();
	}
	
	private String getCalendarSortOrderJB() {
		// Puts the primary calendar first (IS_PRIMARY 1 before 0), then sorts the rest
		// alphabetically by display name.
		return Calendars.IS_PRIMARY + " DESC," + Calendars.CALENDAR_DISPLAY_NAME + " ASC";
	}
	
	@Override
	public Map<Long, String> getCalendars() {
		// LinkedHashMap keeps the cursor's sort order for callers that iterate the result.
		LinkedHashMap<Long, String> calendars = new LinkedHashMap<Long, String>();
		Cursor cursor = null;
		try {
			String sortOrder = getCalendarSortOrder();
			cursor = resolver.query(Calendars.CONTENT_URI, new String[] { Calendars._ID, Calendars.CALENDAR_DISPLAY_NAME, Calendars.SYNC_EVENTS }, null, null, sortOrder);
			// query may return null; the loop then never runs and an empty map is returned.
			while (cursor != null && cursor.moveToNext()) {
		        Long id = cursor.getLong(0);
		        String name = cursor.getString(1);
		        // SYNC_EVENTS is read only for the debug log; calendars are listed whether or not
		        // they are synced.
		        boolean synced = cursor.getInt(2) == 1;
		        Log.d("fixit", "id:" + id + ", name:" + name + ", synced:" + synced);
		        calendars.put(id, name);
			}
		}
		catch (Exception e)
		{
			Log.e("fixit", "calendars not available", e);
		}
		finally {
			// Closed in finally so the cursor is released even after an exception in the loop.
			if (cursor != null) {
				cursor.close();
			}
		}
		return calendars;
	}
}
