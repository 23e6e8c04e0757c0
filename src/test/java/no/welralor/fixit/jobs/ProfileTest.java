/*
 * Tests the profile menu ("Mer") and the screens it opens. Setup clears FileProvider's static root
 * cache, logs in with mobile 41234567 and waits for the menu. A test opens a screen with row,
 * edits fields, saves, and checks the body of the newest backend request with lastBody. Backend
 * data carries over from test to test, so tests that change the seeded name, favourite or program
 * end by setting it back. MyVisitsTest and other tests reuse row to open menu entries.
 */
package no.welralor.fixit.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.Switch;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import no.welralor.fixit.activity.profile.CustomerProgramConditionsActivity;
import no.welralor.fixit.activity.profile.GDPRWebViewActivity;
import no.welralor.fixit.activity.profile.ProfileMenuActivity;
import no.welralor.fixit.activity.userconsent.UpdateConsentActivity;
import no.welralor.fixit.host.HostRunner;
import no.welralor.fixit.host.Phone;
import no.welralor.fixit.host.TestBackend;
import no.welralor.fixit.widget.ProfileMenuListAdapter.ProfileMenuListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The profile menu ("Mer") and the screens it opens: contact info and photo, favourites, benefit program, consents. */
@RunWith(HostRunner.class)
public class ProfileTest {

    private Phone phone;

    @Before
    public void toProfileMenu() throws Exception {
        // FileProvider keeps its roots in a static cache that, under Robolectric, still holds an earlier test's directories
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        phone = new Phone(System.out);
        Flows.loginExisting(phone, "41234567");
        phone.tap("Mer");
        // Waiting for a known row shows that the menu list has loaded before tests scan it.
        Flows.await(phone, "Favorittfrisør");
    }

