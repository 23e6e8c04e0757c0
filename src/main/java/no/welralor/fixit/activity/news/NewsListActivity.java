/*
 * Shows the news list, reloads it from NewsRestClient on each resume, and opens NewsPagerActivity
 * for a tapped item with the whole list and that item's ID. It can run alone or embedded in a
 * parent activity, which changes the layout and where back presses go. An optional EXTRA_NEWS_ID
 * names an item to open by itself once the next load finishes. While the user scrolls, the IDs of
 * the items on screen are sent to LogRestClient, throttled by the three OnLastScroll fields.
 */
package no.welralor.fixit.activity.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;
import no.welralor.fixit.activity.FixITCoreActivity;
import no.welralor.fixit.activity.MainActivity;
import no.welralor.fixit.model.vo.News;
import no.welralor.fixit.model.webservice.LogRestClient;
import no.welralor.fixit.model.webservice.NewsRestClient;
import no.welralor.fixit.model.webservice.handler.GetNewsResponseHandler;
import no.welralor.fixit.model.webservice.handler.RestResponseHandler;
import no.welralor.fixit.util.DialogUtil;
import no.welralor.fixit.util.ListViewUtil;
import no.welralor.fixit.util.ViewUtilKt;
import no.welralor.fixit.widget.NewsListAdapter;

public class NewsListActivity extends FixITCoreActivity {
    /**
     * Intent extra naming a news item to open automatically after loading.
     */
    public static final String EXTRA_NEWS_ID = "extra news";
    protected ArrayList<News> news = new ArrayList<News>();
    protected NewsListAdapter listAdapter;
    protected ListView listView;
    /**
     * Starting at -1 means the first onScroll call never matches the stored window, so it always
     * logs.
     */
    protected int firstVisibleItemOnLastScroll = -1;
    protected int topOfFirstVisibleItemOnLastScroll = -1;
    protected int visibleItemCountOnLastScroll = 0;

    /**
     * ID of an item still waiting to be opened; empty means none, and it is set to null once that
     * item has been opened.
     */
    private String newsId =  "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Run on its own, the activity uses its own layout with the news title and current salon
        // name; embedded, it uses a list layout whose header shows the activity title if that view
        // exists.
        if (getParent() == null)
        {
            this.setContentView(R.layout.news_list_activity);

            TextView txtView2 = (TextView) findViewById(R.id.title_bar_title);
            TextView txtView3 = (TextView) findViewById(R.id.title_bar_desc);
            txtView2.setText(R.string.news_list_title);
            txtView3.setText(FixITCoreApplication.currSalonName);
        }
        else
        {
            this.setContentView(R.layout.list_with_bar_header);

            TextView tv = (TextView) findViewById(R.id.title_bar_title);
            if (tv != null)
                tv.setText(getTitle());
        }


		Intent i = getIntent();
		if (i.hasExtra(EXTRA_NEWS_ID))
		{
			newsId = getIntent().getStringExtra(EXTRA_NEWS_ID);
		}


        Toolbar bar = findViewById(R.id.toolbar);
        Toolbar toolbar = ViewUtilKt.initToolbar(bar, NewsListActivity.this, true, false, false, false, getTitle().toString(), null, null);

        toolbar.setNavigationOnClickListener((v) -> {
            NewsListActivity.this.onBackPressed();
        });



