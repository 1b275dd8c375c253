/*
 * Shows one product's stock movement history in a paged list filtered by a period spinner, lets
 * the user record stock in or out, and exports the movements to CSV. onCreate reads the product id
 * from the intent, loads the Product through ProductDao and observes two SummaryViewModel lists.
 * reloadHistory clears the adapter and resets page, loadHistory turns the spinner position into a
 * date range and asks the view model, and the getPurchases observer appends each batch and updates
 * hasMore. Scrolling to the bottom raises page and loads the next batch, using the refresh
 * indicator as a sign that a request is still in flight. The export path goes through a storage
 * permission check, the ExportActivity chooser and ExportTask, with exportPath carrying the file
 * name to the getAllPurchases observer for full exports.
 */
package com.calverel.almkhzons.Stock;

import app.core.DateUtils;
import app.core.TextFormatter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.calverel.almkhzons.Activity.ExportActivity;
import com.calverel.almkhzons.R;

import app.inventory.StockHistoryAdapter;

import data.ProductDao;

import model.Product;
import model.Purchase;
import model.SummaryViewModel;

import app.DataApplication;

import app.ui.DatePickerHelper;
import app.ui.LoadingDialog;
import app.ui.PriceUtils;
import app.ui.StoragePermission;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Also handles clicks on the two custom date fields.
 */
public class StockDetail extends AppCompatActivity implements View.OnClickListener {
    /**
     * Loaded once in onCreate; its name and unit fill every exported row.
     */
    public Product product;

    private Toolbar toolbar;
    private ImageView productImage;
    private TextView barcodeText;
    private TextView nameText;
    private TextView unitText;
    private RecyclerView recyclerView;
    private FloatingActionButton addButton;
    /**
     * Visible only while the spinner sits on its last option, the custom range.
     */
    public LinearLayout dateLayout;
    private EditText fromDateEdit, toDateEdit;

    public StockHistoryAdapter adapter;
    public Spinner periodSpinner;
    public SwipeRefreshLayout refreshLayout;
    public String logTag = "StockDetail";
    /**
     * Taken from the extra_product_id intent extra, which gives 0 if the extra is missing.
     */
    public int productId;
    /**
     * Stays empty until EXPORT_ALL is chosen; only a non-empty value lets the getAllPurchases
     * observer write a file.
     */
    public String exportPath = "";

    /**
     * Set false once a batch holds fewer than 100 rows, which stops the scroll listener from
     * asking for more pages.
     */
    public boolean hasMore = true;
    /**
     * Zero-based batch index sent with each request; reloadHistory resets it and the scroll
     * listener advances it.
     */
    private int page = 0;

    private SummaryViewModel viewModel;

    private void loadAdBanner() {
        RelativeLayout adBanner = findViewById(R.id.adView);
        loadBannerAd(adBanner, this);
    }

    /**
     * From API 23 on, the export starts only from the permission listener's onGranted; on older
     * versions storage permission is granted at install time, so the export starts at once.
     */
    private void exportCsv() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StoragePermission.PermissionListener permissionListener = new StoragePermission.PermissionListener() {
                @Override
                public void onGranted() {
                    startExport();
                }
            };

