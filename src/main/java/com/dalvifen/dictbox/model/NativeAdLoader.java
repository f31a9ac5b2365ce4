package com.dalvifen.dictbox.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.dalvifen.dictboxar.R;

/**
 * Loads the native ad that the full-screen native ad screen shows, in a view with a close
 * button, and releases it when that screen stops.
 */
public class NativeAdLoader {
    private NativeAd nativeAd;
    private View adView;

    public void load(Context context, String adUnitId) {
        new AdLoader.Builder(context, adUnitId)
                .forNativeAd(ad -> {
                    release();
                    nativeAd = ad;
                    adView = LayoutInflater.from(context).inflate(R.layout.native_full_ad, null);
                    ((TemplateView) adView.findViewById(R.id.item_template)).setNativeAd(ad);
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    public View getAdView() {
        return adView;
    }

    public void release() {
        if (nativeAd != null)
            nativeAd.destroy();
        nativeAd = null;
        adView = null;
    }
}
