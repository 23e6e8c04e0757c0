/*
 * Starts the booking server, then loads the gift-card server by class name, passes it the booking
 * server's customer directory and starts it; only the booking server runs when that class is
 * absent.
 */
package stubs.server;

import stubs.server.booking.BookingServer;

/** Starts the stand-in servers: args[0] booking port (8089), args[1] gift-card port (8090). */
public final class StubServers {
	public static void main(String[] args) throws Exception {
		BookingServer booking = new BookingServer();
		booking.start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Booking service: " + booking.baseUrl());
		Class<?> gc;
		try {
			// Looked up reflectively, so a missing gift-card class ends main quietly after booking
			// has started.
			gc = Class.forName("stubs.server.giftcard.GiftCardServer");
		} catch (ClassNotFoundException e) {
			return;
		}
		Object gift = gc.getConstructor(CustomerDirectory.class).newInstance(booking.customers());
		gc.getMethod("start", int.class).invoke(gift, args.length > 1 ? Integer.parseInt(args[1]) : 8090);
		System.out.println("Gift-card API: " + gc.getMethod("baseUrl").invoke(gift));
	}
}
