/*
 * Lets the user create a new product or edit an existing one, and records each quantity change as
 * a stock movement. onCreate wires the form and starts loading suppliers and categories through
 * two view models. In edit mode it fills the fields from the Product passed in the intent, and
 * each list's observer calls populateFieldsForEdit so the spinner selections can be matched
 * against the loaded lists. Tapping the image requests storage permission and opens the picker,
 * and onActivityResult turns the picked image into imagePath. The save button runs saveProduct,
 * which validates the form, writes the product through ProductDao and a matching Purchase row
 * through InventoryDao, then finishes with result code 1.
 */
package com.calverel.almkhzons.Product;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.calverel.almkhzons.Activity.ScannerView;
import com.calverel.almkhzons.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import app.core.DateUtils;
import app.DataApplication;
import app.inventory.NameListAdapter;
import app.inventory.PlainListAdapter;
import app.ui.ImagePicker;
import app.ui.StoragePermission;
import data.InventoryDao;
import data.ProductDao;
import model.Category;
import model.CategoryViewModel;
import model.Product;
import model.Purchase;
import model.Supplier;
import model.SupplierViewModel;

public class AddProduct  extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener{
    public String logTag = "AddProductActivity";
    /**
     * Request code passed to the image picker and matched again in onActivityResult.
     */
    private static int imageRequestCode = 100;
    public PlainListAdapter categoryAdapter;
    public  EditText primaryPriceEdit;
    /**
     * This is the text "null", not a null reference. It is what setAddress stores for a new
     * product when no image was picked in this session.
     */
    public String imagePath= "null";
    public EditText sellPriceEdit;
    public NameListAdapter supplierAdapter;
   public ImagePicker imagePicker;
    /**
     * Static, unlike the other inputs, so it can be reached without an AddProduct instance;
     * saveProduct reads it both for the duplicate-barcode check and for the stored barcode.
     */
    public static EditText barcodeEdit;
    public ArrayList<Category> categories = new ArrayList<>();
    public ArrayList<Supplier> suppliers = new ArrayList<>();
    /**
     * In edit mode this is the product passed in the intent; saveProduct replaces it with a newly
     * built Product before writing.
     */
    private Product product;

    /**
     * Read from the "extra_edit" intent extra, default false; it decides between update and insert
     * in saveProduct and gates populateFieldsForEdit.
     */
    private boolean editMode = false;
    private Toolbar toolbar;
    private ImageView scanImage;
    private SupplierViewModel supplierViewModel;
    private CategoryViewModel categoryViewModel;
    /**
     * Set by populateFieldsForEdit from the text fields; saveProduct declares local variables with
     * the same names, which shadow these.
     */
    private double primaryPrice = 0;
    private double sellPrice = 0;
    private double quantityValue = 0;
    private TextView saveButton;

