/*
 * Base activity that logs each lifecycle step to Crashlytics, and also logs memory use to logcat
 * while a debugger is attached. It reports start and stop to Google Analytics. On destroy, it
 * detaches background drawables from a view tree and empties it. Title handling depends on order:
 * onCreate runs initWindowFeature, which sets customTitleSupported, and setCustomTitle does
 * nothing while that flag is false. It also holds camera checks, dp conversion and toggles for the
 * progress and empty views.
 */
package no.welralor.fixit.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;

public abstract class FixITCoreActivity extends AppCompatActivity {

	/**
	 * Becomes true only when the custom title feature request succeeds.
	 */
	public boolean customTitleSupported = false;
	/**
	 * Read once during onCreate, so a subclass must change it before that, such as in a field
	 * initializer. False requests a window with no title.
	 */
	public boolean showTitleBar = true;
	/**
	 * Lets setFeatureInt run only once. Later setCustomTitle calls only refresh the text and the
	 * touch area.
	 */
	public boolean hasSetCustomTitle = false;

	public final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

	public static Context applicationContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getApplicationContext();
		FixITCoreApplication application = FixITCoreApplication.getApp();
		application.getTracker();

		logLifecycle("onCreate");

		// Window features must be requested before any content is set, so subclasses call
		// setContentView after super.onCreate.
		initWindowFeature();

		System.out.println("opened-> "+getLocalClassName());
	}

	public void initWindowFeature() {
		try {
			if (!showTitleBar) {
				requestWindowFeature(Window.FEATURE_NO_TITLE);
			} else {
				// If the custom title request throws, the inner catch drops it and
				// customTitleSupported stays false.
				try {
					customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		logLifecycle("onStart");
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		logLifecycle("onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		logLifecycle("onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		logLifecycle("onStop");
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		logLifecycle("onDestroy");
		// Memory is logged before and after the tree is unbound and a collection is requested.
		// unbindDrawables returns at once if the lookup yields null.
		logUsedMemory("onDestroy before");

		// release drawables of the root view hierarchy
		unbindDrawables(findViewById(2131297484));
		System.gc();

		logUsedMemory("onDestroy after");

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		logLifecycle("onSaveInstanceState");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		logLifecycle("onRestoreInstanceState");
	}

	public boolean hasCamera() {
		PackageManager pm = getPackageManager();
		if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
			return true;
		} else if (hasFrontCamera()) {
			return true;
		}

		return false;
	}

	public boolean hasFrontCamera() {
		PackageManager pm = getPackageManager();
		return pm.hasSystemFeature("android.hardware.camera.front");
	}


	public void logLifecycle(String lifecycle) {
		// getClass returns the runtime subclass, so the message names the concrete activity
		// followed by the event, not FixITCoreActivity.
		String message = this.getClass().getName() + "." + lifecycle;

		logUsedMemory(message);


		FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
		crashlytics.log(message);
	}

	public void logUsedMemory() {
		logUsedMemory("");
	}

	public void logUsedMemory(String message) {
		// Does nothing without a debugger. For example, a native heap of 3,145,728 bytes times
		// 0.0009765625 gives 3072 KB. The app figure adds total PSS and total shared dirty, both
		// already in KB.
		if (Debug.isDebuggerConnected()) {
			Debug.MemoryInfo mi = new Debug.MemoryInfo();
			Debug.getMemoryInfo(mi);
			Log.d("fixit", message + " - Memory Used: "
					+ "nativeheap: " + (int) (0.0009765625 * Debug.getNativeHeapAllocatedSize()) + " KB, app: "
					+ (int) (mi.getTotalPss() + mi.getTotalSharedDirty()) + " KB");
		}
	}

	/**
	 * Clears each background's callback depth first, then empties each group. AdapterView is
	 * skipped because it throws on removeAllViews. Other removal failures are logged, not
	 * rethrown.
	 */
	private void unbindDrawables(View view) {
		if (view == null) return;
		Drawable background = view.getBackground();
		if (background != null) {
			background.setCallback(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			try {
				((ViewGroup) view).removeAllViews();
			} catch (Exception e) {
				Log.e("fixit", "unbindDrawables", e);
			}
		}
	}

	public void setCustomTitle() {
		setCustomTitle(null);
	}

	public void setCustomTitle(String title) {
		setCustomTitle(title, -1);
	}

	public void setCustomTitle(int titleBarLayout) {
		setCustomTitle(null, titleBarLayout);
	}

	/**
	 * Acts only when the custom title was granted and the window has no container. A layout of 0
	 * or less, such as the -1 from the shorter overloads, selects title_bar. A null title shows
	 * the activity's current title, while a non-null one also becomes the activity's title.
	 */
	public void setCustomTitle(String title, int titleBarLayout) {
		if (customTitleSupported && getWindow().getContainer() == null) {
			if (!hasSetCustomTitle) {
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleBarLayout <= 0 ? R.layout.title_bar : titleBarLayout);
				hasSetCustomTitle = true;
			}

			TextView titleView = (TextView) findViewById(R.id.title_bar_title);
			if (titleView != null) {
				if (title != null) {
					setTitle(title);
					titleView.setText(title);
				} else {
					titleView.setText(getTitle());
				}

			}

			View touchDelegate = findViewById(R.id.title_bar_button_right_touch_delegate);
			if (touchDelegate != null) {
				final Button button = (Button) findViewById(R.id.title_bar_button_right);
				if (button != null) {
					final View view = touchDelegate;
					expandTouchArea(view, button);
				}
			}
		}
	}

	/**
	 * Posted so the size is read after layout. The bounds cover the whole of bigView in its own
	 * coordinates, so any touch there is forwarded to smallView.
	 */
	public static void expandTouchArea(final View bigView, final View smallView) {
		bigView.post(new Runnable() {

			@Override
			public void run() {
				Rect bounds = new Rect();
				bounds.left = 0;
				bounds.top = 0;
				bounds.right = bigView.getWidth();
				bounds.bottom = bigView.getHeight();

				TouchDelegate touchDelegate = new TouchDelegate(bounds, smallView);
				bigView.setTouchDelegate(touchDelegate);
			}
		});

	}

	/**
	 * Scales by screen density and rounds, so 3 at density 1.5 gives 4.5, which becomes 5.
	 */
	public int convertDensityPixel(int pixel) {
		float dp = getResources().getDisplayMetrics().density;
		return Math.round(pixel * dp);
	}


	/**
	 * The list shows the empty view when its adapter has no items, while the progress view is made
	 * visible.
	 */
	protected void showProgress(ListView view) {
		view.setEmptyView(findViewById(R.id.empty));
		findViewById(R.id.progress).setVisibility(View.VISIBLE);
	}

	/**
	 * A null emptyText keeps the current text. The empty flag alone decides whether empty_text is
	 * shown.
	 */
	protected void hideProgress(boolean empty, String emptyText) {
		View progress = findViewById(R.id.progress);
		progress.setVisibility(View.GONE);
		if (emptyText != null) {
			TextView ok = (TextView) findViewById(R.id.empty_text);
			ok.setText(emptyText);
		}
		findViewById(R.id.empty_text).setVisibility(empty ? View.VISIBLE : View.GONE);
	}


}
