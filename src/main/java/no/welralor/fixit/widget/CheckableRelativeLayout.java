/*
 * The RelativeLayout twin of the checkable linear layout. setChecked stores the flag, refreshes
 * the drawable state so state_checked selectors match, then sets the same flag on the checkable
 * descendants found by a recursive walk.
 */
package no.welralor.fixit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that can be checked: the state shows in its drawable state (state_checked) and is
 * passed on to every Checkable view inside it.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    /**
     * The single state added to the drawable state while the flag is true.
     */
    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    private boolean checked;

    public CheckableRelativeLayout(Context context) {
        super(context);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // The field is read by onCreateDrawableState during this refresh, which is why it is
        // assigned first.
        refreshDrawableState();
        setChildrenChecked(this, checked);
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /**
     * Recursion stops at the first Checkable on each branch and leaves any deeper views to that
     * view. ViewGroups that are not Checkable are searched, and other views are ignored.
     */
    private static void setChildrenChecked(ViewGroup group, boolean checked) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            } else if (child instanceof ViewGroup) {
                setChildrenChecked((ViewGroup) child, checked);
            }
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // The extra slot makes room for the merged state_checked entry.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
