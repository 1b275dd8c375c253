/*
 * Lists every purchase record read from the inventory DAO. The root of the layout is the
 * RecyclerView itself. onResume clears the adapter and refills it from the DAO on each visit, so
 * the list picks up changes made on other screens.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calverel.almkhzons.R;

import app.inventory.StockHistoryAdapter;
import model.Purchase;
import data.InventoryDao;

public class TransactionFragment extends Fragment {
    private StockHistoryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast holds only if the root element of fragment_transaction is a RecyclerView.
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_transaction, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new StockHistoryAdapter(getContext());
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing before refilling keeps a second resume from adding duplicate rows.
        adapter.clearItems();
        InventoryDao inventoryDao = new InventoryDao(getContext());
        inventoryDao.open();
        for (Purchase purchase : inventoryDao.getAllItems()) {
            adapter.addItem(purchase);
        }
        inventoryDao.close();
    }
}
