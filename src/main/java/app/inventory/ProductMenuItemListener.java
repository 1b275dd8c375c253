/*
 * Acts on the product popup choice for the product at the position the click listener captured.
 * Add stock and delete call back into the adapter, which shows its own dialogs. Edit starts the
 * product form for a result, passing the edit flag, the id as text and the Product itself. Export
 * starts the PDF screen with no product data. Both started screens use request code 1.
 */
package app.inventory;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.calverel.almkhzons.Activity.ExportPDFActivity;
import com.calverel.almkhzons.Product.AddProduct;
import com.calverel.almkhzons.R;

class ProductMenuItemListener implements PopupMenu.OnMenuItemClickListener
{
    final ProductMoreClickListener listener;

    ProductMenuItemListener(ProductMoreClickListener listener)
    {
        super();
        this.listener = listener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
    	if(item.getItemId()== R.id.menu_add_stock){
            listener.adapter.addStock(listener.adapter.products.get(listener.position));

        }else if (item.getItemId() == R.id.menu_edit){

            Intent intent = new Intent(listener.adapter.activity, AddProduct.class);
            intent.putExtra("extra_edit", true);
            intent.putExtra("extra_product_id", String.valueOf(listener.adapter.products.get(listener.position).getId()));
            intent.putExtra("extra_data", listener.adapter.products.get(listener.position));
            listener.adapter.activity.startActivityForResult(intent, 1);

        }else if (item.getItemId() == R.id.menu_delete){

            listener.adapter.deleteProduct(String.valueOf(listener.adapter.products.get(listener.position).getId()));

        }else if (item.getItemId() == R.id.export_to_pdf){

			Intent intent = new Intent(listener.adapter.activity, ExportPDFActivity.class);

			listener.adapter.activity.startActivityForResult(intent, 1);

		}
        // Returns true for every item, including unmatched ones, so the menu treats all clicks as
        // handled.
        return true;
    }

}
