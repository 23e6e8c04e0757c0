/*
 * Shows a swipeable pager of news items passed in through an intent extra, opening on the item
 * whose id matches a second extra. onCreate fills the shared news list, notifies the adapter,
 * picks the start page and only then enables logging. onDidSelectPage marks the shown item read
 * and reports the view to the server, and NewsPagerAdapter builds one NewsFragment per entry of
 * the same list.
 */
package no.welralor.fixit.activity.news;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.belvoto.R;

import java.util.ArrayList;

import no.welralor.fixit.activity.AbstractPagerActivity;
import no.welralor.fixit.model.vo.News;
import no.welralor.fixit.model.webservice.LogRestClient;
import no.welralor.fixit.model.webservice.handler.RestResponseHandler;
import no.welralor.fixit.util.ViewUtilKt;

/**
 * The Class NewsPagerActivity.
 *
 * News Pager Activity
 */
public class NewsPagerActivity extends AbstractPagerActivity {

	/** Ekstra, array list med nyheter */
	public static final String EXTRA_NEWS = "no.welralor.fixit.activity.news.NewsPagerActivity.EXTRA_NEWS";
	public static final String EXTRA_SELECTED_NEWS_ID = "no.welralor.fixit.activity.news.NewsPagerActivity.EXTRA_SELECTED_NEWS_ID";

	/**
	 * Backing list shared with NewsPagerAdapter; it is cleared and refilled in place so the
	 * adapter keeps reading the same instance.
	 */
	protected ArrayList<News> news = new ArrayList<News>();

	/** PageAdapter */
	protected NewsPagerAdapter pagerAdapter;
	/**
	 * Last page reported by onDidSelectPage; starts at -1 so the first selection, including page
	 * 0, is not mistaken for a repeat.
	 */
	int currentPage = -1;
	/**
	 * Stays false until the list and start page are set up, so onDidSelectPage ignores any call
	 * made before that.
	 */
	boolean readyToLog = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Toolbar toolbar = findViewById(R.id.toolbar);
		ViewUtilKt.initToolbar(toolbar,this, true, false, false, false, getTitle().toString(), null, null)
				.setNavigationOnClickListener((v) -> onBackPressed());

		ArrayList<News> newsFeedArrayList = getIntent().getParcelableArrayListExtra(EXTRA_NEWS);
		if (newsFeedArrayList != null) {
			news.clear();
			news.addAll(newsFeedArrayList);
			getPagerAdapter().notifyDataSetChanged();
		}
		String id = getIntent().getStringExtra(EXTRA_SELECTED_NEWS_ID);
		// With no matching id, or a null extra, the pager opens on page 0; if several items share
		// the id, each is marked read and the last one sets the page.
		int selectedPage = 0;
		int i = 0;
		for (News newsItem : news) {
			if (newsItem.getNewsID().equals(id)) {
				newsItem.setRead();
				selectedPage = i;
			}
			i++;
		}

		readyToLog = true;
		// An empty list skips selection, since 0 is not below a size of 0.
		if (selectedPage < news.size()) {
			viewPager.setCurrentItem(selectedPage);
			onDidSelectPage(selectedPage);
		}

	}

	@Override
	public void initWindowFeature() {
	}

	@Override
	protected PagerAdapter getPagerAdapter() {
		// Created on first request and reused after that.
		if (pagerAdapter == null)
			pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager());
		return pagerAdapter;
	}

	@Override
	protected void onDidSelectPage(int position) {
		// Selecting the same page twice in a row logs it only once.
		if (readyToLog && currentPage != position)	{
			currentPage = position;
			News currentNews = news.get(position);
			currentNews.setRead();
			final String newsId = currentNews.getNewsID();
			LogRestClient.logNewsDetailedView(newsId, new RestResponseHandler<RestResponseHandler.DefaultResponse>() {
				@Override
				public void onSuccess(RestResponseHandler.DefaultResponse response) {
					Log.i("fixit", "Logged news item "+newsId);
				}

				@Override
				public void onFailure(Throwable e) {
					super.onFailure(e);
					Log.i("fixit", "fail Logged news item "+newsId);
				}
			});
		}
	}

	/**
	 * PagerAdapter for NewsFragment
	 */
	class NewsPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Instantiates a new news pager adapter.
		 *
		 * @param fm
		 *            the fragment manager
		 */
		public NewsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return NewsFragment.newInstance(news.get(position));
		}

		@Override
		public int getCount() {
			return news.size();
		}
	}

}
