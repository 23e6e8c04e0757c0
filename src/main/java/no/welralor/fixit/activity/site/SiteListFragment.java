/*
 * Shows a list of sites handed in through the fragment's arguments, and opens a pager screen
 * positioned on whichever site is tapped. The factory method puts the list into the argument
 * bundle and onCreate reads it back, so the fragment must be built through newInstance. The same
 * list object then feeds both the row adapter and the click handler, which passes the whole list
 * plus the tapped position to SitePagerActivity.
 */
package no.welralor.fixit.activity.site;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import no.welralor.fixit.R;
import no.welralor.fixit.model.vo.Site;
import no.welralor.fixit.widget.SiteListAdapter;

public class SiteListFragment extends Fragment {

    protected SiteListAdapter listAdapter;

    protected ListView listView;

    protected ArrayList<Site> sites = new ArrayList<Site>();

    /**
     * Stores the list under the "sites" key that onCreate reads, so the list survives the fragment
     * being recreated from its arguments.
     */
    public static SiteListFragment newInstance(ArrayList<Site> sites) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("sites", sites);
        SiteListFragment fragment = new SiteListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the empty default list with the one from the arguments, before onCreateView
        // builds the adapter from it.
        sites = getArguments().getParcelableArrayList("sites");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list, container, false);

        listView = (ListView) v.findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Sends every site, not just the tapped one, so the pager can swipe between them;
                // position says which page to open first.
                Intent myIntent = new Intent(getActivity(), no.welralor.fixit.activity.site.SitePagerActivity.class);
                myIntent.putParcelableArrayListExtra(no.welralor.fixit.activity.site.SitePagerActivity.EXTRA_SITES, sites);
                myIntent.putExtra(no.welralor.fixit.activity.site.SitePagerActivity.EXTRA_SELECTED_POSITION, position);
                startActivity(myIntent);
            }
        });

        // The adapter gets the same sites list the click handler sends, so a tapped row position
        // matches the pager position.
        listAdapter = new SiteListAdapter(
                getActivity(),
                R.layout.list_item_large,
                R.id.list_item_main_text,
                sites);
        listView.setAdapter(listAdapter);

        return v;
    }

}
