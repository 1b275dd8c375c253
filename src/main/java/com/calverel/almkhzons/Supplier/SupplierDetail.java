/*
 * Lists suppliers page by page in a RecyclerView, with search, sorting, CSV export and a button to
 * add a supplier. loadSuppliers, loadNextPage and searchSuppliers request a page through
 * SupplierViewModel. The supplier-list observer appends each delivered batch to SupplierAdapter
 * and sets hasMore, which the scroll listener checks before raising page. reloadSuppliers resets
 * page to 0 and clears the adapter. It runs on search changes, sort changes, adapter refreshes,
 * result code 1 from AddSupplier and every resume. Export writes either the shown suppliers or all
 * suppliers to CSV in ExportTask, off the main thread.
 */
package com.calverel.almkhzons.Supplier;

import android.Manifest;
import android.app.AlertDialog;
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.inventory.SupplierAdapter;

import app.DataApplication;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.calverel.almkhzons.Activity.ExportActivity;
import com.calverel.almkhzons.Activity.ImportExport;
import com.calverel.almkhzons.R;

import app.core.PreferencesStore;

import java.util.ArrayList;

import app.core.TextFormatter;

import listeners.RefreshListener;

import model.Supplier;
import model.SupplierViewModel;

import app.ui.LoadingDialog;
import app.ui.StoragePermission;

public class SupplierDetail extends AppCompatActivity {
    private Toolbar toolbar;
    public String tag = "SupplierActivity";
    public SearchView searchView;
    /**
     * Serves only as a loading indicator. Search and full export switch it on, and the observers
     * switch it off.
     */
    SwipeRefreshLayout swipeRefresh;
    private View emptyView;
    private RecyclerView recyclerView;
    private FloatingActionButton addButton;
    public SupplierAdapter adapter;
    public SupplierViewModel viewModel;
    /**
     * Path chosen for an EXPORT_ALL run. It is held until the export observer receives the full
     * list.
     */
    public String exportPath = "";
    /**
     * Set from extra_choose; when true the adapter is made editable.
     */
    private boolean chooseMode = false;
    PreferencesStore sortPrefs;
    /**
     * Cleared when an observed batch is empty, which stops the scroll listener from asking for
     * more pages. Any non-empty batch sets it again.
     * It is also cleared while a requested page is pending, so that scrolls before the page
     * arrives ask for no further page.
     */
    public boolean hasMore = true;
    /**
     * Zero-based page index sent with each load or search. The scroll listener raises it and
     * reloadSuppliers resets it.
     */
    private int page = 0;

    private void showBanner() {
        RelativeLayout bnTop = findViewById(R.id.adView);
        loadBanner(bnTop, this);
    }

    /**
     * Runs on the ExportTask worker thread, and the second argument must be an ArrayList of
     * Supplier. Each supplier becomes a seven-column row: name, then the three parts of the phone
     * field (address, city, country, with "-" kept), an empty column, then the address and email
     * fields, which hold email and phone as AddSupplier stores them. The string writeCsv returns
     * becomes the dialog message, and null means failure.
     */
    private String buildExport(Object path, Object suppliers) {
        ArrayList<String[]> rows = new ArrayList<>();
        // Example: a phone value of "Main St, Cairo, -" gives the columns Main St, Cairo and -. A
        // two-part value still gets a third part from the appended ", -, -".
        for (Supplier supplier : (ArrayList<Supplier>) suppliers) {
            String[] place = (supplier.getPhone() + ", -, -").split(", ");
            rows.add(new String[]{supplier.getName(), place[0], place[1], place[2], "", supplier.getAddress(), supplier.getEmail()});
        }
        return ExportActivity.writeCsv(this, (String) path, TextFormatter.contactHeaders, rows);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supplier_detail);
        if (DataApplication.shouldShowAds(this)) {
            showBanner();
        }

        recyclerView = findViewById(R.id.rv_customer);
        //Initializing Toolbar and setting it as the actionbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.st_list_supplier));


        emptyView = findViewById(R.id.textViewEmpty);
        addButton = findViewById(R.id.fab_add);
        swipeRefresh = findViewById(R.id.main_layout);

