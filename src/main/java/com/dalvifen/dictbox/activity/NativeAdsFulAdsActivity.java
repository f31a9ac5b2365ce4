/*
 * Shows a native ad view held by the application object on a full screen, with a close button
 * inside the ad that finishes the activity. The view is shared, so it is added only when it has no
 * parent and is removed again in onDestroy, which lets a later instance attach it. The ad loader
 * from the application object is released each time the activity stops.
 */
package com.dalvifen.dictbox.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.model.NativeAdLoader;

public class NativeAdsFulAdsActivity extends AppCompatActivity {

    LinearLayout adsContainer;
    View adView;
    NativeAdLoader nativeAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_native_full_ads);

        adsContainer = (LinearLayout) findViewById(R.id.nativeFulAdsContainer);

        adView = DictBoxApp.getInstance().getNativeAdView();
        // A view can have only one parent; if another container still holds it, this screen shows
        // no ad.
        if (adView != null && adView.getParent() == null) {
            adsContainer.addView(adView);

        }

        nativeAds = DictBoxApp.getInstance().getNativeAdLoader();
        if (adView != null) {
            Button button = (Button) adView.findViewById(R.id.btnCloseAds);
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (nativeAds != null) {
            nativeAds.release();
        }
    }

    @Override
    protected void onDestroy() {


        // Any failure while detaching is ignored so that super.onDestroy still runs.
        try {
            adsContainer.removeView(adView);
            adView = null;
        } catch (Exception ex) {

        }

        super.onDestroy();
    }
}
