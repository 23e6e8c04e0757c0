/*
 * Expanded and collapsed are nothing more than VISIBLE and GONE visibility, with no animation. The
 * constructor sets the starting visibility from the ael_expanded attribute.
 */
package com.belvoto.ui.views.expandablelayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.belvoto.R;

/**
 * RelativeLayout that can be collapsed (hidden) and expanded again. It starts collapsed unless
 * app:ael_expanded is true.
 */
public class ExpandableRelativeLayout extends RelativeLayout {

    public ExpandableRelativeLayout(Context context) {
        // Passing null attributes reads only the default, so a layout made in code starts
        // collapsed.
        this(context, null);
    }

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableRelativeLayout);
        boolean expanded = a.getBoolean(R.styleable.ExpandableRelativeLayout_ael_expanded, false);
        // The TypedArray is recycled once its one value has been read.
        a.recycle();
        setVisibility(expanded ? View.VISIBLE : View.GONE);
    }

    public boolean isExpanded() {
        // State is derived from visibility alone, so INVISIBLE set from outside also counts as
        // collapsed, and toggle then expands.
        return getVisibility() == View.VISIBLE;
    }

    public void expand() {
        setVisibility(View.VISIBLE);
    }

    public void collapse() {
        setVisibility(View.GONE);
    }

    public void toggle() {
        if (isExpanded()) {
            collapse();
        } else {
            expand();
        }
    }
}