    private String title;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Id of the edited product as a string from the intent; in edit mode it is parsed to an int
     * for setId and the stock records, and passed as is to findById.
     */
    private String productId;
    /**
     * Formats the quantities in the stock-change note with two decimals and a trailing space, so 4
     * becomes "4.00 ".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#0.00 ");
    private ImageView productImage;
    Spinner unitSpinner;
    private Spinner supplierSpinner;
    private Spinner categorySpinner;
    private TextView cancelButton;
    private EditText quantityEdit;
    private EditText descriptionEdit;
    private EditText nameEdit;
    /**
     * Becomes the product's unit on save; it starts from the product in edit mode and is then kept
     * in step with the unit spinner's listener.
     */
    String selectedUnit = "";
    /**
     * Fixed unit choices; the spinner position indexes this array, and edit mode finds the stored
     * unit's position with indexOf.
     */
    String[] units={ "قطع","كلغ","متر","لتر","باك"};


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_product);

        if (DataApplication.shouldShowAds(this))showBanner();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.st_add_product));
        primaryPriceEdit = findViewById(R.id.etxt_product_price_primary);
        sellPriceEdit = findViewById(R.id.etxt_product_price_sell);
        quantityEdit = findViewById(R.id.etxt_product_quantity);
        nameEdit = findViewById(R.id.etxt_product_name);
        descriptionEdit = findViewById(R.id.etxt_product_describtion);
        barcodeEdit = findViewById(R.id.etxt_product_barcode);
        supplierSpinner = findViewById(R.id.sp_product_supplier);
        categorySpinner = findViewById(R.id.sp_product_category);
        productImage = findViewById(R.id.product_image);
        scanImage = findViewById(R.id.btnScan);
        saveButton = findViewById(R.id.btn_save);
        cancelButton = findViewById(R.id.btn_cancel);
        imagePicker = new ImagePicker(this);
        unitSpinner =  findViewById(R.id.spin_item_measuring_unit);
        ArrayAdapter unitAdapter = new ArrayAdapter(this,R.layout.my_simple_layout,units);

        unitSpinner.setAdapter(unitAdapter);


        supplierAdapter = new NameListAdapter(this);
        supplierSpinner.setAdapter(supplierAdapter);


        categoryAdapter = new PlainListAdapter(this);
        categorySpinner.setAdapter(categoryAdapter);


        // Both observers end in populateFieldsForEdit, so each list's arrival reruns it; once both
        // lists have come in, each spinner has been matched against a loaded list.
        categoryViewModel = ViewModelProviders.of(this).get(CategoryViewModel.class);
        categoryViewModel.getCategories().observe(this, new Observer<ArrayList<Category>>() {
            @Override
            public void onChanged(ArrayList<Category> categories) {
                categoryAdapter.setItems(categories);
                AddProduct.this.categories = categories;
                populateFieldsForEdit();
            }
        });


        supplierViewModel = ViewModelProviders.of(this).get(SupplierViewModel.class);
        supplierViewModel.getSuppliers().observe(this, new Observer<ArrayList<Supplier>>() {
            @Override
            public void onChanged(ArrayList<Supplier> suppliers) {
                supplierAdapter.setItems(suppliers);
                AddProduct.this.suppliers = suppliers;

                populateFieldsForEdit();
            }
        });



        // The extras are read before the loads below start, so populateFieldsForEdit sees editMode
        // and product whenever a list arrives.
        if (getIntent() != null){
            editMode = getIntent().getBooleanExtra("extra_edit", false);
            product = getIntent().getParcelableExtra("extra_data");
            productId = getIntent().getStringExtra("extra_product_id");
        }

        supplierViewModel.loadSuppliers( this, R.id.rb_name);
        categoryViewModel.loadCategories(this);



        // Cleared first so a new product starts with empty price fields; edit mode refills them
        // just below.
        primaryPriceEdit.setText("");
        sellPriceEdit.setText("");

          saveButton.setOnClickListener(this);

        if (editMode) {
            if (product != null) {


                nameEdit.setText(product.getName());

                descriptionEdit.setText(product.getDescription());

                primaryPriceEdit.setText(String.valueOf(product.getPurchasePrice()));

                sellPriceEdit.setText(String.valueOf(product.getSellPrice()));

                quantityEdit.setText(String.valueOf(product.getQuantity()));

                imagePath = product.getImage();
                selectedUnit = product.getUnit();
                // Moves the spinner to the stored unit's position, so the spinner and selectedUnit
                // match the product.
                unitSpinner.setSelection(Arrays.asList(units).indexOf(selectedUnit));
            }


            title = getString(R.string.st_edit_product);
            getSupportActionBar().setTitle(title);
          }



        scanImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent (AddProduct.this, ScannerView.class);
                startActivity(intent);

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_cancel){

                    finish();
                }

            }
        });

        productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Image taps go through AddProductActivity to the permission check and then to the
                // picker.
                AddProductActivity(view);
            }
        });

    }
    private void showBanner() {
        RelativeLayout adContainerView = findViewById(R.id.adView);
        loadBanner(adContainerView, this);
    }
