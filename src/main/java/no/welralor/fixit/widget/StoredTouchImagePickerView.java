package no.welralor.fixit.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import no.welralor.fixit.R;

/**
 * A StoredImagePickerView whose image can be pinched, zoomed and turned a quarter at a time.
 */
public class StoredTouchImagePickerView extends StoredImagePickerView {

    public StoredTouchImagePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void sharedConstructing(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.stored_touch_image_picker_view, this);
        image = (StoredImageView) view.findViewById(R.id.stored_image_picker_view_image);
        button = (Button) view.findViewById(R.id.stored_image_picker_view_button);
    }

    @Override
    public StoredTouchImageView getImageView() {
        return (StoredTouchImageView) image;
    }

    public void rotate() {
        rotate(90);
    }

    /**
     * Turns the shown image clockwise by the given degrees and fits it to the view again.
     */
    public void rotate(int degrees) {
        StoredTouchImageView.TouchImageView imageView = getImageView().getImageView();
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof RotatableBitmapDrawable) {
            RotatableBitmapDrawable rotatable = (RotatableBitmapDrawable) drawable;
            rotatable.setRotation(rotatable.getRotation() + degrees);
            imageView.setImageDrawable(rotatable, true, null, 5);
        }
    }
}
