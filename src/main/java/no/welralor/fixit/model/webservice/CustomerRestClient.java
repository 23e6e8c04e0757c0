/*
 * Sends the customer web service calls: creating and updating a customer, fetching one customer,
 * their page data and chain programs, looking customers up by chain, PIN code or mobile number,
 * and saving a Facebook ID. POST calls wrap the Customer in CustomerRequestParams or fill a small
 * params class, while GET calls build RestRequestParams by hand. getCustomer and updateCustomer
 * derive the same checksum key from the customer and chain IDs. getCustomer can answer from the
 * session cache without any request, and in that case it returns null. Handlers are given chain
 * IDs or checksums before the request goes out.
 */
package no.welralor.fixit.model.webservice;

import com.fasterxml.jackson.annotation.JsonUnwrapped;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.model.vo.Customer;
import no.welralor.fixit.model.webservice.handler.CreateCustomerResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetCustomerPageResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetCustomerProgramsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetCustomerResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetCustomersByMobileInChainResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetCustomersResponseHandler;
import no.welralor.fixit.model.webservice.handler.RestResponseHandler;
import no.welralor.fixit.model.webservice.handler.UpdateCustomerResponseHandler;

public class CustomerRestClient extends RestClient {

	/**
	 * customerId and checksum default to empty strings rather than null; siteId stays null until
	 * it is set.
	 */
	public static class CustomerPageParams extends DefaultRequestParams {
		public String customerId = "";
		public String checksum = "";
		public Integer siteId;
	}

	public static class CustomerRequestParams extends DefaultRequestParams {
		/**
		 * Both createCustomer and updateCustomer post this class, so both send 2.4 as
		 * requestVersion.
		 */
		public String requestVersion = "2.4";
		@JsonUnwrapped
		public Customer customer;
	}

	public static class SaveFacebookIDRequestParams extends DefaultRequestParams {
		public String customerId;
		public String fbId;
	}

	public static RestRequest<CreateCustomerResponseHandler.Response> createCustomer(Customer customer, CreateCustomerResponseHandler handler) {
		// The customer's chain ID is stored on the handler before posting.
		handler.chainID = customer.getChainID();

		CustomerRequestParams params = new CustomerRequestParams();
		params.customer = customer;

		return post("/CreateCustomer", params, CreateCustomerResponseHandler.Response.class, handler);
	}

	/**
	 * Requests the customer's page data for the currently selected site.
	 * 
	 * @param customer
	 * @param handler
	 * @return
	 */
	public static RestRequest<GetCustomerPageResponseHandler.Response> getCustomerPage(Customer customer, GetCustomerPageResponseHandler handler) {
		RestRequestParams params = new RestRequestParams();
		params.put("requestMobile", FixITCoreApplication.getRequestMobile());
		params.put("requestTicket", FixITCoreApplication.getRequestTicket());
		params.put("requestVersion", "2.1");
		// The application's mobile number is sent twice, as requestMobile and as mobile.
		params.put("mobile", FixITCoreApplication.getRequestMobile());
		params.put("customerId", customer.getCustomerID());
		// Reads the site from the static currSite, so it must be set before this call; a null
		// currSite throws a NullPointerException here.
		params.put("siteId", String.valueOf(FixITCoreApplication.currSite.getSiteIdInt()));
		// The checksum is sent as the caller left it on the handler; unlike getCustomer, this
		// method neither looks it up nor resets it.
		params.put("checksum", handler.checksum);

		return get("/GetMyPageData", params, GetCustomerPageResponseHandler.Response.class, handler);
	}

	public static RestRequest<GetCustomerResponseHandler.Response> getCustomer(String customerid, GetCustomerResponseHandler cb) {
		// Passes forceRequest as true, so this overload returns a customer from the session cache
		// when one is found.
		return getCustomer(customerid, true, cb);
	}

	public static RestRequest<GetCustomerResponseHandler.Response> getCustomer(String customerid, boolean forceRequest, GetCustomerResponseHandler cb) {
		// Uses the application's current chain.
		int chainid = FixITCoreApplication.getChainID();

		return getCustomer(customerid, chainid, forceRequest, cb);
	}

	public static RestRequest<GetCustomerResponseHandler.Response> getCustomer(String customerid, int chainid, boolean forceRequest, GetCustomerResponseHandler cb) {
		cb.chainID = chainid;
		// For example, customer "42" in chain 7 gives "Checksum_GetCustomerRequest_42_7", the same
		// key that updateCustomer builds.
		cb.checksumKey = "Checksum_GetCustomerRequest_" + customerid + "_" + chainid;

		cb.checksum = RestRequestCache.getChecksum(cb.checksumKey);

		// When true, a customer already cached in the session is returned without a request
		Customer customer = null;
		if (forceRequest) {
			// The session lookup uses the checksum value, not the key, and casts the result to
			// Customer.
			customer =  (Customer) RestRequestCache.getSessionObject(cb.checksum);
		}

		if(customer != null) {
			// On a session hit the handler is called at once, onSuccess and then onFinish, and
			// null is returned, so callers must allow for a null RestRequest.
			cb.onSuccess(customer);
			cb.onFinish();
			return null;
		} else {
			// Same rule as in getAppointments: a checksum with no cached entry is replaced by "0"
			// before sending.
			if (!RestRequestCache.isCached(cb.checksum)) {
				cb.checksum = "0";
			}
			RestRequestParams params = new RestRequestParams();
			params.put("requestMobile", FixITCoreApplication.getRequestMobile());
			params.put("requestTicket", FixITCoreApplication.getRequestTicket());
			params.put("requestVersion", "2.3");
			params.put("customerid", customerid);
			params.put("checksum", cb.checksum);

			return get("/GetCustomer", params, GetCustomerResponseHandler.Response.class, cb);
		}
	}

