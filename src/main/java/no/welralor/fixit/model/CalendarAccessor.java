/*
 * Declares the calendar operations the app needs and hands out one shared CalendarAccessorPost40,
 * created lazily from the first resolver passed in.
 */
package no.welralor.fixit.model;

import android.content.ContentResolver;

import java.util.Date;
import java.util.Map;

public interface CalendarAccessor {

	/**
	 * Returned by addEntry when the insert fails, in place of a real event id.
	 */
	public static final long INVALID_EVENT_ID = -1;

	public boolean enableSync(long calendarId);
	
	public Map<Long, String> getCalendars();

	public long addEntry(long calendarId, Date bookingDateTime, int duration, String subject, String description, String address);

	public int updateEntry(long entryId, Date bookingDateTime, int duration, String subject, String description, String address); 
	
	public int deleteEntry(long entryId);
	
	public static class Get {
	
		private static CalendarAccessor sCalendarAccessor;
		
		public static CalendarAccessor instance(ContentResolver resolver) {
	        // Later calls reuse the cached instance, so their resolver argument has no effect; a
	        // constructor failure is rethrown as an unchecked IllegalStateException.
	        if (sCalendarAccessor == null)
	        	try {
					sCalendarAccessor = new CalendarAccessorPost40(resolver);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
	        
	        return sCalendarAccessor;
		}
	}
}
