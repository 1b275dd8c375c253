package com.calverel.almkhzons.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.calverel.almkhzons.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdListener;

import app.inventory.MainPagerAdapter;
import app.DataApplication;

public class InventoryDetail extends AppCompatActivity {
	private Toolbar toolbar;
	private void loadAdView() {
		RelativeLayout adContainerView = findViewById(R.id.adView);
		loadAd(adContainerView, this);
	}
	public void loadAd(final RelativeLayout adContainerView, Context context) {
		// Create an AdView and load an ad into the container
		AdView adView = new AdView(context);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getString(R.string.bann2));
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adContainerView.addView(adView);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adContainerView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}
		});
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inventory_detail);
		if(DataApplication.shouldShowAds(this)){
			loadAdView();
		}
		// The toolbar is set as the action bar twice, once directly and once through the field.
		// getSupportActionBar() is then used without a null check, which relies on that toolbar.
		setSupportActionBar(findViewById(R.id.toolbar));
		toolbar=findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.st_inventory));
		// The adapter gets this activity and its fragment manager. The tabs are built from the pager
		// adapter.
		MainPagerAdapter adapter=new MainPagerAdapter(this,getSupportFragmentManager());
		ViewPager viewPager = findViewById(R.id.view_pager);
		viewPager.setAdapter(adapter);
		TabLayout tabLayout=findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()){

			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
