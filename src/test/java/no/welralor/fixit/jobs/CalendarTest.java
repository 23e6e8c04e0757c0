package no.welralor.fixit.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.host.HostRunner;
import no.welralor.fixit.host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

/** Adding a new-flow visit to the phone's calendar: none, one or several calendars. */
@RunWith(HostRunner.class)
@Config(qualifiers = "w360dp-h1400dp-mdpi")
public class CalendarTest {

    /** The phone's calendar provider: its calendars and the events written to it. */
    public static class PhoneCalendar extends ContentProvider {
        static final Map<Long, String> calendars = new LinkedHashMap<>();
        static final Map<Long, ContentValues> events = new LinkedHashMap<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "calendar_displayName", "sync_events"});
            calendars.forEach((id, name) -> c.addRow(new Object[] {id, name, 1}));
            return c;
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            long id = events.size() + 1;
            events.put(id, values);
            return ContentUris.withAppendedId(uri, id);
        }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            ContentValues e = events.get(ContentUris.parseId(uri));
            if (e == null) return 0;
            e.putAll(values);
            return 1;
        }
        @Override public int delete(Uri uri, String selection, String[] args) { return events.remove(ContentUris.parseId(uri)) == null ? 0 : 1; }
        @Override public String getType(Uri uri) { return null; }
    }

    @Before
    public void phone() {
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Oslo"));
        org.joda.time.DateTimeZone.setDefault(org.joda.time.DateTimeZone.forID("Europe/Oslo"));
        PhoneCalendar.calendars.clear();
        PhoneCalendar.events.clear();
        Robolectric.setupContentProvider(PhoneCalendar.class, "com.android.calendar");
    }

    final java.io.ByteArrayOutputStream screen = new java.io.ByteArrayOutputStream();

    Phone booked() {
        Phone phone = BookingNewFlowTest.toSummary(new Phone(new java.io.PrintStream(screen, true)));
        phone.tap("Bekreft");
        Flows.await(phone, "booking_confirmation_calendar_button");
        return phone;
    }

    @Test
    public void oneCalendarGetsTheEventAtOnce() {
        PhoneCalendar.calendars.put(7L, "Privat");
        Phone phone = booked();
        phone.tap("booking_confirmation_calendar_button");
        assertEquals(1, PhoneCalendar.events.size());
        ContentValues e = PhoneCalendar.events.get(1L);
        assertEquals(Long.valueOf(7), e.getAsLong("calendar_id"));
        assertEquals(3600_000L, e.getAsLong("dtend") - e.getAsLong("dtstart")); // 60 minutes of treatments
        assertTrue(!phone.find("booking_confirmation_calendar_button").isEnabled());
        assertTrue(screen.toString().contains("toast: Timen er lagt i kalenderen."));
    }

    @Test
    public void severalCalendarsAskAndRememberTheChoice() {
        PhoneCalendar.calendars.put(3L, "Arbeid");
        PhoneCalendar.calendars.put(5L, "Familie");
        Phone phone = booked();
        phone.tap("booking_confirmation_calendar_button");
        phone.tap("Familie");
        phone.tap("OK");
        assertEquals(Long.valueOf(5), PhoneCalendar.events.get(1L).getAsLong("calendar_id"));
        assertEquals(5L, FixITCoreApplication.getSettings().getLong("CalendarID", -1));
    }

    @Test
    public void noCalendarHandsTheEventToTheCalendarApp() {
        Phone phone = booked();
        phone.tap("booking_confirmation_calendar_button");
        assertTrue(PhoneCalendar.events.isEmpty());
        assertTrue(screen.toString().contains("intent for another app: android.intent.action.INSERT content://com.android.calendar/events"));
    }
}
