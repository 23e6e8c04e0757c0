/*
 * Builds and sends the appointment web service calls: cancelling, creating or editing a booking,
 * listing appointments, weekly free times, campaigns, salon work time, sharing, pickup deadlines
 * and ratings. Each static method copies values from a Booking or Appointment, and from the
 * application state in FixITCoreApplication, into request parameters. It then passes them to the
 * inherited get or post helper together with the response class and the caller's handler, and
 * returns the resulting RestRequest. GET calls fill a RestRequestParams map by hand with
 * requestMobile, requestTicket and a requestVersion chosen per endpoint, while POST calls fill the
 * public fields of a nested DefaultRequestParams subclass. Some methods also write to the handler
 * before sending, such as the requested date or a cache checksum.
 */
package no.welralor.fixit.model.webservice;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonUnwrapped;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.model.vo.Appointment;
import no.welralor.fixit.model.vo.Booking;
import no.welralor.fixit.model.vo.CustomSerializers;
import no.welralor.fixit.model.webservice.handler.CreateAppointmentResponseHandler;
import no.welralor.fixit.model.webservice.handler.CreateAppointmentResponseHandlerResponse;
import no.welralor.fixit.model.webservice.handler.GetAppointmentsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetAvailableTimeWeekResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetCampaignsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetRatingResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetSalonWorkTimeResponseHandler;
import no.welralor.fixit.model.webservice.handler.MovePickupDeadlineResponseHandler;
import no.welralor.fixit.model.webservice.handler.MovePickupDeadlineResponseHandlerResponse;
import no.welralor.fixit.model.webservice.handler.RestResponseHandler;
import no.welralor.fixit.util.DateUtil;

public class AppointmentRestClient extends RestClient {
	public static final int REGISTER_SHARING_PLATFORM_OTHER = 0;
	public static final int REGISTER_SHARING_PLATFORM_FACEBOOK = 1;
	public static final int REGISTER_SHARING_PLATFORM_TWITTER = 2;

	/**
	 * Values meant for the type argument of registerSharing, which sends it as shareType;
	 * registerSharing does not check that the int is one of these.
	 */
	public static final int REGISTER_SHARING_TYPE_BEFORE = 1;
	public static final int REGISTER_SHARING_TYPE_AFTER = 2;

	/**
	 * Posts the appointment's ID and site ID to /CancelAppointment and reads the reply as a
	 * DefaultResponse.
	 */
	public static RestRequest<RestResponseHandler.DefaultResponse> cancelAppointment(Appointment appointment, RestResponseHandler<RestResponseHandler.DefaultResponse> cb) {
		CancelAppointmentRequestParams params = new CancelAppointmentRequestParams();
		params.appointmentid = appointment.getAppointmentID();
		params.site = appointment.getSiteID();

		return post("/CancelAppointment", params, RestResponseHandler.DefaultResponse.class, cb);
	}

	public static RestRequest<CreateAppointmentResponseHandlerResponse> createAppointment(final Booking booking, CreateAppointmentResponseHandler handler) {
		CreateAppointmentRequestParams params = new CreateAppointmentRequestParams();
		// Creating a booking sends requestVersion 2.5 while editing sends 2.1, although both use
		// the same params class and response type.
		params.requestVersion = "2.5";
		params.booking = booking;
		// Adds 1200 and 1207 to the handler's success codes before posting; updateAppointment adds
		// the same pair, so the handler is set up the same way for both endpoints.
		handler.addSuccessResponseCode(1200);
		handler.addSuccessResponseCode(1207);
		return post("/CreateAppointment", params, CreateAppointmentResponseHandlerResponse.class, handler);
	}

	public static RestRequest<CreateAppointmentResponseHandlerResponse> updateAppointment(final Booking booking, CreateAppointmentResponseHandler handler) {
		CreateAppointmentRequestParams params = new CreateAppointmentRequestParams();
		params.requestVersion = "2.1";
		params.booking = booking;
		handler.addSuccessResponseCode(1200);
		handler.addSuccessResponseCode(1207);

		return post("/EditAppointment", params, CreateAppointmentResponseHandlerResponse.class, handler);
	}

	/**
	 * Picks the endpoint by whether the booking already has an appointment ID: any non-null ID,
	 * even an empty string, goes to /EditAppointment, and null goes to /CreateAppointment.
	 * getAvailableTimeWeek instead treats an empty ID as absent because it tests with
	 * TextUtils.isEmpty.
	 */
	public static RestRequest<CreateAppointmentResponseHandlerResponse> saveAppointment(final Booking booking, CreateAppointmentResponseHandler handler) {
		if (booking.getAppointmentID() != null) {
			return updateAppointment(booking, handler);
		} else {
			return AppointmentRestClient.createAppointment(booking, handler);
		}
	}

