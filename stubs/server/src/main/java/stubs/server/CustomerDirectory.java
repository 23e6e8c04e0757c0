package stubs.server;

/** Read access to the booking stand-in's customers, shared with the gift-card stand-in. */
public interface CustomerDirectory {
	/** The customer's mobile number, or null when the id is unknown. */
	String mobileOf(String customerId);

	/** "First Last", or null when the id is unknown. */
	String nameOf(String customerId);

	/** The customer's chain id as a string, or null when the id is unknown. */
	String chainOf(String customerId);
}
