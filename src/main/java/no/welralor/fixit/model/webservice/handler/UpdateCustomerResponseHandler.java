/*
 * Extends the customer-creation handler so that a successful update first clears the stored and
 * session cache entries under checksum. The checksum mapping for checksumKey is removed only when
 * stored files were actually removed, and then the inherited success handling runs.
 */
package no.welralor.fixit.model.webservice.handler;

import no.welralor.fixit.model.webservice.RestRequestCache;

public class UpdateCustomerResponseHandler extends CreateCustomerResponseHandler {

	@Override
	public void onSuccess(CreateCustomerResponseHandler.Response response) {
		boolean filesRemoved = RestRequestCache.removeObject(checksum);
		RestRequestCache.removeSessionObject(checksum);
		if (filesRemoved) {
			RestRequestCache.removeChecksum(checksumKey);
		}
		super.onSuccess(response);
	}

	@Override
	protected void handleFailureMessage(Throwable t) {
		super.handleFailureMessage(t);
	}
}
