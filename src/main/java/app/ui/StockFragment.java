/*
 * Shows stock summaries in a paged, searchable list that can be filtered by category. The view
 * model publishes each loaded page through getPagedSummaries, and the observer appends it to the
 * adapter, so the list grows page by page until reload clears it. Search text, spinner selection,
 * pull-to-refresh and onResume all call reload, which resets page to 0. Scrolling to the end
 * increments page and loads the next page. loadSummaries reads the current query, category and
 * sort preference on each call, so every page uses the filters in force when it is requested.
 */
package app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calverel.almkhzons.R;

import java.util.ArrayList;

import app.core.PreferencesStore;
import app.inventory.PlainListAdapter;
import app.inventory.StockAdapter;
import model.Category;
import model.PlaceSummary;
import model.SummaryViewModel;
import data.CategoryDao;

public class StockFragment extends Fragment {
    private StockAdapter adapter;
    private SummaryViewModel viewModel;
    private SearchView searchView;
    private Spinner categorySpinner;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Updated each time a page arrives. A page with fewer than 100 rows stops scroll-triggered
     * loading until a later page comes back full.
     */
    private boolean hasMore = true;
    /**
     * Zero-based page index passed to the view model. reload resets it and the scroll listener
     * increments it.
     */
    private int page = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stock, container, false);
        searchView = view.findViewById(R.id.sv_stock);
        categorySpinner = view.findViewById(R.id.sp_stock_category);
        refreshLayout = view.findViewById(R.id.srl_stock);
        RecyclerView recyclerView = view.findViewById(R.id.rv_stock);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new StockAdapter(getContext());
        recyclerView.setAdapter(adapter);

        ArrayList<Category> categories = new ArrayList<>();
        // The entry with id 0 stands for all categories, and loadSummaries treats categoryId 0 as
        // no category filter.
        categories.add(new Category(0, getString(R.string.st_all)));
        CategoryDao categoryDao = new CategoryDao(getContext());
        // The DAO must be opened before reading and is closed as soon as the list is copied.
        categoryDao.open();
        categories.addAll(categoryDao.getAllCategories());
        categoryDao.close();
        PlainListAdapter categoryAdapter = new PlainListAdapter(getContext());
        categoryAdapter.setItems(categories);
        categorySpinner.setAdapter(categoryAdapter);

        viewModel = new ViewModelProvider(this).get(SummaryViewModel.class);
        viewModel.getPagedSummaries().observe(getViewLifecycleOwner(), summaries -> {
            // A page of 100 or more rows means another may follow. For example, 100 rows keeps
            // paging on and 37 rows stops it.
            hasMore = summaries.size() >= 100;
            for (PlaceSummary summary : summaries) {
                adapter.addItem(summary);
            }
            refreshLayout.setRefreshing(false);
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Loads the next page only while scrolling down and when the last item is in view.
                // With 10 children shown from position 90 of 100 items, 10 + 90 >= 100 triggers
                // the load.
                if (dy > 0 && hasMore && layoutManager.getChildCount()
                        + layoutManager.findFirstVisibleItemPosition() >= layoutManager.getItemCount()) {
                    page++;
                    loadSummaries();
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                reload();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change of the text clears the list and reloads from page 0.
                reload();
                return false;
            }
        });

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                reload();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        refreshLayout.setOnRefreshListener(this::reload);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume refreshes the list after the user returns from other screens.
        reload();
    }

    private void reload() {
        // Clearing first is required because the observer only appends; without it a reload would
        // duplicate rows.
        adapter.clearItems();
        page = 0;
        loadSummaries();
    }

    private void loadSummaries() {
        // The observer turns the spinner off when the page arrives.
        refreshLayout.setRefreshing(true);
        int sort = new PreferencesStore(getContext()).getProductSort();
        // The cast relies on the spinner adapter holding Category items, as set up in
        // onCreateView.
        int categoryId = ((Category) categorySpinner.getSelectedItem()).getId();
        String query = searchView.getQuery().toString();
        // Search text takes priority. A query is combined with the category, a category alone uses
        // its own load, and with neither the plain sorted page is loaded.
        if (!TextUtils.isEmpty(query)) {
            viewModel.loadFilteredSummaries(getContext(), query, categoryId, sort, page);
        } else if (categoryId != 0) {
            viewModel.loadCategorySummaries(getContext(), categoryId, sort, page);
        } else {
            viewModel.loadPagedSummaries(getContext(), sort, page);
        }
    }
}
