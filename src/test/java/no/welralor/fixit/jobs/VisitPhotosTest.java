/*
 * Drives the app through a simulated phone to check a visit's before and after photos from start
 * to finish. Each test either logs in with toMyVisits or books a visit, opens the photo view with
 * photosOfVisit, taps through the photo screen, and then checks what reached TestBackend. The
 * setup clears FileProvider's cache, mounts storage, declares a camera and writes a 400x300 JPEG
 * to a temp file, which the tests hand back as the camera or gallery result. lastBody reads the
 * newest request body for a method and field pulls one JSON value out of it, so assertions can
 * match ids and types across successive StoreImage calls.
 */
package no.welralor.fixit.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import no.welralor.fixit.R;
import no.welralor.fixit.activity.appointment.AppointmentPagerActivity;
import no.welralor.fixit.activity.appointment.AppointmentPhotoActivity;
import no.welralor.fixit.host.HostRunner;
import no.welralor.fixit.host.Phone;
import no.welralor.fixit.host.TestBackend;
import no.welralor.fixit.model.vo.Appointment;
import no.welralor.fixit.widget.RotatableBitmapDrawable;
import no.welralor.fixit.widget.StoredTouchImagePickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Before and after photos of a visit (my visits -> a visit's photos -> the photo view -> the photo screen): camera or
 * gallery, rotate, delete, save, share. Customer 50001 has visits 30 and 75 days ago and one 7 days ahead.
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "w360dp-h1400dp-mdpi")
public class VisitPhotosTest {

    /**
     * Created fresh before every test and logs to System.out, so no screen state carries over
     * between tests.
     */
    private Phone phone;
    /**
     * Temp JPEG whose path is returned through phone.result as the picked or taken photo; it is
     * deleted after each test.
     */
    private File jpg;

    @Before
    public void phoneWithCameraAndAPhotoInTheGallery() throws Exception {
        // FileProvider keeps its roots in a static cache that, under Robolectric, still holds an earlier test's directories
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static, so it is opened by reflection and read with a null
        // instance; clearing it makes FileProvider build its roots again for this test's
        // application.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone: storage mounted, a camera
        // The shadow package manager reports a camera, so the tests can expect "Ta bilde" in the
        // photo menu wherever the app's own rules allow it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        jpg = File.createTempFile("visit", ".jpg");
        // The 400x300 size matters: the rotation test expects a 90 degree turn to report 300x400.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366AA);
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            // Quality 90 JPEG, so the app uploads real JPEG data whose base64 starts with "/9j/".
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        phone = new Phone(System.out);
    }

    @After
    public void removeThePhoto() {
        // The boolean result of delete is ignored; a file left behind sits in the temp directory
        // under a unique name.
        jpg.delete();
    }

    /** Logs in (customer 50001 at Klippestua Sentrum) and opens my visits. */
    private void toMyVisits() {
        // Logs in an existing customer by mobile number before any screen is checked.
        Flows.loginExisting(phone, "41234567");
        // The profile tab is reached through "Mer"; waiting for "Favorittfrisør" makes sure it has
        // loaded before the row is tapped.
        phone.tap("Mer");
        Flows.await(phone, "Favorittfrisør");
        ProfileTest.row(phone, "Mine besøk");
        // "Historikk" only appears once the visit list is showing, so photosOfVisit can read its
        // list view.
        Flows.await(phone, "Historikk");
    }

