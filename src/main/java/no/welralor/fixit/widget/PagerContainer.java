/*
 * Wraps a ViewPager, which must be its first child, so that touches anywhere in the container
 * drive the pager. Each touch event the container receives is shifted so that the first press
 * lands at the container's center, then passed to the pager. A short tap left or right of the
 * center instead steps one page back or forward. Clipping is off so pages can draw beyond the
 * pager's bounds, and page-change callbacks go on to an optional listener, with a redraw on each
 * scroll step while a scroll is under way.
 */
package no.welralor.fixit.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

  private ViewPager mPager;
  boolean mNeedsRedraw = false;
  private final Point mCenter = new Point();
  private final Point mInitialTouch = new Point();

  public PagerContainer(final Context context) {
    super(context);
    init();
  }

  public PagerContainer(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public PagerContainer(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    //Disable clipping of children
    setClipChildren(false);
    setClipToPadding(false);
  }

  @Override
  protected void onFinishInflate() {
    //Always use the first child of the pager container as the pager
    try {
      // With no child, getChildAt returns null and the listener call fails; with a non-ViewPager
      // child, the cast fails. Both become the IllegalStateException below.
      mPager = (ViewPager) getChildAt(0);
      mPager.setOnPageChangeListener(this);
    } catch (final Exception e) {
      throw new IllegalStateException("The root child of PagerContainer must be a ViewPager");
    }
  }

  public ViewPager getViewPager() {
    return mPager;
  }

  @Override
  protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
    // The center is the reference point both for a tap's direction and for the offset applied to
    // forwarded events.
    mCenter.x = w/2;
    mCenter.y = h/2;
  }

  @Override
  public boolean onTouchEvent(final MotionEvent ev) {
    //We capture any touches not already handled by the ViewPager
    // to implement scrolling from a touch outside the pager bounds.
    switch (ev.getAction()) {
    case MotionEvent.ACTION_DOWN:
      mInitialTouch.x = (int)ev.getX();
      mInitialTouch.y = (int)ev.getY();
      break;
    case MotionEvent.ACTION_UP:
      final int x = (int)ev.getX();
      final int y = (int)ev.getY();
      final int dx = x - mInitialTouch.x;
      final int dy = y - mInitialTouch.y;
      Log.i("fixit", "pagercontainer tap dx:" + dx + " dy" + dy);

      // A tap on either side of the center moves one page in that direction
      if (Math.abs(dx) < 10 && Math.abs(dy) < 10) {
        if (mInitialTouch.x < mCenter.x) {
          mPager.post(new Runnable() {
            @Override
            public void run() {
              mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
              onPageSelected(mPager.getCurrentItem());
            }
          });
        }
        else if (mInitialTouch.x > mCenter.x) {
          mPager.post(() -> {
            mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
            onPageSelected(mPager.getCurrentItem());
          });
        }
      }
      break;
    }

    // Every event, not only the up event, is shifted by the offset from the initial press to the
    // center: with center x 200 and a press at x 50, x 55 becomes 205. Before any ACTION_DOWN the
    // initial touch is 0,0.
    ev.offsetLocation(mCenter.x - mInitialTouch.x, mCenter.y - mInitialTouch.y);

    return mPager.dispatchTouchEvent(ev);
  }

  // Below is handling for passing the page settling state along
  @Override
  public void onPageScrolled(final int pos, final float posOffset, final int posOffsetPx) {
    if (mNeedsRedraw) {
      invalidate();
    }
    if (mPageChangeListener != null) {
      mPageChangeListener.onPageScrolled(pos, posOffset, posOffsetPx);
    }
  }

  @Override
  public void onPageSelected(final int pos) {
    if (mPageChangeListener != null) {
      mPageChangeListener.onPageSelected(pos);
    }
  }

  @Override
  public void onPageScrollStateChanged(final int state) {
    // While the pager is dragging or settling, each onPageScrolled invalidates the container so
    // content outside the pager's bounds is redrawn.
    mNeedsRedraw = (state != ViewPager.SCROLL_STATE_IDLE);
    if (mPageChangeListener != null) {
      mPageChangeListener.onPageScrollStateChanged(state);
    }
  }

  ViewPager.OnPageChangeListener mPageChangeListener;

  public ViewPager.OnPageChangeListener setOnPageChangeListener() {
    return mPageChangeListener;
  }

  public void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
    mPageChangeListener = listener;
  }
}
