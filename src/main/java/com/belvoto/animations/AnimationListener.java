/*
 * Receives the finished Animation itself, from Animation.onEnd, when its run ends.
 */
package com.belvoto.animations;

public interface AnimationListener {
    void onAnimationEnd(Animation animation);
}
