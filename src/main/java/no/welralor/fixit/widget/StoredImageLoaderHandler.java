package no.welralor.fixit.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import no.welralor.fixit.model.vo.ImageOwner;

/**
 * Puts a loaded bitmap into one ImageView. It is bound to the Looper of the constructing thread,
 * which must be the thread that owns the view.
 */
public class StoredImageLoaderHandler extends Handler {
    
    private ImageView imageView;
    private ImageOwner imageOwner;
    private Drawable errorDrawable;
    
    public StoredImageLoaderHandler(ImageView imageView, ImageOwner imageOwner){
        this.imageView = imageView;
        this.imageOwner = imageOwner;
    }
    
    public StoredImageLoaderHandler(ImageView imageView, ImageOwner imageOwner, Drawable errorDrawable){
        this(imageView, imageOwner);
        this.errorDrawable = errorDrawable;
    }
    
    /**
     * Handle the image loaded callback.
     */
    @Override
    public final void handleMessage(Message message) {
        // Messages with any other what are ignored.
        if (message.what == StoredImageLoader.HANDLER_MESSAGE_ID) {
            handleImageLoadedMessage(message);
        }
    }
    
    /**
     * Extract the loaded bitmap and forward handling to the
     * {@link #handleImageLoaded} method.
     */
    final protected void handleImageLoadedMessage(Message message) {
        handleImageLoaded((Bitmap) message.getData().getParcelable(StoredImageLoader.BITMAP_EXTRA), message);
    }
    
    /**
     * Update the imageView with the bitmap received from loading an ImageOwner asynchronously. 
     * @param bitmap The bitmap constructed asynchronously.
     * @param message The message sent from the worker thread to UI thread, in case you need to check the data object.
     */
    protected boolean handleImageLoaded(Bitmap bitmap, Message message) {
        // A changed tag means the view was reused for another owner, so the result is dropped.
        // Returns true only when the result is for the current owner.
        String tag = (String) imageView.getTag();
        if (imageOwner.getImageOwnerTag().equals(tag)) {
            if (bitmap == null && errorDrawable != null) {
                // The error drawable must be a BitmapDrawable, or this cast throws.
                bitmap = ((BitmapDrawable) errorDrawable).getBitmap();
            }
            
            // With a null bitmap and no error drawable, the view keeps its default image.
            if (bitmap != null) imageView.setImageBitmap(bitmap);
            
            return true;
        } else {
            return false;
        }
    }
    
    public ImageOwner getImageOwner() {
        return imageOwner;
    }

    public void setImageOwner(ImageOwner imageOwner) {
        this.imageOwner = imageOwner;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }
}
