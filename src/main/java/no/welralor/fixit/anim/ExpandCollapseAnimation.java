package no.welralor.fixit.anim;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a view open or shut by animating its bottom margin between minus its height and 0. A
 * view that is GONE expands and becomes visible; any other view collapses and ends GONE. The view
 * must sit in a layout whose params carry margins.
 */
public class ExpandCollapseAnimation extends Animation {

    private final View view;
    private final ViewGroup.MarginLayoutParams layoutParams;
    private final int marginStart, marginEnd;
    private final boolean expanding;

    public ExpandCollapseAnimation(View view, int durationMs) {
        setDuration(durationMs);
        this.view = view;
        this.layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        this.expanding = view.getVisibility() == View.GONE;
        int height = view.getLayoutParams().height > 0 ? view.getLayoutParams().height : view.getHeight();
        this.marginStart = expanding ? -height : 0;
        this.marginEnd = expanding ? 0 : -height;
        layoutParams.bottomMargin = marginStart;
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            layoutParams.bottomMargin = marginStart + (int) ((marginEnd - marginStart) * interpolatedTime);
        } else {
            layoutParams.bottomMargin = marginEnd;
            if (!expanding) {
                view.setVisibility(View.GONE);
            }
        }
        view.requestLayout();
    }

    /**
     * Measures the view's wrap-content height at the screen's width and fixes its height to it, so
     * an expansion knows how far to go.
     */
    public static void setHeightForWrapContent(Activity activity, View view) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        view.getLayoutParams().height = view.getMeasuredHeight();
    }
}