        this.listView = (ListView) findViewById(R.id.list_view);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {


                News newsItem = (News) adapterView.getItemAtPosition(position);

                Intent intent = new Intent(NewsListActivity.this, NewsPagerActivity.class);
                intent.putExtra("no.welralor.fixit.activity.news.NewsPagerActivity.EXTRA_SELECTED_NEWS_ID", newsItem.getNewsID());
                // The whole list is passed so the pager can page through all items, starting at
                // the tapped one's ID.
                intent.putParcelableArrayListExtra("no.welralor.fixit.activity.news.NewsPagerActivity.EXTRA_NEWS", NewsListActivity.this.news);

                NewsListActivity.this.startActivity(intent);

            }
        });

        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Log the visible news items, but only when the list has moved noticeably
                View item;
                int top;
                // Same first item and same item count means the list has only shifted within one
                // row, so the pixel offset of the top row decides whether to log.
                if (NewsListActivity.this.firstVisibleItemOnLastScroll == firstVisibleItem && NewsListActivity.this.visibleItemCountOnLastScroll == visibleItemCount) {
                    item = NewsListActivity.this.listView.getChildAt(0);

                    if (item == null)
                        return;

                    top = item.getTop();

                    // For example, after a reset to -1, a top of -30 differs by 29 and is skipped,
                    // while -60 differs by 59, is stored and logged.
                    if (Math.abs(NewsListActivity.this.topOfFirstVisibleItemOnLastScroll - top) < 50)
                        return;

                    NewsListActivity.this.topOfFirstVisibleItemOnLastScroll = top;
                } else {
                    NewsListActivity.this.firstVisibleItemOnLastScroll = firstVisibleItem;
                    NewsListActivity.this.visibleItemCountOnLastScroll = visibleItemCount;
                    // A new window of items always logs; -1 restarts the pixel comparison for that
                    // window.
                    NewsListActivity.this.topOfFirstVisibleItemOnLastScroll = -1;
                }

                // Collects the IDs of the items ListViewUtil reports as on screen and sends them
                // in one log call whose reply is ignored.
                ArrayList<News> newsOnScreen = (ArrayList) ListViewUtil.itemsWithVisibleCenter(listView);

                ArrayList<String> strings = new ArrayList<String>();

                for (News newsItem : newsOnScreen) {
                    strings.add(newsItem.getNewsID());
                }

                LogRestClient.logNewsListView(strings,new RestResponseHandler<RestResponseHandler.DefaultResponse>() {

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                    }

                    @Override
                    public void onSuccess(RestResponseHandler.DefaultResponse defaultResponse) {
                    }
                });

            }
        });

        this.listAdapter = new NewsListAdapter(this, R.layout.news_list_item, R.id.list_item_main_text, this.news);
        this.listView.setAdapter(this.listAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The progress indicator stays until onFinish hides it.
        this.showProgress(listView);

        NewsRestClient.getNews(0,new GetNewsResponseHandler() {

            @Override
            public void onSuccess(ArrayList<News> news) {
                if (NewsListActivity.this.isFinishing()) {
                    return;
                }

                // The list is refilled in place because the adapter wraps this same list.
                NewsListActivity.this.news.clear();
                NewsListActivity.this.news.addAll(news);
                NewsListActivity.this.listAdapter.notifyDataSetChanged();
				
				// position counts up with the loop, giving the matched item's index in news, which
				// the list scrolls to before the pager opens.
				if (newsId != null && !newsId.isEmpty())
				{
					int position = 0;
					for (News newsObj : news)
					{
						if (newsObj.getNewsID().equalsIgnoreCase(newsId))
						{
							listView.smoothScrollToPosition(position);

                            Intent intent = new Intent(NewsListActivity.this, NewsPagerActivity.class);
                            intent.putExtra("no.welralor.fixit.activity.news.NewsPagerActivity.EXTRA_SELECTED_NEWS_ID", newsObj.getNewsID());
                            intent.putParcelableArrayListExtra("no.welralor.fixit.activity.news.NewsPagerActivity.EXTRA_NEWS", NewsListActivity.this.news);

                            NewsListActivity.this.startActivity(intent);
							
							// Clearing the pending ID stops the next resume, such as returning
							// from the pager, from opening the same item again.
							newsId = null;
							break;
						}
						position++;
					}
				}

                // Only a MainActivity parent gets the badge update; with no parent or another
                // type, the exception is swallowed.
                try {
                    ((MainActivity) NewsListActivity.this.getParent()).updateNewsBadge(NewsListActivity.this.news);
                } catch (Exception ex) {
                }
            }

            @Override
            public void onFailure(Throwable error) {
                DialogUtil.showError(NewsListActivity.this, error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Passes whether the list ended up empty, together with the text to show in that
                // case.
                NewsListActivity.this.hideProgress(NewsListActivity.this.news.isEmpty(),"Ingen nyheter");
            }

        });
    }

    @Override
    public void onBackPressed() {

        // When embedded, the parent handles back for the whole container.
        Activity par = this.getParent();
        if (par != null)
            par.onBackPressed();
        else
            super.onBackPressed();
    }

    @Override
    public void initWindowFeature() {
    }

}
