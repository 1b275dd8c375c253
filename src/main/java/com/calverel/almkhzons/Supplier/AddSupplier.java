/*
 * Collects a supplier's details in a form and writes them through SupplierDao, either inserting a
 * new record or updating an existing one. onCreate opens the DAO and reads the edit flag, the
 * supplier object and its id from the intent. In edit mode it fills the form back from the stored
 * fields. saveSupplier packs the form into a Supplier and finishes with result code 1. In that
 * Supplier, the phone field carries address, city and country joined by ", ", the address field
 * carries the email, and the email field carries the phone. The DAO stays open until onDestroy
 * closes it.
 */
package com.calverel.almkhzons.Supplier;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.DataApplication;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.calverel.almkhzons.R;

import data.SupplierDao;

import model.Supplier;

public class AddSupplier extends AppCompatActivity implements View.OnClickListener {
    //Define Variables
    private Toolbar toolbar;//Declaring the Toolbar Object
    private EditText nameEdit;
    private EditText addressEdit;
    private EditText emailEdit;
    private EditText phoneEdit;
    private EditText cityEdit;
    private EditText countryEdit;
    private TextView saveButton;
    private SupplierDao supplierRepository;//define crud
    /**
     * Supplier passed in under extra_data. It is read only to fill the form in edit mode, and it
     * may be null.
     */
    Supplier supplier;
    public String tag = "AddSupplierActivity";//Log tag
    /**
     * Set from extra_edit. It chooses update over insert in saveSupplier, and the edit title over
     * the create title.
     */
    private boolean isEditMode = false;//define flag
    /**
     * Id string from extra_customer_id. saveSupplier parses it as an int when editing, so in edit
     * mode it must hold a decimal integer.
     */
    private String supplierId;//supplier id

    /**
     * Puts a banner into the adView container. It is called only when
     * DataApplication.shouldShowAds allows.
     */
    private void showBanner() {
        RelativeLayout bnTop = findViewById(R.id.adView);
        loadBanner(bnTop, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_supplier);

        if (DataApplication.shouldShowAds(this)) {
           showBanner();
        }

        //Initializing Toolbar and setting it as the actionbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.st_add_supplier));

        nameEdit = findViewById(R.id.etxt_supplier_name);
        addressEdit = findViewById(R.id.etxt_supplier_address);
        emailEdit = findViewById(R.id.etxt_supplier_email);
        phoneEdit = findViewById(R.id.etxt_supplier_phone);
        cityEdit = findViewById(R.id.etxt_supplier_city);
        countryEdit = findViewById(R.id.etxt_supplier_country);
        saveButton = findViewById(R.id.btn_save);
        TextView cancelButton = findViewById(R.id.btn_cancel);


        // Set up the supplier repository
        supplierRepository = new SupplierDao(this);

        // Open the data connection
        supplierRepository.open();

        // Missing extras leave isEditMode false and leave supplier and supplierId null, which
        // gives create mode.
        if (getIntent() != null) {
            isEditMode = getIntent().getBooleanExtra("extra_edit", false);
            supplier = getIntent().getParcelableExtra("extra_data");
            supplierId = getIntent().getStringExtra("extra_customer_id");
        }

        // Default title for create mode. It is swapped for the edit title below and set on the
        // action bar at the end, replacing the add-supplier title set earlier.
        String title = getString(R.string.st_create_new_supplier);
        /*===================================================
         -------------------Events Listener-----------------
        =====================================================*/
        //Save Button Click Listener
        saveButton.setOnClickListener(this);

        //Cancel Button Click Listener
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close activity
                if (view.getId() == R.id.btn_cancel) {
                    finish();
                }
            }
        });
        if (isEditMode) {
            if (supplier != null) {
                nameEdit.setText(supplier.getName());
                // Expects the three-part value written by saveSupplier; parts a CSV import lacks
                // read as "-", and "-" maps back to an empty field.
                String[] addressField = (supplier.getPhone() + ", -, -").split(", ");//we use this in phone field
                // Example: a stored value "Main St, -, Paris" becomes "Main St, -, Paris, -, -"
                // and splits to address Main St, an empty city and country Paris. The extra parts
                // are ignored.
                addressEdit.setText(addressField[0].equals("-") ? "" : addressField[0]);//address
                cityEdit.setText(addressField[1].equals("-") ? "" : addressField[1]);//city
                countryEdit.setText(addressField[2].equals("-") ? "" : addressField[2]);//country
                // This is the reverse of saveSupplier's mapping: the stored address holds the
                // email and the stored email holds the phone.
                emailEdit.setText(supplier.getAddress());//address feild instead of email
                phoneEdit.setText(supplier.getEmail());//phone feild instead of email

            }
            title = getString(R.string.st_edit_supplier);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }

    }

    //implements android.view.View.OnClickListener
    @Override
    public void onClick(View view) {
        // validate and save
        if (view.getId() == R.id.btn_save) {
            saveSupplier();
        }
    }

    /**
     * Reads and trims every field. It puts "-" in place of an empty address, city or country so
     * the joined value keeps three parts, then fills a new Supplier. An empty name sets an error
     * on the name field and returns without saving or finishing. Otherwise edit mode updates the
     * row with the parsed supplierId, create mode inserts, and the activity closes.
     */
    private void saveSupplier() {
        String nameText = nameEdit.getText().toString().trim();
        String addressText = addressEdit.getText().toString().trim();
        String cityText = cityEdit.getText().toString().trim();
        String countryText = countryEdit.getText().toString().trim();
        String emailText = emailEdit.getText().toString().trim();
        String phoneText = phoneEdit.getText().toString().trim();
        String mustFill = getString(R.string.st_must_fil);
        Supplier supplier1 = new Supplier();
        if (TextUtils.isEmpty(addressText)) addressText = "-";
        if (TextUtils.isEmpty(cityText)) cityText = "-";
        if (TextUtils.isEmpty(countryText)) countryText = "-";
        supplier1.setName(nameText);
        // Example: address empty, city Cairo and country empty give "-, Cairo, -". onCreate splits
        // that back to empty, Cairo and empty.
        supplier1.setPhone(addressText + ", " + cityText + ", " + countryText);
        supplier1.setAddress(emailText);
        supplier1.setEmail(phoneText);
        if (TextUtils.isEmpty(nameText)) {
            nameEdit.setError(mustFill);
            supplier1.setId(0);
            return;
        }

        if (isEditMode) {
            // Integer.parseInt throws NumberFormatException when supplierId is null or not
            // numeric.
            int id = Integer.parseInt(supplierId);
            supplier1.setId(id);
            supplierRepository.update(supplier1);
        } else {
            supplierRepository.insert(supplier1);
        }
        // Result code 1 is the value SupplierDetail.onActivityResult checks before it reloads its
        // list.
        setResult(1);
        finish();
    }
    /**
     * Creates a banner AdView with the bann1 unit id and starts loading it. It then adds the view
     * to the container and makes the container visible once an ad has loaded.
     */
    public void loadBanner(RelativeLayout relativeLayout, Context mcontext) {
        AdView mAdView = new AdView(mcontext);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(getString(R.string.bann1));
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

    @Override
    public void onDestroy() {
        // Closes the connection opened in onCreate.
        supplierRepository.close();
        super.onDestroy();
    }
    /*===================================================
  -------Setting the actions on toolbar items-----------
 =====================================================*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up/Home closes the form without saving or setting a result.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
