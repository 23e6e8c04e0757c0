package no.welralor.fixit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import no.welralor.fixit.model.vo.ImageOwner;
import no.welralor.fixit.model.webservice.ImageRestClient;
import no.welralor.fixit.model.webservice.handler.GetImageResponseHandler;
import no.welralor.fixit.util.BitmapUtil;

/**
 * Helper class for asynchronously loading ImageOwner's bitmaps.
 * <p>
 * This class maintains a static thread pool of worker threads to load the
 * requested images. It maintains a two level cache for loaded images.
 * <p>
 * The hard reference cache is a LinkedHashMap with access order. When the
 * hard reference cache gets full, the eldest image is dumped to a soft
 * reference cache. They soft reference cache is still quite memory
 * efficient, and images dumped from the hard reference cache are still
 * likely to stay in memory for longer. But, if the memory is needed, the
 * GC will be able to claim soft referenced images.
 */
public class StoredImageLoader implements Runnable {

    /**
     * Whether or not to log extra debug information.
     */
    private static final boolean log = false;

    /**
     * The default number of concurrent workers for the thread pool executor.
     */
    private static final int DEFAULT_POOL_SIZE = 3;
    
    /**
     * The delay of inactivity before the caches are cleared.
     */
    private static final int DELAY_BEFORE_PURGE = 10 * 1000;
    
    /**
     * The capacity of the hard reference cache.
     */
    private static final int HARD_CACHE_CAPACITY = 10;
    
    /**
     * The handler ID for the image load callback.
     */
    public static final int HANDLER_MESSAGE_ID = 0;
    
    /**
     * The bitmap extra expected by the handlers.
     */
    public static final String BITMAP_EXTRA = "droidfu:extra_bitmap";

    /**
     * The image URL extra expected by the handlers.
     */
    public static final String IMAGE_URL_EXTRA = "droidfu:extra_image_url";
    
    /**
     * The thread pool for executing worker threads.
     */
    private static ThreadPoolExecutor executor;
 
    /**
     * Per-task state. maxSize is part of the cache key, so one owner loaded at two sizes takes two
     * cache entries.
     */
    private ImageOwner imageOwner;
    private int maxSize;
    private File cachePath;
    private StoredImageLoaderHandler handler;

    /**
     * Set the maximum number of threads for the image loading thread pool.
     */
    public static void setThreadPoolSize(int poolSize) {
        // Requires initialize() to have run first; executor is null until then.
        if (poolSize > executor.getMaximumPoolSize()) {
            executor.setMaximumPoolSize(poolSize);
            executor.setCorePoolSize(poolSize);
        } else {
            executor.setCorePoolSize(poolSize);
            executor.setMaximumPoolSize(poolSize);
        }
    }
    
    /**
     * Initialize the image loader with the Context. A default thread
     * pool size of 3 is used.
     */
    public static synchronized void initialize(Context context) {
        // Only the first call creates the pool, so later calls keep its current size.
        if (executor == null) {
            executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(DEFAULT_POOL_SIZE);
        }
    }

    /**
     * Construct a new image loading runnable. This is used by the
     * ThreadPoolExecutor as a Runnable.
     */
    private StoredImageLoader(ImageOwner imageOwner, int maxSize, File cachePath, StoredImageLoaderHandler handler) {
        this.imageOwner = imageOwner;
        this.maxSize = maxSize;
        this.cachePath = cachePath;
        this.handler = handler;
    }
    



    /**
     * These overloads pass maxSize 0 and no cache file, so the image always comes from memory or
     * the network.
     */
    public static void start(ImageOwner imageOwner, ImageView imageView) {
        start(imageOwner, imageView, new StoredImageLoaderHandler(imageView, imageOwner), null, null);
    }

    public static void start(ImageOwner imageOwner, ImageView imageView, Drawable defaultImage, Drawable errorImage) {
    	start(imageOwner, imageView, new StoredImageLoaderHandler(imageView, imageOwner, errorImage), defaultImage, errorImage);
    }

    public static void start(ImageOwner imageOwner, StoredImageLoaderHandler handler) {
        start(imageOwner, handler.getImageView(), handler, null, null);
    }

