// Stand-in for com.tekle.oss.android.animation.AnimationFactory (the library is not served): flips a ViewAnimator to its next child by shrinking the shown child to an edge and growing the next one from it.
package com.tekle.oss.android.animation;

import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ViewAnimator;

public class AnimationFactory {

    public enum FlipDirection {
        LEFT_RIGHT,
        RIGHT_LEFT
    }

    private static final long DURATION = 300;

    public static void flipTransition(ViewAnimator viewAnimator, FlipDirection dir, Interpolator interpolator, Animation.AnimationListener listener) {
        Animation out = new ScaleAnimation(1f, 0f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        Animation in = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        out.setDuration(DURATION);
        in.setDuration(DURATION);
        in.setStartOffset(DURATION);
        if (interpolator != null) {
            out.setInterpolator(interpolator);
            in.setInterpolator(interpolator);
        }
        in.setAnimationListener(listener);
        viewAnimator.setOutAnimation(out);
        viewAnimator.setInAnimation(in);
        if (dir == FlipDirection.RIGHT_LEFT) {
            viewAnimator.showPrevious();
        } else {
            viewAnimator.showNext();
        }
    }
}
