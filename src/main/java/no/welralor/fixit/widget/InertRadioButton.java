/*
 * A CheckBox that the user cannot change: each key, touch and trackball handler returns false
 * without calling the superclass, so input never toggles the box and the events stay unconsumed
 * for the parent to handle. Its indicator is replaced by a themed radio-button drawable whenever
 * ThemeUtil supplies one, so it looks like a radio button while its checked state is set only from
 * code.
 */
package no.welralor.fixit.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.CheckBox;

import no.welralor.fixit.util.ThemeUtil;

public class InertRadioButton extends CheckBox {

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(final int keyCode, final int repeatCount, final KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyShortcut(final int keyCode, final KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTrackballEvent(final MotionEvent event) {
        return false;
    }


    // default constructors
    public InertRadioButton(final Context context) {
        super(context);
    }

    public InertRadioButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public InertRadioButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * The themed drawable wins over the one passed in; when ThemeUtil returns null the caller's
     * drawable is used unchanged, so the theme alone never clears the indicator.
     */
    @Override
    public void setButtonDrawable(final Drawable buttonDrawable) {
        final StateListDrawable themedButtonDrawable = getThemedButtonDrawable();
        super.setButtonDrawable(themedButtonDrawable != null ? themedButtonDrawable : buttonDrawable);
    }

    protected StateListDrawable getThemedButtonDrawable() {
        return ThemeUtil.themedRadiobutton(getContext());
    }

}
