/*
 * Checks the static login state of FixITCoreApplication by calling its setters and asserting its
 * getters, one test per rule. The tests cover the request ticket and mobile, the customer id
 * stored per chain id, and which values resetChain and resetSettings clear or leave in place. The
 * first test expects nothing to be stored when it starts.
 */
package no.welralor.fixit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login state the jobs rest on: kept per chain, "0" when unset, what the resets clear and keep. */
@RunWith(RobolectricTestRunner.class)
public class FixITCoreApplicationTest {

    @Test
    public void ticketAndMobileAreZeroUntilSetAndAfterAnEmptyValue() {
        assertEquals("0", FixITCoreApplication.getRequestTicket());
        assertEquals("0", FixITCoreApplication.getRequestMobile());
        assertFalse(FixITCoreApplication.isVerified());
        assertFalse(FixITCoreApplication.hasRequestMobile());

        FixITCoreApplication.setRequestTicket("T1");
        FixITCoreApplication.setRequestMobile("41234567");
        assertTrue(FixITCoreApplication.isVerified());
        assertTrue(FixITCoreApplication.hasRequestMobile());

        // An empty value reads back as "0", the same as a value that was never set.
        FixITCoreApplication.setRequestTicket("");
        assertEquals("0", FixITCoreApplication.getRequestTicket());
    }

    @Test
    public void customerIdIsKeptPerChain() {
        FixITCoreApplication.setChainID(1);
        FixITCoreApplication.setCustomerID("C1");
        FixITCoreApplication.setChainID(2);
        // Chain 2 has no customer id of its own, so it reads as empty and not as C1.
        assertEquals("", FixITCoreApplication.getCustomerID());
        assertFalse(FixITCoreApplication.isRegistered());
        FixITCoreApplication.setCustomerID("C2");

        FixITCoreApplication.setChainID(1);
        assertEquals("C1", FixITCoreApplication.getCustomerID());
        // The public field also follows the current chain after setChainID, not only the getter.
        assertEquals("C1", FixITCoreApplication.customerID);
        // The int overload reads another chain's id without switching to that chain.
        assertEquals("C2", FixITCoreApplication.getCustomerID(2));
        assertTrue(FixITCoreApplication.isRegistered());
    }

    @Test
    public void resetChainLeavesNoChainButKeepsTheCustomerIds() {
        FixITCoreApplication.setChainID(1);
        FixITCoreApplication.setCustomerID("C1");
        FixITCoreApplication.setRequestTicket("T1");

        FixITCoreApplication.resetChain();

        // Chain 0 means no chain, so isRegistered turns false, while chain 1's id and the ticket
        // stay.
        assertEquals(0, FixITCoreApplication.getChainID());
        assertFalse(FixITCoreApplication.isRegistered());
        assertEquals("C1", FixITCoreApplication.getCustomerID(1));
        assertEquals("T1", FixITCoreApplication.getRequestTicket());
    }

    @Test
    public void resetSettingsClearsTheUserAndKeepsTheDevice() {
        // Read before the reset so it can be compared afterwards.
        String uuid = FixITCoreApplication.getInstallationUUID();
        FixITCoreApplication.setPushRegistrationID("push-token");
        FixITCoreApplication.setChainID(1);
        FixITCoreApplication.setCustomerID("C1");
        FixITCoreApplication.setRequestTicket("T1");
        FixITCoreApplication.setRequestMobile("41234567");

        FixITCoreApplication.resetSettings();

        assertEquals(0, FixITCoreApplication.getChainID());
        assertEquals("", FixITCoreApplication.getCustomerID(1));
        assertEquals("0", FixITCoreApplication.getRequestTicket());
        assertEquals("0", FixITCoreApplication.getRequestMobile());
        // The installation id and the push registration belong to the device and survive the
        // reset.
        assertEquals(uuid, FixITCoreApplication.getInstallationUUID());
        assertEquals("push-token", FixITCoreApplication.getPushRegistrationID());
    }
}
