/*
 * Fetches, uploads and backs up images that belong to an ImageOwner through static methods.
 * getImage, storeImage and backupImage build the same cache key from the owner type, the owner ID
 * and the current chain ID. getImage answers from RestRequestCache when it can. Otherwise it loads
 * the owner's image URL with a Volley ImageRequest, or calls the GetImage operation with the
 * cached checksum. storeImage posts JPEG or raw bytes to StoreImage and gives the handler the same
 * cache key. backupImage copies the cached image file to disk and reports the outcome as an
 * integer code.
 */
package no.welralor.fixit.model.webservice;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Date;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.model.vo.ImageOwner;
import no.welralor.fixit.model.webservice.handler.GetImageResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetSharedImageUrlResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetSharedImageUrlResponseHandlerResponse;
import no.welralor.fixit.model.webservice.handler.StoreImageResponseHandler;

public class ImageRestClient extends RestClient {

	private static final String GET_IMAGE_OPERATION = "/GetImage";
	private static final String STORE_IMAGE_OPERATION = "/StoreImage";
	private static final String GET_SHARED_IMAGE_URL_OPERATION = "/GetSharedImageUrl";

	/**
	 * Request body for StoreImage: type and id come from the owner, and imagedata holds the bytes
	 * to upload.
	 */
	public static class StoreImageRequestParams extends DefaultRequestParams {
		public String type;
		public String id;
		public byte[] imagedata;
	}

