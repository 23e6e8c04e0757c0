/*
 * Flattens an ordered list of sections into one list, where each section takes one header row
 * followed by its own adapter's rows. Every position lookup walks the sections in order and
 * subtracts each section's size (its row count plus one) until the position falls inside one.
 * Position 0 of that range is the header. Headers and sections sit at matching indexes, and a
 * change in any section is reported as a change of the whole list.
 */
package no.welralor.fixit.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Lists sections one after another, each as a header row (the title in the header layout's
 * TextView) followed by the rows of its own adapter. Header rows cannot be clicked.
 */
public class SeparatedListAdapter extends BaseAdapter {

    /**
     * Holds each title at the same index as its adapter in sections; addSection adds to both
     * together.
     */
    private final ArrayAdapter<String> headers;
    private final ArrayList<Adapter> sections = new ArrayList<>();
    /**
     * One observer serves all sections, because a change in any section shifts the positions of
     * the sections after it.
     */
    private final DataSetObserver sectionObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public SeparatedListAdapter(Context context, int headerLayout) {
        headers = new ArrayAdapter<>(context, headerLayout);
    }

    public void addSection(String title, Adapter adapter) {
        headers.add(title);
        sections.add(adapter);
        adapter.registerDataSetObserver(sectionObserver);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Adapter section : sections) {
            // Plus one for the header row: sections of 2 and 0 rows give 3 + 1 = 4.
            count += section.getCount() + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (int i = 0; i < sections.size(); i++) {
            int size = sections.get(i).getCount() + 1;
            // With sections of 2 and 1 rows, position 4 is not inside the first section (size 3),
            // so it becomes 1 in the second section, which is that section's row 0.
            if (position == 0) return headers.getItem(i);
            if (position < size) return sections.get(i).getItem(position - 1);
            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are not recycled: sections may be added after the list has read the view type count.
     */
    @Override
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        for (Adapter section : sections) {
            int size = section.getCount() + 1;
            if (position == 0) return false;
            if (position < size) {
                // An adapter that is not a ListAdapter has no enabled state, so its rows count as
                // enabled.
                return !(section instanceof ListAdapter) || ((ListAdapter) section).isEnabled(position - 1);
            }
            position -= size;
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (int i = 0; i < sections.size(); i++) {
            Adapter section = sections.get(i);
            int size = section.getCount() + 1;
            if (position == 0) return headers.getView(i, convertView, parent);
            if (position < size) return section.getView(position - 1, convertView, parent);
            position -= size;
        }
        return null;
    }
}
