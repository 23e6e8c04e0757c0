/*
 * Puts one view per adapter position side by side in a horizontal strip inside the scroll view,
 * and scrolls so that the selected child's center meets the view's center. On touch release a
 * runnable polls scrollX every 100 ms, reports fling and then idle, and snaps to the nearest item
 * once the scroll stops moving. Centering that needs sizes not yet measured is stored and replayed
 * after the next layout.
 */
package no.welralor.fixit.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;

/**
 * A gallery of an adapter's items in a row, the selected one in the middle. After a scroll or
 * fling comes to rest it snaps to the item nearest the middle and selects it; a tap selects the
 * tapped item.
 */
public class EcoGallery extends CustomAdapterView<Adapter> {

    public interface EcoGalleryOnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(int scrollState);
    }

    /**
     * Poll interval in milliseconds that is used to detect when a fling has stopped.
     */
    private static final long SCROLL_CHECK_DELAY = 100;

    /**
     * Sole child of the scroll view; its child index equals the adapter position.
     */
    private final LinearLayout strip;
    private EcoGalleryOnScrollListener scrollListener;
    private int scrollState = EcoGalleryOnScrollListener.SCROLL_STATE_IDLE;
    private boolean touching;
    private int lastScrollX;
    /**
     * Position whose centering waits for final sizes; INVALID_POSITION when nothing waits.
     */
    private int pendingCenter = AdapterView.INVALID_POSITION;
    private boolean pendingAnimate;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    private final Runnable scrollCheck = new Runnable() {
        @Override
        public void run() {
            // A new touch ends this poll chain; the next release starts a fresh one.
            if (touching) {
                return;
            }
            // If scrollX has moved since the last poll, this counts as a fling and is polled
            // again. Once two polls 100 ms apart see the same scrollX, the state is idle and the
            // gallery snaps to the nearest item, which notifies the listener if the selection
            // changed.
            if (getScrollX() != lastScrollX) {
                lastScrollX = getScrollX();
                setScrollState(EcoGalleryOnScrollListener.SCROLL_STATE_FLING);
                postDelayed(this, SCROLL_CHECK_DELAY);
            } else {
                setScrollState(EcoGalleryOnScrollListener.SCROLL_STATE_IDLE);
                int nearest = nearestToCenter();
                if (nearest != AdapterView.INVALID_POSITION) {
                    setSelection(nearest, true);
                }
            }
        }
    };

    public EcoGallery(Context context) {
        this(context, null);
    }

    public EcoGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        // The strip wraps its width, so it can be wider than the gallery and scroll.
        addView(strip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setEcoGalleryOnScrollListener(EcoGalleryOnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering the old adapter stops its changes from rebuilding this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    private void rebuild() {
        strip.removeAllViews();
        if (adapter == null) {
            return;
        }
        // Each position is built with a null convertView, so every rebuild creates a view for
        // every item.
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View item = adapter.getView(i, null, strip);
            // position is captured per item, so a tap selects that index with animation.
            item.setOnClickListener(v -> setSelection(position, true));
            strip.addView(item);
        }
        // The kept selection is centered again without animation.
        if (selectedPosition >= 0) {
            centerOn(selectedPosition, false);
        }
    }

    @Override
    public View getSelectedView() {
        // Null when nothing is selected or the position lies past the last child.
        return selectedPosition >= 0 && selectedPosition < strip.getChildCount() ? strip.getChildAt(selectedPosition) : null;
    }

    public void setSelection(int position) {
        setSelection(position, false);
    }

    /**
     * Selects the item and brings it to the middle; the listener hears of it when the selection
     * changed. -1 clears the selection.
     */
    public void setSelection(int position, boolean animate) {
        // The position is stored even when out of range, so -1 clears it and selectionChanged
        // reports nothing selected.
        boolean changed = position != selectedPosition;
        selectedPosition = position;
        if (position >= 0 && position < strip.getChildCount()) {
            centerOn(position, animate);
        }
        // Selecting the current position again centers it but does not notify the listener.
        if (changed) {
            selectionChanged();
        }
    }

    /**
     * Makes the selected position the item now nearest the middle, without telling the listener.
     */
    public void fixSelectedItemMetadata() {
        // Corrects selectedPosition after the scroll has moved, without firing the listener.
        int nearest = nearestToCenter();
        if (nearest != AdapterView.INVALID_POSITION) {
            selectedPosition = nearest;
        }
    }

    private int nearestToCenter() {
        // The center is taken in the strip's coordinates. Example: width 400 and scrollX 300 give
        // 500; a child at left 450 with width 100 has center 500, so its distance is 0.
        int center = getScrollX() + getWidth() / 2;
        int nearest = AdapterView.INVALID_POSITION, best = Integer.MAX_VALUE;
        for (int i = 0; i < strip.getChildCount(); i++) {
            View child = strip.getChildAt(i);
            int distance = Math.abs(child.getLeft() + child.getWidth() / 2 - center);
            // Strict less-than, so on a tie the lower index wins; an empty strip returns
            // INVALID_POSITION.
            if (distance < best) {
                best = distance;
                nearest = i;
            }
        }
        return nearest;
    }

    private void centerOn(int position, boolean animate) {
        View child = strip.getChildAt(position);
        // Before measuring, or while a layout is pending, child positions are not final, so the
        // request is saved for onLayout.
        if (getWidth() == 0 || child == null || child.getWidth() == 0 || isLayoutRequested()) {
            pendingCenter = position;
            pendingAnimate = animate;
            return;
        }
        // Example: a child at left 600 with width 100 in a view 400 wide gives 650 - 200 = 450.
        // The strip's half-width padding lets the end items reach the middle.
        int x = child.getLeft() + child.getWidth() / 2 - getWidth() / 2;
        if (animate) {
            smoothScrollTo(x, 0);
        } else {
            scrollTo(x, 0);
        }
        // Records the target so the next poll compares against it.
        lastScrollX = x;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Half the width on each side lets the first and last item reach the middle.
        strip.setPadding(w / 2, 0, w / 2, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pendingCenter != AdapterView.INVALID_POSITION) {
            final int position = pendingCenter;
            pendingCenter = AdapterView.INVALID_POSITION;
            // Posted so that it runs after this layout pass; pendingAnimate is read when the
            // runnable runs.
            post(() -> centerOn(position, pendingAnimate));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touching = true;
                setScrollState(EcoGalleryOnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // This is the baseline for the first poll. Any pending check is removed so that
                // only one poll chain runs.
                lastScrollX = getScrollX();
                removeCallbacks(scrollCheck);
                postDelayed(scrollCheck, SCROLL_CHECK_DELAY);
                break;
        }
        // The scroll view still handles every event, so dragging and flinging work as usual.
        return super.onTouchEvent(event);
    }

    private void setScrollState(int state) {
        // A repeated state is dropped, so the listener hears only changes.
        if (state != scrollState) {
            scrollState = state;
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(state);
            }
        }
    }
}
