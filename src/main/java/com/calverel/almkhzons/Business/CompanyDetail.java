/*
 * Shows the company's currency read through CompanyDao, with an optional banner ad, and opens
 * AddCompany in edit mode from the edit button. loadCompany runs in onCreate and again in
 * onResume, so a currency saved in AddCompany appears when this screen comes back to the front.
 */
package com.calverel.almkhzons.Business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.core.PreferencesStore;

import com.google.android.gms.ads.AdView;
import com.calverel.almkhzons.R;

import data.CompanyDao;

import model.Record;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

import app.DataApplication;

public class CompanyDetail extends androidx.appcompat.app.AppCompatActivity {

    private Toolbar toolbar;
    private Button editButton;

    public TextView currencyView;
    private PreferencesStore preferencesStore;
    String companyName = null;
    private CompanyDao database;
    String fallbackText = "N/A";

    private void initAds() {
        RelativeLayout adViewContainer = findViewById(R.id.adView);
        loadBannerAd(adViewContainer,this);
    }
    /**
     * Reads the record again on each call.
     */
    private void loadCompany() {
        // Each call creates its own CompanyDao and closes it before updating any view.
        database = new CompanyDao(this);
        database.open();
        Record companyRecord = database.getCompany();
        database.close();
        // With no record, the currency view keeps whatever text the layout gives it.
        if (companyRecord != null) {
            currencyView.setText(companyRecord.getCurrency());
        }
    }

    /**
     * Works like AddCompany's banner loader but uses the bann1 unit. The container becomes visible
     * only when an ad loads.
     */
    public void loadBannerAd(final RelativeLayout adViewContainer, Context context) {
        BaseAdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.bann1));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adViewContainer.addView(adView);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                adViewContainer.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_detail);

        // Ads are set up only when DataApplication.shouldShowAds allows them for this context.
        if (DataApplication.shouldShowAds(this)) {
            initAds();
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setTitle(getResources().getString(R.string.st_my_company));

        currencyView = findViewById(R.id.company_currency);
        editButton = findViewById(R.id.btn_edit);
        preferencesStore = new PreferencesStore(this);

        // Together with onResume, this reads the record twice on the first start.
        loadCompany();

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent editCompanyIntent = new Intent(CompanyDetail.this, AddCompany.class);
                // Setting "extra_editable" to true makes AddCompany prefill the form and update
                // the record instead of inserting a new one.
                editCompanyIntent.putExtra("extra_editable", true);
                startActivity(editCompanyIntent);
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

        // Reloading here picks up changes made in AddCompany once it finishes and this screen
        // resumes.
        loadCompany();
    }
}
