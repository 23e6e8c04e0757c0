package no.welralor.fixit.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import java.io.File;

import no.welralor.fixit.activity.StoredImageActivity;
import no.welralor.fixit.model.vo.ImageOwner;

/**
 * Shows an ImageOwner's stored image, loaded through StoredImageLoader. Child 0 holds a loading
 * spinner and child 1 the image, which is shown once loading ends, with or without an image.
 */
public class StoredImageView extends CustomViewFlipper {

    public enum ResizeType {
        /** The view keeps the size its layout gives it. */
        FIXED,
        /** The view's height follows the image's aspect ratio at the view's width. */
        DYNAMIC_HEIGHT,
        /** As DYNAMIC_HEIGHT, but a wide image is cropped to at least half the width in height. */
        DYNAMIC_HIGH_CROP_LOW
    }

    /**
     * Callbacks with no-op defaults. onImageUpdated gets null when the owner has no image.
     */
    public static class StoredImageViewListener {
        public void onImageUpdated(Bitmap image) {}

        public void onImageDynamicallyResized(int width, int height) {}
    }

    protected ImageView imageView;
    protected ProgressBar loadingSpinner;

    private ImageOwner imageOwner;
    private ResizeType resizeType = ResizeType.FIXED;
    private Drawable errorDrawable;
    private StoredImageViewListener listener;
    private boolean reloadOnSizeChange;
    private int minimumMaxSize;
    private int defaultMaxSize;
    private int fixedMaxSize = -1;
    private File preferCachePath;

    public StoredImageView(Context context) {
        super(context);
        addViews(context);
    }

    public StoredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addViews(context);
    }

    private void addViews(Context context) {
        loadingSpinner = new ProgressBar(context);
        frontViewContainer.addView(loadingSpinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        imageView = createImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        backViewContainer.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setDisplayedChild(1);
    }

    /**
     * The view the image is shown in; subclasses may give another kind of ImageView.
     */
    protected ImageView createImageView(Context context) {
        return new ImageView(context);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public ProgressBar getLoadingSpinner() {
        return loadingSpinner;
    }

    public void setResizeType(ResizeType resizeType) {
        this.resizeType = resizeType;
    }

    public ResizeType getResizeType() {
        return resizeType;
    }

    public void setErrorDrawable(int resId) {
        errorDrawable = ContextCompat.getDrawable(getContext(), resId);
    }

    public void setStoredImageViewListener(StoredImageViewListener listener) {
        this.listener = listener;
    }

    public void setReloadOnSizeChange(boolean reloadOnSizeChange) {
        this.reloadOnSizeChange = reloadOnSizeChange;
    }

    /** The smallest size an image is decoded at. */
    public void setMinimumMaxSize(int minimumMaxSize) {
        this.minimumMaxSize = minimumMaxSize;
    }

    /** The size an image is decoded at while the view has no size yet. */
    public void setDefaultMaxSize(int defaultMaxSize) {
        this.defaultMaxSize = defaultMaxSize;
    }

    /** The size every image is decoded at, whatever the view's size; 0 decodes at full size. */
    public void setFixedMaxSize(int fixedMaxSize) {
        this.fixedMaxSize = fixedMaxSize;
    }

    /** A local copy of the image that is read before asking the server. */
    public void setPreferCachePath(File preferCachePath) {
        this.preferCachePath = preferCachePath;
    }

    public boolean hasImage() {
        return imageView.getDrawable() != null;
    }

    public void setImageOwner(ImageOwner imageOwner) {
        this.imageOwner = imageOwner;
        loadImage();
    }

    public void reloadImage() {
        loadImage();
    }

    protected int getMaxSize() {
        if (fixedMaxSize >= 0) {
            return fixedMaxSize;
        }
        int size = Math.max(getWidth(), getHeight());
        if (size == 0) {
            size = defaultMaxSize;
        }
        return Math.max(size, minimumMaxSize);
    }

    private void loadImage() {
        // The tag is cleared so the loader does not skip an owner this view showed before.
        imageView.setTag(null);
        if (imageOwner == null) {
            imageView.setImageDrawable(null);
            setDisplayedChild(1);
            return;
        }
        final ImageOwner owner = imageOwner;
        setDisplayedChild(0);
        StoredImageLoader.start(owner, new StoredImageLoaderHandler(imageView, owner, errorDrawable) {
            @Override
            protected boolean handleImageLoaded(Bitmap bitmap, Message message) {
                boolean current = super.handleImageLoaded(bitmap, message) && owner == imageOwner;
                if (current) {
                    if (bitmap == null && errorDrawable == null) {
                        imageView.setImageDrawable(null);
                    }
                    setDisplayedChild(1);
                    if (bitmap != null) {
                        resizeForImage(bitmap.getWidth(), bitmap.getHeight());
                    }
                    if (listener != null) {
                        listener.onImageUpdated(bitmap);
                    }
                }
                return current;
            }
        }, getMaxSize(), preferCachePath);
    }

    private void resizeForImage(int imageWidth, int imageHeight) {
        int width = getWidth();
        if (resizeType == ResizeType.FIXED || width == 0 || imageWidth == 0) {
            return;
        }
        int height = width * imageHeight / imageWidth;
        if (resizeType == ResizeType.DYNAMIC_HIGH_CROP_LOW && height < width / 2) {
            height = width / 2;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        setLayoutParams(params);
        if (listener != null) {
            listener.onImageDynamicallyResized(width, height);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (reloadOnSizeChange && imageOwner != null && w > 0 && h > 0) {
            post(this::reloadImage);
        }
    }

    /**
     * Opens the image full screen.
     */
    public void zoomImageFromThumb() {
        if (imageOwner instanceof Parcelable) {
            Intent intent = new Intent(getContext(), StoredImageActivity.class);
            intent.putExtra(StoredImageActivity.EXTRA_IMAGE_OWNER, (Parcelable) imageOwner);
            if (!(getContext() instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            getContext().startActivity(intent);
        }
    }
}
