/*
 * Follows the same pattern as the supplier list, but over Category names. It is a BaseAdapter fed
 * by setItems that shows each name in the platform single-text row and reuses rows through a
 * holder kept in the view tag. getItemId returns the position, so ids follow list order.
 */
package app.inventory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import model.Category;

public class PlainListAdapter extends BaseAdapter {

	private ArrayList<Category> items = new ArrayList<>();
	private final LayoutInflater inflater;
	private final Context context;
	
	@SuppressLint("WrongConstant")
	public PlainListAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ArrayList<Category> getItems() {
		return items;
	}
	
	/**
	 * Stores the given list as is and asks attached views to redraw. A null list leaves getCount
	 * at 0.
	 */
	public void setItems(ArrayList<Category> items)
	{
		this.items 	= items;
		
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
		
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceType")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextHolder holder;
        
        // New rows are inflated without a parent and tagged with their holder. Recycled rows skip
        // the view lookup and only receive new label text further down.
        if ( convertView == null ) {
            convertView = this.inflater.inflate(android.R.layout.simple_list_item_1, null);
            holder = new TextHolder( convertView );

            holder.label =  convertView.findViewById(android.R.id.text1);
            holder.label.setHeight(-2);
            convertView.setTag( holder );
        } else {
            holder = (TextHolder) convertView.getTag();
        }
        
        // The category at this index supplies the label, so position must be below getCount.
        Category item = this.items.get(position);
        
        holder.label.setText(item.getName());

		
        return convertView;
	}
	
    private class TextHolder {
        public TextView label;
        private final View rowView;
        
        public TextHolder(View rowView) {
			super();
			this.rowView = rowView;
        }
    
    }

}
