/*
 * Wraps the product, campaign, recommendation and booking operations of the web service.
 * getProducts, getCampaigns and getRecommendedProducts first check the session cache under a key
 * built from the chain ID and the site, plus the customer for recommendations. On a hit they call
 * onSuccess and onFinish and return null; only on a miss do they issue a GET. Write calls post a
 * params object directly. getAllProducts chains the campaign and recommendation reads into a
 * single callback for the caller.
 */
package no.welralor.fixit.model.webservice;

import java.util.ArrayList;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.model.vo.Booking;
import no.welralor.fixit.model.vo.Campaign;
import no.welralor.fixit.model.vo.Product;
import no.welralor.fixit.model.vo.Recommendation;
import no.welralor.fixit.model.webservice.handler.CreateProductReservationResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetAllProductsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetProductCampaignsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetProductCampaignsResponseHandlerResponse;
import no.welralor.fixit.model.webservice.handler.GetProductDetailsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetProductsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetProductsResponseHandlerResponse;
import no.welralor.fixit.model.webservice.handler.GetRecommendedProductsResponseHandler;
import no.welralor.fixit.model.webservice.handler.RestResponseHandler;

public class ProductRestClient extends RestClient {

	private static final String GET_PRODUCTS = "/GetProducts";
	private static final String GET_CAMPAIGNS = "/GetCampaigns";
	private static final String GET_RECOMMENDED_PRODUCTS = "/GetRecommendedProducts";
	private static final String GET_PRODUCT_DETAILS = "/GetProductDetails";

	private static final String CREATE_PRODUCT_RESERVATION = "/CreateProductReservation";
	private static final String ADD_PRODUCTS_TO_BOOKING = "/AddProductsToBooking";
	private static final String EDIT_PRODUCTS_ON_BOOKING = "/EditProductsOnBooking";

	/**
	 * Body for CreateProductReservation; customerId is filled from the application and is not
	 * passed in.
	 */
	public static class CreateProductReservationRequestParams extends DefaultRequestParams {
		public ArrayList<Booking.ProductBooking> products;
		public String site;
		public String customerId;
	}

	/**
	 * Shared by both the add and the edit booking operations.
	 */
	public static class AddProductToBookingRequestParams extends DefaultRequestParams {
		public String appointmentId;
		public ArrayList<Booking.ProductBooking> products;
	}

	/**
	 * Reserves the given products at the site for the current customer.
	 */
	public static RestRequest<CreateProductReservationResponseHandler.Response> createProductReservation(
	        final ArrayList<Booking.ProductBooking> products, final String site,
	        CreateProductReservationResponseHandler responseHandler) {
		CreateProductReservationRequestParams requestParams = new CreateProductReservationRequestParams();
		requestParams.products = products;
		requestParams.site = site;
		requestParams.customerId = FixITCoreApplication.getCustomerID();
		// Responses with code 1200 or 1207 are accepted as success by the handler.
		responseHandler.addSuccessResponseCode(1200);
		responseHandler.addSuccessResponseCode(1207);
		return post(CREATE_PRODUCT_RESERVATION, requestParams, CreateProductReservationResponseHandler.Response.class,
		        responseHandler);
	}

	@Deprecated
	public static RestRequest<GetProductsResponseHandlerResponse> getProducts(final String favoriteSiteId,
	        GetProductsResponseHandler responseHandler) {
		String chainId = Integer.toString(FixITCoreApplication.getChainID());
		// Here the checksum field holds the cache key itself, not a value read from
		// RestRequestCache, and that key drives the session lookup. Example: chain 7 and site "15"
		// give "Checksum_GetProducts_7_15".
		responseHandler.checksum = "Checksum_GetProducts_" + chainId + "_" + favoriteSiteId;
		ArrayList sessionCached = (ArrayList) RestRequestCache.getSessionObject(responseHandler.checksum);
		if (sessionCached != null) {
			responseHandler.onSuccess(sessionCached);
			responseHandler.onFinish();
			return null;
		}
		RestRequestParams requestParams = new RestRequestParams();
		requestParams.put("requestMobile", FixITCoreApplication.getRequestMobile());
		requestParams.put("requestTicket", FixITCoreApplication.getRequestTicket());
		requestParams.put("requestVersion", "2.4");
		requestParams.put("chainId", chainId);
		requestParams.put("favoriteSiteId", favoriteSiteId);

		return get(GET_PRODUCTS, requestParams, GetProductsResponseHandlerResponse.class, responseHandler);
	}

	public static RestRequest<GetProductCampaignsResponseHandlerResponse> getCampaigns(final String favoriteSiteId,
	        GetProductCampaignsResponseHandler responseHandler) {
		String chainId = Integer.toString(FixITCoreApplication.getChainID());
		// Same pattern with its own prefix, so products and campaigns for one site never share a
		// cache entry.
		responseHandler.checksum = "Checksum_GetCampaigns_" + chainId + "_" + favoriteSiteId;
		ArrayList sessionCached = (ArrayList) RestRequestCache.getSessionObject(responseHandler.checksum);
		if (sessionCached != null) {
			responseHandler.onSuccess(sessionCached);
			responseHandler.onFinish();
			return null;
		}
		RestRequestParams requestParams = new RestRequestParams();
		requestParams.put("requestMobile", FixITCoreApplication.getRequestMobile());
		requestParams.put("requestTicket", FixITCoreApplication.getRequestTicket());
		requestParams.put("requestVersion", "2.0");
		requestParams.put("chainId", chainId);
		requestParams.put("favoriteSiteId", favoriteSiteId);

		return get(GET_CAMPAIGNS, requestParams, GetProductCampaignsResponseHandlerResponse.class, responseHandler);
	}

