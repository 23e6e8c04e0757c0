package no.welralor.fixit.model.webservice;

/**
 * A failed request: the server's ResponseCode (or an HTTP-like code) and the text to show.
 */
public class RestClientException extends Exception {

	private final int errorCode;

	public RestClientException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

}
