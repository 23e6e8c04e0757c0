/*
 * Two full-size frame containers act as the two faces of a card: the front at child index 0 and
 * the back at index 1. flip picks whichever face is not shown. showFrontView and showBackView do
 * nothing if their face is already up; otherwise they call the will hook, switch faces, then call
 * the did hook. The switch is animated through AnimationFactory only when shouldAnimate and the
 * animated argument are both true. A single tap seen by tapDetector calls didTap, which flips.
 */
package no.welralor.fixit.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.tekle.oss.android.animation.AnimationFactory;

public class CustomViewFlipper extends ViewFlipper {
	/**
	 * Off by default, so every switch is immediate unless a subclass sets this protected flag.
	 */
	protected boolean	shouldAnimate	= false;

	protected LayoutInflater		inflater;

	protected View					frontView;
	protected View					backView;

	protected FrameLayout			frontViewContainer;
	protected FrameLayout			backViewContainer;

	protected GestureDetector		tapDetector;
	protected OnTouchListener		tapListener;

	public CustomViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public CustomViewFlipper(Context context) {
		super(context);

		init(context);
	}

	protected void init(final Context context) {
		initSoftwareLayer();

		setClipChildren(true);
		setClipToPadding(true);

		frontViewContainer = new FrameLayout(context);
		backViewContainer = new FrameLayout(context);

		FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The order of adding fixes the indices the flip logic relies on: front is child 0, back
		// is child 1.
		addView(frontViewContainer, params);
		addView(backViewContainer, params);

		tapDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {

			public boolean onSingleTapUp(MotionEvent e) {
				didTap();
				return true;
			}

			// This true is what tapListener returns for the down event, so the touched view keeps
			// getting the rest of the gesture, including the up event that produces onSingleTapUp.
			public boolean onDown(MotionEvent e) {
				return true;
			}

			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return false;
			}

			public void onLongPress(MotionEvent e) {}

			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

			public void onShowPress(MotionEvent e) {}
		});
		tapListener = new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return tapDetector.onTouchEvent(event);
			}
		};

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void initSoftwareLayer() {
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	protected void didTap() {
		flip();
	}

	public void flip() {
		flip(true);
	}

	public void flip(boolean animated) {
		// Any index other than 0 counts as the back being shown, so from index 1 this shows the
		// front and from 0 the back.
		if (getDisplayedChild() != 0)
			showFrontView(animated);
		else
			showBackView(animated);
	}

	public void showFrontView() {
		showFrontView(true);
	}

	public void showBackView() {
		showBackView(true);
	}

	public void showFrontView(boolean animated) {
		if (getDisplayedChild() != 0) {
			willShowFrontView();

			if (shouldAnimate && animated) {
				AnimationFactory.flipTransition(CustomViewFlipper.this, AnimationFactory.FlipDirection.LEFT_RIGHT, null, new Animation.AnimationListener() {

					public void onAnimationStart(Animation animation) {}

					public void onAnimationRepeat(Animation animation) {}

					public void onAnimationEnd(Animation animation) {
						// Posting defers the did hook until after the animation callback has
						// returned.
						new Handler().post(new Runnable() {

							public void run() {
								didShowFrontView();
							}
						});
					}
				});
			}
			else {
				// Clears any in and out animation left on the flipper so showNext switches at
				// once.
				setOutAnimation(null);
				setInAnimation(null);
				// With two children, showNext wraps from index 1 back to 0, which brings the front
				// up.
				showNext();

				didShowFrontView();
			}
		}
	}

	public void showBackView(boolean animated) {
		if (getDisplayedChild() != 1) {
			willShowBackView();

			if (shouldAnimate && animated) {
				AnimationFactory.flipTransition(CustomViewFlipper.this, AnimationFactory.FlipDirection.LEFT_RIGHT, null, new Animation.AnimationListener() {

					public void onAnimationStart(Animation animation) {}

					public void onAnimationRepeat(Animation animation) {}

					public void onAnimationEnd(Animation animation) {
						new Handler().post(new Runnable() {

							public void run() {
								didShowBackView();
							}
						});
					}
				});
			}
			else {
				setOutAnimation(null);
				setInAnimation(null);
				// From index 0, showNext moves to index 1, the back.
				showNext();

				didShowBackView();
			}
		}
	}

	protected void willShowFrontView() {}

	protected void didShowFrontView() {}

	protected void willShowBackView() {}

	protected void didShowBackView() {}
}
