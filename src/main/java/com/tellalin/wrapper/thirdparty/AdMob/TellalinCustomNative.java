/*
 * Serves AdMob custom-event native ads from Tellalin by trying a list of screens in turn.
 * requestNativeAd splits the comma-separated SCREEN parameter into screenNames, sets the global
 * player config and requests the first screen. adFailed moves count through the list, and adReady
 * wraps the returned ad in a TellalinCustomNativeMapper that is handed to AdMob. The mapper is
 * kept so that onDestroy can destroy the underlying native ad. Delegate results are passed to the
 * listener directly, without posting to the main thread.
 */
package com.tellalin.wrapper.thirdparty.AdMob;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
import com.tellalin.TellalinAds;
import com.tellalin.sdk.models.TellalinAdViewConfig;
import com.tellalin.sdk.pokktnativead.TellalinNativeAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Tellalin custom event native class that helps in loading the Ad selected.
 */
@Keep
public class TellalinCustomNative implements CustomEventNative, TellalinAds.NativeAdsDelegate {

    public static final String TAG = TellalinCustomNative.class.getSimpleName();
    public CustomEventNativeListener customEventNativeListener;
    public Context context;
    public TellalinCustomNativeMapper tellalinCustomNativeMapper;
    /**
     * Screens are tried in list order, and count indexes the one currently requested.
     */
    public List<String> screenNames = new ArrayList<>();
    public boolean isDebug = true;
    /**
     * Reset to 0 on each request, before the first screen is asked for.
     */
    public int count = 0;

    @Override
    public void onDestroy() {
        if (isDebug)
            Log.d(TAG, "destroy");
        if (tellalinCustomNativeMapper != null) {
            // The mapper reference is cleared only when it holds an ad; a mapper whose ad is null
            // stays referenced.
            if (tellalinCustomNativeMapper.tellalinNativeAd != null) {
                tellalinCustomNativeMapper.tellalinNativeAd.destroy();
                tellalinCustomNativeMapper = null;
            }
        }
    }

    @Override
    public void onPause() {
        if (isDebug)
            Log.d(TAG, "pause");
    }

    @Override
    public void onResume() {
        if (isDebug)
            Log.d(TAG, "resume");
    }

    /**
     * Native ad implementation call
     */
    @Override
    public void requestNativeAd(Context context, final CustomEventNativeListener customEventNativeListener, String serverParameter, NativeMediationAdRequest nativeMediationAdRequest, Bundle bundle) {
        try {
            // Here checkParameters runs on every request, even after the SDK is initialized, and a
            // failing check reports an invalid request.
            if (AdMobWrapper.checkParameters(context, serverParameter)) {
                if (isDebug) {
                    Log.i(TAG, "Request Native Ad from wrapper");
                }
                try {
                    if (!TextUtils.isEmpty(serverParameter)) {
                        JSONObject jsonObject = new JSONObject(serverParameter);
                        String screenIdResponse = jsonObject.optString("SCREEN", "");
                        if (!TextUtils.isEmpty(screenIdResponse)) {
                            // Empty pieces are skipped and the rest are trimmed, so "home,,shop "
                            // gives ["home","shop"].
                            String[] screenIds = screenIdResponse.split(",");
                            if (screenIds.length > 0) {
                                for (String str : screenIds) {
                                    if (!TextUtils.isEmpty(str)) {
                                        screenNames.add(str.trim());
                                    }
                                }
                            }
                        }
                        isDebug = jsonObject.optBoolean("DBG", true);
                    }
                } catch (Throwable ex) {
                    if (isDebug) {
                        Log.e(TAG, " Failed to parse server parameters: " + serverParameter);
                    }
                }

                // With no screen to request, the request fails as invalid; this also covers a
                // parse that threw before any screen was added.
                if (screenNames.isEmpty()) {
                    if (isDebug) {
                        Log.e(TAG, " Invalid screenIds. Abort request");
                    }
                    if (customEventNativeListener != null) {
                        customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                    return;
                }
                count = 0;
                this.customEventNativeListener = customEventNativeListener;

                //Audio follows the request's mute setting
                TellalinAdViewConfig tellalinAdViewConfig = new TellalinAdViewConfig();
                // Audio is enabled only when the request is not muted; the config is set globally
                // on TellalinAds.
                tellalinAdViewConfig.setAudioEnabled(!nativeMediationAdRequest.isAdMuted());
                TellalinAds.setAdPlayerViewConfig(tellalinAdViewConfig);

                TellalinAds.Debugging.shouldDebug(context, isDebug);

                this.context = context;

                // Sets the GDPR consent for the current user.
                AdMobWrapper.setGDPR(context);
                // Starts with the first screen; adReady or adFailed then continues the flow.
                TellalinAds.requestNativeAd(screenNames.get(count), this);
            }else{
                if(customEventNativeListener != null){
                    customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        } catch (Throwable e) {
            if (isDebug) {
                Log.e(TAG, "Failed to load Native Ad", e);
            }
            if (customEventNativeListener != null) {
                customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        }
    }

    @Override
    public void adReady(String screenId, TellalinNativeAd tellalinNativeAd) {
        try {
            // A stale result that arrives while the SDK is initializing is discarded: the flag is
            // cleared once initialization has finished, the ad is destroyed, and no fill is
            // reported.
            if (AdMobWrapper.isSDKInitializing) {
                if (AdMobWrapper.isSDKInitialized()) {
                    AdMobWrapper.isSDKInitializing = false;
                }
                if (isDebug)
                    Log.d(TAG, "Destroy stale native ad");
                if (tellalinNativeAd != null) {
                    tellalinNativeAd.destroy();
                }
                customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                return;
            }
            if (isDebug) {
                Log.d(TAG, "ad loaded");
            }
            // Stored so that onDestroy can later destroy the wrapped native ad.
            tellalinCustomNativeMapper = new TellalinCustomNativeMapper(context, tellalinNativeAd);
            customEventNativeListener.onAdLoaded(tellalinCustomNativeMapper);
        } catch (Throwable throwable) {
            // Any exception from building the mapper or from the listener is reported as an
            // internal error.
            customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
        }
    }

    @Override
    public void adFailed(String screenId, String error) {

        if (isDebug) {
            Log.d(TAG, error);
        }
        // Fall back to the next configured screen, if any
        if (count + 1 < screenNames.size()) {
            // With screens ["home","shop"], a failure on "home" at count 0 requests "shop" with
            // count 1. A second failure gives 1 + 1 < 2, which is false, so no fill is reported.
            count++;
            TellalinAds.requestNativeAd(screenNames.get(count), this);
        } else {
            customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    @Override
    public void adClosed(String screenId, boolean isCompleted) {
        if (isDebug)
            Log.d(TAG, "ad closed ");
    }
}
