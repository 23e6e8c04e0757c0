package no.welralor.fixit.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;

public class BitmapUtil {

    /**
     * Creates a BitmapFactory.Options object that can be used to decode bitmaps with a factor of 2 to ensure that the
     * image is kept proportional even though it is downsampled to fit the screen.
     * @param options options holding the decoded bounds of the image
     * @param maxSize the maximum width and height in pixels
     * @return options for the actual decode
     */
    private static BitmapFactory.Options decodeOptions(BitmapFactory.Options options, int maxSize) {
        // Picks the power of two nearest to the size ratio by rounding log2, so the result may
        // still exceed maxSize. Example: 4000 px with maxSize 1000 gives ratio 0.25, log 2, sample
        // 4 (1000 px). 2500 px gives log 1.32, rounded to 1, sample 2 (1250 px).
        int minSampleSize = options.outHeight > maxSize || options.outWidth > maxSize ? (int) Math.pow(2, (int) Math.round(Math.log(maxSize / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5))) : 1;
        // Power of two at or above longest side / 2048, which bounds memory. Example: 4000 px
        // gives 1.95, ceil log2 = 1, sample 2. For small images this can reach 0 (500 px gives
        // 2^-2 = 0.25, rounded to 0), and the max below absorbs that.
        int memorySampleSize = (int) Math.round(Math.pow(2, Math.ceil(Math.log(Math.max(options.outHeight, options.outWidth) / 2048.0) / Math.log(2f))));
        int sampleSize = memorySampleSize > minSampleSize ? memorySampleSize : minSampleSize;

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sampleSize;
        decodeOptions.inDither = false;
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;
        // 32 KB scratch buffer for the decoder, in place of its default.
        decodeOptions.inTempStorage = new byte[32 * 1024];
        return decodeOptions;
    }

    /**
     * Decodes and returns a Bitmap from the specified file.
     * @param file the file to decode
     * @param dimension the maximum width and height of the decoded image in pixels
     * @return the decoded Bitmap
     */
    public static Bitmap decodeFile(File file, int dimension) {
        return decodeFile(file, dimension, dimension);
    }

