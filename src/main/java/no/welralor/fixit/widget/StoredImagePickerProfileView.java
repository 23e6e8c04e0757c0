package no.welralor.fixit.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

import no.welralor.fixit.R;
import no.welralor.fixit.model.vo.ImageOwner;
import no.welralor.fixit.util.BitmapUtil;

/**
 * The profile photo with a button to change it. It takes the image the crop screen wrote.
 */
public class StoredImagePickerProfileView extends FrameLayout {

    /**
     * The request code of the crop screen's result.
     */
    public final static int CROPPED_IMAGE_REQUEST_CODE = 113;

    public StoredImageView image;
    public View button;

    public StoredImagePickerProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.stored_image_picker_profile_view, this);
        image = (StoredImageView) view.findViewById(R.id.stored_image_picker_view_image);
        image.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
        button = view.findViewById(R.id.stored_image_picker_view_button);
    }

    public ImageView getImageView() {
        return image.getImageView();
    }

    public View getLoadingSpinner() {
        return image.getLoadingSpinner();
    }

    public void setImageOwner(ImageOwner imageOwner) {
        image.setImageOwner(imageOwner);
    }

    public void setPreferCachePath(File path) {
        image.setPreferCachePath(path);
    }

    /**
     * The cropped image in dest, scaled to at most 1920 pixels, with a thumbnail shown; null for
     * any other request code or when it cannot be read.
     */
    public Bitmap getResizedBitmapFromPickedImage(Activity activity, int requestCode, Intent data, File dest) {
        if (requestCode != CROPPED_IMAGE_REQUEST_CODE || dest == null || !dest.exists()) {
            return null;
        }
        StoredImageLoader.clearCache();
        int thumbSize = image.getHeight() > 0 ? image.getHeight() : 210;
        getImageView().setImageBitmap(BitmapUtil.decodeFile(dest, thumbSize));
        image.setDisplayedChild(1);
        return BitmapUtil.decodeFile(dest, 1920, 480);
    }
}
