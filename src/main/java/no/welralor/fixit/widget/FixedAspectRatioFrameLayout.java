/*
 * Keeps a frame layout at a fixed width-to-height ratio, read from a styled attribute with 1.3333
 * as the default. When one dimension is exact, the other is derived from it and handed to the
 * normal frame layout measurement as an exact spec.
 */
package no.welralor.fixit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import no.welralor.fixit.R;

public class FixedAspectRatioFrameLayout extends FrameLayout {

	private float	aspectRatio;

	public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatioFrameLayout);
		// Index 0 is the first attribute of the styleable. The ratio is width divided by height.
		aspectRatio = a.getFloat(0, 1.3333F);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		boolean adjustbyHeight;

		if (heightSpecMode == MeasureSpec.EXACTLY) {
			// An exact width of zero is treated as unset, so the width is derived from the height
			// instead.
			if (widthSpecMode != MeasureSpec.EXACTLY || widthSpecSize == 0) {
				adjustbyHeight = true;
			}
			else {
				adjustbyHeight = false;
			}
		}
		else if (widthSpecMode == MeasureSpec.EXACTLY) {
			adjustbyHeight = false;
		}
		else {
			// With neither dimension exact there is nothing to derive from, so measuring proceeds
			// unchanged.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		if (adjustbyHeight) {
			// Adjust width as necessary according to specified or
			// default aspect ratio
			int adjustWidth = (int) (heightSpecSize * aspectRatio);
			// From here the two variables hold full measure specs, not sizes. Example: a height of
			// 300 gives a width of (int)(300 * 1.3333) = 399, truncated.
			widthSpecSize = MeasureSpec.makeMeasureSpec(adjustWidth, MeasureSpec.EXACTLY);
			heightSpecSize = heightMeasureSpec;
		}
		else {
			// Adjust height for the specified or default aspect ratio
			int adjustHeight = (int) (widthSpecSize / aspectRatio);
			// Example: a width of 400 gives a height of (int)(400 / 1.3333) = 300.
			heightSpecSize = MeasureSpec.makeMeasureSpec(adjustHeight, MeasureSpec.EXACTLY);
			widthSpecSize = widthMeasureSpec;
		}

		super.onMeasure(widthSpecSize, heightSpecSize);
	}

	public void setAspectRatio(float aspectRatio) {
		// An unchanged ratio returns early and skips a needless layout pass.
		if (aspectRatio == this.aspectRatio) return;
		this.aspectRatio = aspectRatio;
		requestLayout();
		invalidate();
	}
}
