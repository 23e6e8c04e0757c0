/*
 * Fetches an image for an ImageOwner, stores the raw bytes in the disk cache and decodes them into
 * a Bitmap bounded by maxSize. The server's CheckSum replaces the inherited checksum as the cache
 * key. A session entry records when the image was last stored or served from cache. On failure a
 * cached Bitmap is delivered instead, and any later failures on the same handler are dropped.
 */
package no.welralor.fixit.model.webservice.handler;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.lang.ref.WeakReference;
import java.util.Date;

import no.welralor.fixit.model.vo.ImageOwner;
import no.welralor.fixit.model.webservice.RestRequestCache;
import no.welralor.fixit.util.BitmapUtil;

@SuppressWarnings("unused")
public class GetImageResponseHandler extends RestResponseHandler<GetImageResponseHandler.Response> {

	/**
	 * Optional target view; the default constructor leaves it null.
	 */
	public final WeakReference<ImageView> imageViewReference;
	public ImageOwner imageOwner;
    /**
     * Largest side passed to BitmapUtil decoding and to cache reads; it stays 0 when no view or
     * size is given.
     */
    public int maxSize = 0;

	/**
	 * Needs a non-null reference. A view measured at 300 by 200 gives maxSize 300, and a cleared
	 * reference gives 0.
	 */
	public GetImageResponseHandler(ImageOwner imageOwner, WeakReference<ImageView> imageViewReference) {
		this.imageOwner = imageOwner;
		this.imageViewReference = imageViewReference;
        this.maxSize = getImageViewMaxSize(imageViewReference.get());
	}

	public GetImageResponseHandler(ImageOwner imageOwner, int maxSize) {
		// Delegates to the default constructor, which assigns the final view reference to null.
		this();
        this.imageOwner = imageOwner;
        this.maxSize = maxSize;
	}

	@SuppressWarnings({ "ConstantConditions" })
	public GetImageResponseHandler() {
		imageViewReference = null;
	}

    public static int getImageViewMaxSize(final ImageView imageView) {
        return imageView != null ? Math.max(imageView.getMeasuredHeight(), imageView.getMeasuredWidth()) : 0;
    }

	@Override
	public void onSuccess(Response response) {
		try {
			// Entries under the previous checksum are removed before checksum is reassigned;
			// otherwise they would stay under a key that is no longer used.
			if(isSuccessResponse(response)) {
				RestRequestCache.removeSessionObject(checksum);
				RestRequestCache.removeObject(checksum);
				checksum = response.CheckSum;
                // The session timestamp is written only when putObject reports that the bytes were
                // stored.
                if(RestRequestCache.putObject(response.ImageData, checksum, checksumKey)) {
                    RestRequestCache.putSessionObject(new Date(), checksum);
                }
				Log.i("fixit", "loaded from server from ImageRestClient: " + imageOwner);
				// Null or empty bytes give a null Bitmap, which is still delivered.
				Bitmap result = response.ImageData != null && response.ImageData.length > 0 ? BitmapUtil.decodeByteArray(response.ImageData, maxSize) : null;
				// Drops the byte array from the reply before the callback runs.
				response.ImageData = null;
				onSuccess(result);
			} else {
				handleSuccessResponseFailure(response);
			}
        } catch (Exception ex) {
			processGeneralFailure(ex);
		}
	}

	/**
	 * Set once a cached Bitmap has been delivered. While it is true, later failures return with no
	 * callback, so this handler falls back to the cache at most once.
	 */
	public boolean loadedFromCache = false;

	@Override
	protected void handleFailureMessage(Throwable throwable) {
		try {
			if(loadedFromCache) {
				return;
			}
			Bitmap result = RestRequestCache.getObject(checksum, Bitmap.class, maxSize);
			if(result != null) {
				Log.i("fixit", "fail loaded from server from ImageRestClient, using diskcache: " + imageOwner);
                RestRequestCache.putSessionObject(new Date(), checksum);
                loadedFromCache = true;
				onSuccess(result);
				return;
			}
		} catch(Exception ex) {
			// cache read errors fall through to the default failure handling
		}
		super.handleFailureMessage(throwable);
	}

    public void onSuccess(Bitmap result) { }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response extends DefaultResponse {
		public byte[] ImageData;
        /**
         * Returns false for image replies, because onSuccess stores ImageData itself through
         * putObject.
         */
        @Override
        public boolean shouldCacheWithCheckSum() {
            return false;
        }
    }
}
