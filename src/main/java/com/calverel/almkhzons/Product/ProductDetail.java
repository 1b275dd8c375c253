/*
 * Lists products page by page in a scrolling list, with text search, a category filter, a sort
 * dialog, an add screen and CSV export. reloadProducts is the single reset point: it empties the
 * adapter, sets pageIndex back to 0 and asks the PlaceViewModel for the first page, either by
 * query or unfiltered, while scrolling to the end asks for the next page. Results come back only
 * through LiveData observers, which append to the adapter and stop the refresh indicator, so that
 * indicator also works as the flag that blocks overlapping page requests. Export builds the CSV on
 * ExportTask off the main thread and reports the outcome in a dialog.
 */
package com.calverel.almkhzons.Product;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.DataApplication;
import app.core.PreferencesStore;
import app.core.TextFormatter;
import app.inventory.PlainListAdapter;
import app.inventory.ProductAdapter;
import app.ui.LoadingDialog;
import app.ui.StoragePermission;
import listeners.RefreshListener;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.calverel.almkhzons.Activity.ExportActivity;
import com.calverel.almkhzons.Activity.ImportExport;
import com.calverel.almkhzons.R;

import java.util.ArrayList;

import model.Category;
import model.CategoryViewModel;
import model.PlaceViewModel;
import model.Product;

public class ProductDetail extends AppCompatActivity {



    public String TAG = "ProductDetail";
    /**
     * Target path for an all-products export. While it is empty no export is pending, and the
     * getProducts observer writes nothing.
     */
    public String exportPath = "";
    /**
     * Set false when a page comes back empty and true on any non-empty page; the scroll listener
     * asks for another page only while it is true.
     */
    public boolean hasMorePages = true;
    private CategoryViewModel categoryViewModel;
    private RecyclerView productList;
    private FloatingActionButton addButton;
    private Toolbar toolbar;
    public ProductAdapter productAdapter;
    /**
     * Despite its type name, this supplies both the paged product feed used for display and the
     * full product list used for export.
     */
    PlaceViewModel productViewModel;
    private Spinner categorySpinner;
    public PlainListAdapter categoryAdapter;
    PreferencesStore preferencesStore;
    private LinearLayout emptyLayout;
    public SearchView searchView;
    SwipeRefreshLayout refreshLayout;
    private View emptyView;
    /**
     * Zero-based page being requested. It is reset to 0 on every reload and incremented by the
     * scroll listener before each further page.
     */
    private int pageIndex = 0;


    /**
     * Called from onCreate only when DataApplication.shouldShowAds returns true.
     */
    private void initBanner() {

        showBanner(findViewById(R.id.adView), this);

    }

