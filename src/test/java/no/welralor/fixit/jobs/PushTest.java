/*
 * Drives the app's Firebase messaging service directly, after a known mobile has logged in, and
 * checks what each kind of data message posts and what opening it leads to. The push helper builds
 * a data bundle and delivers it. It then checks that exactly one notification was added with the
 * fixed title, and returns the intent wrapped in that notification's content PendingIntent. Each
 * test starts that intent on the Phone and inspects the screen on top. Token registration is
 * checked through the requests TestBackend recorded, counted before the call so that earlier
 * requests are ignored.
 */
package no.welralor.fixit.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import no.welralor.fixit.activity.appointment.AppointmentPagerActivity;
import no.welralor.fixit.activity.giftcard.GiftCardsActivity;
import no.welralor.fixit.activity.verification.VerificationConfirmationActivity;
import no.welralor.fixit.gcm.FirebaseMessagingService;
import no.welralor.fixit.host.HostRunner;
import no.welralor.fixit.host.Phone;
import no.welralor.fixit.host.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Push messages through the messaging service: the token registration, the notifications and where opening them lands. */
@RunWith(HostRunner.class)
public class PushTest {

    private Phone phone;
    private FirebaseMessagingService service;

    @Before
    public void home() {
        phone = new Phone(System.out);
        Flows.loginExisting(phone, "41234567");
        // setupService creates the service and runs its onCreate, so onNewToken and
        // onMessageReceived can be called on it as the system would call them.
        service = Robolectric.setupService(FirebaseMessagingService.class);
    }

    /** Delivers a data message and returns the intent of the notification it posted. */
    private Intent push(String... keyValues) {
        Bundle data = new Bundle();
        data.putString("from", "test");
        // keyValues holds keys and values in turn, so it must have an even length; with an odd
        // length, the read at i + 1 runs past the end.
        for (int i = 0; i < keyValues.length; i += 2) {
            data.putString(keyValues[i], keyValues[i + 1]);
        }
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Counting first lets the size check hold even when notifications from earlier pushes in
        // the same test are still posted.
        int before = shadowOf(nm).getAllNotifications().size();
        service.onMessageReceived(new RemoteMessage(data));
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(before + 1, all.size());
        // The last one listed is taken as the one this push just posted.
        Notification n = all.get(all.size() - 1);
        assertEquals("FixIT Timebestilling", shadowOf(n).getContentTitle().toString());
        // The shadow of the PendingIntent returns the Intent it wraps, so the test can start it
        // itself instead of sending the PendingIntent.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void newTokenRegistersTheMobileOnTheServer() {
        // Counted first, so the index after the wait points at the request caused by this token.
        int before = TestBackend.to("RegisterMobile").size();
        service.onNewToken("token-1");
        // The registration does not arrive at the backend at once, so the phone is run until the
        // count grows.
        Flows.until(phone, () -> TestBackend.to("RegisterMobile").size() > before);
        String body = TestBackend.to("RegisterMobile").get(before).body;
        // The body must carry both the new token and the customer id of the mobile logged in by
        // the @Before method.
        assertTrue(body, body.contains("\"registrationId\":\"token-1\"") && body.contains("\"customerId\":\"50001\""));
    }

    @Test
    public void appointmentMessageOpensThatAppointment() {
        // MessageType 1 names an appointment by id; the notification's intent must carry that id
        // in the service's own extra.
        Intent open = push("MessageType", "1", "title", "Husk timen din i morgen", "ChainId", "1", "AppointmentId", "700003");
        assertEquals("700003", open.getStringExtra(FirebaseMessagingService.EXTRA_NOTIFICATION_APPOINTMENT_ID));
        phone.start(open);
        assertEquals(AppointmentPagerActivity.class, phone.top().getClass()); // my visits, opened on that appointment
    }

    @Test
    public void alertMessageShowsItsTextInADialog() {
        // MessageType 2 carries only a title, which the opened screen shows as the text of its
        // message view.
        phone.start(push("MessageType", "2", "title", "Salongen holder stengt i dag"));
        assertEquals("Salongen holder stengt i dag", phone.text("message"));
    }

    @Test
    public void newsMessageScrollsHomeToTheNews() {
        phone.start(push("MessageType", "3", "title", "Nyhet fra salongen", "ChainId", "1"));
        // Idling the main looper for 3 s lets the delayed scroll run; settle then lets the layout
        // finish before scrollY is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3)); // the page scrolls after 2 s
        phone.settle();
        phone.printScreen();
        assertTrue(phone.find("mainContentScroll").getScrollY() > 0);
    }

    @Test
    public void giftCardForTheCurrentSalonOpensTheReceivedTab() {
        // Gift-card messages are chosen by the type key, not MessageType. Chain 1 and site 101 are
        // the logged-in customer's own salon, so the intent names GiftCardsActivity directly.
        Intent open = push("type", "newGiftCard", "title", "Du har fått et gavekort", "ChainId", "1", "siteIdInt", "101", "siteId", "101",
                "userName", "Ola", "chainName", "Klippestua");
        assertEquals(GiftCardsActivity.class.getName(), open.getComponent().getClassName());
        phone.start(open);
        assertEquals(GiftCardsActivity.class, phone.top().getClass());
    }

    @Test
    public void giftCardFromAnotherSalonAsksToSwitchThere() {
        // Chain 2 and site 201 are not the logged-in salon, so opening the notification shows a
        // dialog instead of the gift cards.
        Intent open = push("type", "newGiftCard", "title", "Du har fått et gavekort", "ChainId", "2", "siteIdInt", "201", "siteId", "201",
                "userName", "Ola", "chainName", "Hårfin");
        phone.start(open);
        phone.printScreen();
        // Counted before the OK tap, so get(before) is the lookup that the switch itself makes.
        int before = TestBackend.to("GetCustomersByMobileInChain").size();
        phone.tap("buttonOk");
        // my salons switch by themselves to chain 2, where the profile for this mobile is picked
        assertEquals(VerificationConfirmationActivity.class, phone.top().getClass());
        assertTrue(TestBackend.to("GetCustomersByMobileInChain").get(before).pathAndQuery.contains("chainid=2"));
    }
}