    public static void start(ImageOwner imageOwner, StoredImageLoaderHandler handler, int maxSize, File cachePath) {
        start(imageOwner, handler.getImageView(), handler, null, null, maxSize, cachePath);
    }
    
    public static void start(ImageOwner imageOwner, StoredImageLoaderHandler handler, Drawable defaultImage, Drawable errorImage) {
        start(imageOwner, handler.getImageView(), handler, defaultImage, errorImage);
    }
    
    private static void start(ImageOwner imageOwner, ImageView imageView, StoredImageLoaderHandler handler, Drawable defaultImage, Drawable errorImage) {
        start(imageOwner, imageView, handler, defaultImage, errorImage, 0, null);
    }

    /**
     * Start the image loading phase for asynchronous load. This protects
     * against loading images into other views besides the target one, and
     * skips loading if the view already shows the ImageOwner's image.
     * Otherwise a worker thread is used to load the image.
     * <p>
     * While the image is loading, the <code>defaultImage</code>
     * is shown (if not null).
     */
    private static void start(ImageOwner imageOwner, ImageView imageView, StoredImageLoaderHandler handler, Drawable defaultImage, Drawable errorImage, int maxSize, File cachePath) {

        // With no ImageView there is no tag check, so every call queues a task.
        if (imageView != null) {
            // The tag is cleared so a later start for the previous owner on this view is not
            // skipped.
            if (imageOwner == null) {
                imageView.setTag(null);
                imageView.setImageDrawable(defaultImage);
                
                return;
            }

            // An owner with neither ID nor URL gets the default image, and the handler is given a
            // null bitmap at once.
            if (imageOwner.getImageOwnerID() == null && imageOwner.getImageUrl() == null) {
                imageView.setTag(imageOwner.getImageOwnerTag());
                imageView.setImageDrawable(defaultImage);
                
                handler.handleImageLoaded(null, null);
            }

            // The view's tag must be a String or null; this cast fails on any other tag type.
            String lastImageOwnerTag = (String) imageView.getTag();
            
            // The view already shows or awaits this owner, as happens when list rows rebind.
            if (imageOwner.getImageOwnerTag().equals(lastImageOwnerTag)) {
                return;
            }

            // The tag is set before queuing, so the handler drops results from any earlier request
            // for this view.
            imageView.setImageDrawable(defaultImage);
            imageView.setTag(imageOwner.getImageOwnerTag());
        }
        
        // Each start pushes the cache purge back a full 10 s.
        resetPurgeTimer();

        executor.execute(new StoredImageLoader(imageOwner, maxSize, cachePath, handler));
    }

    // Cache stuff
    
