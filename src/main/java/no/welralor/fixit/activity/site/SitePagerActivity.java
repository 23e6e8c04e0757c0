/*
 * Shows a swipeable pager with one SiteFragment page per site, opening at a chosen position and
 * showing the current site's name as the title. onCreate copies the site list from the launching
 * intent into the shared sites field and tells the lazily created adapter that its data changed.
 * The adapter reads that same field for its page count and pages, so the list must be filled
 * before pages are asked for. Page changes go through onDidSelectPage, which onCreate also calls
 * once for the first page.
 */
package no.welralor.fixit.activity.site;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import no.welralor.fixit.activity.AbstractPagerActivity;
import no.welralor.fixit.model.vo.Site;

public class SitePagerActivity extends AbstractPagerActivity {

    public static final String EXTRA_SITES = "no.welralor.fixit.activity.site.SitePagerActivity.EXTRA_SITES";
    public static final String EXTRA_SELECTED_POSITION = "no.welralor.fixit.activity.site.SitePagerActivity.EXTRA_SELECTED_POSITION";

    /**
     * Shared by the activity and the inner adapter; it is filled once in onCreate and read by
     * index afterwards.
     */
    protected ArrayList<Site> sites = new ArrayList<Site>();
    protected SiteFragmentAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<Site> sitesTmp = getIntent().getParcelableArrayListExtra(EXTRA_SITES);
        if (sitesTmp != null) {
            // Copies into the existing list rather than replacing it, because the adapter reads
            // this field; notifying it afterwards makes it rebuild its page count.
            sites.clear();
            sites.addAll(sitesTmp);
            getPagerAdapter().notifyDataSetChanged();
        } else {
            // this should not happen, so if it does an exception should be reported
            try {
                // Thrown and caught at once so Crashlytics records a report; the screen still
                // opens, with an empty list and no pages.
                throw new RuntimeException("no sites in SitePagerActivity");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        // Defaults to the first page; with three sites a position of 2 is shown, while 5 is
        // skipped and the pager keeps its default page.
        int selectedPosition = getIntent().getIntExtra(EXTRA_SELECTED_POSITION, 0);
        // With an empty list, 0 < 0 fails, so no page is selected and sites.get is never reached
        // from here.
        if (selectedPosition < sites.size()) {
            viewPager.setCurrentItem(selectedPosition);
            onDidSelectPage(selectedPosition);
        }
    }

    @Override
    protected void onDidSelectPage(int position) {
        Site site = sites.get(position);
        setTitle(site.getName());
        setCustomTitle(site.getName());
    }

    @Override
    protected PagerAdapter getPagerAdapter() {
        // Created on first call, so every caller, including onCreate's notify, works on the one
        // instance.
        if (pagerAdapter == null) {
            pagerAdapter = new SiteFragmentAdapter(getSupportFragmentManager());
        }
        return pagerAdapter;
    }

    /**
     * Non-static inner class so getItem and getCount read the outer sites list directly;
     * FragmentStatePagerAdapter builds each page on demand and keeps only saved state for pages
     * off screen.
     */
    class SiteFragmentAdapter extends FragmentStatePagerAdapter {

        public SiteFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a fresh fragment each time the pager needs a page; it is not cached here.
            return SiteFragment.newInstance(sites.get(position));
        }

        @Override
        public int getCount() {
            return sites.size();
        }
    }
}
