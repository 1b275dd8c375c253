/*
 * Lists stock movements as RecyclerView rows, filled through addItem after clearItems. Each row
 * shows a long-format date, a note, the in and out amounts and the balance. Rows have no click
 * handling.
 */
package app.inventory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calverel.almkhzons.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

import app.core.DateUtils;
import model.Purchase;

public class StockHistoryAdapter extends RecyclerView.Adapter<StockHistoryAdapter.StockHistoryViewHolder> {

    /**
     * Private, unlike the stock summary adapter's list, so outside code reaches it only through
     * getItems, which returns the same list.
     */
    private ArrayList<Purchase> items = new ArrayList<>();
    private Context context;
    private DecimalFormat priceFormat = new DecimalFormat("#0.00");

    public StockHistoryAdapter(Context context)
    {
        this.context = context;
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    /**
     * Appends and redraws everything, so loading n entries causes n redraws.
     */
    public void addItem(Purchase item)
    {
        items.add(item);
        notifyDataSetChanged();
    }
    public void clearItems()
    {
        items.clear();
        notifyDataSetChanged();
    }
    public ArrayList<Purchase> getItems()
    {

        return items;
    }
    @Override
    public void onBindViewHolder(final StockHistoryViewHolder holder, int position) {

        // The stored date text is parsed as an ISO date-time and then reformatted, so getDate must
        // hold text that DateUtils.parseIsoDateTime accepts.
        holder.dateText.setText(DateUtils.formatLongDate(DateUtils.parseIsoDateTime(items.get(position).getDate())));
        holder.noteText.setText(items.get(position).getNote());

        // Fractions are kept, for example 2.5 shows as "2.50".
        holder.stockInText.setText(priceFormat.format(items.get(position).getStockIn()));
        holder.stockOutText.setText(priceFormat.format(items.get(position).getStockOut()));
        holder.balanceText.setText(priceFormat.format(items.get(position).getBalance()));
    }


    @Override
    public StockHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_history_items, parent, false);
        return new StockHistoryViewHolder(view);
    }

    public class StockHistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView noteText;
        public TextView dateText;
        public TextView stockInText;
        public TextView stockOutText;
        public TextView balanceText;

        public StockHistoryViewHolder(View itemView) {
            super(itemView);

            dateText =  itemView.findViewById(R.id.tv_stock_date);
            noteText =  itemView.findViewById(R.id.tv_note);
            stockInText =  itemView.findViewById(R.id.tv_stock_in);
            stockOutText =  itemView.findViewById(R.id.tv_stock_out);
            balanceText =  itemView.findViewById(R.id.tv_stock_balance);
        }
    }
}