public void AddProductActivity(View view){
    checkPermissionAndPickImage();

}


    /**
     * On API 23 and above the picker opens only from the onGranted callback after
     * WRITE_EXTERNAL_STORAGE is granted; on older versions it opens at once.
     */
    private void checkPermissionAndPickImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            StoragePermission storagePermission = new StoragePermission(AddProduct.this);
            storagePermission.setListener(new StoragePermission.PermissionListener() {
                @Override
                public void onGranted()
                {
                    imagePicker.pickImage(imageRequestCode);
                }
            });
            storagePermission.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        else
            imagePicker.pickImage(imageRequestCode);
    }



    /**
     * Validates the form in one if-else chain, so only the first failing check marks its field and
     * the rest are not evaluated. An empty numeric field parses as 0 and is reported as required,
     * just as an entered 0 is. Only the three too-long branches and the success branch close the
     * DAO before leaving.
     */
    @SuppressLint("StringFormatInvalid")
    private void saveProduct() {


        String productName = this.nameEdit.getText().toString().trim();
        String productDescription = this.descriptionEdit.getText().toString().trim();
        String productBarcode = barcodeEdit.getText().toString().trim();

        double primaryPrice =  TextUtils.isEmpty(primaryPriceEdit.getText().toString().trim())?0:Double.parseDouble(primaryPriceEdit.getText().toString().trim());
        double sellPrice =  TextUtils.isEmpty(sellPriceEdit.getText().toString().trim())?0:Double.parseDouble(sellPriceEdit.getText().toString().trim());
        double quantityVal =  TextUtils.isEmpty(quantityEdit.getText().toString().trim())?0:Double.parseDouble(quantityEdit.getText().toString().trim());

           String requiredError = getString(R.string.st_must_fil);
        ProductDao productDao = new ProductDao(this);
        productDao.open();

        if (TextUtils.isEmpty(productName)) this.nameEdit.setError(requiredError);
        else if (primaryPrice == 0)primaryPriceEdit.setError(requiredError);
        else if (String.valueOf(primaryPrice).length() > 8) {
            primaryPriceEdit.setError(getString(R.string.st_max_digit_error));
            productDao.close();
            return;
        }
            else if (sellPrice == 0)sellPriceEdit.setError(requiredError);
            else if (String.valueOf(sellPrice).length() > 8) {
            sellPriceEdit.setError(getString(R.string.st_max_digit_error));
            productDao.close();
            return;
        }
        else if (quantityVal == 0)quantityEdit.setError(requiredError);
            else if (String.valueOf(quantityVal).length() > 8) {
            quantityEdit.setError(getString(R.string.st_max_digit_error));
            productDao.close();
            return;
        }
            else if ((editMode && productDao.existsByBarcode(productBarcode)&& !product.getBarcode().equals(productBarcode) && !TextUtils.isEmpty(productBarcode)) || (!editMode && productDao.existsByBarcode(productBarcode) &&  !TextUtils.isEmpty(productBarcode))) {
            barcodeEdit.setError(getString(R.string.st_barcode_exist));

        }
        else if (supplierAdapter.getItems().size() == 0)Toast.makeText(this, getString(R.string.st_supplier_empty), Toast.LENGTH_LONG).show();
        else if (categoryAdapter.getItems().size() == 0) Toast.makeText(this, getString(R.string.st_category_empty), Toast.LENGTH_LONG).show();

        else{

            // A fresh Product is built even in edit mode; the id is applied afterwards. The later
            // setUnit and setBarcode calls overwrite the earlier ones, so the unit ends as the
            // selected one.
            product = new Product();
            product.setName(productName);
            product.setDescription(productDescription);
            product.setPurchasePrice(primaryPrice);
            product.setSellPrice(sellPrice);
            product.setQuantity(quantityVal);
            product.setUnit(productName);
            product.setBarcode(productBarcode);
            product.setImage(imagePath);
            // The category and supplier ids come from the adapter items at the spinners' selected
            // positions.
            product.setCategoryId(categoryAdapter.getItems().get(categorySpinner.getSelectedItemPosition()).getId());
            product.setSupplierId(supplierAdapter.getItems().get(supplierSpinner.getSelectedItemPosition()).getId());
            product.setBarcode(barcodeEdit.getText().toString().trim());
           product.setUnit(selectedUnit);

            InventoryDao inventoryDao = new InventoryDao(this);
            inventoryDao.open();

            if (editMode){

                if(productId!=null)product.setId(Integer.parseInt(productId));

                // The stored row from before this save; its quantity is compared with the new one
                // to derive a stock movement.
                Product storedProduct= productDao.findById(productId);

                    // Worked cases: stored 10 and new 15 log 5 in and 0 out; stored 10 and new 4
                    // log 0 in and 6 out. In both the new quantity is the third value. Equal
                    // quantities log nothing.
                    if(storedProduct.getQuantity() != product.getQuantity()){


                            if (storedProduct.getQuantity()<product.getQuantity()){

                                double stockIn = product.getQuantity()-storedProduct.getQuantity();
                                // The note fills the localized edit template with the old and new
                                // quantities formatted by decimalFormat.
                                Purchase purchase = new Purchase(stockIn,0,product.getQuantity(),Integer.parseInt(productId), DateUtils.convertDateTime(DateUtils.now()),String.format(getString(R.string.st_edit_product_from), decimalFormat.format(storedProduct.getQuantity()), decimalFormat.format(product.getQuantity())));
                                inventoryDao.insertItem(purchase);
                            }

                          else if (storedProduct.getQuantity()>product.getQuantity()){

                              double stockOut = storedProduct.getQuantity() - product.getQuantity();
                                Purchase purchase = new Purchase(0,stockOut,product.getQuantity(),Integer.parseInt(productId),DateUtils.convertDateTime(DateUtils.now()), String.format(getString(R.string.st_edit_product_from), decimalFormat.format(storedProduct.getQuantity()), decimalFormat.format(product.getQuantity())));
                                inventoryDao.insertItem(purchase);
                            }

                }

                productDao.update(product);
            }else{
                // insert returns the new row id, which links the initial stock record to the
                // product; the whole quantity is logged as incoming and also as the third value,
                // for example 20, 0, 20.
                long pId = productDao.insert(product);
                Purchase purchase = new Purchase(product.getQuantity(),0,product.getQuantity(),(int )pId,DateUtils.convertDateTime(DateUtils.now()),getString(R.string.st_initial_stock));
                inventoryDao.insertItem(purchase);

            }

            inventoryDao.close();
            productDao.close();

            // Result code 1 tells the calling screen that a product was saved.
            setResult(1);
            finish();
        }
        productDao.close();
    }

    /**
     * Builds a standard-size banner with the unit id from resources, adds it to the container and
     * loads it; the container is set visible only in onAdLoaded.
     */
    public void loadBanner(RelativeLayout adContainerView, Context context) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        String adUnitId = getString(R.string.bann1);
        adView.setAdUnitId(adUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adContainerView.addView(adView);

        adView.setAdListener(new AdListener()
                             {
                                 @Override
                                 public void onAdLoaded()
                                 {
                                     adContainerView.setVisibility(View.VISIBLE);
                                     super.onAdLoaded();
                                 }
                             }
        );
    }


    /**
     * Does nothing unless an existing product is being edited. Spinner positions come from the
     * index of the product's supplier and category ids in the current lists; for example, supplier
     * id 7 in the id list [3, 7, 9] selects position 1.
     */
    public void populateFieldsForEdit(){

        if (!editMode ||product==null)
            return;
        ArrayList<Integer> supplierIds = new ArrayList<>();
        ArrayList<Integer> categoryIds = new ArrayList<>();
        for (Supplier supplier: suppliers)
            supplierIds.add(supplier.getId());
        for (Category category: categories)
            categoryIds.add(category.getId());
        supplierSpinner.setSelection(supplierIds.indexOf(product.getSupplierId()));
        categorySpinner.setSelection(categoryIds.indexOf(product.getCategoryId()));
        nameEdit.setText(product.getName());
        descriptionEdit.setText(product.getDescription());
        barcodeEdit.setText(product.getBarcode());
        // Reads the three numbers back from the text fields into the fields; empty or unparsable
        // text becomes 0.0 through the catch blocks.
        try {
             primaryPrice = Double.valueOf(primaryPriceEdit.getText().toString().trim());
        } catch (Exception e) {
            primaryPrice = 0.0;
        }
        try {
             sellPrice = Double.valueOf(sellPriceEdit.getText().toString().trim());
        } catch (Exception e) {
            sellPrice = 0.0;
        }
        try {
            quantityValue = Double.valueOf(quantityEdit.getText().toString().trim());
        } catch (Exception e) {
            quantityValue = 0.0;
        }
        // A stored image string is parsed as a Uri and loaded with the disk and memory caches both
        // off, so the file is read fresh each time; the view is made visible in either branch.
        if (product.getImage() != null){

            Glide.with(this).load(Uri.parse(product.getImage())).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(productImage);
            productImage.setVisibility(View.VISIBLE);

        }else{
            productImage.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == imageRequestCode && data != null)
        {
            imagePath= imagePicker.saveBitmap(imagePicker.loadBitmap(data.getData()),java.util.UUID.randomUUID().toString()).toString();


            Glide.with(this).load(imagePath).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(this.productImage);
            this.productImage.setVisibility(View.VISIBLE);


}

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save){

            this.saveProduct();
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_product, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_delete){


            finish();
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){

                selectedUnit = units[position];
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent){


            }
        });
    }

}
