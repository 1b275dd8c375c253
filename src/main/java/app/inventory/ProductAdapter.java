/*
 * Binds Product records to RecyclerView cards and handles the actions started from them. Each bind
 * reads the company currency and the category name through fresh DAO connections, formats price
 * and quantity to two decimals, and wires a tap to open the product screen and the more button to
 * open a popup. The popup's menu listener calls back into deleteProduct and addStock. These change
 * the database and then rely on the RefreshListener set through setListener to reload the list.
 * The product DAO opened in the constructor stays open for those deletes.
 */
package app.inventory;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.calverel.almkhzons.Product.AddProductStock;
import com.calverel.almkhzons.Product.ProductView;
import com.calverel.almkhzons.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

import app.core.DateUtils;
import app.core.PreferencesStore;
import data.CategoryDao;
import data.ProductDao;
import data.CompanyDao;
import data.InventoryDao;
import listeners.RefreshListener;
import model.Product;
import app.ui.PriceUtils;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    /**
     * Public so that the menu listener can read the product at its captured position directly.
     */
    public ArrayList<Product> products = new ArrayList<>();
    public Activity activity;
    public ProductDao productStore;
    public CompanyDao companyStore;
    private RefreshListener listener;
    private PreferencesStore preferencesStore;
    private DecimalFormat priceFormat = new DecimalFormat("#0.00");

    /**
     * productStore must be open when deleteProduct runs, and opening it here ensures that.
     */
    public ProductAdapter(Activity activity) {
        this.activity = activity;
        productStore = new ProductDao(activity);
        productStore.open();
        companyStore = new CompanyDao(activity);
        companyStore.open();

        preferencesStore = new PreferencesStore(activity);
    }

    /**
     * Opens, queries and closes a category connection on every call, so each bound row costs one
     * database round trip for its category name.
     */
    private String loadCategoryName(int categoryId) {
        CategoryDao categoryStore = new CategoryDao(activity);
        categoryStore.open();
        String name = categoryStore.getCategory(categoryId).getName();
        categoryStore.close();
        return name;
    }

    /**
     * Currency is read from the company store on every bind, so a change to it shows on the next
     * rebind without rebuilding the adapter.
     */
    @Override
    public void onBindViewHolder(ProductViewHolder holder, final int position) {
        CompanyDao companyDao = new CompanyDao(activity);
        companyDao.open();
        String currency = companyDao.getCompanyCurrency();
        companyDao.close();

        holder.nameText.setText(products.get(position).getName());
        holder.categoryText.setText(loadCategoryName(products.get(position).getCategoryId()));
        // For example, a purchase price of 12.5 shows as "12.50", followed by a space and the
        // currency text.
        holder.priceText.setText(priceFormat.format(products.get(position).getPurchasePrice()) + " " + currency);

        // Quantity uses the same pattern, so a quantity of 3 with unit kg reads "3.00 kg".
        holder.qtyText.setText(String.format("%s %s", priceFormat.format(products.get(position).getQuantity()), products.get(position).getUnit()));
        // The lambda captures the bind-time position. It sends the id as a string and the Product
        // itself as extras, so Product must be Serializable or Parcelable for putExtra to accept
        // it.
        holder.itemView.setOnClickListener(view -> {

            Intent intent = new Intent(activity, ProductView.class);
            intent.putExtra("extra_product_id", String.valueOf(products.get(position).getId()));
            intent.putExtra("extra_data", products.get(position));
            activity.startActivity(intent);
        });

        // Each bind creates a new menu listener that carries this adapter, the holder and the
        // position to the popup.
        holder.moreButton.setOnClickListener(new ProductMoreClickListener(this, holder, position));

    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_product_items, parent, false);
        return new ProductViewHolder(view);
    }

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Asks for confirmation first, and nothing is deleted if the user picks no. On yes, it removes
     * the product row by id and then the inventory history for the same id, which must parse as an
     * integer. The products list is not changed here, so the row disappears only through the
     * listener's onRefresh, and setListener must have been called before then.
     */
    public void deleteProduct(final String id) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.st_delete));
        builder.setMessage(activity.getString(R.string.st_delete_question));
        builder.setPositiveButton(activity.getString(R.string.st_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                productStore.deleteById(id);

                InventoryDao stockHistoryDao = new InventoryDao(activity);
                stockHistoryDao.open();
                stockHistoryDao.deleteItem(Integer.parseInt(id));
                stockHistoryDao.close();
                Toast.makeText(activity, activity.getString(R.string.st_success), Toast.LENGTH_LONG).show();
                getListener().onRefresh();

                notifyDataSetChanged();
                dialog.cancel();
            }
        });
        builder.setNegativeButton(activity.getString(R.string.st_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return products == null ? 0 : products.size();
    }

    public void addProduct(Product product) {
        products.add(product);
        notifyDataSetChanged();
    }

    /**
     * Shows the quantity dialog for this product. When a quantity is entered,
     * PriceUtils.updateStock records it with the current time and the add-stock text, and then the
     * listener is told to reload.
     */
    public void addStock(final Product product) {
        AddProductStock addProductStock = new AddProductStock(activity);
        addProductStock.setListener(new AddProductStock.StockQuantityListener() {
            @Override
            public void onQuantityEntered(int quantity) {

                // Type 1 adds stock. The quantity arrives as an int, so fractional stock cannot be
                // added here.
                PriceUtils.updateStock(activity,product.getId(),1,quantity,DateUtils.convertDateTime(DateUtils.now()),activity.getString(R.string.st_add_stock));

                Toast.makeText(activity, activity.getString(R.string.st_success), Toast.LENGTH_SHORT).show();
                getListener().onRefresh();
            }
        });

        notifyDataSetChanged();
        addProductStock.showDialog(product);
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Empties the same list object and redraws. Callers then refill it through addProduct, which
     * redraws after each added item.
     */
    public void clearProducts() {
        products.clear();
        notifyDataSetChanged();
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public RefreshListener getListener() {
        return listener;
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView categoryText;
        private TextView priceText;
        private TextView currencyText;
        private TextView qtyText;
        ImageButton moreButton;

        public ProductViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.tv_product_name);
            categoryText = itemView.findViewById(R.id.tv_product_category);
            priceText = itemView.findViewById(R.id.tv_product_price_primary);
            currencyText = itemView.findViewById(R.id.tv_product_currency);
            qtyText = itemView.findViewById(R.id.tv_product_qty);
            moreButton = itemView.findViewById(R.id.btn_more);
        }
    }
}