    /** Scrolls the profile menu to the row with this title and taps it. */
    static void row(Phone phone, String title) {
        // Scans the adapter's items by title, so a row below the fold can still be found.
        // setSelection scrolls it into view, so phone.tap can then find it by its text.
        ListView list = (ListView) phone.find("list_view");
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ProfileMenuListItem && title.equals(((ProfileMenuListItem) item).title)) {
                list.setSelection(i);
                phone.settle();
                phone.tap(title);
                return;
            }
        }
        // The test fails if the menu has no row with that title.
        throw new AssertionError("no menu row " + title);
    }

    /**
     * Works like ProductsTest.last but returns only the newest request's body.
     */
    static String lastBody(String method) {
        List<TestBackend.Request> sent = TestBackend.to(method);
        assertTrue("nothing sent to " + method, !sent.isEmpty());
        return sent.get(sent.size() - 1).body;
    }

    @Test
    public void contactInfoNeedsItsFieldsAndOffersToSaveOnBack() {
        row(phone, "Kontaktinfo");
        Flows.await(phone, "profile_contactinfo_email");
        phone.type("profile_contactinfo_email", "");
        // Saving with the e-mail field empty shows a dialog that lists the missing field.
        phone.tap("actionButtonRight");
        assertEquals("Det mangler informasjon på din profil:\nE-post", phone.text("message"));
        phone.tap("button1");
        phone.type("profile_contactinfo_email", "nora.nilsen@example.no");
        phone.type("profile_contactinfo_firstname", "Nina");
        int before = TestBackend.to("UpdateCustomer").size();
        // Back with unsaved edits asks whether to save; its positive button saves and sends one
        // UpdateCustomer request.
        phone.back();
        assertEquals("Vil du lagre endringene?", phone.text("message"));
        phone.tap("button1");
        Flows.until(phone, () -> phone.top() instanceof ProfileMenuActivity);
        assertEquals(before + 1, TestBackend.to("UpdateCustomer").size());
        assertTrue(lastBody("UpdateCustomer").contains("\"firstname\":\"Nina\""));
        // restore the seed name for the other tests
        row(phone, "Kontaktinfo");
        Flows.await(phone, "profile_contactinfo_firstname");
        assertEquals("Nina", phone.text("profile_contactinfo_firstname"));
        phone.type("profile_contactinfo_firstname", "Nora");
        phone.tap("actionButtonRight");
        Flows.until(phone, () -> phone.top() instanceof ProfileMenuActivity);
    }

    @Test
    public void backWithoutChangesLeavesWithoutAsking() {
        row(phone, "Kontaktinfo");
        Flows.await(phone, "profile_contactinfo_email");
        // Without edits, back must leave at once, with no dialog and no request.
        int before = TestBackend.to("UpdateCustomer").size();
        phone.back();
        assertNull(phone.dialog());
        assertEquals(ProfileMenuActivity.class, phone.top().getClass());
        assertEquals(before, TestBackend.to("UpdateCustomer").size());
    }

    @Test
    public void photoFromGalleryGoesThroughCropAndIsUploadedThenDeleted() throws Exception {
        // Writes a 300×300 single-colour JPEG to a temp file, which then serves as the gallery's
        // answer.
        File jpg = File.createTempFile("face", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366AA);
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        row(phone, "Kontaktinfo");
        Flows.await(phone, "Endre bilde");
        phone.tap("Endre bilde");
        phone.tap("Velg fra galleri");
        int before = TestBackend.to("StoreImage").size();
        // Delivers a successful picker result with the file's path, which opens the crop screen
        // with its okBtn.
        phone.result(true, jpg.getPath());
        Flows.await(phone, "okBtn");
        phone.tap("okBtn");
        Flows.until(phone, () -> TestBackend.to("StoreImage").size() > before);
        assertTrue(lastBody("StoreImage").contains("\"imagedata\":\"/9j/")); // a JPEG
        phone.tap("Endre bilde");
        phone.tap("Slett bilde");
        Flows.until(phone, () -> TestBackend.to("StoreImage").size() > before + 1);
        String deleted = lastBody("StoreImage");
        // Deleting the photo sends an empty imagedata.
        assertTrue(deleted, deleted.contains("\"imagedata\":\"\""));
        assertEquals(null, phone.dialog()); // no error: the photo is gone
    }

    @Test
    public void favouriteHairdresserCanBeNoPreference() {
        row(phone, "Favorittfrisør");
        Flows.await(phone, "Ingen preferanse");
        // Choosing no preference sends an empty favouriteEmployee.
        phone.tap("Ingen preferanse");
        phone.tap("actionButtonRight");
        Flows.until(phone, () -> phone.top() instanceof ProfileMenuActivity);
        assertTrue(lastBody("UpdateCustomer").contains("\"favouriteEmployee\":\"\""));
        row(phone, "Favorittfrisør");
        Flows.await(phone, "Kari");
        // Picks an employee again, so the customer ends with a favourite whose id 1001 is sent.
        phone.tap("Kari");
        phone.tap("actionButtonRight");
        Flows.until(phone, () -> phone.top() instanceof ProfileMenuActivity);
        assertTrue(lastBody("UpdateCustomer").contains("\"favouriteEmployee\":\"1001\""));
    }

    @Test
    public void favouriteTreatmentsShowTicksPerCategoryAndSaveTheTickedOnes() {
        row(phone, "Favorittbehandlinger");
        Flows.await(phone, "Klipp");
        phone.tap("Klipp");
        Flows.await(phone, "Herreklipp");
        phone.printScreen();
        phone.tap("Herreklipp");
        phone.tap("actionButtonRight");
        Flows.until(phone, () -> phone.top() instanceof ProfileMenuActivity);
        String saved = lastBody("UpdateCustomer");
        // Favourite treatments are saved as one comma-separated string of treatment ids.
        assertTrue(saved, saved.contains("\"favouriteTreatments\":\"5001,5002,5004\""));
    }

    @Test
    public void benefitProgramTermsLeaveAndJoin() {
        row(phone, "Fordelsprogram");
        Flows.await(phone, "customer_program_text");
        phone.printScreen();
        // The action button opens the program's conditions screen.
        phone.tap("actionButtonRight");
        assertEquals(CustomerProgramConditionsActivity.class, phone.top().getClass());
        phone.back();
        phone.tap("Utmelding");
        phone.tap("Bekreft");
        Flows.until(phone, () -> phone.top() instanceof UpdateConsentActivity);
        String left = lastBody("UpdateCustomer");
        // Leaving the program sends an empty customerCategoryId and then opens the consent screen.
        assertTrue(left, left.contains("\"customerCategoryId\":\"\""));
        phone.back(); // the consent screen
        phone.back(); // the program screen
        // Two backs, one from the consent screen and one from the program screen, return to the
        // menu. The wait also needs the list before row scans it.
        Flows.until(phone, () -> phone.top() instanceof ProfileMenuActivity && phone.find("list_view") != null);
        row(phone, "Fordelsprogram");
        Flows.await(phone, "customer_program_yes_button");
        phone.tap("customer_program_yes_button");
        Flows.until(phone, () -> phone.top() instanceof UpdateConsentActivity);
        String joined = lastBody("UpdateCustomer");
        // Joining again sends category 11, which leaves the customer in the program as the seed
        // had it.
        assertTrue(joined, joined.contains("\"customerCategoryId\":\"11\""));
    }

    @Test
    public void privacyStatementAndConsentsSavedAtOnce() {
        row(phone, "Personvern og mine samtykker");
        phone.tap("btn1");
        assertEquals(GDPRWebViewActivity.class, phone.top().getClass());
        // The Robolectric WebView shadow records the last URL loaded into the privacy page.
        assertEquals("https://shop.example/personvern/1",
                org.robolectric.Shadows.shadowOf((android.webkit.WebView) phone.top().findViewById(no.welralor.fixit.R.id.webview)).getLastLoadedUrl());
        phone.back();
        phone.tap("btn2");
        Flows.await(phone, "selectAllSwitch");
        Switch sms = (Switch) phone.find("infoNewsSmsSwitch");
        // The switch's starting state decides the expected status: tapping an unchecked switch
        // sends 1, and tapping a checked one sends 0.
        boolean was = sms.isChecked();
        int before = TestBackend.to("UpdateCustomerConsent").size();
        phone.tap("infoNewsSmsSwitch");
        assertEquals(before + 1, TestBackend.to("UpdateCustomerConsent").size());
        String body = lastBody("UpdateCustomerConsent");
        assertTrue(body, body.contains("\"consentType\":3") && body.contains("\"status\":" + (was ? 0 : 1)));
        int sent = TestBackend.to("UpdateCustomerConsent").size();
        // all is the state that select-all moves to, the opposite of its current state. Each of
        // the six switches must then match it.
        boolean all = !((Switch) phone.top().findViewById(no.welralor.fixit.R.id.selectAllSwitch)).isChecked();
        phone.tap("selectAllSwitch");
        for (int id : new int[] {no.welralor.fixit.R.id.benefitProgramSmsSwitch, no.welralor.fixit.R.id.timeRecommendationsSmsSwitch,
                no.welralor.fixit.R.id.infoNewsSmsSwitch, no.welralor.fixit.R.id.benefitsProgramEmailSwitch, no.welralor.fixit.R.id.infoNewsEmailSwitch,
                no.welralor.fixit.R.id.personalizationSwitch}) {
            assertEquals(phone.top().getResources().getResourceEntryName(id), all, ((Switch) phone.top().findViewById(id)).isChecked());
        }
        assertTrue(TestBackend.to("UpdateCustomerConsent").size() > sent);
        // The personalisation icon is scrolled into view before tapping it shows its explanation
        // text.
        NewsAndStaffTest.scrollTo(phone, "personalizationIv");
        assertNull(phone.find("personalizationTv"));
        phone.tap("personalizationIv");
        assertNotNull(phone.find("personalizationTv"));
    }

    @Test
    public void aMobileTheServerKeepsOtherwiseAsksToLogInAgain() {
        // Logging out goes to the verification intro. The test then verifies again with the same
        // number written with a +47 prefix.
        row(phone, "Logg ut");
        Flows.until(phone, () -> phone.top() instanceof no.welralor.fixit.activity.verification.VerificationIntroActivity);
        phone.tap("Kom i gang");
        Flows.await(phone, "verification_mobile_field");
        phone.type("verification_mobile_field", "+4741234567"); // the server keeps the profile's mobile as 41234567
        phone.tap("verification_mobile_next_button");
        Flows.await(phone, "verification_confirmation_button"); // a known phone: straight to its profiles
        phone.tap("verification_confirmation_button");
        Flows.finishRegistration(phone);
        phone.tap("Mer");
        Flows.until(phone, () -> phone.dialog() != null);
        // The dialog names both the typed mobile and the stored one.
        assertTrue(phone.text("message"), phone.text("message").contains("+4741234567") && phone.text("message").contains("41234567"));
        phone.tap("button1");
        assertEquals("41234567", no.welralor.fixit.FixITCoreApplication.getRequestMobile());
        // Confirming keeps the stored mobile for requests and clears the customer id.
        assertEquals("", no.welralor.fixit.FixITCoreApplication.getCustomerID());
    }

    @Test
    public void menuRowsShowTheirCountsAndOpenTheirScreens() {
        ListView list = (ListView) phone.find("list_view");
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ProfileMenuListItem) {
                ProfileMenuListItem r = (ProfileMenuListItem) item;
                // Each row becomes "title" or "title=value" followed by ";", so the regex below
                // checks the row order and the counts in one string.
                rows.append(r.title).append(r.value == null ? "" : "=" + r.value).append(';');
            }
        }
        System.out.println(rows);
        assertTrue(rows.toString(), rows.toString().matches("Kontaktinfo;Mine besøk;Favorittfrisør(=\\p{L}+)?;Favorittbehandlinger=\\d;Fordelsprogram=\\d+ poeng;"
                + "Personvern og mine samtykker;Mine salonger=2;Betalingskort=1;Om appen;Logg ut;"));
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // "Logg ut" is skipped, because opening it would log the customer out.
            if (item instanceof ProfileMenuListItem && !"Logg ut".equals(((ProfileMenuListItem) item).title)) {
                row(phone, ((ProfileMenuListItem) item).title);
                // Each row's activity field is the class its screen is expected to open.
                assertEquals(((ProfileMenuListItem) item).title, ((ProfileMenuListItem) item).activity, phone.top().getClass());
                // Finishing the opened screen returns to the menu. The ListView is then found
                // again before the loop continues, and that fresh list is the one the next rows
                // are read from.
                phone.top().finish();
                Flows.until(phone, () -> phone.top() instanceof ProfileMenuActivity && phone.dialog() == null);
                list = (ListView) phone.find("list_view");
            }
        }
    }
}
