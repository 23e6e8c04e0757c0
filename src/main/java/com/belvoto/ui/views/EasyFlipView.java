package com.belvoto.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Two-sided card: the first child is the back side, the second the front side. The front shows
 * first; flipTheView turns the card to the other side.
 */
public class EasyFlipView extends FrameLayout {

    private static final long FLIP_DURATION = 400;

    private boolean frontSide = true;

    public EasyFlipView(Context context) {
        super(context);
    }

    public EasyFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showSide();
    }

    public void flipTheView() {
        flipTheView(true);
    }

    /**
     * Turns to the other side, with a half-turn animation or at once.
     */
    public void flipTheView(boolean withAnimation) {
        if (getChildCount() < 2) return;
        frontSide = !frontSide;
        if (!withAnimation) {
            showSide();
            return;
        }
        animate().cancel();
        animate().rotationY(90f).setDuration(FLIP_DURATION / 2).withEndAction(() -> {
            showSide();
            setRotationY(-90f);
            animate().rotationY(0f).setDuration(FLIP_DURATION / 2);
        });
    }

    public boolean isFrontSide() {
        return frontSide;
    }

    public boolean isBackSide() {
        return !frontSide;
    }

    private void showSide() {
        if (getChildCount() < 2) return;
        getChildAt(0).setVisibility(frontSide ? View.GONE : View.VISIBLE);
        getChildAt(1).setVisibility(frontSide ? View.VISIBLE : View.GONE);
    }
}
