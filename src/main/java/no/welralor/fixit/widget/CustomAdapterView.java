/*
 * Base for horizontal scroll views that show an adapter's items with one selected position.
 * Subclasses supply setAdapter and getSelectedView, update the shared adapter and selectedPosition
 * fields, then call selectionChanged to notify the single listener.
 */
package no.welralor.fixit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;

/**
 * A horizontally scrolling view of an adapter's items with one selected item, reported to an
 * OnItemSelectedListener when the selection changes.
 */
public abstract class CustomAdapterView<T extends Adapter> extends HorizontalScrollView {

    public interface OnItemSelectedListener {
        void onItemSelected(CustomAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(CustomAdapterView<?> parent);
    }

    protected T adapter;
    /**
     * INVALID_POSITION means nothing is selected; subclasses write this field directly.
     */
    protected int selectedPosition = AdapterView.INVALID_POSITION;
    private OnItemSelectedListener onItemSelectedListener;

    public CustomAdapterView(Context context) {
        super(context);
    }

    public CustomAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setAdapter(T adapter);

    public abstract View getSelectedView();

    public T getAdapter() {
        return adapter;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    /**
     * Tells the listener about the current selection, or that there is none.
     */
    public void selectionChanged() {
        // Nothing happens with no listener set, so subclasses may call this whenever the selection
        // changes.
        if (onItemSelectedListener == null) {
            return;
        }
        // Checked against the current count: a stale position 5 with only 3 items gives
        // onNothingSelected, so getItemId is never called out of range.
        if (adapter != null && selectedPosition >= 0 && selectedPosition < adapter.getCount()) {
            onItemSelectedListener.onItemSelected(this, getSelectedView(), selectedPosition, adapter.getItemId(selectedPosition));
        } else {
            onItemSelectedListener.onNothingSelected(this);
        }
    }
}
