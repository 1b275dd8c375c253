/*
 * Displays one supplier's fields in four text views, with a toolbar whose up arrow closes the
 * screen.
 */
package com.calverel.almkhzons.Supplier;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calverel.almkhzons.R;

import model.Supplier;

/**
 * Read-only screen for one supplier, passed as "extra_data". The fields are shown as AddSupplier
 * stores them: phone holds the place, address the e-mail and email the phone number.
 */
public class SupplierView extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supplier_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // the layout's toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.st_view_supplier));

        Supplier supplier = getIntent().getParcelableExtra("extra_data");
        // Without the parcelable extra, the views keep their layout defaults. The pairing of views
        // and getters below has to change together with the way suppliers are saved; changing only
        // one side swaps the values shown.
        if (supplier != null) {
            ((TextView) findViewById(R.id.tv_supplier_name)).setText(supplier.getName());
            ((TextView) findViewById(R.id.tv_supplier_place)).setText(supplier.getPhone());
            ((TextView) findViewById(R.id.tv_supplier_email)).setText(supplier.getAddress());
            ((TextView) findViewById(R.id.tv_supplier_phone)).setText(supplier.getEmail());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity and returns to the screen that started it. Any other
        // item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
