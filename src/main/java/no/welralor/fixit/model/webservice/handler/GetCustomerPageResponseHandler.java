/*
 * Delivers the MyPageData object of a customer-page reply to its overload. Failures are printed to
 * the error stream before the base failure handling runs.
 */
package no.welralor.fixit.model.webservice.handler;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import no.welralor.fixit.model.vo.MyPageData;

@SuppressWarnings("unused")
public class GetCustomerPageResponseHandler extends RestResponseHandler<GetCustomerPageResponseHandler.Response> {

    /**
     * Prints the stack trace to standard error, then keeps the base class behaviour by calling
     * super.
     */
    @Override
    public void onFailure(Throwable throwable) {
        throwable.printStackTrace();
        super.onFailure(throwable);
    }

    @Override
	public void onSuccess(Response response) {
        onSuccess(response.MyPageData);
	}

	public void onSuccess(MyPageData myPageData) { }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response extends DefaultResponse {
		public MyPageData MyPageData;
	}
}
