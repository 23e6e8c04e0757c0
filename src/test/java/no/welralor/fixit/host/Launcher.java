package no.welralor.fixit.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import stubs.server.booking.BookingServer;
import stubs.server.giftcard.GiftCardServer;

/**
 * The start: runs the stand-in servers on this machine, points the app at them and hosts the app in Robolectric
 * (LauncherSession reads the commands from standard input). Started by build/start.sh.
 */
public class Launcher {

    public static void main(String[] args) throws Exception {
        BookingServer booking = new BookingServer();
        booking.start(0);
        GiftCardServer giftCards = new GiftCardServer(booking.customers());
        giftCards.start(0);
        System.setProperty("fixit.webservice.url", booking.baseUrl());
        System.setProperty("belvoto.api.url", giftCards.baseUrl());
        Result result = new JUnitCore().run(LauncherSession.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        giftCards.stop();
        booking.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
