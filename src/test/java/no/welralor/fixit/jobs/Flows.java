package no.welralor.fixit.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import no.welralor.fixit.activity.MainActivity;
import no.welralor.fixit.activity.register.RegisterContactInfoActivity;
import no.welralor.fixit.activity.register.RegisterCustomerProgramActivity;
import no.welralor.fixit.host.Phone;
import no.welralor.fixit.host.TestBackend;

/**
 * Registration through the app's own screens, from a fresh start to the home page, for tests that need a registered
 * user. Salons by name: "Klippestua Sentrum" (chain 1, county Oslo, site 101), "Klippestua Majorstuen" (102),
 * "Hårfin Bergen sentrum" (chain 2, county Vestland, site 201). Mobile 41234567 has a profile in both chains.
 */
final class Flows {

    private Flows() {
    }

    /** Logs in on a known mobile at Klippestua Sentrum (chain 1, the new booking flow): customer 50001 for 41234567. */
    static void loginExisting(Phone phone, String mobile) {
        loginExisting(phone, mobile, "Oslo", "Klippestua", "Klippestua Sentrum");
    }

    /** Logs in on a known mobile at the salon: picks the mobile's profile in that chain, ends on the home page. */
    static void loginExisting(Phone phone, String mobile, String county, String chain, String salon) {
        toProfiles(phone, mobile, county, chain, salon);
        phone.tap("verification_confirmation_button"); // the first (existing) profile is preselected
        finishRegistration(phone);
    }

    /** Registers a new profile (Kari Nordmann) for a mobile unknown to the chain at the salon, ends on the home page. */
    static void registerNew(Phone phone, String mobile, String county, String chain, String salon) {
        toProfiles(phone, mobile, county, chain, salon);
        phone.tap("Opprett ny profil");
        phone.tap("verification_confirmation_button");
        await(phone, "profile_contactinfo_firstname");
        phone.type("profile_contactinfo_firstname", "Kari");
        phone.type("profile_contactinfo_lastname", "Nordmann");
        phone.type("profile_contactinfo_email", "kari.nordmann@example.no");
        finishRegistration(phone);
    }

    /** Start, intro, mobile number, salon picker, SMS code: ends on the list of the mobile's profiles. */
    static void toProfiles(Phone phone, String mobile, String county, String chain, String salon) {
        phone.launch();
        await(phone, "Kom i gang");
        phone.tap("Kom i gang");
        await(phone, "verification_mobile_field");
        phone.type("verification_mobile_field", mobile);
        phone.tap("verification_mobile_next_button");
        pickSalon(phone, county, chain, salon);
        await(phone, "verification_detail_code_field"); // the code is sent when the screen opens
        phone.type("verification_detail_code_field", TestBackend.booking.lastSmsCode(mobile));
        phone.tap("verification_detail_button");
        await(phone, "verification_confirmation_button");
    }

    /** In the salon picker: opens the county, then the chain, then taps the salon (a one-salon chain picks itself). */
    static void pickSalon(Phone phone, String county, String chain, String salon) {
        await(phone, county);
        phone.tap(county);
        await(phone, chain);
        phone.tap(chain);
        phone.waitFor(salon, 5000);
        if (phone.find("register_chain_site_list_view") != null) {
            phone.tap(salon);
        }
    }

    /**
     * Contact info "Neste", "Nei takk" to the benefit-program offer when the chain makes one, consents "Neste",
     * confirmation "Ferdig", then closes the one-time tutorial the home page shows.
     */
    static void finishRegistration(Phone phone) {
        await(phone, "profile_contactinfo_firstname");
        phone.tap("actionButtonRight");
        until(phone, () -> !(phone.top() instanceof RegisterContactInfoActivity) && phone.dialog() == null);
        if (phone.top() instanceof RegisterCustomerProgramActivity) {
            phone.tap("customer_program_no_button");
            phone.tap("Bekreft"); // "you can join later under your profile"
        }
        await(phone, "selectAllSwitch");
        phone.tap("actionButtonRight");
        await(phone, "register_confirmation_button");
        phone.tap("register_confirmation_button");
        until(phone, () -> phone.top() instanceof MainActivity && phone.find("salon_title_text_view") != null);
        if (phone.find("button_close_intro") != null) {
            phone.tap("button_close_intro");
        }
        assertEquals(MainActivity.class, phone.top().getClass());
    }

    /** Settles until the condition holds (at most 15 s). */
    static void until(Phone phone, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            phone.settle(1000);
        }
    }

    /** Settles until the stand-ins have had no request for 1.5 s, so that every answer asked for has arrived. */
    static void served(Phone phone) {
        for (int seen = -1; seen != TestBackend.requests.size(); ) {
            seen = TestBackend.requests.size();
            for (long quiet = System.currentTimeMillis() + 1500; System.currentTimeMillis() < quiet; ) {
                phone.settle(100);
            }
        }
    }

    static void await(Phone phone, String idOrText) {
        if (!phone.waitFor(idOrText, 15000)) {
            phone.printScreen();
        }
        assertTrue("not on screen: " + idOrText, phone.find(idOrText) != null);
    }
}
