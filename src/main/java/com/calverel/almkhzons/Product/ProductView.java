/*
 * Shows one product's details read-only: name, barcode, prices, profit, quantity with its unit,
 * category, supplier and image. onCreate takes the Product parcel from the extra_data intent extra
 * and the id from extra_product_id, and bindProduct then fills every view, looking up the category
 * and supplier names through their DAOs. When a child activity returns result code 1, the product
 * is read again by productId through ProductDao and the views are filled again.
 */
package com.calverel.almkhzons.Product;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.calverel.almkhzons.R;

import app.DataApplication;

import java.text.DecimalFormat;

import data.CategoryDao;
import data.ProductDao;
import data.SupplierDao;

import model.Category;
import model.Product;
import model.Supplier;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ProductView extends AppCompatActivity {
    private Toolbar toolbar;
    public String TAG = "ProductView";
    private TextView nameText;
    private ImageView productImage;
    private TextView sellPriceText;
    private TextView primaryPriceText;
    private TextView barcodeText;
    private TextView quantityText;
    private TextView categoryText;
    private TextView supplierText;
    private TextView profitText;
    /**
     * Formats with at least one integer digit and exactly two decimals, so 5 becomes 5.00 and 0.5
     * becomes 0.50.
     */
    private DecimalFormat priceFormat;
    /**
     * Used only to read the product again after a child activity saves it.
     */
    private String productId;
    private Product product;

    private void initBanner() {
        showBanner(findViewById(R.id.adView), this);
    }

    /**
     * Fills every view from product, which must be non-null. The quantity shows with its unit.
     */
    private void bindProduct() {
        nameText.setText(product.getName());
        barcodeText.setText(product.getBarcode());
        primaryPriceText.setText(priceFormat.format(product.getPurchasePrice()));
        sellPriceText.setText(priceFormat.format(product.getSellPrice()));
        // Profit per unit is sell price minus purchase price, so 12.5 and 10 give 2.50.
        profitText.setText(priceFormat.format(product.getSellPrice() - product.getPurchasePrice()));
        // Quantity goes through the price format too, so a quantity of 3 with unit kg shows as
        // 3.00 kg.
        quantityText.setText(String.format("%s %s", priceFormat.format(product.getQuantity()), product.getUnit()));

        // Each DAO is opened and closed around a single lookup. The category is found by
        // getCategoryId and the supplier by getSupplierId as a string.
        CategoryDao categoryDao = new CategoryDao(this);
        categoryDao.open();
        Category category = categoryDao.getCategory(product.getCategoryId());
        categoryDao.close();
        categoryText.setText(category.getName());

        SupplierDao supplierDao = new SupplierDao(this);
        supplierDao.open();
        Supplier supplier = supplierDao.findById(String.valueOf(product.getSupplierId()));
        supplierDao.close();
        supplierText.setText(supplier.getName());

        // Both the disk cache and the memory cache are skipped, so every bind reads the image from
        // its URI again, and an image replaced under the same URI shows its new content.
        if (product.getImage() != null) {
            Glide.with(this)
                    .load(Uri.parse(product.getImage()))
                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                    .into(productImage);
        }

        // The image view is made visible whether or not an image was loaded.
        productImage.setVisibility(View.VISIBLE);
    }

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


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only resultCode is checked. The product read from the database replaces the parcelled
        // one, so any later bind shows the saved values.
        if (resultCode == 1) {
            ProductDao dao = new ProductDao(this);
            dao.open();
            product = dao.findById(productId);
            bindProduct();
            // The DAO is closed after bindProduct, which opens and closes its own category and
            // supplier DAOs.
            dao.close();

            Toast.makeText(this, getString(R.string.st_saved), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_view);
        if(DataApplication.shouldShowAds(this)) {
            initBanner();
        }

        // Created before bindProduct runs at the end of onCreate, which depends on it.
        priceFormat = new DecimalFormat("#0.00");
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.st_view_product));

        nameText = findViewById(R.id.tv_product_name);
        productImage = findViewById(R.id.product_image);
        barcodeText = findViewById(R.id.tv_product_barcode);
        primaryPriceText = findViewById(R.id.tv_product_price_primary);
        sellPriceText = findViewById(R.id.tv_product_price_sell);
        quantityText = findViewById(R.id.tv_product_quantity);
        profitText = findViewById(R.id.tv_product_profit);
        categoryText = findViewById(R.id.tv_product_category);
        supplierText = findViewById(R.id.tv_product_supplier);

        if (getIntent() != null) {
            // getParcelableExtra returns null when the extra is absent, and bindProduct needs a
            // non-null product.
            product = getIntent().getParcelableExtra("extra_data");
            productId = getIntent().getStringExtra("extra_product_id");
        }

        bindProduct();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
