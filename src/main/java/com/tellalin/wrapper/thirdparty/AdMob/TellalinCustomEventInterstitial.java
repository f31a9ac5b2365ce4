/*
 * Bridges a Tellalin full-screen ad to the AdMob custom-event interstitial contract in two steps.
 * First, requestInterstitialAd parses the JSON server parameter and asks TellalinAds to cache an
 * ad for screenId. Later, showInterstitial shows the ad for that same screenId. Caching, display,
 * click and close results arrive through the TellalinAdDelegate methods, which forward them to
 * interstitialListener on the main thread. The context saved during the request is reused when
 * showing, so showInterstitial relies on requestInterstitialAd having run first.
 */
package com.tellalin.wrapper.thirdparty.AdMob;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.tellalin.TellalinAds;

import org.json.JSONObject;

/**
 * Tellalin Custom event interstitial class that helps in loading the Ad selected.
 */
@Keep
public class TellalinCustomEventInterstitial implements CustomEventInterstitial, TellalinAds.TellalinAdDelegate {

    public final String TAG = TellalinCustomEventInterstitial.class.getSimpleName();
    /**
     * Set during the request and read again in showInterstitial, so the cached ad and the shown ad
     * refer to the same screen.
     */
    public String screenId = "Default";
    public CustomEventInterstitialListener interstitialListener = null;
    /**
     * Gates every log call here. It is true until the DBG parameter, which also defaults to true,
     * replaces it.
     */
    public boolean isDebug = true;
    /**
     * Saved during the request so that showInterstitial can pass it to setGDPR.
     */
    public Context context;

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * Tellalin Wrapper class implementation for requesting an interstitial ad
     */
    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener customEventInterstitialListener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle bundle) {
        try {
            // checkParameters runs only while the SDK is not initialized; the request is rejected
            // only when both the SDK is uninitialized and that check fails.
            if (!AdMobWrapper.isSDKInitialized() && !AdMobWrapper.checkParameters(context, serverParameter)) {
                if (customEventInterstitialListener != null) {
                    customEventInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
                return;
            }
            if (isDebug) {
                Log.i(TAG, "Request Interstitial from wrapper");
            }
            try {
                // A parse failure is only logged, and caching proceeds with whatever values were
                // already assigned.
                if (!TextUtils.isEmpty(serverParameter)) {
                    JSONObject jsonObject = new JSONObject(serverParameter);
                    screenId = jsonObject.optString("SCREEN", "").trim();
                    isDebug = jsonObject.optBoolean("DBG", true);
                    AdMobWrapper.isGDPRApplicable = jsonObject.optBoolean("GDPR", false);
                }
            } catch (Throwable throwable) {
                if (isDebug) {
                    Log.e(TAG, " Failed to parse server parameters: " + serverParameter);
                }
            }
            // Stored before cacheAd so that the caching result can reach AdMob.
            this.interstitialListener = customEventInterstitialListener;
            TellalinAds.Debugging.shouldDebug(context, isDebug);
            this.context = context;

            // Sets the GDPR consent for the current user.
            AdMobWrapper.setGDPR(context);

            //Caches the ad for the given screen name
            TellalinAds.cacheAd(screenId, this);
        } catch (Throwable throwable) {
            if (isDebug) {
                Log.e(TAG, "Failed to load interstitial", throwable);
            }
            if (customEventInterstitialListener != null) {
                customEventInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        }
    }

    /**
     * Shows the interstitial once the loading is completed
     */
    @Override
    public void showInterstitial() {
        try {
            if (isDebug) {
                Log.i(TAG, "Show Interstitial from wrapper");
            }

            // Sets the GDPR consent for the current user.
            AdMobWrapper.setGDPR(context);

            //Shows the ad for the given screen name
            TellalinAds.showAd(screenId, this, null);
        } catch (Throwable throwable) {
            if (isDebug) {
                Log.e(TAG, "Failed to load interstitial", throwable);
            }
            // A failure to show is reported through onAdFailedToLoad with the invalid-request
            // code, the same code used in the request path.
            if (interstitialListener != null) {
                interstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        }
    }

    @Override
    public void adCachingResult(String adKey, final boolean isAdLoaded, final double v1, final String adErrorDescription) {
        // One main-thread handler serves both branches below.
        Handler handler = new Handler(Looper.getMainLooper());
        // A result that arrives while the SDK is initializing is treated as stale: the flag is
        // cleared once initialization has finished, and no fill is reported.
        if (AdMobWrapper.isSDKInitializing) {
            if (AdMobWrapper.isSDKInitialized()) {
                AdMobWrapper.isSDKInitializing = false;
            }
            if (isDebug)
                Log.d(TAG, "TELLALIN SDK was initializing.Ignoring Ad request");
            if (interstitialListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        interstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    }
                });
            }
            return;
        }
        if (isDebug) {
            // The log text depends on the error description, while the listener outcome below
            // depends only on isAdLoaded.
            Log.i(TAG, TextUtils.isEmpty(adErrorDescription) ? "Ad caching completed" : "Ad caching failed " + adErrorDescription);
        }
        if (interstitialListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The price argument v1 and adKey play no part in the outcome.
                    if (isAdLoaded) {
                        interstitialListener.onAdLoaded();
                    } else {
                        interstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    }
                }
            });
        }
    }

    @Override
    public void adClicked(String s) {
        if (isDebug) {
            Log.i(TAG, "Ad clicked");
        }
        if (interstitialListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    CustomEventInterstitialListener listener = interstitialListener;
                    listener.onAdClicked();
                }
            });
        }
    }

    @Override
    public void adClosed(String s, final boolean b) {
        // The flag b only chooses the log text; the listener gets onAdClosed whether the ad
        // completed or was skipped.
        if (isDebug) {
            Log.i(TAG, b ? "Ad completed" : "Ad skipped");
            Log.i(TAG, "Ad closed");
        }
        if (interstitialListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    interstitialListener.onAdClosed();
                }
            });
        }
    }

    @Override
    public void adDisplayedResult(String s, final boolean b, final String s1) {
        if (isDebug) {
            Log.i(TAG, b ? "Ad displayed" : "Ad failed to show " + s1);
        }
        if (interstitialListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The choice depends on s1, not on b: an empty or null description opens the
                    // ad, and any text closes it.
                    if (TextUtils.isEmpty(s1)) {
                        interstitialListener.onAdOpened();
                    } else {
                        interstitialListener.onAdClosed();
                    }
                }
            });
        }
    }

    @Override
    public void adGratified(String s, double v) {
        // Gratification is only logged; nothing is forwarded to AdMob.
        if (isDebug) {
            Log.i(TAG, "Ad Gratified");
        }
    }
}
