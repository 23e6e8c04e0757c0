/*
 * A FrameLayout that, through each of its constructors, clips its children to its bounds and
 * padding and draws through a software layer.
 */
package no.welralor.fixit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ClippedFrameLayout extends FrameLayout {

    public ClippedFrameLayout(Context context) {
        super(context);
        init();
    }

    public ClippedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClippedFrameLayout(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setClipChildren(true);
        setClipToPadding(true);
        initSoftwareLayer();
    }

    /**
     * A software layer renders this view and its children into an off-screen bitmap on the CPU
     * instead of drawing them with hardware acceleration.
     */
    private void initSoftwareLayer() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

}
