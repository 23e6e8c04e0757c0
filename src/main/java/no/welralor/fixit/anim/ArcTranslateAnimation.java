/*
 * Moves a view along a quadratic Bézier arc rather than a straight line. initialize resolves each
 * from/to/via value against its dimension type into pixel Points: start, end, and a control point
 * whose x is halfway between start and end and whose y is the via value. On each frame,
 * applyTransformation evaluates the curve at the interpolated time and writes the result as a
 * translation. initialize must run before the first frame, because the three points stay null
 * until it does.
 */
package no.welralor.fixit.anim;

import android.graphics.Matrix;
import android.graphics.Point;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ArcTranslateAnimation extends Animation {

    private final float mFromXValue;
    private final float mToXValue;

    private final float mFromYValue;
    private final float mToYValue;
    private final float mViaYValue;

    /**
     * Dimension types such as Animation.ABSOLUTE or Animation.RELATIVE_TO_PARENT. Each pairs with
     * the value of the same axis and role and is resolved by resolveSize in initialize.
     */
    private final int mFromXType;
    private final int mToXType;

    private final int mFromYType;
    private final int mToYType;
    private final int mViaYType;

    /**
     * Resolved pixel positions, written only by initialize and read on every frame.
     */
    private Point start;
    private Point end;
    private Point middle;

    public ArcTranslateAnimation(long duration, int fromXType, float fromXValue, int toXType,
                            float toXValue, int fromYType, float fromYValue, int toYType,
                            float toYValue, int viaYType, float viaYValue) {
        this.setDuration(duration);

        mFromXValue = fromXValue;
        mToXValue = toXValue;

        mFromYValue = fromYValue;
        mToYValue = toYValue;
        mViaYValue = viaYValue;

        mFromXType = fromXType;
        mToXType = toXType;

        mFromYType = fromYType;
        mToYType = toYType;
        mViaYType = viaYType;
    }

    /**
     * Quadratic Bézier (1-t)²·p0 + 2(1-t)t·p1 + t²·p2, rounded to whole pixels. At t=0.5 with
     * p0=0, p1=100, p2=0 it gives 0.25·0 + 0.5·100 + 0 = 50, so the arc only reaches halfway
     * toward the via control point.
     */
    private long calcBezier(float t, float p0, float p1, float p2) {
        return Math.round(Math.pow(1-t, 2.0) * p0 + (1-t) * 2 * t * p1 + Math.pow(t, 2.0) * p2);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation outTransformation) {
        // Despite the name, this is the current x on the curve, not the starting x.
        float fromX = calcBezier(interpolatedTime, start.x, middle.x, end.x);
        float fromY = calcBezier(interpolatedTime, start.y, middle.y, end.y);

        Matrix matrix = outTransformation.getMatrix();
        matrix.setTranslate(fromX, fromY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        float fromXValue = resolveSize(mFromXType, mFromXValue, width, parentWidth);
        float toXValue = resolveSize(mToXType, mToXValue, width, parentWidth);

        float fromYValue = resolveSize(mFromYType, mFromYValue, height, parentHeight);
        float toYValue = resolveSize(mToYType, mToYValue, height, parentHeight);
        float viaYValue = resolveSize(mViaYType, mViaYValue, height, parentHeight);

        // The int casts drop any fractional pixel from the resolved sizes.
        start = new Point((int)fromXValue, (int)fromYValue);
        end = new Point((int)toXValue, (int)toYValue);

        // The control point's x sits halfway along the run, e.g. from 0 to 200 gives 100, so the
        // arc is symmetric horizontally.
        float xMiddle = fromXValue + ((toXValue - fromXValue) / 2);

        middle = new Point((int)xMiddle, (int)viaYValue);
    }
}
