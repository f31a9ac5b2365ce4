/*
 * Tellalin's wrapper (not served): hands a Tellalin native ad to AdMob; TellalinCustomNative
 * destroys the ad through it.
 */
package com.tellalin.wrapper.thirdparty.AdMob;

import android.content.Context;

import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.tellalin.sdk.pokktnativead.TellalinNativeAd;

public class TellalinCustomNativeMapper extends UnifiedNativeAdMapper {
    public Context context;
    public TellalinNativeAd tellalinNativeAd;

    public TellalinCustomNativeMapper(Context context, TellalinNativeAd tellalinNativeAd) {
        this.context = context;
        this.tellalinNativeAd = tellalinNativeAd;
    }
}
