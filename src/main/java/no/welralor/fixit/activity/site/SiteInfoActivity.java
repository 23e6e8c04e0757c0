/*
 * Shows a site's name and description in the shared info panel layout, and closes at once when the
 * intent carries no site. The scroll view gets an opaque black background before that check.
 */
package no.welralor.fixit.activity.site;

import android.os.Bundle;

import no.welralor.fixit.R;
import no.welralor.fixit.activity.AbstractInfoPanelActivity;
import no.welralor.fixit.model.vo.Site;

public class SiteInfoActivity extends AbstractInfoPanelActivity {

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        findViewById(R.id.scrollview).setBackgroundColor(0xff000000);

        Site site = getIntent().getParcelableExtra("no.welralor.fixit.model.vo.Site.EXTRA_SITE");
        if(site == null) {
            finish();
            return;
        }

        setHeader(site.getName());
        setBody(site.getDescription());

    }
}
