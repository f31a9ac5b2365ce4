/*
 * Shows a full-screen promotion for another app, built from intent extras: title, description, an
 * icon loaded by URL, an optional local image and an install button. The close button and Up go
 * back, and install opens the app's store page.
 */
package com.dalvifen.dictboxar.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvifen.dictbox.BaseAdActivity;
import com.dalvifen.dictboxar.R;

import java.io.File;

public class InHouseAdsActivity extends BaseAdActivity {

	String adTitle = "";
	String adDescription = "";
	String iconUrl = "";
	String bundleId = "";
	String imageUrl = "";
	String fileUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("New App We Love");
		setContentView(R.layout.activity_fulads);

		if (getIntent().getExtras() != null) {
			// Each extra defaults to an empty string, so a missing key leaves its text blank and
			// skips the local image.
			adTitle = getIntent().getExtras().getString("title", "");
			adDescription = getIntent().getExtras().getString("description", "");
			iconUrl = getIntent().getExtras().getString("icon-url", "");
			bundleId = getIntent().getExtras().getString("bundleid", "");
			imageUrl = getIntent().getExtras().getString("imgurl", "");
			fileUrl = getIntent().getExtras().getString("fileurl", "");
		}

		((TextView) findViewById(R.id.tvTitle)).setText(adTitle);
		((TextView) findViewById(R.id.tvDescription)).setText(adDescription);

		
		ImageView smallImageView = (ImageView) findViewById(R.id.imgViewPopUp);
		try{
			// fileUrl is a local path turned into a file URI for ImageLoader; any exception here
			// is dropped so the screen still opens without that image.
			if (fileUrl.length() > 0) {
				String imageUri = Uri.fromFile(new File(fileUrl)).toString();
				ImageLoader.getInstance().displayImage(imageUri, smallImageView);
			}
		} catch(Exception e){

		}
		
		ImageView imageView = (ImageView) findViewById(R.id.imgThumb);
		ImageLoader.getInstance().displayImage(iconUrl, imageView);

		ImageButton btnClose = (ImageButton) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		Button btnInstall = (Button) findViewById(R.id.btnInstall);
		btnInstall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String url = "";
				try {
					// The market scheme opens the store listing for bundleId. If no app handles
					// it, startActivity throws, the exception is dropped, and the tap does
					// nothing.
					url = "market://details?id=" + bundleId;
					Intent i = new Intent(
							Intent.ACTION_VIEW);
					i.setData(Uri
							.parse(url));
					startActivity(i);
				} catch (Exception e) {
				}
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
