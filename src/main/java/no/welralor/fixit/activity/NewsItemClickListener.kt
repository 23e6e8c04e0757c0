/*
 * Adapter click callback that opens NewsPagerActivity for the tapped news item, with the item's
 * newsID and the full news list as intent extras.
 */
package no.welralor.fixit.activity

import android.content.Intent

import java.util.ArrayList

import no.welralor.fixit.activity.news.NewsPagerActivity
import no.welralor.fixit.model.vo.News
import no.welralor.fixit.util.NewsFeedAdapter

class NewsItemClickListener(private val activity: MainActivity) : NewsFeedAdapter.ItemNewsClickListener {
  override fun onItemsClick(list: ArrayList<News>?, current: News?, position: Int) {
    val intent = Intent(activity, NewsPagerActivity::class.java)
    // current must not be null, or this throws NullPointerException before anything starts. list
    // may be null and is passed on unchanged.
    intent.putExtra("no.welralor.fixit.activity.news.NewsPagerActivity.EXTRA_SELECTED_NEWS_ID", current!!.newsID)
    intent.putParcelableArrayListExtra("no.welralor.fixit.activity.news.NewsPagerActivity.EXTRA_NEWS", list)
    activity.startActivity(intent)
  }
}
