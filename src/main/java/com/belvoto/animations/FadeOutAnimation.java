/*
 * Everything after the fade runs in the ViewPropertyAnimator end action, which runs only when the
 * fade ends normally, so hiding, the alpha reset and the listener call are all skipped if the fade
 * is cancelled.
 */
package com.belvoto.animations;

import android.view.View;

/**
 * Fades the view out, then hides it (GONE) and restores its alpha.
 */
public class FadeOutAnimation extends Animation {

    private static final long DURATION = 500;

    public FadeOutAnimation(View view) {
        super(view);
    }

    public FadeOutAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void animate() {
        view.animate().alpha(0f).setDuration(DURATION).withEndAction(() -> {
            view.setVisibility(View.GONE);
            // Alpha goes back to 1 only after the view is GONE, so showing it again later makes it
            // fully opaque without a visible fade.
            view.setAlpha(1f);
            onEnd();
        });
    }
}
