/*
 * Shows a picked image with a button, and turns the result of a gallery or camera activity into a
 * bitmap and an EXIF rotation. getResizedBitmapFromPickedImage clears the shared image loader
 * cache and recycles the shown bitmap. It then decodes a thumbnail sized to the view and a full
 * bitmap bounded by getMaxImageSize and getMinImageSize. getRotationFromPickedImage reads the
 * orientation of the same source. For camera results, both methods use the destination file if it
 * exists and otherwise the intent's data Uri. Other request codes yield null or 0.
 */
package no.welralor.fixit.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import no.welralor.fixit.R;
import no.welralor.fixit.util.BitmapUtil;

public class StoredImagePickerView extends FrameLayout {

    /**
     * Request codes the two result methods recognise; a result with any other code produces no
     * bitmap and a rotation of 0.
     */
    public final static int NEW_IMAGE_FROM_GALLERY_REQUEST_CODE = 55;
    public final static int NEW_IMAGE_FROM_CAMERA_REQUEST_CODE = 56;

    public StoredImageView image;
    public Button button;

    /**
     * This constructor does not inflate the layout, so image and button stay null until
     * sharedConstructing is called.
     */
    public StoredImagePickerView(Context context) {
        super(context);
    }

    public StoredImagePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoredImagePickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        sharedConstructing(context);
    }
    
    /**
     * Inflates the layout into this FrameLayout and caches its image view and button; center crop
     * makes the thumbnail fill the view.
     */
    public void sharedConstructing(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.stored_image_picker_view, this);

        image = (StoredImageView) view.findViewById(R.id.stored_image_picker_view_image);
        image.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);

        button = (Button) view.findViewById(R.id.stored_image_picker_view_button);
    }

    public StoredImageView getImageView() {
        return this.image;
    }

    /**
     * Returning false skips thumbnail decoding and display in getResizedBitmapFromPickedImage.
     */
    public boolean isSetThumb() {
        return true;
    }

    /**
     * Upper bound passed to the decoder for the full-size bitmap.
     */
    public int getMaxImageSize() {
        return 1920;
    }
    
    /**
     * A quarter of the maximum, so 1920 gives 480; the cast truncates any fraction.
     */
    public int getMinImageSize() {
        return (int)((double)getMaxImageSize()*0.25d);
    }

    /**
     * Detaches the current drawable and recycles its bitmap so its memory is freed before a new
     * image is decoded. Any throwable, such as when no drawable is set, is logged instead of
     * propagated.
     */
    public void unsetDrawable() {
		try {
		    Drawable d = getImageView().getImageView().getDrawable();
		    d.setCallback(null);
	        if (d instanceof BitmapDrawable) {
	            Bitmap bmp = ((BitmapDrawable)d).getBitmap();
	            // The view drops the drawable before the recycle so it never draws a recycled
	            // bitmap.
	            getImageView().getImageView().setImageDrawable(null);
	            bmp.recycle();
	        } else if (d instanceof FastBitmapDrawable) {
	            Bitmap bmp = ((FastBitmapDrawable)d).getBitmap();
	            getImageView().getImageView().setImageDrawable(null);
	            bmp.recycle();
	        }
		} catch (Throwable e) {
			Log.e("fixit", "StoredImagePickerView.unsetDrawable", e);
	    }
    }
    
    /**
     * Convenience method for loading a bitmap after picking an image. The
     * bitmap is scaled to the max image size, and a thumbnail is shown in
     * the image view if {@link #isSetThumb()} is true.
     * @param activity Activity used to open an InputStream to the
     * picked image Uri via the ContentResolver.
     * @param requestCode The request code to used for the ActivityForResult.
     * @param data The intent returned from the ActivityForResult.
     * @param dest The file a camera image is expected to be written to.
     */
    public Bitmap getResizedBitmapFromPickedImage(Activity activity, int requestCode, Intent data, File dest) {

        Bitmap bitmap = null;
        Bitmap bitmapThumb = null;
        
        boolean setThumb = isSetThumb();

        // Clearing the loader's caches and the shown bitmap first releases their memory before the
        // two decodes below.
        StoredImageLoader.clearCache();
        unsetDrawable();

        if (requestCode == NEW_IMAGE_FROM_CAMERA_REQUEST_CODE || requestCode == NEW_IMAGE_FROM_GALLERY_REQUEST_CODE) {
            // The thumbnail is decoded to the view's height; before layout the height is 0, so 210
            // is used instead.
            int thumbSize = getImageView().getHeight();
            if (thumbSize == 0) thumbSize = 210;
            
            if (requestCode == NEW_IMAGE_FROM_CAMERA_REQUEST_CODE) {
                // If the camera wrote to dest, the file is decoded; otherwise the image comes from
                // the Uri in the result intent.
                if (dest.exists()) {
                     
                    if (setThumb) bitmapThumb = BitmapUtil.decodeFile(dest, thumbSize);
                    bitmap = BitmapUtil.decodeFile(dest, getMaxImageSize(), getMinImageSize());
                } else {
                    Uri imageUri = null;
                    try {
                        // A null intent or Uri throws here; the catch below logs it and bitmap
                        // stays null.
                        imageUri = data.getData();
                        
                        if (setThumb) {
                            try {
                                // The thumbnail opens its own stream, separate from the full
                                // decode, and a failure here is logged without stopping the full
                                // decode.
                                bitmapThumb = BitmapUtil.decodeStream(activity.getContentResolver().openInputStream(imageUri), thumbSize);
                            } catch (Exception e) {
                                Log.e("fixit", "error", e);
                            }
                        }
                        
                        InputStream is = activity.getContentResolver().openInputStream(imageUri);
                        bitmap = BitmapUtil.decodeStream(is, getMaxImageSize(), getMinImageSize());
                        is.close();
                    } catch (Exception e) {
                        Log.e("fixit", "error", e);
                    }
                }
            } else if (requestCode == NEW_IMAGE_FROM_GALLERY_REQUEST_CODE) {
                Uri imageUri = data.getData();
                
                if (setThumb) {
                    try {
                        bitmapThumb = BitmapUtil.decodeStream(activity.getContentResolver().openInputStream(imageUri), thumbSize);
                    } catch (Exception e) {
                        Log.e("fixit", "error", e);
                    }
                }
                
                try {
                    InputStream is = activity.getContentResolver().openInputStream(imageUri);
                    bitmap = BitmapUtil.decodeStream(is, getMaxImageSize(), getMinImageSize());
                    is.close();
                } catch (Exception e) {
                    Log.e("fixit", "error", e);
                }

                // If decoding from the Uri failed, the method falls back to a file path. It starts
                // from the Uri's own path and replaces it with the media store DATA column when a
                // query returns one.
                if (bitmap == null) {
                    String path = imageUri.getPath();
                    String[] projection = { MediaStore.Images.Media.DATA };
                    // File path looked up from the content provider, preferred over the Uri path
                    String dataPath = null;
                    try {
                        // A failed or empty query is swallowed so that the managed query below can
                        // still run.
                        Cursor cursor = activity.getContentResolver().query(imageUri, projection, null, null, null);
                        try {
                            cursor.moveToFirst();
                            dataPath = cursor.getString(0);
                        } finally {
                            cursor.close();
                        }
                    } catch (Exception e) {}
                    
                    if (dataPath == null) {
                        try {
                            // Second attempt through the activity's managed query, looking up the
                            // column by name.
                            Cursor cursor = activity.managedQuery(imageUri, projection, null, null, null);
                            
                            if(cursor != null ) {       
                                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                cursor.moveToFirst();
                                dataPath = cursor.getString(columnIndex);
                            }
                        } catch (Exception e) {}
                    }

                    if (dataPath != null) path = dataPath;

                    // path is null only when the Uri has no path and neither query found one.
                    if(path != null) {
                        File image = new File(path);

                        if (setThumb) bitmapThumb = BitmapUtil.decodeFile(image, thumbSize);
                        
                        bitmap = BitmapUtil.decodeFile(image, getMaxImageSize(), getMinImageSize());
                    }
                }
            }

            // The thumbnail is set even when null, and the StoredImageView is switched to child 1.
            if (setThumb) {
                getImageView().getImageView().setImageBitmap(bitmapThumb);
                getImageView().setDisplayedChild(1);
            }
        }
        
        // The full-size bitmap, or null when the request code did not match or every decode
        // failed.
        return bitmap;
    }
    
    /**
     * Returns 0 for a normal, flipped or missing orientation, and also when no path is found or
     * reading EXIF fails.
     */
    public int getRotationFromPickedImage(Activity activity, int requestCode, Intent data, File dest) {

        int rotation = 0;
        String imagePath = null;

        if (requestCode == NEW_IMAGE_FROM_CAMERA_REQUEST_CODE || requestCode == NEW_IMAGE_FROM_GALLERY_REQUEST_CODE) {
            if (requestCode == NEW_IMAGE_FROM_CAMERA_REQUEST_CODE) {
                if (dest.exists()) {
                    imagePath = dest.getAbsolutePath();
                } else {
                    Uri imageUri = null;
                    try {
                        imageUri = data.getData();
                        // Only the Uri's path string is kept, and ExifInterface opens it as a file
                        // path.
                        imagePath = imageUri.getPath();
                    } catch (Exception e) {
                        Log.e("fixit", "error", e);
                    }
                }
            } else if (requestCode == NEW_IMAGE_FROM_GALLERY_REQUEST_CODE) {
                Uri imageUri = null;
                try {
                    imageUri = data.getData();
                    imagePath = imageUri.getPath();
                } catch (Exception e) {
                    Log.e("fixit", "error", e);
                }
            }
        }

        if (imagePath != null) {
            try {
                ExifInterface exif = new ExifInterface(imagePath);
                // A missing tag falls back to normal orientation, which leaves the rotation at 0.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                
                // Only the three pure rotations map to degrees; for example,
                // ORIENTATION_ROTATE_270 yields 270, while transpose or flip values leave 0.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                        
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                        
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                }
            } catch (IOException e) {
                Log.e("fixit", "exif", e);
            }
        }
        
        return rotation;
    }
}