	/**
	 * Every early exit calls onFailure or onSuccess, then onFinish, and returns null, so callers
	 * must accept a null request. A cached bitmap found without a session sync date is delivered
	 * at once and the request still goes out, so the handler can see onSuccess twice.
	 */
	public static Request<?> getImage(final ImageOwner imageOwner, final GetImageResponseHandler responseHandler) {
		// A handler that already carries an owner keeps it.
		if (responseHandler.imageOwner == null)
			responseHandler.imageOwner = imageOwner;
		String imageOwnerType = Integer.toString(imageOwner.getImageOwnerType());
		String imageOwnerId = imageOwner.getImageOwnerID();
		String imageUrl = imageOwner.getImageUrl();

		// It fails with 404 only when both the ID and the URL are empty; either one alone is
		// enough to continue.
		if (TextUtils.isEmpty(imageOwnerId) && TextUtils.isEmpty(imageUrl)) {
			responseHandler.onFailure(new RestClientException(404, null));
			responseHandler.onFinish();
			return null;
		}

		// 204 is treated as success, alongside the handler's other success codes.
		responseHandler.addSuccessResponseCode(204);
		// Example: owner type 3, ID "42" and chain 7 give the key
		// "Checksum_GetImageRequest_3_42_7". storeImage and backupImage build the same string, so
		// all three must change together.
		responseHandler.checksumKey = "Checksum_GetImageRequest_" + imageOwnerType + "_" + imageOwnerId + "_"
		        + FixITCoreApplication.getChainID();
		responseHandler.checksum = RestRequestCache.getChecksum(responseHandler.checksumKey);
		// When no cached data sits behind the checksum, "0" is sent as the checksum instead of the
		// stored value.
		if (!RestRequestCache.isCached(responseHandler.checksum)) {
			responseHandler.checksum = "0";
		}
		else {
			Date sessionSynced = (Date) RestRequestCache.getSessionObject(responseHandler.checksum);
			// The bitmap is read with the handler's maxSize as a limit.
			Bitmap bitmap = RestRequestCache.getObject(responseHandler.checksum, Bitmap.class, responseHandler.maxSize);
			if (bitmap != null) {
				responseHandler.loadedFromCache = true;
				responseHandler.onSuccess(bitmap);
				// The network is skipped only when the cache holds both a bitmap and a session
				// sync date.
				if (sessionSynced != null) {
					responseHandler.onFinish();
					return null;
				}
			}
		}
		
		// A non-empty URL bypasses the REST operation entirely and loads the image with Volley; no
		// checksum is sent on this path.
		if (!TextUtils.isEmpty(imageUrl)) {
			ImageRequest req = null;
			try {
				responseHandler.onStart();
				// Width and height are both capped at maxSize. The listeners call onFinish, so on
				// this path onFinish comes from the response or error callback and not from this
				// method.
				req = new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap response) {
						responseHandler.onSuccess(response);
						responseHandler.onFinish();
					}
				}, responseHandler.maxSize, responseHandler.maxSize, null, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						responseHandler.onErrorResponse(error);
						responseHandler.onFinish();
					}
				});
				// 15000 ms timeout, 2 retries and a backoff multiplier of 1, so the timeout stays
				// the same on each retry.
				req.setRetryPolicy(new DefaultRetryPolicy(15000, 2, 1));
				getRequestQueue().add(req);
			} catch (Exception e) {
				// If building or queueing the request throws, req may still be null and is
				// returned as null.
				responseHandler.processGeneralFailure(e);
			}
			return req;
		}
		
		// Reached only with an ID and no URL; the checksum sent is either the cached one or "0".
		RestRequestParams requestParams = new RestRequestParams();
		requestParams.put("requestMobile", FixITCoreApplication.getRequestMobile());
		requestParams.put("requestTicket", FixITCoreApplication.getRequestTicket());
		requestParams.put("requestVersion", webserviceVersion);
		requestParams.put("type", imageOwnerType);
		requestParams.put("id", imageOwnerId);
		requestParams.put("checksum", responseHandler.checksum);
		return get(GET_IMAGE_OPERATION, requestParams, GetImageResponseHandler.Response.class, responseHandler);
	}

	/**
	 * Compresses the bitmap to JPEG and stores it for the image owner.
	 */
	public static RestRequest<StoreImageResponseHandler.Response> storeImage(final ImageOwner imageOwner, final Bitmap bitmap,
	        final StoreImageResponseHandler responseHandler) {
		// A null bitmap becomes an empty array and is still uploaded. A failed compression ends
		// with a 500 failure and no request.
		final byte[] bytes;
		if (bitmap == null) {
			bytes = new byte[] {};
		}
		else {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Encodes as JPEG at quality 80 into out.
			boolean compressResult = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);

			try {
				// The bitmap is recycled right after compressing, whether or not compression
				// worked, so the caller must not draw it afterwards; any error from recycle is
				// ignored.
				bitmap.recycle();
			} catch (Throwable e) {
			}

			if (!compressResult) {
				responseHandler.onFailure(new RestClientException(500, "Ugyldig bildefil"));
				responseHandler.onFinish();
				return null;
			}
			bytes = out.toByteArray();
		}
		return storeImage(imageOwner, bytes, responseHandler);
	}

	/**
	 * Stores the given image data for the image owner.
	 */
	public static RestRequest<StoreImageResponseHandler.Response> storeImage(final ImageOwner imageOwner, final byte[] bytes,
	        final StoreImageResponseHandler responseHandler) {
		// Only null fails here; an empty array is posted like any other data.
		if (bytes != null) {
			String imageOwnerType = Integer.toString(imageOwner.getImageOwnerType());
			String imageOwnerId = imageOwner.getImageOwnerID();
			// Before the post starts, the handler receives the bytes, the getImage cache key and
			// the checksum currently stored under that key.
			responseHandler.bitmapData = bytes;
			responseHandler.checksumKey = "Checksum_GetImageRequest_" + imageOwnerType + "_" + imageOwnerId + "_"
			        + FixITCoreApplication.getChainID();
			responseHandler.checksum = RestRequestCache.getChecksum(responseHandler.checksumKey);

			StoreImageRequestParams requestParams = new StoreImageRequestParams();
			requestParams.type = imageOwnerType;
			requestParams.id = imageOwnerId;
			requestParams.imagedata = bytes;

			return post(STORE_IMAGE_OPERATION, requestParams, StoreImageResponseHandler.Response.class, responseHandler);
		}
		else {
			responseHandler.onFailure(new RestClientException(500, "Ugyldig bildefil"));
			responseHandler.onFinish();
		}
		return null;
	}

	/**
	 * Requests the shared URL of the owner's image.
	 */
	public static RestRequest<GetSharedImageUrlResponseHandlerResponse> getSharedImageURL(ImageOwner imageOwner,
	        GetSharedImageUrlResponseHandler responseHandler) {
		String imageOwnerType = Integer.toString(imageOwner.getImageOwnerType());
		String imageOwnerId = imageOwner.getImageOwnerID();

		// Unlike getImage, only a null ID fails with 404. An empty ID is sent as is, and the image
		// URL plays no part.
		if (imageOwnerId == null) {
			responseHandler.onFailure(new RestClientException(404, null));
			responseHandler.onFinish();
			return null;
		}

		RestRequestParams requestParams = new RestRequestParams();
		requestParams.put("requestMobile", FixITCoreApplication.getRequestMobile());
		requestParams.put("requestTicket", FixITCoreApplication.getRequestTicket());
		requestParams.put("requestVersion", webserviceVersion);
		requestParams.put("type", imageOwnerType);
		requestParams.put("id", imageOwnerId);

		return get(GET_SHARED_IMAGE_URL_OPERATION, requestParams, GetSharedImageUrlResponseHandlerResponse.class, responseHandler);
	}

	/**
	 * Copies the cached image of the owner to imageFile and returns a status code.
	 */
	public static int backupImage(ImageOwner imageOwner, File imageFile) {

		// Result codes: 21 no owner ID, 22 nothing cached, 25 target file missing and could not be
		// created, 26 the copy threw, 23 at least one byte copied, 24 zero bytes copied.
		String imageOwnerType = Integer.toString(imageOwner.getImageOwnerType());
		String imageOwnerId = imageOwner.getImageOwnerID();

		if (imageOwnerId == null) {
			return 21;
		}

		String checkSumKey = "Checksum_GetImageRequest_" + imageOwnerType + "_" + imageOwnerId + "_"
		        + FixITCoreApplication.getChainID();
		String checkSum = RestRequestCache.getChecksum(checkSumKey);

		if (RestRequestCache.isCached(checkSum)) {

			File cacheFile = RestRequestCache.getFilePathForChecksum(checkSum);

			// Parent folders and the file are created when needed. A failure is only logged, and
			// the exists check below turns it into 25.
			if (!imageFile.exists()) {
				try {
					imageFile.getParentFile().mkdirs();
					imageFile.createNewFile();
				} catch (final Exception e) {
					Log.e("fixit", "could not create temp image", e);
				}
			}

			if (imageFile.exists()) {
				FileInputStream fileInputStream = null;
				FileOutputStream fileOutputStream = null;
				long bytesCopied = 0;
				try {
					fileInputStream = new FileInputStream(cacheFile);

					FileChannel in = fileInputStream.getChannel();

					// FileOutputStream truncates imageFile, so an earlier backup is replaced
					// rather than appended to.
					fileOutputStream = new FileOutputStream(imageFile);

					FileChannel out = fileOutputStream.getChannel();

					// A single transferTo call copies from position 0 up to the cache file's size.
					bytesCopied = in.transferTo(0, in.size(), out);
				} catch (Exception e) {
					Log.e("fixit", "image backup", e);
					return 26;
				} finally {
					// Both streams are closed and any close error is ignored; the catch block's
					// return of 26 also passes through here.
					try {
						fileInputStream.close();
						fileOutputStream.close();
					} catch (Exception e) {
					}
				}
				// A copy of zero bytes falls through to 24.
				if (bytesCopied != 0) {
					return 23;
				}
			}
			else {
				return 25;
			}
		}
		else {
			return 22;
		}

		return 24;
	}
}
