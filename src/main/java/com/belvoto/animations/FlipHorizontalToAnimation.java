/*
 * Two quarter turns of 250 ms each (DURATION / 2) make one card flip. The view turns from 0 to 90
 * degrees and ends edge-on. In that turn's end action it is hidden and flipToView turns from -90
 * back to 0. setFlipToView must be called before animate, because the end action uses flipToView.
 * The listener hears only when the second turn ends normally.
 */
package com.belvoto.animations;

import android.animation.TimeInterpolator;
import android.view.View;

/**
 * Turns the view edge-on around its vertical axis, hides it and turns the flip-to view in from
 * the other edge.
 */
public class FlipHorizontalToAnimation extends Animation {

    private static final long DURATION = 500;

    private View flipToView;
    private TimeInterpolator interpolator;

    public FlipHorizontalToAnimation(View view) {
        super(view);
    }

    public FlipHorizontalToAnimation setFlipToView(View flipToView) {
        this.flipToView = flipToView;
        return this;
    }

    public FlipHorizontalToAnimation setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public FlipHorizontalToAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void animate() {
        view.animate().rotationY(90f).setDuration(DURATION / 2).setInterpolator(interpolator).withEndAction(() -> {
            view.setVisibility(View.INVISIBLE);
            // The first view is set flat again while it is invisible, so it does not show up
            // turned when it is made visible later.
            view.setRotationY(0f);
            // Starting at -90 puts the second view edge-on from the other side, where the first
            // one stopped, so the turn looks continuous.
            flipToView.setRotationY(-90f);
            flipToView.setVisibility(View.VISIBLE);
            flipToView.animate().rotationY(0f).setDuration(DURATION / 2).setInterpolator(interpolator)
                    .withEndAction(this::onEnd);
        });
    }
}