    /**
     * From my visits: the visit nearest to `days` from today (negative: past; the stand-in moves a seed visit off the
     * employee's free days), its before/after thumbnails: ends on the photo view.
     */
    private void photosOfVisit(int days) {
        // The list can hold rows that are not Appointment, such as headings, and the instanceof
        // check below skips them.
        ListView list = (ListView) phone.find("list_view");
        int best = -1;
        // Starts at the largest double so that the first visit within range always becomes the
        // best so far.
        double bestOff = Double.MAX_VALUE;
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Appointment) {
                // Distance in fractional days from the target. A visit 29.6 days ago gives -29.6,
                // minus -30 is 0.4, so off is 0.4.
                double off = Math.abs((((Appointment) item).getDate().getTime() - System.currentTimeMillis()) / (double) TimeUnit.DAYS.toMillis(1) - days);
                // Only visits within 3 days of the target count; the nearest one wins, and on a
                // tie the earlier row is kept.
                if (off < bestOff && off < 3) {
                    best = i;
                    bestOff = off;
                }
            }
        }
        if (best < 0) {
            throw new AssertionError("no visit " + days + " days from today");
        }
        // The position is passed as the row id too, and settle lets the visit pager open before
        // waiting on it.
        list.performItemClick(list, best, best);
        phone.settle();
        // The card's photo container is tapped to open the photo view; its share button only shows
        // once that view is up.
        Flows.await(phone, "appointment_pager_item_photo_container");
        phone.tap("appointment_pager_item_photo_container");
        Flows.await(phone, "appointment_pager_item_photo_share_button");
    }

    /** The photo view's own edit button (the card under it has a button with the same id). */
    private void tapPhotoViewEdit() {
        photoView().findViewById(R.id.appointment_pager_item_edit_button).performClick();
        // Settling lets the photo screen start before callers check phone.top().
        phone.settle();
    }

    /** The photo view shown over the visit's card. */
    private android.view.View photoView() {
        // Fails with a ClassCastException if another activity is on top, and with a
        // NullPointerException if the fragment has no view yet.
        return ((AppointmentPagerActivity) phone.top()).getSupportFragmentManager().findFragmentById(R.id.scroll_container).getView();
    }

    /**
     * Returns the body of the newest request recorded for the method, and fails the test if none
     * was sent.
     */
    private static String lastBody(String method) {
        List<TestBackend.Request> sent = TestBackend.to(method);
        assertTrue("nothing sent to " + method, !sent.isEmpty());
        return sent.get(sent.size() - 1).body;
    }

    private static String field(String body, String name) {
        // Takes the first "name": match, with or without an opening quote, up to the next quote,
        // comma or brace. From {"type":1,"id":"42"}, field "type" gives "1" and field "id" gives
        // "42". An empty string gives "", a JSON null gives "null", a missing name gives null, and
        // a value containing a comma is cut at the comma.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(body);
        return m.find() ? m.group(1) : null;
    }

    @Test
    public void afterPhotoFromTheGalleryRotatedSavedAndSharedOnFacebook() throws Exception {
        toMyVisits();
        photosOfVisit(-30);
        tapPhotoViewEdit();
        assertEquals(AppointmentPhotoActivity.class, phone.top().getClass());
        phone.tap("appointment_photo_image_button");
        assertEquals("Etter-bilde", phone.text("alertTitle"));
        // The past visit is picked 30 days back, so the menu must lack the camera option.
        assertNull(phone.find("Ta bilde")); // a camera only until 49 hours after the visit
        phone.tap("Velg fra galleri");
        // Counted before the pick, so the later check sees only this test's uploads.
        int stored = TestBackend.to("StoreImage").size();
        // Returns a successful result carrying the temp JPEG's path, as if chosen in the gallery.
        phone.result(true, jpg.getPath());
        String picked = lastBody("StoreImage");
        // The appointment id from the first upload; the saved composite must carry the same id.
        String visit = field(picked, "id");
        assertEquals("1", field(picked, "type")); // the after photo belongs to the appointment
        // "/9j/" is how the JPEG start bytes FF D8 FF look in base64.
        assertTrue(picked, field(picked, "imagedata").startsWith("/9j/")); // a JPEG
        phone.tap("appointment_photo_rotate_button");
        phone.tap("Lagre");
        assertEquals(AppointmentPagerActivity.class, phone.top().getClass());
        assertEquals(stored + 2, TestBackend.to("StoreImage").size()); // the picked photo, then the composite
        // The newest upload has the same type 1 and the same appointment id as the picked photo.
        assertEquals("1/" + visit, field(lastBody("StoreImage"), "type") + "/" + field(lastBody("StoreImage"), "id"));
        // Counted before sharing, so exactly one new chain lookup is expected.
        int chains = TestBackend.to("GetChainByChainId").size();
        Flows.until(phone, () -> { // the saved photo is fetched again before it can be shared
            no.welralor.fixit.widget.StoredImageView after = (no.welralor.fixit.widget.StoredImageView) phone.find("appointment_pager_item_photo_after");
            return after != null && after.getImageView().getDrawable() != null;
        });
        // Choosing the after photo alone hides the before container, which is checked below.
        phone.tap("appointment_pager_item_after_button"); // the after photo alone
        phone.tap("appointment_pager_item_photo_share_button");
        assertEquals(chains + 1, TestBackend.to("GetChainByChainId").size()); // the chain's logo goes on the photo
        assertEquals(android.view.View.GONE, photoView().findViewById(R.id.appointment_pager_item_photo_before_container).getVisibility());
        // The file name is built from the Java hashCode of the id string, so it must match the
        // app's naming exactly.
        File shared = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "share_" + visit.hashCode() + ".jpg");
        byte[] head = Files.readAllBytes(shared.toPath());
        // FF D8 is the JPEG start marker.
        assertTrue((head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8); // the watermarked photo, a JPEG
        // Picks the Facebook composer from the share chooser, which in turn makes the app register
        // the share with the backend.
        phone.choose("com.facebook.katana/com.facebook.composer.shareintent.ImplicitShareIntentHandler");
        String share = lastBody("RegisterSharing");
        assertEquals(visit, field(share, "appointmentId"));
        assertEquals("1", field(share, "shareType")); // Facebook
    }

    @Test
    public void aComingVisitTakesABeforePhotoByCameraThatCanBeDeletedButNoAfterPhoto() throws Exception {
        toMyVisits();
        photosOfVisit(7);
        // A visit 7 days ahead has no after photo, and tapping its empty slot only shows a notice.
        phone.tap("appointment_pager_item_photo_after_no_image");
        assertEquals("Etter-bilde kan legges til etter besøket er gjennomført.", phone.text("message"));
        phone.tap("OK");
        phone.tap("appointment_pager_item_photo_before_no_image"); // "Legg til bilde": the screen opens with the menu
        assertEquals("Før-bilde", phone.text("alertTitle"));
        // Nothing can be deleted until a before photo exists.
        assertNull(phone.find("Slett bilde"));
        int stored = TestBackend.to("StoreImage").size();
        phone.tap("Ta bilde");
        phone.result(false, null); // the camera closed without a photo
        // A cancelled camera result uploads nothing.
        assertEquals(stored, TestBackend.to("StoreImage").size());
        phone.tap("appointment_photo_image_button");
        phone.tap("Ta bilde");
        phone.result(true, jpg.getPath());
        String taken = lastBody("StoreImage");
        // A before photo goes up as type 8, and an after photo as type 1.
        assertEquals("8", field(taken, "type")); // the before photo belongs to the visit
        assertTrue(taken, field(taken, "imagedata").startsWith("/9j/"));
        phone.tap("appointment_photo_after_tab");
        phone.tap("appointment_photo_image_button");
        // The photo screen refuses an after photo for a coming visit with its own message, worded
        // a little differently from the card's.
        assertEquals("Etter-bilde kan legges til etter at besøket er gjennomført.", phone.text("message"));
        phone.tap("OK");
        phone.tap("appointment_photo_before_tab");
        phone.tap("appointment_photo_image_button");
        phone.tap("Slett bilde");
        String deleted = lastBody("StoreImage");
        // Deleting re-sends StoreImage with the same type and id and an empty imagedata. field
        // returns "" for "imagedata":"", which gives "8/<id>/".
        assertEquals("8/" + field(taken, "id") + "/", field(deleted, "type") + "/" + field(deleted, "id") + "/" + field(deleted, "imagedata"));
    }

    @Test
    public void sharingNeedsAPastVisitAndItsAfterPhotoShown() {
        toMyVisits();
        photosOfVisit(7);
        // Sharing from a coming visit is refused before any photo is checked.
        phone.tap("appointment_pager_item_photo_share_button");
        assertEquals("Deling av bilder kan kun gjøres etter at et besøk er gjennomført.", phone.text("message"));
        phone.tap("OK");
        phone.back(); // the photo view turns back to the card
        // The second back leaves the pager for the visit list, where "Historikk" is awaited.
        phone.back();
        Flows.await(phone, "Historikk");
        photosOfVisit(-75); // no after photo
        // With only the before photo selected, sharing asks for After or Both.
        phone.tap("appointment_pager_item_before_button");
        phone.tap("appointment_pager_item_photo_share_button");
        assertEquals("Velg Etter eller Begge for å dele.", phone.text("message"));
        phone.tap("OK");
        phone.tap("appointment_pager_item_after_button");
        phone.tap("appointment_pager_item_photo_share_button");
        // Selecting After on a visit without an after photo asks for one to be added.
        assertEquals("Legg til et etter-bilde for å dele.", phone.text("message"));
    }

    @Test
    public void aRotatedPhotoIsShownRotatedWhenTheScreenOpensAgain() throws Exception {
        toMyVisits();
        photosOfVisit(-30);
        tapPhotoViewEdit();
        phone.tap("appointment_photo_image_button");
        phone.tap("Velg fra galleri");
        phone.result(true, jpg.getPath());
        phone.tap("appointment_photo_rotate_button");
        phone.tap("Lagre");
        assertEquals(AppointmentPagerActivity.class, phone.top().getClass());
        tapPhotoViewEdit();
        // Waits until the saved after photo has loaded into the picker before its drawable is
        // read.
        Flows.until(phone, () -> ((StoredTouchImagePickerView) phone.find("appointment_photo_after")).getImageView().hasImage());
        RotatableBitmapDrawable shown = (RotatableBitmapDrawable) ((StoredTouchImagePickerView) phone.find("appointment_photo_after"))
                .getImageView().getImageView().getDrawable();
        assertEquals(90, shown.getRotation());
        // The stored image is 400x300, so a 90 degree rotation must report an intrinsic size of
        // 300x400.
        assertEquals("300x400", shown.getIntrinsicWidth() + "x" + shown.getIntrinsicHeight());
    }

    @Test
    public void theBookingCongratsPhotoButtonTakesTheBeforePhotoOfTheNewVisit() throws Exception {
        BookingNewFlowTest.toSummary(phone);
        // Confirming the booking leads to the confirmation screen with the photo button.
        phone.tap("Bekreft");
        Flows.await(phone, "booking_confirmation_photo_button");
        phone.tap("booking_confirmation_photo_button");
        assertEquals(AppointmentPhotoActivity.class, phone.top().getClass());
        assertEquals("Før-bilde", phone.text("alertTitle")); // the menu opens by itself
        // The new visit lies in the future, so the camera option is offered.
        assertNotNull(phone.find("Ta bilde"));
        phone.tap("Velg fra galleri");
        phone.result(true, jpg.getPath());
        // The id here is the new visit's, and the later GetImage request must ask for it.
        String visit = field(lastBody("StoreImage"), "id");
        assertEquals("8", field(lastBody("StoreImage"), "type"));
        phone.tap("Lagre");
        phone.tap("Mine besøk"); // my visits, opened at the new one
        Flows.await(phone, "appointment_pager_item_photo_container");
        phone.tap("appointment_pager_item_photo_container");
        // The trailing "&" keeps the match exact: with id 12, a request for id=123& is not
        // counted.
        java.util.function.BooleanSupplier asked = () -> TestBackend.to("GetImage").stream()
                .anyMatch(r -> r.pathAndQuery.contains("type=8&") && r.pathAndQuery.contains("id=" + visit + "&"));
        Flows.until(phone, asked);
        // Checked again so the test fails here, and not later, if the wait ended without a match.
        assertTrue(asked.getAsBoolean());
        phone.settle();
        assertNull(phone.find("appointment_pager_item_photo_before_no_image")); // the photo is the new visit's
    }
}
