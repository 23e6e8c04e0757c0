/*
 * Keeps the rotation in the range 0 to 359, swaps the reported intrinsic size at 90 and 270, and
 * draws by turning the canvas around the center of that reported box.
 */
package no.welralor.fixit.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

/**
 * A bitmap drawable turned by a multiple of 90 degrees; at 90 and 270 its intrinsic width and
 * height swap.
 */
public class RotatableBitmapDrawable extends FastBitmapDrawable {

    private int rotation;

    public RotatableBitmapDrawable(Bitmap bitmap, int rotation) {
        super(bitmap);
        setRotation(rotation);
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        // Normalizes any int, negatives included: -90 gives ((-90 % 360) + 360) % 360 = 270, and
        // 450 gives 90.
        this.rotation = ((rotation % 360) + 360) % 360;
        invalidateSelf();
    }

    private boolean isSideways() {
        return rotation == 90 || rotation == 270;
    }

    @Override
    public int getIntrinsicWidth() {
        return isSideways() ? super.getIntrinsicHeight() : super.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return isSideways() ? super.getIntrinsicWidth() : super.getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        // Without a bitmap nothing is drawn.
        if (getBitmap() == null) {
            return;
        }
        canvas.save();
        // Example: a 200x100 bitmap at 90 gives a 100x200 box with origin (50,100). The bitmap is
        // drawn from (-100,-50) and turned to fill 0..100 by 0..200.
        canvas.translate(getIntrinsicWidth() / 2f, getIntrinsicHeight() / 2f);
        canvas.rotate(rotation);
        canvas.drawBitmap(getBitmap(), -getBitmap().getWidth() / 2f, -getBitmap().getHeight() / 2f, getPaint());
        canvas.restore();
    }
}