    /**
     * Decodes and returns a Bitmap from the specified file.
     * @param file the file to decode
     * @param maxDimension the maximum width and height of the decoded image in pixels
     * @param minDimension the minimum width and height of the decoded image in pixels
     * @return the decoded Bitmap
     */
    public static Bitmap decodeFile(File file, int maxDimension, int minDimension) {
        Bitmap rtr = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass fills only outWidth and outHeight and allocates no pixels. decodeOptions
            // needs those sizes.
            options.inJustDecodeBounds = true;
            String path = file.getAbsolutePath();
            BitmapFactory.decodeFile(path, options);
            rtr = BitmapFactory.decodeFile(path, decodeOptions(options, maxDimension));
        } catch (OutOfMemoryError oom) {
            Log.e("fixit", "bitmap decode error", oom);
            int newMaxDimension = (int) (maxDimension * 0.5);
            if (newMaxDimension >= minDimension) {
                rtr = decodeFile(file, newMaxDimension, minDimension);
            }
        } catch (Throwable t) {
            Log.e("fixit", "bitmap decode error", t);
        }
        return rtr;
    }

    /**
     * Decodes and returns a Bitmap from the specified InputStream.
     * @param is the InputStream from where to decode the Bitmap
     * @param dimension the maximum width and height of the decoded image in pixels
     * @return the decoded Bitmap
     */
    public static Bitmap decodeStream(InputStream is, int dimension) {
        return decodeStream(is, dimension, dimension);
    }

    /**
     * Decodes and returns a Bitmap from the specified InputStream.
     * @param is the InputStream from where to decode the Bitmap
     * @param maxDimension the maximum width and height of the decoded image in pixels
     * @param minDimension the minimum width and height of the decoded image in pixels
     * @return the decoded Bitmap
     */
    public static Bitmap decodeStream(InputStream is, int maxDimension, int minDimension) {
        is = new BufferedInputStream(is);
        Bitmap rtr = null;
        try {
            // Marks the start so reset can rewind to it after the bounds pass has consumed the
            // header.
            is.mark(Integer.MAX_VALUE);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);

            // Rewinds so the full decode reads from the start of the data.
            is.reset();
            rtr = BitmapFactory.decodeStream(is, null, decodeOptions(options, maxDimension));
        } catch (OutOfMemoryError oom) {
            Log.e("fixit", "bitmap decode error", oom);
            int newMaxDimension = (int) (maxDimension * 0.5);
            if (newMaxDimension >= minDimension) {
                try {
                    is.reset();
                    rtr = decodeStream(is, newMaxDimension, minDimension);
                } catch (IOException e) {
                    Log.e("fixit", "bitmap decode error", e);
                }
            }
        } catch (Throwable t) {
            Log.e("fixit", "bitmap decode error", t);
        }
        finally {
            // Runs on every path. Closing the buffered wrapper also closes the caller's stream, so
            // callers cannot reuse it afterwards.
            try {
                is.close();
            } catch (Exception e) {
                Log.e("fixit", "bitmap decode error", e);
            }
        }

        return rtr;
    }

    /**
     * Factory method for creating a Bitmap from the specified byte array.
     * @param data the bitmap data
     * @param dimension the maximum width and/or height the resulting bitmap should have
     * @return the created Bitmap or null
     */
    public static Bitmap decodeByteArray(byte[] data, int dimension) {
        return decodeByteArray(data, dimension, dimension);
    }

    /**
     * Factory method for creating a Bitmap from the specified byte array.
     * @param data the bitmap data
     * @param maxDimension the maximum width and/or height the resulting bitmap should have
     * @param minDimension the minimum width and/or height the resulting bitmap should have
     * @return the created Bitmap or null
     */
    public static Bitmap decodeByteArray(byte[] data, int maxDimension, int minDimension) {
        Bitmap rtr = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Bounds-only pass; a null data array throws here and is caught below, so the method
            // returns null.
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            rtr = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions(options, maxDimension));
        } catch (OutOfMemoryError oom) {
            Log.e("fixit", "bitmap decode error", oom);
            int newMaxDimension = (int) (maxDimension * 0.5);
            if (newMaxDimension >= minDimension) {
                rtr = decodeByteArray(data, newMaxDimension, minDimension);
            }
        } catch (Throwable t) {
            Log.e("fixit", "bitmap decode error", t);
        }

        return rtr;
    }

    /**
     * Creates a Bitmap that represents the provided View object. This is implemented using a two stage process:
     * 1. Scale a transparent image that will form the basis of the resulting Bitmap.
     * 2. Draw the View on the Bitmap using the Canvas class.
     * The result is scaled down to at most 960 pixels in width and height.
     * @param view The view object that will be represented by the resulting Bitmap.
     * @return A Bitmap image.
     */
    public static Bitmap createCompositeImage(View view) {
        return createCompositeImage(view, view.getWidth(), view.getHeight());
    }

    /**
     * Creates a Bitmap that represents the provided View object. This is implemented using a two stage process:
     * 1. Scale a transparent image that will form the basis of the resulting Bitmap.
     * 2. Draw the View on the Bitmap using the Canvas class.
     * The result is scaled down to at most 960 pixels in width and height.
     * @param view The view object that will be represented by the resulting Bitmap.
     * @param width The width of the resulting Bitmap.
     * @param height The height of the resulting Bitmap.
     * @return A Bitmap image.
     */
    public static Bitmap createCompositeImage(View view, int width, int height) {
        // The transparent resource is only a blank base. Scaling it to width × height yields an
        // empty bitmap of the wanted size to draw into.
        Bitmap transparent = BitmapFactory.decodeResource(FixITCoreApplication.getApp().getResources(), R.drawable.transparent),
               rtr = Bitmap.createScaledBitmap(transparent, width, height, false);
        try {
            transparent.recycle();
        } catch (Throwable t) {
            // Recycling failures are ignored
        }
        Canvas canvas = new Canvas(rtr);
        // Lays the view out at the target size before drawing, so it renders at that size even if
        // it has not been laid out yet.
        view.layout(0, 0, width, height);
        view.draw(canvas);

        Bitmap scaledBitmap = null;
        if (rtr != null) {
            int w = rtr.getWidth(), h = rtr.getHeight();
            // Caps the longest side at 960 and keeps the aspect ratio. Example: 1920×1080 gives
            // 960×540; 1080×1920 gives 540×960.
            if (w > 960 || h > 960) {
                int newWidth, newHeight;
                if ( h > w) {
                    newWidth = (int)(960 * ((float) w / (float) h));
                    newHeight = 960;
                } else {
                    newHeight = (int)(960 * ((float) h / (float) w));
                    newWidth = 960;
                }

                scaledBitmap = Bitmap.createScaledBitmap(rtr, newWidth, newHeight, false);
                try {
                    rtr.recycle();
                } catch (Throwable t) {
                    // Recycling failures are ignored
                }
                // The source is recycled here, so only scaledBitmap may be returned from this
                // point.
                rtr = null;
            }
        }

        return scaledBitmap != null ? scaledBitmap : rtr;
    }

}