	public static RestRequest<GetCustomersByMobileInChainResponseHandler.Response> getCustomersByMobileInChain(int chainID, GetCustomersByMobileInChainResponseHandler handler)
	{
		// Stores the chain ID on the handler; the mobile number sent is the application's own,
		// under both requestMobile and mobile.
		handler.chainID = chainID;
		RestRequestParams params = new RestRequestParams();
		params.put("requestMobile", FixITCoreApplication.getRequestMobile());
		params.put("requestTicket", FixITCoreApplication.getRequestTicket());
		params.put("requestVersion", "2.2");
		params.put("mobile", FixITCoreApplication.getRequestMobile());
		params.put("chainid", Integer.toString(chainID));

		return get("/GetCustomersByMobileInChain", params, GetCustomersByMobileInChainResponseHandler.Response.class, handler);
	}

	public static RestRequest<CreateCustomerResponseHandler.Response> updateCustomer(Customer customer, UpdateCustomerResponseHandler handler) {
		handler.chainID = customer.getChainID();
		// Builds the same key as getCustomer, so the handler gets the checksum stored under that
		// customer's GetCustomer key; here it is not reset to "0".
		handler.checksumKey = "Checksum_GetCustomerRequest_" + customer.getCustomerID() + "_" + customer.getChainID();
		handler.checksum = RestRequestCache.getChecksum(handler.checksumKey);

		CustomerRequestParams params = new CustomerRequestParams();
		params.customer = customer;

		// The reply is parsed as CreateCustomerResponseHandler.Response, the same type
		// createCustomer uses.
		return post("/UpdateCustomer", params, CreateCustomerResponseHandler.Response.class, handler);
	}

	public static RestRequest<GetCustomerProgramsResponseHandler.Response> getCustomerPrograms(GetCustomerProgramsResponseHandler cb) {
		// Defaults to the application's current chain.
		return getCustomerPrograms(FixITCoreApplication.getChainID(), cb);
	}

	public static RestRequest<GetCustomerProgramsResponseHandler.Response> getCustomerPrograms(int chainID, GetCustomerProgramsResponseHandler cb) {
		RestRequestParams params = new RestRequestParams();
		params.put("requestMobile", FixITCoreApplication.getRequestMobile());
		params.put("requestTicket", FixITCoreApplication.getRequestTicket());
		params.put("requestVersion", webserviceVersion);
		params.put("chainid", Integer.toString(chainID));

		return get("/GetCustomerPrograms", params, GetCustomerProgramsResponseHandler.Response.class, cb);
	}

	/**
	 * @param pin
	 * @param cb
	 * @return
	 */
	public static RestRequest<GetCustomersResponseHandler.Response> getCustomersByCode(String pin, GetCustomersResponseHandler cb) {
		RestRequestParams params = new RestRequestParams();
		// Sends no requestMobile or requestTicket; the lookup uses the code plus this
		// installation's UUID.
		params.put("requestVersion", "2.2");
		params.put("code", pin);
		params.put("uuid", FixITCoreApplication.getInstallationUUID());

		return get("/GetCustomersByCode", params, GetCustomersResponseHandler.Response.class, cb);
	}

	/**
	 * @param mobile
	 * @param cb
	 * @return
	 */
	public static RestRequest<GetCustomersResponseHandler.Response> getCustomersByMobile(String mobile, GetCustomersResponseHandler cb) {
		RestRequestParams params = new RestRequestParams();
		// Like getCustomersByCode, this sends the installation UUID instead of requestMobile and
		// requestTicket.
		params.put("requestVersion", "2.2");
		params.put("mobile", mobile);
		params.put("uuid", FixITCoreApplication.getInstallationUUID());

		return get("/GetCustomersByMobile", params, GetCustomersResponseHandler.Response.class, cb);
	}

	public static RestRequest<RestResponseHandler.DefaultResponse> saveFacebookID(String fbID, RestResponseHandler<RestResponseHandler.DefaultResponse> rh) {
		SaveFacebookIDRequestParams params = new SaveFacebookIDRequestParams();
		// The customer ID comes from application state, not from an argument.
		params.customerId = FixITCoreApplication.getCustomerID();
		params.fbId = fbID;

		return post("/SaveFbId", params, RestResponseHandler.DefaultResponse.class, rh);
	}
}