	public static RestRequest<GetAppointmentsResponseHandler.Response> getAppointments(int indexFrom, int indexTo, GetAppointmentsResponseHandler handler) {
		int chainID = FixITCoreApplication.getChainID();
		String customerID = FixITCoreApplication.getCustomerID();

		// The key combines the index range with chain and customer, e.g. indexFrom 0, indexTo 20,
		// chain 5 and customer "abc" give "Checksum_GetAppointmentsRequest_0_20_5_abc"; a null
		// customer ID becomes the text "null". The chain ID appears only in this key and is not
		// sent as a parameter.
		handler.checksumKey = "Checksum_GetAppointmentsRequest_" + indexFrom + "_" + indexTo + "_" + chainID + "_" + customerID;
		handler.checksum = RestRequestCache.getChecksum(handler.checksumKey);

		// If the stored checksum has no cached entry, the literal "0" is sent in its place, and
		// the handler keeps that "0" as well.
		if (!RestRequestCache.isCached(handler.checksum)) {
			handler.checksum = "0";
		}

		RestRequestParams params = new RestRequestParams();
		params.put("requestMobile", FixITCoreApplication.getRequestMobile());
		params.put("requestTicket", FixITCoreApplication.getRequestTicket());
		params.put("requestVersion", "2.3");
		params.put("customerid", customerID);
		params.put("indexFrom", Integer.toString(indexFrom));
		params.put("indexTo", Integer.toString(indexTo));
		params.put("checksum", handler.checksum);

		return get("/GetAppointments", params, GetAppointmentsResponseHandler.Response.class, handler);
	}

	/**
	 * Requests the available times in the week starting at the given Monday
	 * for the booking's selected employees and treatments.
	 * 
	 * @param date
	 * @param booking
	 * @param handler
	 * @return
	 */
	public static RestRequest<GetAvailableTimeWeekResponseHandler.Response> getAvailableTimeWeek(Date date, Booking booking, GetAvailableTimeWeekResponseHandler handler) {
		// Only employees who offer every treatment on the booking are sent, so this list can be
		// shorter than the booking's selection.
		ArrayList<String> selectedEmployees = booking.getSelectedEmployeeIDsWhoHasAllTreatments();
		ArrayList<String> selectedTreatments = booking.getTreatmentIDs();

		SimpleDateFormat df = DateUtil.getDateShortFormat("yyyy-MM-dd");

		// Records the requested date on the handler before the request goes out.
		handler.date = date;

		RestRequestParams params = new RestRequestParams();
		params.put("requestMobile", FixITCoreApplication.getRequestMobile());
		params.put("requestTicket", FixITCoreApplication.getRequestTicket());
		params.put("requestVersion", "2.2");
		params.put("site", booking.getSiteID());
		// The date is formatted as yyyy-MM-dd exactly as given; nothing here moves it to a Monday,
		// so the caller has to pass one.
		params.put("dateMonday", df.format(date));

		// Both ID lists are joined with the same serializer, each into a single string.
		CustomSerializers.CommaSeparatedListWithTrailingCommaSerializer serializer = new CustomSerializers.CommaSeparatedListWithTrailingCommaSerializer();
		params.put("employees", serializer.implode(selectedEmployees));
		params.put("treatments", serializer.implode(selectedTreatments));

		// existingAppointmentId is sent only for a non-null, non-empty ID, so a booking being
		// edited identifies itself and a new booking sends no such key.
		if (!TextUtils.isEmpty(booking.getAppointmentID())) {
			params.put("existingAppointmentId", booking.getAppointmentID());
		}

		return get("/GetAvailableTimeWeek", params, GetAvailableTimeWeekResponseHandler.Response.class, handler);
	}

	/**
	 * Unlike the other GET calls here, this one uses the keys customerId, siteId and
	 * treatmentsIds, and takes the date from the booking itself, formatted as yyyy-MM-dd.
	 */
	private static RestRequest<GetCampaignsResponseHandler.Response> getCampaigns(Booking booking, GetCampaignsResponseHandler handler) {
		SimpleDateFormat df = DateUtil.getDateShortFormat("yyyy-MM-dd");

		RestRequestParams params = new RestRequestParams();
		params.put("requestMobile", FixITCoreApplication.getRequestMobile());
		params.put("requestTicket", FixITCoreApplication.getRequestTicket());
		params.put("requestVersion", "2.2");
		params.put("customerId", booking.getCustomerID());
		params.put("siteId", booking.getSiteID());
		params.put("date", df.format(booking.getDate()));

		CustomSerializers.CommaSeparatedListWithTrailingCommaSerializer serializer = new CustomSerializers.CommaSeparatedListWithTrailingCommaSerializer();
		params.put("treatmentsIds", serializer.implode(booking.getTreatmentIDs()));

		return get("/GetCampaigns", params, GetCampaignsResponseHandler.Response.class, handler);
	}