        adapter = new SupplierAdapter(this);
        sortPrefs = new PreferencesStore(this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);
        // Asks for the next page when scrolling down brings the last item into view. For example,
        // 5 visible children, first visible position 15 and 20 items give 5 + 15 >= 20, which
        // triggers a request. A non-empty query pages through search results instead of the plain
        // list.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    if (hasMore && (visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        page++;
                        hasMore = false;
                        if (TextUtils.isEmpty(searchView.getQuery())) {
                            loadNextPage();
                        } else {
                            String query = String.valueOf(searchView.getQuery());
                            searchSuppliers(query);
                        }
                    }
                }
            }
        });
        searchView = findViewById(R.id.search_view);
        // Every keystroke, submit or close starts again from page 0 with the current query.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                reloadSuppliers();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                reloadSuppliers();
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                reloadSuppliers();
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
        // Setup the ViewModel
        viewModel = ViewModelProviders.of(this).get(SupplierViewModel.class);
        // Appends each batch rather than replacing the list, so the adapter must be cleared before
        // a fresh load. An empty batch shows the empty view only if the adapter is still empty, so
        // running out of pages after some results keeps the list visible. A null value adds
        // nothing but still stops the spinner.
        viewModel.getSupplierList().observe(this, new Observer<ArrayList<Supplier>>() {
            @Override
            public void onChanged(ArrayList<Supplier> suppliers) {
                //For show data when observed
                if (suppliers != null) {
                    if (suppliers.size() < 1) {
                        if (adapter.getItemCount() < 1) emptyView.setVisibility(View.VISIBLE);
                        hasMore = false;
                    } else {
                        hasMore = true;

                        emptyView.setVisibility(View.GONE);
                    }
                    for (Supplier p : suppliers) {
                        adapter.addSupplier(p);
                    }
                }
                swipeRefresh.setRefreshing(false);
            }
        });
        //For export mode
        viewModel.getExportList().observe(this, new Observer<ArrayList<Supplier>>() {
            @Override
            public void onChanged(ArrayList<Supplier> suppliers) {
                swipeRefresh.setRefreshing(false);

                // Exports the full list requested by loadForExport to the stored exportPath.
                new ExportTask().execute(exportPath, suppliers);
            }
        });
        loadSuppliers();
        // A refresh triggered from the adapter reloads from page 0.
        adapter.setListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                reloadSuppliers();
            }
        });
        if (getIntent() != null) {
            chooseMode = getIntent().getBooleanExtra("extra_choose", false);
        }
        if (chooseMode)
            adapter.setEditable(true);
        // Uses request code 1. onActivityResult reacts only to result code 1, which AddSupplier
        // sets after a save.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(SupplierDetail.this, AddSupplier.class), 1);
            }
        });
        // Replaces the list title set above.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.st_supplier));
        }
    }

    /**
     * Both export branches end in ExportTask with (path, list). EXPORT_SHOWN uses the suppliers
     * already in the adapter. EXPORT_ALL loads through the view model and finishes in the export
     * observer.
     */
    public void startExport() {
        ImportExport importExport = new ImportExport(this);
        importExport.setListener(new ImportExport.ExportListener() {
            @Override
            public void onClick() {
                ExportActivity exportActivity = new ExportActivity(SupplierDetail.this);
                exportActivity.setCallback(new ExportActivity.ExportCallback() {
                    @Override
                    public void onChosen(int exportType, String path) {
                        if (exportType == ExportActivity.EXPORT_SHOWN) {
                            new ExportTask().execute(path, adapter.getSuppliers());
                        } else if (exportType == ExportActivity.EXPORT_ALL) {
                            swipeRefresh.setRefreshing(true);
                            exportPath = path;
                            // The result arrives in the export observer, which reads exportPath,
                            // so the path has to be stored before the load starts.
                            viewModel.loadForExport(SupplierDetail.this, 10);
                        }
                    }
                });
                exportActivity.show();
            }
        });
        importExport.showImportExportDialog(2);
    }

    /**
     * Requests the page the scroll listener has just raised, using the stored sort. The observer
     * appends the results.
     */
    public void loadNextPage() {
        viewModel.loadPage(this, sortPrefs.getSupplierSort(), page);
        adapter.notifyDataSetChanged();
    }

    public void reloadSuppliers() {
        // Reset the supplier list before executing the query.
        page = 0;
        // Clearing before the request matters because the observer appends to what is already
        // there.
        adapter.clearSuppliers();
        if (TextUtils.isEmpty(searchView.getQuery())) {
            loadSuppliers();
        } else {
            String query = String.valueOf(searchView.getQuery());
            searchSuppliers(query);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the spinner, which the list observer stops when the batch arrives. The current page is
     * passed so that scrolling moves on through search results.
     */
    public void searchSuppliers(String newText) {
        swipeRefresh.setRefreshing(true);

        viewModel.search(this, sortPrefs.getSupplierSort(), newText, page);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode allows to differentiate from multiple calls to same activity.
        // resultCode lets you know if it was successful.
        if (resultCode == 1) {
            reloadSuppliers();
            searchView.setIconified(true);
            searchView.setIconified(true);
            Toast.makeText(this, getString(R.string.st_success), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_csv) {
            // From Android 6.0 the storage permission is asked for at runtime, and the export
            // starts once it is granted. Older versions export at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StoragePermission storagePermission = new StoragePermission(this);
                storagePermission.setListener(new StoragePermission.PermissionListener() {
                    @Override
                    public void onGranted() {
                        startExport();
                    }
                });
                storagePermission.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                startExport();
            }
        } else if (itemId == R.id.menu_sort) {
            // The listener is set after showDialog; this works because it is only used when Save
            // is pressed.
            SortSupplier sortDialog = new SortSupplier(this);
            sortDialog.showDialog();
            sortDialog.setListener(new SortSupplier.OnSortListener() {
                @Override
                public void onSortSelected(int id) {
                    reloadSuppliers();
                }
            });
        }
        // Runs for every item after the branches above, and only Home returns early.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 111 is handled as the storage request. A grant starts the export;
            // otherwise a toast explains that storage permission is missing.
            case 111: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startExport();
                } else {
                    Toast.makeText(this, "لا يمكنك تحميل الملفات بدون أذونات قراءة / كتابة للذاكرة", Toast.LENGTH_LONG).show();

                }

                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh the list when resuming the activity
        if (searchView != null) {
            // Reloads from page 0 on every resume once searchView is set.
            reloadSuppliers();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Requests the current page with no query. reloadSuppliers calls this with page 0.
     */
    public void loadSuppliers() {
        adapter.notifyDataSetChanged();
        viewModel.loadPage(this, sortPrefs.getSupplierSort(), page);
    }

    //runs the export on a background thread
    public class ExportTask extends AsyncTask<Object, Integer, String> {
        /**
         * Shown in onPreExecute and hidden in onPostExecute, both of which run on the main thread.
         */
        LoadingDialog loadingDialog = new LoadingDialog(SupplierDetail.this);

        @Override
        public String doInBackground(Object... params) {
            // params[0] is the path string and params[1] is the supplier list, the order both
            // callers use.
            return buildExport(params[0], params[1]);
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            loadingDialog.hide();
            // A null result from writeCsv is reported as a failure.
            if (result == null)
                result = getString(R.string.st_failed_to_export);
            AlertDialog alertDialog = new AlertDialog.Builder(SupplierDetail.this)
                    .setTitle(getString(R.string.st_finish))
                    .setMessage(result)
                    .setPositiveButton(getString(R.string.st_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            alertDialog.show();


        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show(getString(R.string.st_loading));
        }

    }

    /**
     * Works like AddSupplier's banner, but uses the bann2 unit id.
     */
    public void loadBanner(RelativeLayout relativeLayout, Context mcontext) {
        AdView mAdView = new AdView(mcontext);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(getString(R.string.bann2));
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);
        relativeLayout.addView(mAdView);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                relativeLayout.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });

    }
}
