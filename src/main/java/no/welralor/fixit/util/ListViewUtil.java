/*
 * Collects the adapter items of a ListView whose row views have their vertical midpoint inside the
 * list's height.
 */
package no.welralor.fixit.util;

import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class ListViewUtil {

    /**
     * Get list of items whose views have visible centers.
     */
    public static ArrayList<Object> itemsWithVisibleCenter(ListView listView) {
        ArrayList<Object> visibleItems = new ArrayList<Object>();
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();

        // With no child views the result is empty, even if the adapter has items.
        if (listView.getChildCount() > 0) {
            // Skip the first and last elements if their centers are not visible
            View startChild = listView.getChildAt(0);
            // For example, a first row 100 px tall with top -60 has its midpoint at -10, so it is
            // skipped.
            if ((int) (startChild.getTop() + (startChild.getHeight() * 0.5f)) < 0) {
                start ++;
            }

            View endChild = listView.getChildAt(listView.getChildCount() - 1);
            if ((int)(endChild.getTop() + (endChild.getHeight() * 0.5f)) > listView.getHeight()) {
                end --;
            }

            // Positions are adapter positions read through getItemAtPosition, so header or footer
            // rows in range are included.
            for (int position=start; position<=end; position++) {
                visibleItems.add(listView.getItemAtPosition(position));
            }
        }

        return visibleItems;
    }

}
