/*
 * Opens the supplier options popup anchored on the card's more button. It remembers the adapter,
 * holder and bind-time position so that the menu listener can act on that supplier. It uses the
 * framework PopupMenu, matching the listener interface that SupplierMenuItemListener implements.
 */
package app.inventory;

import android.view.View;
import android.widget.PopupMenu;

import com.calverel.almkhzons.R;

class SupplierMoreClickListener implements View.OnClickListener {
    final SupplierAdapter adapter;
    final SupplierAdapter.SupplierViewHolder holder;
    final int position;

    SupplierMoreClickListener(SupplierAdapter adapter, SupplierAdapter.SupplierViewHolder holder, int position) {
        super();
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popup = new PopupMenu(adapter.activity, holder.moreButton);
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.menu_item_more, popup.getMenu());
        //adding click listener
        popup.setOnMenuItemClickListener(new SupplierMenuItemListener(this));
        //displaying the popup
        popup.show();
    }

}
