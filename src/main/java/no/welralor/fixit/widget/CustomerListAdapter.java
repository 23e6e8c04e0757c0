/*
 * Binds a list of Customer objects to rows of the checkable list item layout. ArrayAdapter's
 * default binding puts each customer's toString text into the main text view, and getView adds
 * nothing to that.
 */
package no.welralor.fixit.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import no.welralor.fixit.R;
import no.welralor.fixit.model.vo.Customer;

public class CustomerListAdapter extends ArrayAdapter<Customer> {
	
	public CustomerListAdapter(Context context, List<Customer> customers) {
		super(context, R.layout.list_item_checkable, R.id.list_item_main_text, customers);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}
}
