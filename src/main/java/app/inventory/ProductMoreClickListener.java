/*
 * When a product card's more button is tapped, builds a popup from the product menu anchored on
 * that button. It wires the popup to a ProductMenuItemListener that reads this object's adapter
 * and position. It uses the AndroidX PopupMenu, whose listener type ProductMenuItemListener
 * implements, and redraws the list just before showing the popup.
 */
package app.inventory;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.calverel.almkhzons.R;

class ProductMoreClickListener implements View.OnClickListener
{
    final ProductAdapter adapter;
    final ProductAdapter.ProductViewHolder holder;
    final int position;

    ProductMoreClickListener(ProductAdapter adapter, ProductAdapter.ProductViewHolder holder, int position)
    {
        super();
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        PopupMenu popup = new PopupMenu(adapter.activity, holder.moreButton);
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.product_menu, popup.getMenu());
        //adding click listener
        popup.setOnMenuItemClickListener(new ProductMenuItemListener(this));
        //displaying the popup
        adapter.notifyDataSetChanged();
        popup.show();
    }

}