    /**
     * Creates a banner ad in code, starts its load and adds it to container. The container is made
     * visible only in onAdLoaded, so if no ad loads it keeps the visibility the layout gave it.
     */
    public void showBanner(final RelativeLayout container, Context context) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.bann1));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        container.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                container.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
    }


    /**
     * Runs on ExportTask's background thread. path must be a String and products an ArrayList of
     * Product. Each product becomes one 10-column row in the column order of
     * TextFormatter.productHeaders, and the seventh column is stock value, quantity times purchase
     * price, so 4 units bought at 5 give 20. The result of writeCsv is returned, and onPostExecute
     * treats null as a failure.
     */
    private String buildExportData(Object path, Object products) {
        ArrayList<String[]> rows = new ArrayList<>();
        for (Product product : (ArrayList<Product>) products) {
            rows.add(new String[]{product.getName(), product.getDescription(), String.valueOf(product.getQuantity()),
                    product.getBarcode(), String.valueOf(product.getCategoryId()), String.valueOf(product.getSupplierId()),
                    String.valueOf(product.getQuantity() * product.getPurchasePrice()), product.getUnit(),
                    String.valueOf(product.getPurchasePrice()), String.valueOf(product.getSellPrice())});
        }
        return ExportActivity.writeCsv(this, (String) path, TextFormatter.productHeaders, rows);
    }

    /**
     * EXPORT_SHOWN exports the products the adapter already holds. EXPORT_ALL loads the products
     * in sort order 10, and the getProducts observer exports them once they arrive.
     */
    public void exportProducts() {
        // Two dialogs are chained here: the ImportExport dialog comes first, and its click opens
        // ExportActivity to choose what to export and where.
        ImportExport dialog = new ImportExport(this);
        dialog.setListener(new ImportExport.ExportListener() {
            @Override
            public void onClick() {
                ExportActivity exportActivity = new ExportActivity(ProductDetail.this);
                exportActivity.setCallback(new ExportActivity.ExportCallback() {
                    @Override
                    public void onChosen(int action, String result) {
                        if (action == ExportActivity.EXPORT_SHOWN) {
                            // Exports only the pages already loaded into the adapter, which
                            // reflect the search query and paging state at the time.
                            new ExportTask().execute(result, productAdapter.getProducts());
                        } else if (action == ExportActivity.EXPORT_ALL) {
                            refreshLayout.setRefreshing(true);
                            // This is stored before the load starts because the getProducts observer
                            // reads it when the data comes back.
                            exportPath = result;
                            productViewModel.loadProducts(ProductDetail.this, 10);
                        }
                    }
                });
                exportActivity.show();
            }
        });
        dialog.showImportExportDialog(1);
    }

    /**
     * Requests the page at pageIndex in the product sort order. Results reach the adapter through
     * the getPagedProducts observer.
     */
    public void loadNextPage() {
        refreshLayout.setRefreshing(true);
        productViewModel.loadPagedProducts(this, preferencesStore.getProductSort(), pageIndex);
        productAdapter.refresh();
    }

    /**
     * Starts the list over from its first page. Search changes, closing the search, a category
     * choice, a sort change, swipe refresh, adapter callbacks, onResume and a successful add all
     * call it. Clearing the adapter first keeps pages from an old query or order from mixing with
     * new ones.
     */
    public void reloadProducts() {
        productAdapter.clearProducts();

        if (productAdapter != null && emptyView != null) {
            if(productAdapter.getItemCount() != 0) {
                productAdapter.refresh();
            }
        }
        // Must be 0 before the load below, because both load paths request the page at pageIndex.
        pageIndex = 0;

        if (TextUtils.isEmpty(searchView.getQuery())) {
            loadAllProducts();
        } else {
            searchProducts(String.valueOf(searchView.getQuery()));
        }
    }

    /**
     * Requests the page at pageIndex for query. reloadProducts calls it with page 0 and the scroll
     * listener calls it for later pages. Results arrive through the same getPagedProducts observer
     * as unfiltered pages.
     */
    public void searchProducts(String query) {
        refreshLayout.setRefreshing(true);
        productViewModel.loadPagedProductsByQuery(this, preferencesStore.getProductSort(), query, pageIndex);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only resultCode is checked, not requestCode, so any child activity that returns 1
        // triggers the rebuild. After the list is reloaded, the search view is collapsed.
        if (resultCode == 1) {
            reloadProducts();
            searchView.setIconified(true);

            Toast.makeText(this, getString(R.string.st_success), Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("WrongViewCast")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_detail);
        if(DataApplication.shouldShowAds(this)) {
            initBanner();
        }

        productList = findViewById(R.id.rv_product);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.st_list_product));

        addButton = findViewById(R.id.fab_add);
        refreshLayout = findViewById(R.id.main_layout);
        categorySpinner = findViewById(R.id.sp_product_category);
        emptyLayout = findViewById(R.id.ll_empty);
        productAdapter = new ProductAdapter(this);
        preferencesStore = new PreferencesStore(this);
        emptyView = findViewById(R.id.textViewEmpty);

        // Final so that the scroll listener can read item counts and positions from it.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        productList.setLayoutManager(layoutManager);

        // Loads the next page once the list is scrolled to its end
        productList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a downward scroll can reach the end of the list, so upward or zero dy is
                // ignored.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    // The end counts as reached when the first visible position plus the visible
                    // count covers every item. With 20 items, the first visible item at 12 and 8
                    // items visible, 12 + 8 = 20 triggers the next page.
                    if ((visibleItemCount + pastVisibleItems >= totalItemCount) && hasMorePages) {
                        // A page still on its way must arrive before the next one is asked for.
                        if (refreshLayout.isRefreshing()) return;
                        // Incremented before the request because both load paths read the current
                        // pageIndex.
                        pageIndex++;
                        if (TextUtils.isEmpty(searchView.getQuery())) {
                            loadNextPage();
                        } else {
                            searchProducts(String.valueOf(searchView.getQuery()));
                        }
                    }
                }
            }
        });

        searchView = findViewById(R.id.search_view);
        // Every submit and every text change restarts from page 0. Returning false leaves the
        // SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                reloadProducts();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                reloadProducts();
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                reloadProducts();
                return false;
            }
        });

        productList.setAdapter(productAdapter);

        // ViewModelProviders scopes the view model to this activity, so it and its LiveData
        // outlive a recreation such as rotation.
        productViewModel = ViewModelProviders.of(this).get(PlaceViewModel.class);
        productViewModel.getPagedProducts().observe(this, new Observer<ArrayList<Product>>() {
            @Override
            public void onChanged(@Nullable ArrayList<Product> products) {
                // A null list only stops the refresh indicator. An empty page shows the empty view
                // only when the list holds nothing, and stops paging. Any non-empty page hides the
                // view and turns paging back on.
                if (products != null) {
                    if (products.size() < 1) {
                        if (productAdapter.getItemCount() == 0) emptyView.setVisibility(View.VISIBLE);
                        hasMorePages = false;
                    } else {
                        hasMorePages = true;
                        emptyView.setVisibility(View.GONE);
                    }

                    // Pages are appended and never replaced; only reloadProducts empties the
                    // adapter.
                    for (Product product : products) {
                        productAdapter.addProduct(product);
                    }
                }
                // Stopping the refresh indicator also lets the scroll listener request the next
                // page.
                refreshLayout.setRefreshing(false);
            }
        });

        // This feed is used only for export. Each emission writes the whole list to the chosen
        // exportPath; a list kept from before the screen was recreated finds none and is skipped.
        productViewModel.getProducts().observe(this, new Observer<ArrayList<Product>>() {
            @Override
            public void onChanged(@Nullable ArrayList<Product> products) {
                refreshLayout.setRefreshing(false);
                if (TextUtils.isEmpty(exportPath)) return;
                new ExportTask().execute(exportPath, products);
            }
        });

        categoryViewModel = ViewModelProviders.of(this).get(CategoryViewModel.class);
        // Observers registered in onCreate get values only once the activity is started, so
        // categoryAdapter, which is assigned below, exists before this observer first runs.
        categoryViewModel.getCategories().observe(this, new Observer<ArrayList<Category>>() {
            @Override
            public void onChanged(@Nullable ArrayList<Category> loadedCategories) {
                ArrayList<Category> categories = new ArrayList<>();
                // A Category with id 0, labelled by st_all, is placed first, so choosing the first
                // spinner entry passes 0 to setCategory.
                categories.add(new Category(0, getString(R.string.st_all)));
                if (loadedCategories != null) {
                    categories.addAll(loadedCategories);
                }
                categoryAdapter.setItems(categories);
            }
        });
        categoryAdapter = new PlainListAdapter(this);
        categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes categoryAdapter's items, so position 0 is always the id-0 entry
                // added by the category observer.
                productViewModel.setCategory(categoryAdapter.getItems().get(position).getId());
                reloadProducts();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Categories are loaded only after the observer and the spinner adapter are wired up.
        categoryViewModel.loadCategories(this);

        // The adapter can ask for a full reload, which resets paging like any other change.
        productAdapter.setListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                reloadProducts();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProductDetail.this, AddProduct.class);
                // Request code 1 is used here, and onActivityResult reacts to result code 1.
                startActivityForResult(intent, 1);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadProducts();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.st_list_product));
        }
        productAdapter.refresh();
    }

    @Override
    public void onDestroy() {
        // The adapter's productStore and companyStore are closed when this screen is destroyed,
        // before super.onDestroy runs.
        productAdapter.productStore.close();
        productAdapter.companyStore.close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_csv: {
                // From Android M onward, export waits for StoragePermission's onGranted callback;
                // on older versions export starts at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    StoragePermission permission = new StoragePermission(this);
                    permission.setListener(new StoragePermission.PermissionListener() {
                        @Override
                        public void onGranted() {
                            exportProducts();
                        }
                    });
                    permission.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    exportProducts();
                }
                break;
            }
            case R.id.menu_sort: {
                // The listener is set after showDialog. This still works because the dialog calls
                // it only when its save button is clicked.
                SourtProduct sourtProduct = new SourtProduct(this);
                sourtProduct.showDialog();

                sourtProduct.setListener(new SourtProduct.SortListener() {
                    @Override
                    public void onSortSelected(int id) {
                        // The dialog has already saved the new sort in preferences, and
                        // reloadProducts reads it through getProductSort.
                        reloadProducts();
                    }
                });
                break;
            }
        }

        // The menu cases above break rather than return, so they also reach this check and then
        // fall through to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 111 is handled here: a grant starts the export, and a refusal shows a
        // long toast.
        switch (requestCode) {
            case 111: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    exportProducts();

                } else {
                    Toast.makeText(this, "Vous ne pouvez pas charger de fichiers sans autorisations de lecture/écriture en mémoire", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // searchView is set in onCreate, so this reloads on every resume, the first one included,
        // and the list is fresh after returning from another screen.
        if (searchView != null) {
            reloadProducts();
        }
    }

    /**
     * Makes the same request as loadNextPage but without the adapter refresh. It is reached from
     * reloadProducts, where pageIndex is already 0.
     */
    public void loadAllProducts() {
        refreshLayout.setRefreshing(true);
        productViewModel.loadPagedProducts(this, preferencesStore.getProductSort(), pageIndex);
    }

    /**
     * Takes two parameters, the target path and the ArrayList of products. The result string
     * becomes the message of a finish dialog.
     */
    public class ExportTask extends AsyncTask<Object, Integer, String> {

        /**
         * Created in the constructor, shown in onPreExecute and hidden in onPostExecute.
         */
        LoadingDialog progressDialog;

        public ExportTask() {
            progressDialog = new LoadingDialog(ProductDetail.this);
        }

        @Override
        public String doInBackground(Object... objects) {
            return buildExportData(objects[0], objects[1]);
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.hide();
            // A null result from buildExportData is replaced by the failure text, so the dialog
            // always has a message.
            if (s == null) {
                s = getString(R.string.st_failed_to_export);
            }


            AlertDialog.Builder builder = new AlertDialog.Builder(ProductDetail.this)
                    .setTitle(getString(R.string.st_finish))
                    .setMessage(s)
                    .setPositiveButton(getString(R.string.st_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.show(getString(R.string.st_loading));
        }
    }
}
