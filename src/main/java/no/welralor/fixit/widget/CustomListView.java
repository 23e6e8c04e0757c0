/*
 * Changes ListView's measuring so the list can sit inside a scroll container at full height, and
 * notices a finger that lifts over space with no row under it.
 */
package no.welralor.fixit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A ListView that takes its full height, for use inside a scroll view, and reports a tap that
 * lands on no row.
 */
public class CustomListView extends ListView {

    public interface OnNoItemClickListener {
        void onNoItemClicked();
    }

    private OnNoItemClickListener onNoItemClickListener;

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnNoItemClickListener(OnNoItemClickListener listener) {
        this.onNoItemClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec becomes AT_MOST with a very large size, so ListView measures all rows
        // and takes their total height instead of a bounded, scrolling height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fires only on finger release, only with a listener set, and only when pointToPosition
        // finds no row at that point. The event then still goes to ListView, so normal handling is
        // kept.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && onNoItemClickListener != null
                && pointToPosition((int) event.getX(), (int) event.getY()) == AdapterView.INVALID_POSITION) {
            onNoItemClickListener.onNoItemClicked();
        }
        return super.onTouchEvent(event);
    }
}
