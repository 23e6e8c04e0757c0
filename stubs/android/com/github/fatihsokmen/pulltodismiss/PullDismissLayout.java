// Stand-in for com.github.fatihsokmen.pulltodismiss.PullDismissLayout (the library is not served): a frame whose content can be pulled down; let go past a quarter of its height it tells the listener it was dismissed, otherwise it springs back.
package com.github.fatihsokmen.pulltodismiss;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PullDismissLayout extends FrameLayout {

    public interface Listener {
        void onDismissed();

        /**
         * True keeps the layout from starting a pull, leaving the touch to the content.
         */
        boolean onShouldInterceptTouchEvent();
    }

    private final int touchSlop;
    private Listener listener;
    private float downX, downY;
    private boolean pulling;

    public PullDismissLayout(Context context) {
        this(context, null);
    }

    public PullDismissLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View content = content();
        if (content == null || (listener != null && listener.onShouldInterceptTouchEvent())) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                pulling = dy > touchSlop && dy > Math.abs(event.getX() - downX) && !content.canScrollVertically(-1);
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = content();
        if (content == null) {
            return false;
        }
        float dy = Math.max(0, event.getY() - downY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                content.setTranslationY(dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                if (dy > getHeight() / 4f) {
                    content.animate().translationY(getHeight()).setDuration(200).start();
                    if (listener != null) listener.onDismissed();
                } else {
                    content.animate().translationY(0).setDuration(200).start();
                }
                return true;
        }
        return false;
    }
}
