/*
 * Launches a fresh phone printing to System.out, lets it settle, and checks that
 * VerificationIntroActivity is on top and shows the "Kom i gang" element.
 */
package no.welralor.fixit.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import no.welralor.fixit.activity.verification.VerificationIntroActivity;
import no.welralor.fixit.host.HostRunner;
import no.welralor.fixit.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A new install starts at the launcher activity and shows the registration intro. */
@RunWith(HostRunner.class)
public class FirstStartTest {

    @Test
    public void newInstallShowsTheRegistrationIntro() {
        Phone phone = new Phone(System.out);
        phone.launch();
        phone.settle();
        assertEquals(VerificationIntroActivity.class, phone.top().getClass());
        assertNotNull(phone.find("Kom i gang"));
    }
}
