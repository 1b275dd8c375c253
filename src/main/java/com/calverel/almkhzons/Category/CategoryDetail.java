/*
 * Shows a searchable, pull-to-refresh list of categories and lets the user add new ones. Every
 * reload goes through refreshCategories, which clears the adapter and asks CategoryViewModel for
 * either all categories or those matching the search text. The view model's LiveData then sends
 * results to the observer set in onCreate, which toggles the empty view and fills the adapter.
 * Search edits, closing the search, swipe-to-refresh, the adapter callback, onResume and a
 * successful AddCategory submit all start that same refresh.
 */
package com.calverel.almkhzons.Category;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.calverel.almkhzons.R;

import java.util.ArrayList;

import app.inventory.CategoryAdapter;
import data.CategoryDao;
import listeners.RefreshListener;
import model.Category;
import model.CategoryViewModel;

public class CategoryDetail extends AppCompatActivity {


    /**
     * Shared DAO instance opened in onCreate; inserts use their own DAO instance instead.
     */
    private CategoryDao categoryRepository;

    private Toolbar toolbar;

    public CategoryAdapter categoryAdapter;
    public SearchView searchView;
    public SwipeRefreshLayout swipeRefresh;

    private View emptyView;
    private RecyclerView recyclerView;
    private FloatingActionButton addButton;

    private CategoryViewModel viewModel;
    public ArrayList<Category> categories = new ArrayList<>();
    public String logTag = "CategoryActivity";
    /**
     * Set by the observer: false when the last result list was empty, true when it had entries. A
     * null result leaves it unchanged.
     */
    public boolean hasCategories = true;
    private int offset = 0;

    /**
     * Clears the adapter before asking for data, so observer results do not add onto the previous
     * list. A blank query (null or empty per TextUtils.isEmpty) loads everything; any other query
     * is passed on as a String. For example, typing "to" searches for "to", and clearing the box
     * reloads all categories.
     */
    public void refreshCategories() {
        categoryAdapter.clear();
        offset = 0;

        if(TextUtils.isEmpty(searchView.getQuery()))
            fetchCategories();
        else
            searchCategories(String.valueOf(searchView.getQuery()));
    }

    public void searchCategories(String query) {
        // The observer turns the spinner off, so it stays on until the view model posts a value.
        swipeRefresh.setRefreshing(true);
        viewModel.searchCategories(this, query);
    }

    public void fetchCategories() {
        swipeRefresh.setRefreshing(true);
        viewModel.loadCategories(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_detail);

        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle( getResources().getString(R.string.st_list_category));

        recyclerView = findViewById(R.id.rv_category);
        swipeRefresh = findViewById(R.id.main_layout);
        addButton = findViewById(R.id.fab_add);
        searchView = findViewById(R.id.search_view);
        emptyView = findViewById(R.id.textViewEmpty);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        categoryAdapter = new CategoryAdapter(this);
        recyclerView.setAdapter(categoryAdapter);

        viewModel = ViewModelProviders.of(this).get(CategoryViewModel.class);
        // Runs on the main thread for each value the view model posts, whether from loading or
        // from searching.
        viewModel.getCategories().observe(this, new Observer<ArrayList<Category>>() {
            @Override
            public void onChanged(ArrayList<Category> categories) {
                if (categories != null) {
                    // An empty list shows the empty-state view. A null list skips this block, so
                    // visibility and hasCategories keep their previous values.
                    if (categories.size() < 1) {
                        emptyView.setVisibility(View.VISIBLE);
                        hasCategories = false;
                    } else {
                        hasCategories = true;
                        emptyView.setVisibility(View.GONE);
                    }

                    for (Category category : categories) {
                        categoryAdapter.addItem(category);
                    }
                }

                // Stops the refresh spinner whether or not the result was null.
                swipeRefresh.setRefreshing(false);
                categoryAdapter.setItems(categories);

            }
        });

        categoryRepository = CategoryDao.getInstance(this);
        categoryRepository.open();

        searchView = findViewById(R.id.search_view);
        // Refreshes on every keystroke as well as on submit; returning false keeps the
        // SearchView's default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                refreshCategories();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                refreshCategories();
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                refreshCategories();
                return false;
            }
        });

        categoryAdapter.setCallback(new RefreshListener() {
            @Override
            public void onRefresh() {
                refreshCategories();
            }
        });


        // First load, started after the observer and listeners are attached so its result is
        // displayed.
        refreshCategories();

        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshCategories();
                    }
                }
        );

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new AddCategory with this activity as host, so the dialog is
                // attached to this screen.
                AddCategory addCategory = new AddCategory(CategoryDetail.this);
                addCategory.setSubmitListener(new AddCategory.CategorySubmitListener() {
                    @Override
                    public void onSubmit(String category) {
                        // Opens a short-lived DAO for this one insert and closes it right after.
                        // The refresh that follows makes the new entry appear.
                        CategoryDao categoryRepository = new CategoryDao(CategoryDetail.this);
                        categoryRepository.open();

                        Category newCategory = new Category();
                        newCategory.setName(category);

                        categoryRepository.insertCategory(newCategory);
                        categoryRepository.close();

                        refreshCategories();
                    }
                });

                addCategory.showDialog();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // searchView is assigned in onCreate, so the list reloads each time the activity returns
        // to the foreground. This is in addition to the load done in onCreate.
        if(searchView != null){
            refreshCategories();
        }
    }
}
