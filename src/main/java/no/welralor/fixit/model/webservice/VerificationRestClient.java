/*
 * Handles phone verification and push registration for this installation against the web service.
 * The verification and key-sending calls first store the given number as the app's request mobile,
 * then send it with an empty request ticket and the installation UUID. This way the number is
 * available to later calls that read getRequestMobile. registerMobile and unregisterMobile post
 * typed parameter objects carrying customer ID, installation UUID and chain, with providerType
 * fixed at 2. Each method hands the response class and handler to the inherited get or post;
 * registerMobile instead returns null without sending when the session lacks a customer, chain or
 * ticket.
 */
package no.welralor.fixit.model.webservice;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.model.webservice.handler.RegisterMobileResponseHandler;
import no.welralor.fixit.model.webservice.handler.SendVerificationKeyForSiteResponseHandler;
import no.welralor.fixit.model.webservice.handler.SendVerificationKeyResponseHandler;
import no.welralor.fixit.model.webservice.handler.UnregisterMobileResponseHandler;
import no.welralor.fixit.model.webservice.handler.VerificationResponseHandler;

public class VerificationRestClient extends RestClient {

    public static RestRequest<VerificationResponseHandler.Response> verification(String mobileNumber, String key, int chainID, VerificationResponseHandler responseHandler) {
        // The handler is told which chain the number is being verified for.
        responseHandler.chainID = chainID;

        // Stored before sending, so the number becomes the request mobile for later calls even if
        // verification fails.
        FixITCoreApplication.setRequestMobile(mobileNumber);

        VerificationRequestParams requestParams = new VerificationRequestParams();
        // The typed body sets the inherited requestVersion and requestTicket directly; the ticket
        // is empty.
        requestParams.requestVersion = "2.2";
        requestParams.requestTicket = "";
        requestParams.mobile = mobileNumber;
        requestParams.code = key;
        requestParams.chainid = chainID;
        requestParams.uuid = FixITCoreApplication.getInstallationUUID();

        return post("/Verification", requestParams, VerificationResponseHandler.Response.class, responseHandler);
    }

	/**
	 * Sends a verification key to a specified phone
	 *
	 * @param cellPhone The phone number that the verification key will be sent to
	 */
    @Deprecated
    public static RestRequest<SendVerificationKeyResponseHandler.Response> sendVerificationKey(String cellPhone, int chainID, SendVerificationKeyResponseHandler responseHandler) {
        // A null number is replaced by "0", which is then both stored as the request mobile and
        // sent as requestMobile and mobile.
        if (cellPhone == null) {
            cellPhone = "0";
        }

        FixITCoreApplication.setRequestMobile(cellPhone);

        RestRequestParams requestParams = new RestRequestParams();
        requestParams.put("requestMobile", cellPhone);
        requestParams.put("requestTicket", "");
        requestParams.put("requestVersion", webserviceVersion);
        requestParams.put("chainid", Integer.toString(chainID));
        requestParams.put("uuid", FixITCoreApplication.getInstallationUUID());
        requestParams.put("mobile", cellPhone);

        return get("/SendVerificationKey", requestParams, SendVerificationKeyResponseHandler.Response.class, responseHandler);
    }

	/**
	 * Sends a verification key to a specified phone, for a specified access point (not chain)
	 *
	 * @param cellPhone    The phone number that the verification key will be sent to
	 * @param accessPoint  Access point (site) number
	 * @param responseHandler A response handler that will be called when the request completes (or fails)
	 */
    public static void sendVerificationKeyForSite(String cellPhone, int accessPoint, SendVerificationKeyForSiteResponseHandler responseHandler) {
        // Same null handling as sendVerificationKey: "0" is stored and sent in place of a missing
        // number.
        if (cellPhone == null) {
            cellPhone = "0";
        }
        FixITCoreApplication.setRequestMobile(cellPhone);

        RestRequestParams requestParams = new RestRequestParams();
        requestParams.put("requestMobile", cellPhone);
        requestParams.put("requestTicket", "");
        requestParams.put("requestVersion", webserviceVersion);
        // The key request is scoped by siteid here, where the chain variant sends chainid.
        requestParams.put("siteid", Integer.toString(accessPoint));
        requestParams.put("uuid", FixITCoreApplication.getInstallationUUID());
        requestParams.put("mobile", cellPhone);

        get("/SendVerificationKeyForSite", requestParams, SendVerificationKeyForSiteResponseHandler.Response.class, responseHandler);
    }

	// Registrerer brukerens enhet
    public static RestRequest<RegisterMobileResponseHandler.Response> registerMobile(RegisterMobileResponseHandler responseHandler) {
        // Registration requires a non-empty customer ID, a non-zero chain and a ticket other than
        // "0"; if any is missing nothing is sent and null is returned.
        if (FixITCoreApplication.getCustomerID().length() == 0
                || FixITCoreApplication.getChainID() == 0
                || FixITCoreApplication.getRequestTicket().equals("0")) {
            return null;
        }

        RegisterMobileRequestParams requestParams = new RegisterMobileRequestParams();
        requestParams.customerId = FixITCoreApplication.getCustomerID();
        requestParams.deviceId = FixITCoreApplication.getInstallationUUID();
        requestParams.registrationId = FixITCoreApplication.getPushRegistrationID();
        requestParams.chainid = FixITCoreApplication.getChainID();
        // isNew is 1 while the push registration is not yet recorded on the server, and 0 after
        // that.
        requestParams.isNew = !FixITCoreApplication.isPushRegisteredOnServer() ? 1 : 0;

        return post("/RegisterMobile", requestParams, RegisterMobileResponseHandler.Response.class, responseHandler);
    }

    public static RestRequest<UnregisterMobileResponseHandler.Response> unregisterMobile(int chainID, UnregisterMobileResponseHandler responseHandler) {
        // The handler is told which chain is being unregistered.
        responseHandler.chainID = chainID;

        UnregisterMobileRequestParams requestParams = new UnregisterMobileRequestParams();
        // Looks up the customer ID stored for the given chain, so a chain other than the current
        // one can be unregistered.
        requestParams.customerId = FixITCoreApplication.getCustomerID(chainID);
        requestParams.deviceId = FixITCoreApplication.getInstallationUUID();
        requestParams.chainid = chainID;

        return post("/UnRegisterMobile", requestParams, UnregisterMobileResponseHandler.Response.class, responseHandler);
    }

    public static RestRequest<UnregisterMobileResponseHandler.Response> unregisterMobile(UnregisterMobileResponseHandler responseHandler) {
        // Delegates using the chain ID currently held by FixITCoreApplication.
        return unregisterMobile(FixITCoreApplication.getChainID(), responseHandler);
    }

    /**
     * Typed body for /Verification; requestVersion and requestTicket come from
     * DefaultRequestParams.
     */
    public static class VerificationRequestParams extends RestClient.DefaultRequestParams {
        public String mobile, uuid, code;
        public int chainid;
    }

    public static class RegisterMobileRequestParams extends RestClient.DefaultRequestParams {
        public String deviceId, customerId, registrationId;
        /**
         * providerType defaults to 2 for every registration, and isNew is filled from the
         * server-registration flag.
         */
        public int chainid, isNew, providerType = 2;
    }

    public static class UnregisterMobileRequestParams extends RestClient.DefaultRequestParams {
        public String deviceId, customerId;
        /**
         * Same device and customer fields as registration, with providerType also defaulting to 2.
         */
        public int chainid, providerType = 2;
    }

}
