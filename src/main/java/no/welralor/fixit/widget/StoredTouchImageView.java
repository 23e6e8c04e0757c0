package no.welralor.fixit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * A StoredImageView whose image can be pinched, zoomed and turned.
 */
public class StoredTouchImageView extends StoredImageView {

    /**
     * Pinch-zoom image view that keeps loaded bitmaps in a RotatableBitmapDrawable.
     */
    public static class TouchImageView extends ImageViewTouch {

        public TouchImageView(Context context) {
            super(context, null);
        }

        @Override
        public void setImageBitmap(Bitmap bitmap) {
            setImageDrawable(bitmap == null ? null : new RotatableBitmapDrawable(bitmap, 0), true, null, ZOOM_INVALID);
        }

        /**
         * Shows the drawable; reset drops the current zoom and pan for the given matrix (null for
         * none), and maxZoom caps the zoom.
         */
        public void setImageDrawable(Drawable drawable, boolean reset, Matrix matrix, float maxZoom) {
            if (reset) {
                resetMatrix();
            }
            setImageDrawable(drawable, matrix, ZOOM_INVALID, maxZoom);
        }
    }

    public StoredTouchImageView(Context context) {
        super(context);
    }

    public StoredTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ImageView createImageView(Context context) {
        return new TouchImageView(context);
    }

    @Override
    public TouchImageView getImageView() {
        return (TouchImageView) imageView;
    }
}
