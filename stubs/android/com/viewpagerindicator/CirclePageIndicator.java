// Stand-in for com.viewpagerindicator.CirclePageIndicator (ViewPagerIndicator is served only as an apklib on the old support library): one dot a page of the ViewPager, the current one filled; page changes are passed on to the listener set here.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    /**
     * XML attributes are ignored, so colours and dot size are fixed, where the library reads them
     * from attrs.
     */
    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No adapter check is made, unlike the library, which throws IllegalStateException for a
     * ViewPager with no adapter.
     */
    public void setViewPager(ViewPager view) {
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int count() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    private float dot() {
        return 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (count() * dot() * 2), widthMeasureSpec), resolveSize((int) (dot() * 2), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dot = dot();
        float left = (getWidth() - count() * dot * 2) / 2f;
        int current = viewPager == null ? 0 : viewPager.getCurrentItem();
        for (int i = 0; i < count(); i++) {
            paint.setColor(i == current ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(left + dot + i * dot * 2, getHeight() / 2f, dot / 2f, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // The view repaints only when a page is selected, while the library also moves the filled
        // dot with the scroll offset during a drag.
        invalidate();
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}
