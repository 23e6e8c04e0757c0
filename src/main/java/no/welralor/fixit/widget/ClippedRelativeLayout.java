/*
 * A RelativeLayout that, through each constructor, clips children to its bounds and padding and
 * renders this view and its children into a software layer instead of drawing them with hardware
 * acceleration.
 */
package no.welralor.fixit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ClippedRelativeLayout extends RelativeLayout {

	public ClippedRelativeLayout(Context context) {
		super(context);
		init();
	}

	public ClippedRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClippedRelativeLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setClipChildren(true);
		setClipToPadding(true);
		initSoftwareLayer();
	}

	private void initSoftwareLayer() {
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

}