    /**
     * The hard reference cache, with a {@link #HARD_CACHE_CAPACITY} capacity.
     */
    private static final HashMap<String, Bitmap> sHardBitmapCache = new LinkedHashMap<String, Bitmap>(HARD_CACHE_CAPACITY / 2, 0.75f, true) {

        // More than 10 hard entries moves the eldest to the soft cache instead of dropping it.
        // This runs inside put, under the sHardBitmapCache lock.
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            if (size() > HARD_CACHE_CAPACITY) {
                sSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
                return true;
            }
            return false;
        }
    };

    /**
     * The soft reference cache, that acts as a victim cache for the 
     * cache above.
     */
    private static final ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache = 
            new ConcurrentHashMap<String, SoftReference<Bitmap>>(HARD_CACHE_CAPACITY / 2);

    /** Handler to hard cache purger. */
    private static final Handler purgeHandler = new Handler();
    
    /** Runnable for hard cache purger. */
    private static final Runnable purger = new Runnable() {
        public void run() {
            clearCache();
        }
    };

    /**
     * Adds this bitmap to the cache.
     * @param bitmap The newly downloaded bitmap.
     */
    private static void addBitmapToCache(ImageOwner imageOwner, Bitmap bitmap, int maxSize) {
        // The key joins the owner tag and the size, e.g. "<tag>_0" for the default size. Null
        // bitmaps are not cached, so a failed load is retried next time.
        String tag = imageOwner.getImageOwnerTag()+"_"+maxSize;
        if (bitmap != null) {
            synchronized (sHardBitmapCache) {
                sHardBitmapCache.put(tag, bitmap);
            }
        }
    }

    /**
     * @param imageOwner The ImageOwner to download.
     * @return The cached bitmap or null if it was not found.
     */
    private static Bitmap getBitmapFromCache(ImageOwner imageOwner, int maxSize) {
        String tag = imageOwner.getImageOwnerTag()+"_"+maxSize;
        synchronized (sHardBitmapCache) {
            final Bitmap bitmap = sHardBitmapCache.get(tag);
            if (bitmap != null) {
                // Bitmap found in hard cache
                // Move element to first position, so that it is removed last
                sHardBitmapCache.remove(tag);
                sHardBitmapCache.put(tag, bitmap);
                return bitmap;
            }
        }

        // Then try the soft reference cache
        SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(tag);
        if (bitmapReference != null) {
            final Bitmap bitmap = bitmapReference.get();
            if (bitmap != null) {
                // Bitmap found in soft cache
                return bitmap;
            } else {
                // Soft reference has been Garbage Collected
                sSoftBitmapCache.remove(tag);
            }
        }

        return null;
    }
    
    /**
     * Clear the image cache used internally to improve performance. Note that for memory
     * efficiency reasons, the cache will automatically be cleared after a certain inactivity delay.
     */
    public static void clearCache() {
        // Runs from the purge timer after 10 s without a start(), and from StoredImagePickerView
        // before a picked image is decoded.
        synchronized (sHardBitmapCache) {
            sHardBitmapCache.clear();
        }
        sSoftBitmapCache.clear();
    }
    
    /**
     * Allow the image cache to be cleared after {@link #DELAY_BEFORE_PURGE} ms has passed.
     */
    private static void resetPurgeTimer() {
        // Removing first keeps at most one purge pending.
        purgeHandler.removeCallbacks(purger);
        purgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
    }
    
    // For handling the image in a Thread
    
    /**
     * Runnable's run method, used in the thread pool executor.
     */
    public void run() {
        // Runs on a pool thread. Lookup order is memory cache, then the cache file, then the
        // network.
        Bitmap bitmap = getBitmapFromCache(imageOwner, maxSize);
        if (bitmap == null) {
            boolean loadedFromCache = false;
            
            // The cache file is decoded at maxSize. A failed decode falls through to the network
            // request.
            if (cachePath != null && cachePath.exists()) {
            	loadedFromCache = true;
            	bitmap = BitmapUtil.decodeFile(cachePath, maxSize);
            	if (bitmap != null) {
                    addBitmapToCache(imageOwner, bitmap, maxSize);
                    notifyImageLoaded(imageOwner, bitmap);
            	}
                else loadedFromCache = false;
            }
            
            if (!loadedFromCache) {
                // Serializes the getImage calls of all pool threads.
                synchronized(ImageRestClient.class) {
                    ImageRestClient.getImage(imageOwner,
                        new GetImageResponseHandler(imageOwner, maxSize) {
                            @Override
                            public void onSuccess(Bitmap newBitmap) {
                                // A null newBitmap is not cached but is still delivered.
                                addBitmapToCache(imageOwner, newBitmap, maxSize);
                                notifyImageLoaded(imageOwner, newBitmap);
                            }
                            
                            @Override
                            public void onFailure(Throwable error) {
                                // The handler receives null, which lets it show its error
                                // drawable.
                                notifyImageLoaded(imageOwner, null);
                            }
                        }
                    );
                }
            }
        
        } else {
            notifyImageLoaded(imageOwner, bitmap);
        }
    }
    
    /**
     * Sends the loaded bitmap for the <code>ImageOwner</code>
     * to the handler, signalling that loading is complete.
     */
    public void notifyImageLoaded(ImageOwner imageOwner, Bitmap bitmap) {
        // The owner tag goes under IMAGE_URL_EXTRA. The bitmap may be null. The message is handled
        // on the handler's own thread.
        Message message = new Message();
        message.what = HANDLER_MESSAGE_ID;
        
        Bundle data = new Bundle();
        data.putString(IMAGE_URL_EXTRA, imageOwner.getImageOwnerTag());
        data.putParcelable(BITMAP_EXTRA, bitmap);
        message.setData(data);

        handler.sendMessage(message);
    }
}
