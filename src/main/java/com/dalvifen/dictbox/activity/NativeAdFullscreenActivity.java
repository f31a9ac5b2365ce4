/*
 * Fills a full-screen layout with the native ad view held by the app object, if one exists.
 */
package com.dalvifen.dictbox.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.R;

public class NativeAdFullscreenActivity extends Activity{
	
	ViewGroup rootLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_native_ad_fullscreen);

		rootLayout = (ViewGroup) findViewById(R.id.rootLayout);
		
		View adView = DictBoxApp.getInstance().getNativeAdView();
		
		if(adView!=null){
			// A view can have only one parent, so it is detached from any earlier container before
			// rootLayout adopts it.
			if(adView.getParent()!=null)
				((ViewGroup)adView.getParent()).removeView(adView);
			
			rootLayout.addView(adView);
		}		
	}	
}
