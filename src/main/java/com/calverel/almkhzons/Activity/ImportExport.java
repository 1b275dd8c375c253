/*
 * Shows a dialog without a title that holds Import and Export buttons for a given category, and
 * routes their clicks. showImportExportDialog must run first, since it builds the dialog from the
 * constructor's context and stores the category. Import opens ImportActivity with that category in
 * "extra_category", and Export calls the ExportListener set through setListener. When started as
 * an activity, onCreate can also load a banner ad.
 */
package com.calverel.almkhzons.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.calverel.almkhzons.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdListener;

import app.DataApplication;

public class ImportExport extends AppCompatActivity implements View.OnClickListener {
	private Context context;
	public String logTag="ImportExportActivity";
	private ExportListener listener;
	private Dialog dialog;
	private int category;
	public ImportExport(Context context){
		this.context=context;
	}
	private void loadAdView() {
		RelativeLayout adContainerView = findViewById(R.id.adView);
		loadAd(adContainerView, this);
	}
	/**
	 * The container is made visible only in onAdLoaded, so until an ad arrives it keeps whatever
	 * visibility the layout gives it.
	 */
	public void loadAd(final RelativeLayout adContainerView, Context context) {
		// Create an AdView and load an ad into the container
		AdView adView = new AdView(context);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getString(R.string.inter1));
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


	public ExportListener getListener() {
		return listener;
	}

	public void setListener(ExportListener listener) {
		this.listener = listener;
	}

	@SuppressLint("WrongViewCast")
	public void showImportExportDialog(int category){
		 // Each call builds a new dialog and replaces the stored one, so onClick dismisses the
		 // latest one.
		 dialog = new Dialog(context);
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 dialog.setContentView(R.layout.import_export);
		 this.category=category;
		 Button importButton=dialog.findViewById(R.id.btn_import);
		importButton.setOnClickListener(this);
		 Button exportButton=dialog.findViewById(R.id.btn_export);
		exportButton.setOnClickListener(this);
		 dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){

			case R.id.btn_import:
				Intent intent=new Intent(context,ImportActivity.class);
				intent.putExtra("extra_category",category);
				context.startActivity(intent);
				break;
			case R.id.btn_export:
				// The listener is called without a null check, so setListener must be called
				// before Export is pressed.
				this.getListener().onClick();
				break;
			default:
				// Other views return early and leave the dialog open.
				return;
		}
		dialog.dismiss();
	}

	public interface ExportListener {

		void onClick();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The banner is loaded only when DataApplication.shouldShowAds allows ads.
		if(DataApplication.shouldShowAds(this)){
			loadAdView();
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {

			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
