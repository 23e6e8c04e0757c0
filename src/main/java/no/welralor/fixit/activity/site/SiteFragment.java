/*
 * Shows one site as a page: its image, a list of opening hours under a header, and phone, map and
 * Facebook buttons that appear only when the site has that data. newInstance puts the site and a
 * single-page flag into the arguments bundle, and onCreate reads them back, so the fragment must
 * be created through newInstance. Tapping the image or the header's info button opens
 * SiteInfoActivity with the site. When no app can handle a button's intent, the handlers fall back
 * to a dialog or to opening the link normally.
 */
package no.welralor.fixit.activity.site;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import no.welralor.fixit.R;
import no.welralor.fixit.model.vo.Site;
import no.welralor.fixit.util.DialogUtil;
import no.welralor.fixit.widget.StoredImageView;

public class SiteFragment extends Fragment {

    /**
     * Filled from the arguments in onCreate. The views and listeners below expect it to be set.
     */
    Site site;
    /**
     * True when the fragment is shown on its own rather than as one page among several. In that
     * case the container gets an opaque white background and keeps only its bottom padding.
     */
    boolean isSingle;

    protected static class SiteOpeningHoursListAdapter extends ArrayAdapter<Site.DisplayOpeningHour> {

        public SiteOpeningHoursListAdapter(Context context, int resource, int textViewResourceId, List<Site.DisplayOpeningHour> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The parent adapter inflates or reuses the row and writes the item's toString into
            // the main text. Both texts are then overwritten with the opening hour's days and
            // times.
            convertView = super.getView(position, convertView, parent);

            TextView mainText = (TextView) convertView.findViewById(R.id.list_item_main_text);
            TextView subText = (TextView) convertView.findViewById(R.id.list_item_sub_text);

            Site.DisplayOpeningHour openingHour = getItem(position);
            mainText.setText(openingHour.getDisplayDays());
            subText.setText(openingHour.getDisplayTimes());

            return convertView;
        }
    }

