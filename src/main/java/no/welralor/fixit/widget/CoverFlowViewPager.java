package no.welralor.fixit.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that draws pages as a cover flow. The centred page is drawn last so it overlaps its
 * neighbours.
 */
public class CoverFlowViewPager extends ViewPager {

    // Ratio of how the x and z translation are applied given non-pixel rotations from the camera.
    protected float X_RATIO;
    protected float Z_RATIO;
    // The maximum angle the Camera will rotate.
    protected int MAX_ROTATION;
    // This is a ratio of how much rotation is applied given non-pixel rotations via the Camera.
    protected float ROTATION_RATIO;
    // Type of action
    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_SMOOTH = 1;
    protected int type;

    /**
     * Camera used to build the 3D transformation of each child.
     */
    protected Camera mCamera = new Camera();

    public CoverFlowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        setChildrenDrawingCacheEnabled(false);
        // getChildDrawingOrder is only consulted while this is enabled.
        setChildrenDrawingOrderEnabled(true);

        // Must run before any page is transformed, because the page transformer reads MAX_ROTATION
        // when it runs.
        setType(TYPE_SMOOTH);
        initThings();
    }

    protected void initThings() {
        setPageTransformer(false, (page, position) -> {
            // Shifts each page toward the centre by 40% of its width per page of offset. At
            // position 1 the shift is -0.4 times the width.
            page.setTranslationX(-position * (page.getWidth() * 0.4f));
            // Position 0 gives 0 degrees, 1 gives about -44.75 and -1 about 45.25. No clamp
            // applies on this path.
            page.setRotationY(-MAX_ROTATION * ((1f - 1 / (position + 180f) * 180f) * 180f));

            // Used as scale: position 1 gives 0.6, and offsets of 2.5 or more give 0.
            final float alpha = Math.max(0f, 1f - Math.abs(position) * 0.4f);
            page.setScaleX(alpha);
            page.setScaleY(alpha);
        });
    }

    /**
     * The x coordinate used for the center of the Pager.
     */
    protected float dx;
    /**
     * The y coordinate used for the center of the Pager.
     */
    protected float dy;

    protected float rotationRatio;

    /**
     * Sets the type of expansion/contraction done when sliding to a new item.
     *
     * @param type one of the types.
     */
    public void setType(int type) {
        // Both types share rotation and Z values and differ only in X_RATIO, 0.6 versus 0.65. Any
        // other value leaves the parameters unchanged.
        this.type = type;

        /*
          Fine-tune parameters based on type.
         */
        if (type == TYPE_LINEAR) {
            MAX_ROTATION = 45;
            ROTATION_RATIO = 0.1f;

            Z_RATIO = 0.6f;
            X_RATIO = 0.6f;
        } else if (type == TYPE_SMOOTH) {
            MAX_ROTATION = 45;
            ROTATION_RATIO = 0.1f;

            Z_RATIO = 0.6f;
            X_RATIO = 0.65f;

        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        dx = getWidth() * 0.5f;
        dy = getHeight() * 0.5f;

        /*
         * Wider pagers use a smaller rotationRatio.
         */
        rotationRatio = 150f;
        // Half width above 250px gives 53, above 180px gives 90, and anything else 150. For
        // example, a 600px-wide pager has dx 300 and gets 53.
        if (dx > 250) {
            rotationRatio = 53f;
        } else if (dx > 180) {
            rotationRatio = 90f;
        }
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {

        final int w = child.getWidth();

        //Nothing to transform for a child without width.
        if (w == 0) {
            // Returning false applies no static transformation to this child.
            return false;
        }

        //Get value to be used for rotation of the Transform.
        float rotationAngle = 0;
        float offsetTrans = 0;
        float offsetTransZ = 0;

        //Reset the transformation state.
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);

        //Disable caching.
        child.setDrawingCacheEnabled(false);

        //Horizontal centers of the child and of the scrolled area, both measured with the child's width.
        final int childCenter = (int) (child.getLeft() + w * 0.5);

        // Uses the child's width, so a full-width page scrolled into place has both centres equal.
        final int otherChildCenter = (int) (getScrollX() + w * 0.5);

        if (childCenter > otherChildCenter) {
            // Ready to turn to next CoverFlowItem
            if (type == TYPE_SMOOTH) {
                // TYPE_SMOOTH just normal adjustment
                offsetTrans = (childCenter - otherChildCenter) * -X_RATIO;
                offsetTransZ = (childCenter - otherChildCenter) * Z_RATIO;
                // A distance of 0 gives 0 degrees. A distance of 180px with rotationRatio 53 gives
                // -26.5 degrees, before the clamp below.
                rotationAngle = -rotationRatio * (1f - 1 / ((childCenter - otherChildCenter) + 180f) * 180f);

            } else {
                // compute how to change the others
                rotationAngle = -ROTATION_RATIO * (childCenter - otherChildCenter);

                if (dx < 170) {
                    // narrow pager: translate relative to the half width
                    offsetTrans = (childCenter - otherChildCenter) / (getWidth() * 0.5f) * -100;
                } else {
                    offsetTrans = (childCenter - otherChildCenter) * -X_RATIO;
                }

                offsetTransZ = (childCenter - otherChildCenter) * Z_RATIO;
            }

        } else {
            // Ready to turn to previous CoverFlowItem, do reverse
            if (type == TYPE_SMOOTH) {
                // TYPE_SMOOTH just normal adjustment
                offsetTrans = (otherChildCenter - childCenter) * X_RATIO;
                offsetTransZ = (otherChildCenter - childCenter) * Z_RATIO;
                rotationAngle = rotationRatio * (1f - 1 / ((otherChildCenter - childCenter) + 180f) * 180f);

            } else {
                // compute how to change the others
                rotationAngle = (otherChildCenter - childCenter) * ROTATION_RATIO;
                if (dx < 170) {
                    // narrow pager: translate relative to the half width
                    offsetTrans = (otherChildCenter - childCenter) / (getWidth() * 0.5f) * 100;
                } else {
                    offsetTrans = (otherChildCenter - childCenter) * X_RATIO;
                }

                offsetTransZ = (otherChildCenter - childCenter) * Z_RATIO;
            }
        }

        //Clamp the rotation angle so it can't exceed the MAX_ROTATION.
        if (rotationAngle > MAX_ROTATION) {
            rotationAngle = MAX_ROTATION;
        } else if (rotationAngle < -MAX_ROTATION) {
            rotationAngle = -MAX_ROTATION;
        }

        //Reset the matrix.
        t.getMatrix().reset();

        //Save the camera here
        mCamera.save();

        /*
          Apply the translation and rotation computed above to the camera.
         */
        mCamera.translate(offsetTrans, 0.0f, offsetTransZ);
        mCamera.rotateY(rotationAngle);

        //Apply the changes we just made to the camera to our matrix.
        mCamera.getMatrix(t.getMatrix());

        //Move back to where we were.
        t.getMatrix().preTranslate(-dx, -dy);
        t.getMatrix().postTranslate(dx, dy);

        //Restore the camera for the next use.
        mCamera.restore();

        return true;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {

        // Finds the child that straddles the horizontal centre, or keeps 0 if none does.
        final int coverFlowCenter = getScrollX() + getWidth() / 2;
        int centerIndex = 0;
        for (int index = 0; index < childCount; index++) {
            final View child = getChildAt(index);
            if (child.getLeft() < coverFlowCenter && child.getLeft() + child.getWidth() > coverFlowCenter) {
                centerIndex = index;
            }

        }
        if (centerIndex < 0) {
            return i;
        }
        // The centre child is drawn last, and the ones after it are drawn in reverse. With 5
        // children and centre 1, the order is 0, 4, 3, 2, 1.
        if (i >= centerIndex) {
            if (i > centerIndex) {
                i = (childCount - 1) - i + centerIndex;
            } else {
                i = childCount - 1;
            }
        }
        return i;
    }

    @Override
    public void getHitRect(Rect outRect) {
        super.getHitRect(outRect);
    }

}
