/*
 * Supplies supplier names to an AdapterView such as a list or spinner, using one platform
 * single-text row per Supplier. The caller hands over a list through setItems, which triggers a
 * redraw. getView then recycles rows by keeping a holder in each row's tag, so the text view is
 * looked up only once per row.
 */
package app.inventory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import model.Supplier;

public class NameListAdapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater inflater;
	private ArrayList<Supplier> items = new ArrayList<>();	
	
	public NameListAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public ArrayList<Supplier> getItems ()
	{
		return items;
	}
	
	/**
	 * Keeps the caller's list object itself rather than a copy, so later changes to it appear only
	 * after another notify call. Passing null makes getCount report 0.
	 */
	public void setItems(ArrayList<Supplier> items)
	{
		this.items = items;
		
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so an item's id changes whenever setItems reorders the
		// list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NameHolder holder;
		 
		// A recycled row already carries its holder in its tag, so only a fresh row is inflated
		// and tagged.
		if ( convertView == null ) {
			convertView = this.inflater.inflate(android.R.layout.simple_list_item_1, null);
			holder = new NameHolder( convertView );

			holder.label = convertView.findViewById(android.R.id.text1);
			// WRAP_CONTENT as a layout value, so a long name wraps onto more lines.
			holder.label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			convertView.setTag( holder );
		} else {
			holder = (NameHolder) convertView.getTag();
		}
		
		Supplier supplier = this.items.get(position);
		
		holder.label.setText(supplier.getName());
		
		
		return convertView;
	}

	private class NameHolder {
		public TextView label;
		private final View rowView;
		
		public NameHolder(View rowView) {
			super();
			this.rowView = rowView;
		}
	
	}
		
	
}
