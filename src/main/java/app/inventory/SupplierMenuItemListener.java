/*
 * Handles the supplier popup's two choices using the adapter and position kept by the click
 * listener. Edit starts the supplier form for a result with request code 1, passing the Supplier
 * and its id as text. Delete hands the id to deleteSupplier, which still asks for confirmation.
 * Any other item is consumed as well, since the method returns true.
 */
package app.inventory;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.calverel.almkhzons.R;
import com.calverel.almkhzons.Supplier.AddSupplier;

class SupplierMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final SupplierMoreClickListener listener;

    SupplierMenuItemListener(SupplierMoreClickListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_edit) {
            Intent intent = new Intent(listener.adapter.activity, AddSupplier.class);
            intent.putExtra("extra_edit", true);
            intent.putExtra("extra_data", listener.adapter.suppliers.get(listener.position));
            // The id goes under this key, so the edit screen must read the same key.
            intent.putExtra("extra_customer_id", String.valueOf(listener.adapter.suppliers.get(listener.position).getId()));
            listener.adapter.activity.startActivityForResult(intent, 1);

        } else if (item.getItemId() == R.id.menu_delete) {
            listener.adapter.deleteSupplier(String.valueOf(listener.adapter.suppliers.get(listener.position).getId()));
        }

        return true;
    }

}
