/*
 * Loads the sites from the server each time fragments resume. The content frame then shows either
 * a single site's page or a list of sites. Layout and title handling depend on whether the
 * activity runs inside a parent activity: when embedded, it uses a layout with a bar header and
 * forwards back presses and the loaded sites to the parent.
 */
package no.welralor.fixit.activity.site;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import java.util.ArrayList;

import no.welralor.fixit.R;
import no.welralor.fixit.activity.FixITCoreActivity;
import no.welralor.fixit.activity.MainActivity;
import no.welralor.fixit.model.vo.Site;
import no.welralor.fixit.model.webservice.SiteRestClient;
import no.welralor.fixit.model.webservice.handler.GetSitesResponseHandler;
import no.welralor.fixit.util.DialogUtil;

public class SiteListActivity extends FixITCoreActivity {

    /**
     * Holds the last loaded sites. Each successful load clears and refills this same list rather
     * than replacing it.
     */
    protected ArrayList<Site> sites = new ArrayList<Site>();

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Log.i("fixit", "SiteListActivity.onCreate");

        // Without a parent, the activity sets its own custom title. Inside a parent, the bar
        // header's title view shows the activity title.
        if(getParent() == null) {
            setContentView(R.layout.content_frame);
            setCustomTitle();
        } else {
            setContentView(R.layout.content_frame_with_bar_header);
            TextView tv = (TextView) findViewById(R.id.title_bar_title);
            if(tv != null) {
                tv.setText(getTitle());
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("fixit", "SiteListActivity.onPause");
    }


    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        Log.i("fixit", "SiteListActivity.onResumeFragments");

        // Runs on every onResumeFragments, so returning to the screen fetches the sites again and
        // replaces the fragment.
        SiteRestClient.getSites(new GetSitesResponseHandler() {
            @Override
            public void onStart() {
                showProgressDialog(SiteListActivity.this, "Henter salonger...");
            }

            @Override
            public void onSuccess(ArrayList<Site> sites) {
                if(isFinishing()) {
                    return;
                }
                Log.i("fixit", "SiteListActivity.onSuccess");
                SiteListActivity.this.sites.clear();
                SiteListActivity.this.sites.addAll(sites);

                // Passes the sites to the parent when the parent is a MainActivity. With no parent
                // or a parent of another type, the exception is ignored.
                try {
                    ((MainActivity)getParent()).updateSites(SiteListActivity.this.sites);
                } catch (Exception e) {}

                // The fragment replacement is posted to run after this callback returns. Exactly
                // one site opens its page directly, while zero or several sites show the list.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("fixit", "SiteListActivity.onSuccess load sites");
                        if(SiteListActivity.this.sites != null && SiteListActivity.this.sites.size() == 1) {
                            onSiteLoaded(SiteListActivity.this.sites.get(0));
                        } else {
                            onSitesLoaded();
                        }
                    }
                });
            }

            @Override
            public void onFailure(final Throwable e) {
                DialogUtil.showError(SiteListActivity.this, e);
            }
        });
    }

    @Override
    public void onBackPressed() {
        Activity parent = getParent();
        if(parent != null) {
            parent.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    protected void onSiteLoaded(Site site) {
        Log.i("fixit", "SiteListActivity.onSiteLoaded");

        TextView titleView = (TextView) findViewById(R.id.title_bar_title);
        if(titleView != null) {
            titleView.setText(site.getName());
        } else {
            setCustomTitle(site.getName());
        }
        // commitAllowingStateLoss lets the replacement go through even after state has been saved,
        // but then the change can be lost if the activity is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, SiteFragment.newInstance(site, true)).commitAllowingStateLoss();
    }

    protected void onSitesLoaded() {
        Log.i("fixit", "SiteListActivity.onSitesLoaded");
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, SiteListFragment.newInstance(sites)).commitAllowingStateLoss();
    }
}