            StoragePermission storagePermission = new StoragePermission(this);
            storagePermission.setListener(permissionListener);
            storagePermission.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            startExport();
        }
    }

    /**
     * The parameters are Object because ExportTask passes its varargs through; they must be a
     * String path and an ArrayList of Purchase. Each row holds date, product id, name, stock in,
     * stock out, balance, unit and note, in the column order of TextFormatter.movementHeaders. The
     * result of writeCsv becomes the dialog message.
     */
    private String buildExportData(Object path, Object purchases) {
        ArrayList<String[]> rows = new ArrayList<>();
        for (Purchase purchase : (ArrayList<Purchase>) purchases) {
            rows.add(new String[]{purchase.getDate(), String.valueOf(purchase.getProductId()), product.getName(),
                    String.valueOf(purchase.getStockIn()), String.valueOf(purchase.getStockOut()),
                    String.valueOf(purchase.getBalance()), product.getUnit(), purchase.getNote()});
        }
        return ExportActivity.writeCsv(this, (String) path, TextFormatter.movementHeaders, rows);
    }

    /**
     * Expects two arguments, the file path and the purchase list. The loading dialog appears
     * before the background write and is hidden before the result dialog is shown.
     */
    public class ExportTask extends AsyncTask<Object, Integer, String> {
        LoadingDialog loadingDialog = new LoadingDialog(StockDetail.this);

        @Override
        public String doInBackground(Object... objects) {
            return buildExportData(objects[0], objects[1]);
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);

            loadingDialog.hide();
            // A null result from writeCsv is treated as a failed export and replaced by the
            // failure text.
            if (s == null) {
                s = getString(R.string.st_failed_to_export);
            }

            AlertDialog dialog = new AlertDialog.Builder(StockDetail.this)
                    .setTitle(getString(R.string.st_finish))
                    .setMessage(s)
                    .setPositiveButton(getString(R.string.st_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .create();
            dialog.show();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show(getString(R.string.st_loading));
        }
    }

    /**
     * The picked date is written into the given field and the list reloads; the field's value only
     * affects the query when the spinner is on the custom range.
     */
    private void showDatePicker(EditText activeEdit) {
        DatePickerHelper datePickerHelper = new DatePickerHelper(this);
        datePickerHelper.setListener(new DatePickerHelper.DateListener() {
            @Override
            public void onDateSelected(Calendar calendar) {
                activeEdit.setText(DateUtils.formatDate(calendar.getTime()));

                reloadHistory();
            }
        });
        datePickerHelper.showDatePicker();
    }

    /**
     * The container is made visible only once the banner has loaded, so the layout space is taken
     * only when there is an ad.
     */
    public void loadBannerAd(final RelativeLayout container, Context context) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.bann2));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        container.addView(adView);

        // set the ad listener
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                container.setVisibility(View.VISIBLE);
                super.onAdLoaded();

            }
        });
    }

    /**
     * EXPORT_SHOWN exports only the rows already in the adapter, which means just the pages loaded
     * so far. EXPORT_ALL first loads every purchase for productId; the export then continues in the
     * getAllPurchases observer, using exportPath.
     */
    public void startExport() {
        ExportActivity exportActivity = new ExportActivity(this);
        exportActivity.setCallback(new ExportActivity.ExportCallback() {
            @Override
            public void onChosen(int action, String fileName) {
                if (action == ExportActivity.EXPORT_SHOWN) {
                    // Only rows already in the adapter are passed, so the file holds just the
                    // pages loaded so far.
                    new ExportTask().execute(fileName, adapter.getItems());
                } else if (action == ExportActivity.EXPORT_ALL) {
                    refreshLayout.setRefreshing(true);
                    exportPath = fileName;
                    // No file is written here; the list arrives later in the getAllPurchases
                    // observer, which reads exportPath.
                    viewModel.loadAllPurchases(StockDetail.this, productId);
                }
            }
        });
        exportActivity.show();
    }

    /**
     * position is the spinner position. 0 is today, 1 yesterday, 2 the current month, 3 the previous
     * month, 4 unfiltered, 5 the custom range. Each day span runs from " 00:00" to " 23:59",
     * appended to a date string before convertDateTime.
     */
    public void loadHistory(int position) {
        // The getPurchases observer turns this off when the batch arrives; meanwhile the scroll
        // listener treats it as a request in flight.
        refreshLayout.setRefreshing(true);

        String startDate = null, stopDate = null;

        if (position == 0) {
            // Both bounds come from the same day string: D + " 00:00" becomes the start and D + "
            // 23:59" the stop.
            startDate = DateUtils.convertDateTime(DateUtils.today() + " 00:00");
            stopDate = DateUtils.convertDateTime(DateUtils.today() + " 23:59");
        } else if (position == 1) {
            startDate = DateUtils.convertDateTime(DateUtils.yesterday() + " 00:00");
            stopDate = DateUtils.convertDateTime(DateUtils.yesterday() + " 23:59");
        } else if (position == 2) {
            startDate = DateUtils.convertDateTime(DateUtils.firstDayOfMonth(DateUtils.today()) + " 00:00");
            stopDate = DateUtils.convertDateTime(DateUtils.lastDayOfMonth(DateUtils.today()) + " 23:59");
        } else if (position == 3) {
            // firstDayOfLastMonth picks a day inside the previous month, and the first and last
            // days of that month then bound the range.
            startDate = DateUtils.convertDateTime(DateUtils.firstDayOfMonth(DateUtils.firstDayOfLastMonth()) + " 00:00");
            stopDate = DateUtils.convertDateTime(DateUtils.lastDayOfMonth(DateUtils.firstDayOfLastMonth()) + " 23:59");
        } else if (position == 4) {
            // The unfiltered option uses a separate paged query and returns before the date
            // logging and the filtered request.
            viewModel.loadPurchases(this, product.getId(), page);
            return;
        } else if (position == 5) {
            // The custom range reads the text fields as typed, so their content must be in the
            // form convertDateTime accepts.
            startDate = DateUtils.convertDateTime(fromDateEdit.getText().toString().trim() + " 00:00");
            stopDate = DateUtils.convertDateTime(toDateEdit.getText().toString().trim() + " 23:59");
        } else {
            Log.d("Tanggal", "Tanggal start " + startDate);
            Log.d("Tanggal", "Tanggal sttop " + stopDate);
            viewModel.loadFilteredPurchases(this, null, null, product.getId(), page);
        }

        Log.d("Date", "Date start " + startDate);
        Log.d("Date", "Date stop " + stopDate);

        // Shared request for every option that built a start and stop date.
        viewModel.loadFilteredPurchases(this, startDate, stopDate, product.getId(), page);
    }

    /**
     * Clearing the adapter and resetting page before loading makes the first batch replace the
     * list instead of appending to stale rows.
     */
    public void reloadHistory() {
        adapter.clearItems();

        page = 0;
        loadHistory(periodSpinner.getSelectedItemPosition());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.edt_from_date) {
            showDatePicker(fromDateEdit);
        } else if (id == R.id.edt_to_date) {
            showDatePicker(toDateEdit);
        }
    }

    @SuppressLint("ResourceType")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_detail);

        // The banner is built only when DataApplication.shouldShowAds allows it; otherwise the ad
        // container is left untouched.
        if (DataApplication.shouldShowAds(this)) {
            loadAdBanner();
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.st_mouvement));
        productImage = findViewById(R.id.product_image);
        barcodeText = findViewById(R.id.tv_product_barcode);
        nameText = findViewById(R.id.tv_product_name);
        unitText = findViewById(R.id.tv_product_unit);
        recyclerView = findViewById(R.id.rv_stock_history_card);
        refreshLayout = findViewById(R.id.main_layout);
        periodSpinner = findViewById(R.id.sp_show_as);
        addButton = findViewById(R.id.fab_add);
        dateLayout = findViewById(R.id.date_layout);
        fromDateEdit = findViewById(R.id.edt_from_date);
        toDateEdit = findViewById(R.id.edt_to_date);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new StockHistoryAdapter(this);
        recyclerView.setAdapter(adapter);

        // The view model is scoped to this activity, so its lists can outlive a recreation of the
        // screen and be delivered again to the new observers.
        viewModel = ViewModelProviders.of(this).get(SummaryViewModel.class);
        viewModel.getPurchases().observe(this, new Observer<ArrayList<Purchase>>() {
            @Override
            public void onChanged(ArrayList<Purchase> purchaseArrayList) {
                if (purchaseArrayList != null) {
                    // A full batch of 100 or more suggests another page; for example 100 rows keep
                    // hasMore true, while 37 rows set it false. A null list is ignored and leaves
                    // the indicator spinning.
                    hasMore = purchaseArrayList.size() >= 100;

                    for (Purchase purchase : purchaseArrayList) {
                        adapter.addItem(purchase);
                    }

                    refreshLayout.setRefreshing(false);
                }
            }
        });

        // Fires after EXPORT_ALL in startExport. exportPath must already hold the chosen file name.
        viewModel.getAllPurchases().observe(this, new Observer<ArrayList<Purchase>>() {
            @Override
            public void onChanged(ArrayList<Purchase> purchaseArrayList) {
                refreshLayout.setRefreshing(false);
                // A list kept from before the screen was recreated arrives with no path chosen.
                if (exportPath.isEmpty()) return;
                new ExportTask().execute(exportPath, purchaseArrayList);
            }
        });

        // Paging triggers when the last loaded row comes into view: with 10 rows visible, the
        // first visible at position 90 and 100 loaded, 10 + 90 >= 100 requests the next page.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach new rows, so upward scrolls are ignored.
                if (dy > 0) { //check for scroll down
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    if (hasMore) {
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            // A batch still on its way must arrive before the next one is asked for.
                            if (refreshLayout.isRefreshing()) return;
                            page++;
                            loadHistory(periodSpinner.getSelectedItemPosition());
                        }
                    }
                }
            }
        });

        periodSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, TextFormatter.dateRangeOptions));

        // Pull-to-refresh restarts from page 0 with the current spinner option.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadHistory();
            }
        });

        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Only the last label shows the custom date fields. loadHistory reads those fields
                // at position 5, so the two stay in step only while dateRangeOptions has six entries.
                if (position == TextFormatter.dateRangeOptions.length - 1) {
                    dateLayout.setVisibility(View.VISIBLE);
                } else {
                    dateLayout.setVisibility(View.GONE);
                }

                reloadHistory();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        if (getIntent() != null) {
            // productId must be set before the export path runs, because EXPORT_ALL loads
            // purchases by this id.
            productId = getIntent().getIntExtra("extra_product_id", 0);

            ProductDao productDao = new ProductDao(this);
            // The DAO is opened only for this single lookup and closed right after.
            productDao.open();

            product = productDao.findById(String.valueOf(productId));

            productDao.close();

            reloadHistory();
        }

        // The custom range starts out as the current month, from its first to its last day.
        fromDateEdit.setText(DateUtils.firstDayOfMonth(DateUtils.today()));
        toDateEdit.setText(DateUtils.lastDayOfMonth(DateUtils.today()));

        fromDateEdit.setOnClickListener(this);
        toDateEdit.setOnClickListener(this);

        // These lines assume findById returned a product for productId.
        nameText.setText(product.getName());
        barcodeText.setText(product.getBarcode());
        unitText.setText(product.getUnit());

        // Opens the AddStock dialog; its type 10 is recorded as stock update kind 1 and type 11 as
        // kind 2, both stamped with the current time, and then the list is reloaded so the new
        // movement appears.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddStock addStock = new AddStock(StockDetail.this);
                addStock.setListener(new AddStock.OnStockChangeListener() {
                    @Override
                    public void onStockChanged(int type, int stock, String note) {
                        // 10 = stock in (increase), 11 = stock out (decrease)
                        if (type == 10) {
                            PriceUtils.updateStock(StockDetail.this, product.getId(), 1, stock, DateUtils.convertDateTime(DateUtils.now()), note);
                        } else if (type == 11) {
                            PriceUtils.updateStock(StockDetail.this, product.getId(), 2, stock, DateUtils.convertDateTime(DateUtils.now()), note);
                        }

                        reloadHistory();
                    }
                });
                addStock.showDialog();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the stock history menu, which holds the CSV export item.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.stock_history_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            // CSV export first goes through the storage permission check in exportCsv.
            case R.id.btn_csv:
                exportCsv();
                break;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * For request code 111, a granted first result restarts the export chooser; an empty or denied
     * result only shows a long toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 111:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission is granted.
                    startExport();
                } else {
                    Toast.makeText(this, "Vous ne pouvez pas charger de fichiers sans autorisations de lecture/\u00e9criture en m\u00e9moire ", Toast.LENGTH_LONG).show();
                }
                return;
        }
    }
}
