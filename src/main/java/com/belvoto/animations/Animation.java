package com.belvoto.animations;

import android.view.View;

/**
 * A view animation that reports its end to an AnimationListener.
 */
public abstract class Animation {

    protected final View view;
    protected AnimationListener listener;

    protected Animation(View view) {
        this.view = view;
    }

    public abstract void animate();

    protected void onEnd() {
        if (listener != null) {
            listener.onAnimationEnd(this);
        }
    }
}
