/*
 * Keeps one Matrix that maps drawable pixels to view pixels and applies it with setImageMatrix.
 * fitCenterCrop resets the matrix whenever the drawable or the view size changes. Touch input
 * changes it by translating with one finger or scaling around the pinch focus, and keepCovered
 * corrects it after each change. extensions().crop().into(file) draws the drawable through a copy
 * of the matrix onto a bitmap the size of the view and writes it to the file.
 */
package com.belvoto.ui.views.scissors2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Image view whose whole area is the crop viewport. The image always covers it: it starts
 * centre-cropped, one finger moves it and two fingers zoom it. crop() cuts out what is visible.
 */
public class CropView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * The last pointer position, used to compute the move from one event to the next.
     */
    private float lastX;
    private float lastY;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type is needed for setImageMatrix to position the image.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales around the pinch focus, so the point between the fingers stays in place.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                keepCovered();
                return true;
            }
        });
    }

    public Bitmap getImageBitmap() {
        Drawable drawable = getDrawable();
        // Null for drawables that are not bitmaps.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image discards any earlier pan and zoom and starts centre-cropped.
        fitCenterCrop();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first fit may have been skipped while the width was 0, so the image is fitted again
        // once a size is known.
        fitCenterCrop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so a pinch is recognised before single-finger
        // moves are handled.
        scaleDetector.onTouchEvent(event);
        // A move applies the change since the last event; other single-pointer actions, such as
        // ACTION_DOWN, only record the position, so a new touch never jumps.
        if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                keepCovered();
            }
            lastX = event.getX();
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // When one of two fingers lifts, the other finger's position becomes the reference, so
            // the next single-finger move does not jump.
            int index = event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(index);
            lastY = event.getY(index);
        }
        // Returning true claims the whole gesture, so later move and pointer events arrive.
        return true;
    }

    public Extensions extensions() {
        return new Extensions();
    }

    private void fitCenterCrop() {
        Drawable drawable = getDrawable();
        // Skipped with no drawable, no size yet, or no intrinsic size, such as drawables that
        // report -1.
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) return;
        // The larger ratio makes the image cover both sides. For a 1000×500 view and a 2000×2000
        // image the scale is max(0.5, 0.25) = 0.5, and the image becomes 1000×1000 on screen.
        float scale = Math.max((float) getWidth() / drawable.getIntrinsicWidth(),
                (float) getHeight() / drawable.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        // Centres the scaled image; in that example the shift is (0, (500 − 1000) / 2) = (0,
        // −250).
        matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2,
                (getHeight() - drawable.getIntrinsicHeight() * scale) / 2);
        setImageMatrix(matrix);
    }

    /**
     * Zooms back in and moves the image so that no empty edge shows inside the viewport.
     */
    private void keepCovered() {
        Drawable drawable = getDrawable();
        if (drawable == null) return;
        // The drawable's rectangle is mapped into view coordinates to find where its edges now
        // are.
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(bounds);
        // A value above 1 means the image is smaller than the view on some side. A 1000-wide view
        // over an 800-wide image gives 1.25, and the image is scaled up around the view centre.
        float minScale = Math.max(getWidth() / bounds.width(), getHeight() / bounds.height());
        if (minScale > 1f) {
            matrix.postScale(minScale, minScale, getWidth() / 2f, getHeight() / 2f);
            bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(bounds);
        }
        // A gap on the left is closed by moving left. Otherwise a gap on the right is closed by
        // moving right, so left −100 and right 900 in a 1000-wide view give dx = 100.
        float dx = bounds.left > 0 ? -bounds.left : Math.max(0, getWidth() - bounds.right);
        float dy = bounds.top > 0 ? -bounds.top : Math.max(0, getHeight() - bounds.bottom);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    /**
     * An inner class, so its requests read this view's matrix, drawable and size.
     */
    public class Extensions {
        public CropRequest crop() {
            return new CropRequest();
        }
    }

    public class CropRequest {
        /**
         * Defaults are JPEG at quality 90 unless format or quality is called.
         */
        private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        private int quality = 90;

        public CropRequest format(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        public CropRequest quality(int quality) {
            this.quality = quality;
            return this;
        }

        /**
         * Writes the visible part of the image to the file before returning; the Future is done.
         */
        public Future<Void> into(File file) {
            FutureTask<Void> task = new FutureTask<>(() -> {
                // The output is exactly the view's size, so only what the viewport shows is kept.
                Bitmap cropped = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(cropped);
                // A copy of the matrix, so the drawing uses the transform as it stood when the
                // task ran.
                canvas.concat(new Matrix(matrix));
                getDrawable().draw(canvas);
                try (OutputStream out = new FileOutputStream(file)) {
                    // A false result from compress becomes an IOException, which the FutureTask
                    // stores in the Future.
                    if (!cropped.compress(format, quality, out)) throw new IOException("Could not write " + file);
                }
                return null;
            });
            // Runs on the calling thread before returning. Any failure is captured and rethrown
            // from get as an ExecutionException.
            task.run();
            return task;
        }
    }
}