	public static RestRequest<GetRecommendedProductsResponseHandler.Response> getRecommendedProducts(
	        final String favoriteSiteId, final String customerId,
	        GetRecommendedProductsResponseHandler responseHandler) {
		// A null customer becomes "", so anonymous lookups share one key ending in "_" and the
		// server receives an empty customerId.
		String customerIdValue = customerId;
		if (customerId == null)
			customerIdValue = "";
		responseHandler.checksum = "Checksum_GetRecommendedProductsRequest_" + FixITCoreApplication.getChainID() + "_"
		        + favoriteSiteId + "_" + customerIdValue;

		// The cached value is the whole Response, so all three parts are replayed from it.
		GetRecommendedProductsResponseHandler.Response sessionCached = (GetRecommendedProductsResponseHandler.Response) RestRequestCache
		        .getSessionObject(responseHandler.checksum);
		if (sessionCached != null) {
			responseHandler.onSuccess(sessionCached.RecommendedProducts, sessionCached.RecommendationData,
			        sessionCached.RecentlyBoughtProducts);
			responseHandler.onFinish();
			return null;
		}
		RestRequestParams requestParams = new RestRequestParams();
		requestParams.put("requestMobile", FixITCoreApplication.getRequestMobile());
		requestParams.put("requestTicket", FixITCoreApplication.getRequestTicket());
		requestParams.put("requestVersion", "2.3");
		requestParams.put("site", favoriteSiteId);
		requestParams.put("customerId", customerIdValue);

		return get(GET_RECOMMENDED_PRODUCTS, requestParams, GetRecommendedProductsResponseHandler.Response.class,
		        responseHandler);
	}

	public static RestRequest<RestResponseHandler.DefaultResponse> addProductsToBooking(
	        final String appointmentId,
	        final ArrayList<Booking.ProductBooking> products,
	        RestResponseHandler<RestResponseHandler.DefaultResponse> responseHandler) {
		AddProductToBookingRequestParams requestParams = new AddProductToBookingRequestParams();
		requestParams.appointmentId = appointmentId;
		requestParams.products = products;
		// Only the operation path separates this from editProductsOnBooking.
		return post(ADD_PRODUCTS_TO_BOOKING, requestParams, RestResponseHandler.DefaultResponse.class, responseHandler);
	}

	public static RestRequest<RestResponseHandler.DefaultResponse> editProductsOnBooking(
	        final String appointmentId,
	        final ArrayList<Booking.ProductBooking> products,
	        RestResponseHandler<RestResponseHandler.DefaultResponse> responseHandler) {
		AddProductToBookingRequestParams requestParams = new AddProductToBookingRequestParams();
		requestParams.appointmentId = appointmentId;
		requestParams.products = products;
		return post(EDIT_PRODUCTS_ON_BOOKING, requestParams, RestResponseHandler.DefaultResponse.class, responseHandler);
	}


	/**
	 * The caller's handler gets onStart from the campaign request and onFinish only from the
	 * recommendation request. The campaign handler's own onFinish starts the recommendation
	 * request, whatever the campaign outcome was.
	 */
	public static void getAllProducts(final String siteID, final GetAllProductsResponseHandler responseHandler) {
		ProductRestClient.getCampaigns(siteID, new GetProductCampaignsResponseHandler() {
			// Holds the campaign list between onSuccess and onFinish of the same handler; it stays
			// null if no campaigns arrived.
			ArrayList<Campaign> campaignProducts;

			@Override
			public void onStart() {
				responseHandler.onStart();
			}

			@Override
			public void onFailure(Throwable error) {
				responseHandler.onFailure(error);
			}

			@Override
			public void onSuccess(ArrayList<Campaign> campaignProducts) {
				// Only stored; the caller hears about campaigns once recommendations are in.
				this.campaignProducts = campaignProducts;
			}

			@Override
			public void onFinish() {
				ProductRestClient.getRecommendedProducts(siteID, FixITCoreApplication.getCustomerID(),
				        new GetRecommendedProductsResponseHandler() {
					        @Override
					        public void onSuccess(ArrayList<Product> recommendedProducts, Recommendation recommendationData,
					                ArrayList<Product> recentlyBoughtProducts) {
						        // If campaigns failed earlier, this success still arrives, with
						        // null as the campaign list.
						        responseHandler.onSuccess(campaignProducts, recommendedProducts, recommendationData, recentlyBoughtProducts);
					        }

					        @Override
					        public void onFailure(Throwable error) {
						        // When campaigns are in hand, a recommendation failure is reported
						        // as success with null for the three recommendation parts.
						        if (campaignProducts != null) {
							        responseHandler.onSuccess(campaignProducts, null, null, null);
						        }
						        else {
							        // With no campaigns either, the recommendation error is passed
							        // on, so the caller can receive onFailure from both requests.
							        responseHandler.onFailure(error);
						        }
					        }

					        @Override
					        public void onFinish() {
						        responseHandler.onFinish();
					        }

				        });
			}
		});
	}

	/**
	 * There is no cache lookup; every call goes to GetProductDetails.
	 */
	public static RestRequest<GetProductDetailsResponseHandler.Response> getProductDetails(String productId, String site,
	        GetProductDetailsResponseHandler responseHandler) {
		RestRequestParams requestParams = new RestRequestParams();
		requestParams.put("requestMobile", FixITCoreApplication.getRequestMobile());
		requestParams.put("requestTicket", FixITCoreApplication.getRequestTicket());
		requestParams.put("requestVersion", "2.2");
		requestParams.put("productId", productId);
		requestParams.put("site", site);

		return get(GET_PRODUCT_DETAILS, requestParams, GetProductDetailsResponseHandler.Response.class, responseHandler);
	}
	
}
