/*
 * Drives the booking confirmation screen's calendar button on an emulated phone and checks what
 * reaches a fake calendar provider registered under the "com.android.calendar" authority.
 * PhoneCalendar keeps calendars and events in static maps, which phone() empties before each test,
 * so a test seeds its calendars before booking. booked() or an old-flow or edit path brings the
 * phone to the confirmation screen. Each test then taps the button and inspects the stored events,
 * the saved settings and the text the phone printed. The cases cover one calendar, a choice among
 * several, no calendar at all, and edits that rewrite an event already written.
 */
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
import no.welralor.fixit.host.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Adding a new-flow visit to the phone's calendar: none, one or several calendars. */
@RunWith(HostRunner.class)
@Config(qualifiers = "w360dp-h1400dp-mdpi")
public class CalendarTest {

    /** The phone's calendar provider: its calendars and the events written to it. */
    public static class PhoneCalendar extends ContentProvider {
        /**
         * Calendar id to display name; the LinkedHashMap keeps insertion order, so query rows come
         * out in the order tests put them.
         */
        static final Map<Long, String> calendars = new LinkedHashMap<>();
        /**
         * Events by the id insert hands out; tests read the first one as 1L.
         */
        static final Map<Long, ContentValues> events = new LinkedHashMap<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, projection, selection and sort order and returns every seeded calendar,
         * each marked with sync_events 1.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "calendar_displayName", "sync_events"});
            calendars.forEach((id, name) -> c.addRow(new Object[] {id, name, 1}));
            return c;
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // Ids follow the map size, so on an empty map the first insert gets 1 and the second
            // gets 2.
            long id = events.size() + 1;
            events.put(id, values);
            return ContentUris.withAppendedId(uri, id);
        }
        /**
         * Merges the new values into the stored ContentValues in place and reports 0 rows for an
         * unknown id. A value a test wrote into a stored event is therefore overwritten only by a
         * real update.
         */
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            ContentValues e = events.get(ContentUris.parseId(uri));
            if (e == null) return 0;
            e.putAll(values);
            return 1;
        }
        /**
         * Reports 1 row only when an event with the uri's id was present.
         */
        @Override public int delete(Uri uri, String selection, String[] args) { return events.remove(ContentUris.parseId(uri)) == null ? 0 : 1; }
        @Override public String getType(Uri uri) { return null; }
    }

    /**
     * The static maps outlive test instances, so they are cleared here. Both the java.util and
     * Joda default zones are pinned to one zone, so millisecond times computed in the tests match
     * the ones the app writes.
     */
    @Before
    public void phone() {
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Oslo"));
        org.joda.time.DateTimeZone.setDefault(org.joda.time.DateTimeZone.forID("Europe/Oslo"));
        PhoneCalendar.calendars.clear();
        PhoneCalendar.events.clear();
        Robolectric.setupContentProvider(PhoneCalendar.class, "com.android.calendar");
    }

    /**
     * Collects everything the phone prints, so tests can search it for toast and outgoing-intent
     * lines.
     */
    final java.io.ByteArrayOutputStream screen = new java.io.ByteArrayOutputStream();

    /**
     * Runs the new flow to its summary and confirms, returning once the calendar button is on
     * screen.
     */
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
        // 135 minutes × 60 000 ms = 8 100 000 ms between the event's start and end.
        assertEquals(8100_000L, e.getAsLong("dtend") - e.getAsLong("dtstart")); // 135 minutes of treatments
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
    public void theOldFlowPutsItsVisitInTheOnlyCalendarAndAnEditRewritesTheEvent() {
        PhoneCalendar.calendars.put(7L, "Privat");
        Phone phone = BookingOldFlowTest.toConfirmation(new Phone(new java.io.PrintStream(screen, true)), 2); // far enough ahead to be changed
        // The header text doubles as the failure message, so a wrong day shows what was actually
        // displayed.
        assertTrue(phone.text("booking_confirmation_list_header_date_text"), phone.text("booking_confirmation_list_header_date_text").startsWith("tor"));
        phone.tap("booking_confirmation_button");
        Flows.await(phone, "booking_confirmation_calendar_button");
        phone.tap("booking_confirmation_calendar_button");
        assertEquals(1, PhoneCalendar.events.size());
        assertEquals(Long.valueOf(7), PhoneCalendar.events.get(1L).getAsLong("calendar_id"));
        assertTrue(!phone.find("booking_confirmation_calendar_button").isEnabled());
        assertTrue(screen.toString().contains("toast: Lagt i kalender"));
        // editing the visit later writes the event again
        long at = PhoneCalendar.events.get(1L).getAsLong("dtstart");
        // The real start is kept in the local variable and the stored one is zeroed, so the final
        // check passes only if the edit writes the start time again.
        PhoneCalendar.events.get(1L).put("dtstart", 0L);
        // The request count before editing lets the end check demand exactly one more edit.
        int edits = TestBackend.to("EditAppointment").size();
        phone.tap("booking_confirmation_close_button");
        Flows.await(phone, "Se timen");
        phone.tap("Se timen");
        Flows.await(phone, "appointment_pager_item_edit_button");
        phone.tap("appointment_pager_item_edit_button");
        Flows.await(phone, "Dameklipp");
        phone.tap("Neste");
        Flows.await(phone, "booking_time_timepicker");
        phone.tap("Neste");
        // Waits for either the confirm button or a product, because the products step appears only
        // sometimes and then needs one more "Neste".
        Flows.until(phone, () -> phone.find("booking_confirmation_button") != null || phone.find("Reparerende hårkur 200 ml") != null);
        if (phone.find("booking_confirmation_button") == null) {
            phone.tap("Neste"); // the products step
            Flows.await(phone, "booking_confirmation_button");
        }
        phone.tap("booking_confirmation_button");
        Flows.until(phone, () -> phone.find("booking_confirmation_close_button") != null);
        assertEquals(edits + 1, TestBackend.to("EditAppointment").size());
        // Still one event, so the edit updated the stored event rather than inserting a second
        // one.
        assertEquals(1, PhoneCalendar.events.size());
        assertEquals(at, (long) PhoneCalendar.events.get(1L).getAsLong("dtstart"));
    }

    @Test
    public void anEditedVisitMovesItsEvent() {
        PhoneCalendar.calendars.put(7L, "Privat");
        Phone phone = new Phone(new java.io.PrintStream(screen, true));
        Flows.loginExisting(phone, "41234567");
        // the seed visit (Dameklipp with Kari in a week, 11:00) was put in the calendar when it was booked
        ContentValues earlier = new ContentValues();
        earlier.put("calendar_id", 7L);
        earlier.put("dtstart", 0L);
        PhoneCalendar.events.put(1L, earlier);
        // Links appointment 700003 to event 1 in the settings; without this link the app has no
        // event to move.
        FixITCoreApplication.getSettings().edit().putLong("CalendarEvent_700003", 1L).commit();
        phone.tap("Se timen");
        Flows.await(phone, "appointment_pager_item_edit_button");
        phone.tap("appointment_pager_item_edit_button");
        Flows.await(phone, "Behandlinger hos Kari");
        BookingNewFlowTest.timeToSummary(phone);
        phone.tap("booking_confirmation_button");
        Flows.await(phone, "titleCongrat");
        List<TestBackend.Request> edits = TestBackend.to("EditAppointment");
        String sent = edits.get(edits.size() - 1).body;
        assertTrue(sent, sent.contains("\"existingAppointmentId\":\"700003\""));
        assertEquals(1, PhoneCalendar.events.size());
        ContentValues moved = PhoneCalendar.events.get(1L);
        // Pulls the visit's date out of the last request body sent.
        String date = BookingNewFlowTest.find(sent, "\"date\":\"([^\"]+)\"");
        System.out.println("edited to " + date + ", event at " + new java.util.Date(moved.getAsLong("dtstart")));
        // The space becomes 'T' so LocalDateTime.parse accepts the value, which is read in the
        // default zone pinned in phone(); its epoch milliseconds must equal the moved event's
        // start.
        assertEquals(org.joda.time.LocalDateTime.parse(date.replace(' ', 'T')).toDate().getTime(), (long) moved.getAsLong("dtstart"));
        assertTrue(!phone.find("booking_confirmation_calendar_button").isEnabled());
    }

    @Test
    public void noCalendarHandsTheEventToTheCalendarApp() {
        // No calendars are seeded here, so the app writes nothing and prints an INSERT intent for
        // the events uri instead.
        Phone phone = booked();
        phone.tap("booking_confirmation_calendar_button");
        assertTrue(PhoneCalendar.events.isEmpty());
        assertTrue(screen.toString().contains("intent for another app: android.intent.action.INSERT content://com.android.calendar/events"));
    }
}