	/**
	 * Requests the salon work time for the given number of days, counted from date.
	 * 
	 * @param date
	 * @param numdays
	 * @param siteID
	 * @param handler
	 * @return
	 */
	public static RestRequest<GetSalonWorkTimeResponseHandler.Response> getWorkTime(Date date, int numdays, String siteID, GetSalonWorkTimeResponseHandler handler) {
		// This endpoint takes the date as dd.MM.yyyy, unlike the yyyy-MM-dd used by the other
		// calls in this class.
		SimpleDateFormat dateDf = DateUtil.getDateShortFormat("dd.MM.yyyy");

		handler.date = date;

		RestRequestParams params = new RestRequestParams();
		params.put("requestMobile", FixITCoreApplication.getRequestMobile());
		params.put("requestTicket", FixITCoreApplication.getRequestTicket());
		params.put("requestVersion", "2.2");
		params.put("site", siteID);
		params.put("date", dateDf.format(date));
		// numdays is sent as decimal text, e.g. 7 becomes "7", with no range check.
		params.put("numberOfDays", Integer.toString(numdays));

		return get("/GetSalonWorkTime", params, GetSalonWorkTimeResponseHandler.Response.class, handler);
	}

	/**
	 * Carries the appointment and site IDs that cancelAppointment posts to /CancelAppointment.
	 */
	public static class CancelAppointmentRequestParams extends DefaultRequestParams {
		public String appointmentid;
		public String site;
	}

	/**
	 * Shared by createAppointment and updateAppointment, which set requestVersion on it before
	 * posting.
	 */
	public static class CreateAppointmentRequestParams extends DefaultRequestParams {
		@JsonUnwrapped
		public Booking booking;
	}

	/**
	 * The appointment and site IDs come from the appointment, the customer ID comes from
	 * application state, and comment is sent as message.
	 */
	public static RestRequest<RestResponseHandler.DefaultResponse> registerSharing(Appointment appointment, int type, String comment, RestResponseHandler<RestResponseHandler.DefaultResponse> cb) {
		RegisterSharingRequestParams params = new RegisterSharingRequestParams();
		params.appointmentId = appointment.getAppointmentID();
		params.shareType = type;
		params.siteId = appointment.getSiteID();
		params.customerId = FixITCoreApplication.getCustomerID();
		params.message = comment;

		return post("/RegisterSharing", params, RestResponseHandler.DefaultResponse.class, cb);
	}

	/**
	 * Sends only the appointment ID and the application's current customer ID.
	 */
	public static RestRequest<MovePickupDeadlineResponseHandlerResponse> movePickupDeadline(Appointment appointment, MovePickupDeadlineResponseHandler cb) {
		MovePickupDeadlineRequestParams params = new MovePickupDeadlineRequestParams();
		params.appointmentId = appointment.getAppointmentID();
		params.customerId = FixITCoreApplication.getCustomerID();

		return post("/MovePickupDeadline", params, MovePickupDeadlineResponseHandlerResponse.class, cb);
	}

	/**
	 * Copies the score, comment and public flag from the Rating and the site and appointment IDs
	 * from the Appointment; the customer ID again comes from application state.
	 */
	public static RestRequest<RestResponseHandler.DefaultResponse> submitRating(Appointment.Rating rating, Appointment appointment, RestResponseHandler<RestResponseHandler.DefaultResponse> cb) {
		SubmitRatingRequestParams params = new SubmitRatingRequestParams();
		params.site = appointment.getSiteID();
		params.customerId = FixITCoreApplication.getCustomerID();
		params.rating = rating.getRating();
		params.comment = rating.getComment();
		params.appointmentId = appointment.getAppointmentID();
		params.isPublic = rating.isPublic();

		return post("/SubmitRating", params, RestResponseHandler.DefaultResponse.class, cb);
	}

	/**
	 * Looks up a rating by appointment ID alone, with requestVersion 2.1.
	 */
	public static RestRequest<GetRatingResponseHandler.Response> getRating(Appointment appointment, GetRatingResponseHandler cb) {
		RestRequestParams params = new RestRequestParams();
		params.put("requestMobile", FixITCoreApplication.getRequestMobile());
		params.put("requestTicket", FixITCoreApplication.getRequestTicket());
		params.put("requestVersion", "2.1");
		params.put("appointmentId", appointment.getAppointmentID());

		return get("/GetRating", params, GetRatingResponseHandler.Response.class, cb);
	}

	/**
	 * Filled by submitRating and posted to /SubmitRating.
	 */
	public static class SubmitRatingRequestParams extends DefaultRequestParams {
		public String site;
		public int rating;
		public boolean isPublic;
		public String appointmentId;
		public String comment;
		public String customerId;
	}

	/**
	 * Filled by registerSharing; shareType holds the int type argument as passed.
	 */
	public static class RegisterSharingRequestParams extends DefaultRequestParams {
		public String appointmentId;
		public String customerId;
		public int shareType;
		public String siteId;
		public String message;
	}

	/**
	 * Filled by movePickupDeadline with the appointment ID and the current customer ID.
	 */
	public static class MovePickupDeadlineRequestParams extends DefaultRequestParams {
		public String appointmentId;
		public String customerId;
	}
}
