/*
 * Behaves as InertRadioButton in every shown respect except the button drawable:
 * getThemedButtonDrawable returns the themed checkbox state drawable from ThemeUtil instead.
 */
package no.welralor.fixit.widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import no.welralor.fixit.util.ThemeUtil;

public class InertCheckBox extends InertRadioButton {

	public InertCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public InertCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InertCheckBox(Context context) {
		super(context);
	}

	@Override
	protected StateListDrawable getThemedButtonDrawable() {
		return ThemeUtil.themedCheckbox(getContext());
	}
}
