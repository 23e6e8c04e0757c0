/*
 * Builds a paged screen from a pager, a circle page indicator and a hidden seek bar, and keeps all
 * three on the same page. Subclasses supply the adapter and receive page positions through
 * onDidSelectPage. A swipe moves the slider to the new page. Releasing the slider moves the pager
 * to its position. Adapter changes reset the slider's range.
 */
package no.welralor.fixit.activity;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import no.welralor.fixit.R;
import no.welralor.fixit.widget.PagerContainer;

public abstract class AbstractPagerActivity extends FixITCoreActivity {

	protected ViewPager viewPager;
	protected SeekBar slider;
	protected CirclePageIndicator pageIndicator;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getContentViewLayout());

		PagerContainer pagerContainer = (PagerContainer) findViewById(R.id.pager_container);
		// Each selected page goes to the subclass and then to the slider. If the progress value
		// changes, the slider's own listener calls onDidSelectPage as well.
		pagerContainer.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				onDidSelectPage(position);
				slider.setProgress(position);
			}
		});

		viewPager = pagerContainer.getViewPager();
		viewPager.setPageMargin((int) getResources().getDimension(R.dimen.pager_page_margin));
		viewPager.setAdapter(getPagerAdapter());
		// With clipping off and three offscreen pages kept on each side, neighbouring pages stay
		// alive and can draw outside the pager's bounds.
		viewPager.setClipChildren(false);
		viewPager.setClipToPadding(false);
		viewPager.setOffscreenPageLimit(3);

		pageIndicator = (CirclePageIndicator) findViewById(R.id.pager_indicator);
		pageIndicator.setViewPager(viewPager);
		// The indicator becomes the pager's listener and passes page events on to the container.
		pageIndicator.setOnPageChangeListener(pagerContainer);

		slider = (SeekBar) findViewById(R.id.pager_slider);
		slider.setVisibility(View.GONE);
		// The maximum is the last page index, so 5 pages give 4. Math.max keeps an empty adapter
		// at 0 instead of -1.
		slider.setMax(Math.max(0, getPagerAdapter().getCount() - 1));
		slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The pager jumps only when the thumb is released. During the drag,
				// onProgressChanged reports each position passed over.
				viewPager.setCurrentItem(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				onDidSelectPage(progress);
			}
		});

		// Keeps the slider's range matched to the adapter's count after the data is changed or
		// invalidated.
		getPagerAdapter().registerDataSetObserver(new DataSetObserver() {

			public void onChanged() {
				super.onChanged();
				slider.setMax(Math.max(0, getPagerAdapter().getCount() - 1));
			};

			public void onInvalidated() {
				super.onInvalidated();
				slider.setMax(Math.max(0, getPagerAdapter().getCount() - 1));
			};
		});

		// nudge the pager once so that neighbouring pages get laid out
		viewPager.post(new Runnable() {

			@Override
			public void run() {
				// fakeDragBy throws when no fake drag is active, for example when beginFakeDrag
				// refused because the user is dragging. The catch drops that case silently.
				try {
					viewPager.beginFakeDrag();
					viewPager.fakeDragBy(1);
					viewPager.endFakeDrag();
					viewPager.invalidate();
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Any replacement layout must still contain pager_container, pager_indicator and pager_slider,
	 * because onCreate uses them without null checks.
	 */
	protected int getContentViewLayout() {
		return R.layout.pager;
	}

	protected abstract PagerAdapter getPagerAdapter();

	/**
	 * Receives a page position when the pager settles on a page and on every slider progress
	 * change.
	 */
	protected abstract void onDidSelectPage(int position);
}
