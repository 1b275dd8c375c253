/*
 * Shows one RecyclerView row per PlaceSummary with its name, category, stock in, stock out,
 * balance and unit. Rows are filled by addItem after clearItems, with each call redrawing the
 * whole list. Tapping a row opens the stock detail screen for that product.
 */
package app.inventory;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calverel.almkhzons.R;
import com.calverel.almkhzons.Stock.StockDetail;

import java.text.DecimalFormat;
import java.util.ArrayList;

import model.PlaceSummary;

public class StockAdapter extends RecyclerView.Adapter<StockAdapter.StockViewHolder> {

    /**
     * Public, and getItems returns the same list, so changes made from outside need a notify call
     * to appear.
     */
    public ArrayList<PlaceSummary> items = new ArrayList<>();
    public Context context;
    private DecimalFormat priceFormat = new DecimalFormat("#0.00");

    public StockAdapter(Context context)
    {
        this.context = context;
    }


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Each add redraws every row, so adding n items triggers n full redraws.
     */
    public void addItem(PlaceSummary item)
    {
        items.add(item);
        notifyDataSetChanged();
    }
    public void clearItems()
    {
        items.clear();
        notifyDataSetChanged();
    }
    public ArrayList<PlaceSummary> getItems()
    {

        return items;
    }
    @Override
    public void onBindViewHolder(final StockViewHolder holder, int position) {

        holder.nameText.setText(items.get(position).getName());
        holder.categoryText.setText(items.get(position).getCategoryName());

        // The "#0.00" pattern keeps two decimals and at least one integer digit with no grouping,
        // so 0.5 shows as "0.50" and 1200 as "1200.00".
        holder.stockInText.setText(priceFormat.format(items.get(position).getStockIn()));
        holder.stockOutText.setText(priceFormat.format(items.get(position).getStockOut()));
        holder.balanceText.setText(priceFormat.format(items.get(position).getBalance()));
        // The unit comes from holder.getAdapterPosition() rather than position. For this to be
        // correct, that method must give this holder's current index.
        holder.unitText.setText(items.get(holder.getAdapterPosition()).getUnit());


        // Reads the holder's current index at tap time rather than the bind-time position. It
        // passes the id unconverted, not as a string as the product list does.
        holder.itemView.setOnClickListener(view -> {

            Intent intent = new Intent(context, StockDetail.class);
            intent.putExtra("extra_product_id", items.get(holder.getAdapterPosition()).getId());
            context.startActivity(intent);

        });

    }


    @Override
    public StockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_item, parent, false);
        return new StockViewHolder(view);
    }

    public class StockViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView categoryText;
        public TextView stockInText;
        public TextView stockOutText;
        public TextView balanceText;
        public TextView unitText;

        public StockViewHolder(View itemView) {
            super(itemView);

            nameText =  itemView.findViewById(R.id.tv_product_name);
            categoryText =  itemView.findViewById(R.id.tv_product_category);
            stockInText =  itemView.findViewById(R.id.tv_stock_in);
            stockOutText =  itemView.findViewById(R.id.tv_stock_out);
            balanceText =  itemView.findViewById(R.id.tv_stock_balance);
            unitText = itemView.findViewById(R.id.tv_stock_unit);


        }
    }
}