    protected View.OnClickListener phoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Builds a tel: URI so the dialer opens with the number filled in. If no app can
                // take it, the number is shown in a dialog instead.
                String browserIntent = "tel:" + site.getPhone();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(browserIntent));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch(Exception e) {
                DialogUtil.showDialog(getActivity(), getString(R.string.site_phonenumber_popup, site.getPhone()), null);
            }
        }
    };

    protected View.OnClickListener mapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            site.startMapActivity(getActivity());
        }
    };

    protected View.OnClickListener facebookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String facebookUrl = site.getFacebookUrl();
            // Links containing facebook.com/ are tried in the Facebook app first. getPackageInfo
            // throws when that app is not installed, and that error or a failed launch falls back
            // to openUrl.
            if(facebookUrl.indexOf("facebook.com/") >= 0) {
                try {
                    getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + facebookUrl)));
                } catch (Exception e) {
                    Log.i("fixit", "error");
                    openUrl(facebookUrl);
                }
            } else {
                openUrl(facebookUrl);
            }
        }
    };

    /**
     * Opens a link in any app that handles ACTION_VIEW. When none does, an error dialog shows the
     * address.
     */
    protected void openUrl(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            DialogUtil.showError(getActivity(), "Fant ingen apper som kunne åpne adressen: " + url);
        }
    }

    public static SiteFragment newInstance(Site site) {
        return newInstance(site, false);
    }

    /**
     * The site is parcelled into the arguments, so it comes back with the fragment when the
     * fragment is recreated.
     */
    public static SiteFragment newInstance(Site site, boolean isSingle) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("site", site);
        bundle.putBoolean("isSingle", isSingle);
        SiteFragment fragment = new SiteFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        site = arguments.getParcelable("site");
        isSingle = arguments.getBoolean("isSingle");
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.site_pager_item, container, false);

        if(isSingle) {
            View itemContainer = v.findViewById(R.id.pager_item_container);
            itemContainer.setBackgroundColor(0xffffffff);
            itemContainer.setPadding(0, 0, 0, itemContainer.getPaddingBottom());
        }

        StoredImageView imageView = v.findViewById(com.karumi.dexter.R.id.image);
        imageView.setResizeType(StoredImageView.ResizeType.DYNAMIC_HEIGHT);
        imageView.setImageOwner(site);

        ListView listView = v.findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
        });

        View headerView = inflater.inflate(R.layout.site_pager_item_list_header, null);
        TextView headerText = headerView.findViewById(R.id.list_header_text);
        // The header is added as not selectable. It carries the info button wired up below.
        listView.addHeaderView(headerView, null, false);

        // Preformatted opening-hour strings take priority, and the structured opening hours are
        // used only when there are none. If both are null or empty, no adapter is set and the
        // header text stays as in the layout.
        ArrayList<Site.DisplayOpeningHour> displayOpeningHours = new ArrayList<Site.DisplayOpeningHour>();
        if(site.getOpeningHoursStrings() != null && site.getOpeningHoursStrings().size() > 0) {
            displayOpeningHours.addAll(site.getOpeningHoursStrings());
        } else if(site.getOpeningHours() != null && site.getOpeningHours().size() > 0) {
            displayOpeningHours.addAll(site.getOpeningHours());
        }
        if(displayOpeningHours.size() > 0) {
            headerText.setText("Åpningstider:");
            listView.setAdapter(new SiteOpeningHoursListAdapter(getActivity(), R.layout.list_item_subtext_right, R.id.list_item_main_text, displayOpeningHours));
        }

        View.OnClickListener infoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SiteInfoActivity.class);
                intent.putExtra("no.welralor.fixit.model.vo.Site.EXTRA_SITE", site);
                // Fades the info screen in. An IllegalArgumentException from starting it is
                // swallowed, so the tap then does nothing.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(getContext(), android.R.anim.fade_in, 0);
                Bundle bundle = options == null ? null : options.toBundle();
                try {
                    ActivityCompat.startActivity(getActivity(), intent, bundle);
                } catch (IllegalArgumentException e) {
                    // Ignored
                }
            }
        };

        ImageButton infoButton = headerView.findViewById(R.id.site_pager_item_info_button);
        infoButton.setOnClickListener(infoClickListener);

        imageView.setOnClickListener(infoClickListener);

        ImageButton facebookButton = v.findViewById(R.id.site_detail_facebook_button);
        ImageButton phoneButton = v.findViewById(R.id.site_detail_phone_button);
        ImageButton mapButton = v.findViewById(R.id.site_detail_map_button);

        LinearLayout facebookContainer = v.findViewById(R.id.site_detail_facebook_button_container);
        LinearLayout phoneContainer = v.findViewById(R.id.site_detail_phone_button_container);
        LinearLayout mapContainer = v.findViewById(R.id.site_detail_map_button_container);

        if(!TextUtils.isEmpty(site.getPhone())) {
            phoneButton.setOnClickListener(phoneClickListener);
            phoneContainer.setVisibility(View.VISIBLE);
        } else {
            phoneContainer.setVisibility(View.GONE);
        }

        if(site.hasMap()) {
            mapButton.setOnClickListener(mapClickListener);
            mapContainer.setVisibility(View.VISIBLE);
        } else {
            mapContainer.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(site.getFacebookUrl())) {
            facebookButton.setOnClickListener(facebookClickListener);
            facebookContainer.setVisibility(View.VISIBLE);
        } else {
            facebookContainer.setVisibility(View.GONE);
        }

        // The gravity of the map and Facebook containers depends only on whether the phone and map
        // containers are visible. Facebook's own visibility is not checked. Example: phone and map
        // visible gives a centred map and a right-aligned Facebook button. No phone but a map
        // gives map left and Facebook centred. Neither gives both left-aligned.
        int mapOr, facebookOr;
        if(phoneContainer.getVisibility() == View.GONE) {
            if(mapContainer.getVisibility() == View.GONE) {
                mapOr = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                facebookOr = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            } else {
                mapOr = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                facebookOr = Gravity.CENTER;
            }
        } else {
            if(mapContainer.getVisibility() == View.GONE) {
                mapOr = Gravity.CENTER;
                facebookOr = Gravity.CENTER;
            } else {
                mapOr = Gravity.CENTER;
                facebookOr = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            }
        }
        mapContainer.setGravity(mapOr);
        facebookContainer.setGravity(facebookOr);

        return v;
	}


}
