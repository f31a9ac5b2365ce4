/*
 * Adapts a Tellalin banner to the AdMob custom-event banner contract. requestBannerAd reads the
 * JSON server parameter, builds a TellalinBannerView sized from the AdMob AdSize and asks
 * TellalinAds to show it, with this object as the delegate. The SDK reports back through
 * adDisplayedResult and adClicked, which forward to the stored bannerListener. The view is
 * released by destroyBanner, which is reached from onDestroy, from a failed or stale display
 * result and from the catch in requestBannerAd.
 */
package com.tellalin.wrapper.thirdparty.AdMob;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.tellalin.TellalinAds;
import com.tellalin.sdk.banners.TellalinBannerView;

import org.json.JSONObject;

/**
 * Tellalin custom event banner class that helps in loading the Ad selected.
 */
@Keep
public class TellalinCustomEventBanner implements CustomEventBanner, TellalinAds.BannerAdDelegate {

    public final String TAG = TellalinCustomEventBanner.class.getSimpleName();
    /**
     * Screen name passed to TellalinAds.showAd. A parsed server parameter overwrites it, and it
     * becomes an empty string when the JSON has no SCREEN key.
     */
    public String screenId = "Default";
    public CustomEventBannerListener bannerListener = null;
    public TellalinBannerView tellalinBannerView;
    /**
     * Gates every log call in this class. It starts true so that logs appear before the server
     * parameter is parsed, then takes the DBG value, which defaults to true.
     */
    public boolean isDebug = true;
    /**
     * Stops onAdLoaded from being reported more than once per request; it is cleared just before
     * each showAd call.
     */
    public boolean isBannerLoaded = false;

    /**
     * Destroys the banner view
     */
    private void destroyBanner() {
        // The null check makes repeated calls do nothing: after the first call the field is null,
        // so the view is not destroyed twice.
        if (this.tellalinBannerView != null) {
            if (isDebug) {
                Log.i(TAG, " Destroy banner ad");
            }
            TellalinAds.destroyBanner(this.tellalinBannerView);
            this.tellalinBannerView = null;
        }
    }

    /**
     * Requests a banner ad for the configured screen
     */
    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener customEventBannerListener, String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest, Bundle bundle) {
        try {
            // Short-circuit: checkParameters runs only while the SDK is not yet initialized, and
            // the request fails as invalid only when that check also fails.
            if (!AdMobWrapper.isSDKInitialized() && !AdMobWrapper.checkParameters(context, serverParameter)) {
                if (customEventBannerListener != null) {
                    customEventBannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
                return;
            }
            if (isDebug) {
                Log.i(TAG, "Request Banner from wrapper :" + this.toString());
            }
            try {
                // A parse failure is only logged. The request goes on with whatever screenId and
                // isDebug values were set before the exception.
                if (!TextUtils.isEmpty(serverParameter)) {
                    JSONObject jsonObject = new JSONObject(serverParameter);
                    screenId = jsonObject.optString("SCREEN", "").trim();
                    isDebug = jsonObject.optBoolean("DBG", true);
                    // This is a static flag on AdMobWrapper, so it is shared with the other
                    // adapters here, and each of them overwrites it on its own request.
                    AdMobWrapper.isGDPRApplicable = jsonObject.optBoolean("GDPR", false);
                }
            } catch (Throwable throwable) {
                if (isDebug) {
                    Log.e(TAG, " Failed to parse server parameters: " + serverParameter);
                }
            }
            // Stored so that the asynchronous delegate callbacks below can reach AdMob.
            this.bannerListener = customEventBannerListener;

            TellalinAds.Debugging.shouldDebug(context, isDebug);
            tellalinBannerView = new TellalinBannerView(context);
            int bannerWidth;
            int bannerHeight;
            // FULL_WIDTH maps to MATCH_PARENT so the view fills its parent. Any fixed width is
            // converted from dp; for example, 320 dp at density 2.0 gives 640 px.
            if (adSize.getWidth() != AdSize.FULL_WIDTH) {
                bannerWidth = dpToPx(context, adSize.getWidth());
            } else {
                bannerWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
            }

            // AUTO_HEIGHT falls back to a 50 dp height, which is 75 px at density 1.5.
            if (adSize.getHeight() == AdSize.AUTO_HEIGHT) {
                bannerHeight = dpToPx(context, 50);
            } else {
                bannerHeight = dpToPx(context, adSize.getHeight());
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
            tellalinBannerView.setLayoutParams(layoutParams);
            AdMobWrapper.setGDPR(context);
            // Reset before showAd so that a result for this request can be reported even if an
            // earlier request was already reported as loaded.
            isBannerLoaded = false;
            // Success is not reported here; the outcome arrives later through adDisplayedResult.
            TellalinAds.showAd(screenId, this, tellalinBannerView);
        } catch (Throwable throwable) {
            // Any exception reports an invalid request and releases a view that may already have
            // been created.
            if (isDebug) {
                Log.e(TAG, "Failed to load banner", throwable);
            }
            if (customEventBannerListener != null) {
                customEventBannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
            destroyBanner();
        }
    }

    /**
     * Converts Density independent pixels to actual pixels
     */
    private int dpToPx(Context context, int dp) {
        // Scales dp by the default display's density through applyDimension and truncates the
        // result, so 50 dp at density 1.33 gives 66 px. Results below 1 become 1, so 0 dp gives 1
        // px. Returns -1 when there is no window manager, and the unconverted dp if anything
        // throws.
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            //Get window manager from the passed context
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) {
                return -1;
            }
            Display display = wm.getDefaultDisplay();
            //Get the density using the display class and the passed dp
            display.getMetrics(displayMetrics);
            //Return the dp converted to pixels
            float ret = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
            if (ret < 1) {
                return 1;
            } else {
                return (int) ret;
            }
        } catch (Throwable throwable) {
            if (isDebug) {
                Log.e(TAG, "Failed to get dptopx", throwable);
            }
            return dp;
        }
    }

    @Override
    public void onDestroy() {
        if (isDebug) {
            Log.i(TAG, " Destroy called");
        }
        destroyBanner();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void adCachingResult(String s, boolean b, double v, String s1) {

    }

    /**
     * Handles click event on the Banner
     */
    @Override
    public void adClicked(String s) {
        if (isDebug)
            Log.i(TAG, " Banner clicked" + s);
        if (bannerListener != null) {
            // Posted to the main looper so that AdMob's listener runs on the main thread, whatever
            // thread the SDK callback arrived on.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    CustomEventBannerListener listener = bannerListener;
                    listener.onAdClicked();
                }
            });
        }
    }

    @Override
    public void adClosed(String s, boolean b) {

    }

    /**
     * Handles ad load response of the Banner
     */
    @Override
    public void adDisplayedResult(String adKey, final boolean isAdLoaded, final String s1) {
        // While AdMobWrapper marks the SDK as initializing, the result is treated as stale: the
        // flag is cleared once initialization has finished, the view is destroyed, and no fill is
        // reported directly on the calling thread.
        if (AdMobWrapper.isSDKInitializing) {
            if (AdMobWrapper.isSDKInitialized()) {
                AdMobWrapper.isSDKInitializing = false;
            }
            if (isDebug)
                Log.d(TAG, "TELLALIN SDK was initializing.Ignoring Ad request");
            destroyBanner();
            bannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            return;
        }
        if (bannerListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (isAdLoaded) {
                        // Only the first successful result per request reaches onAdLoaded, and it
                        // carries the view built in requestBannerAd.
                        if (!isBannerLoaded) {
                            if (isDebug) {
                                Log.i(TAG, " Banner loaded");
                            }
                            isBannerLoaded = true;
                            bannerListener.onAdLoaded(tellalinBannerView);
                        }
                    } else {
                        if (isDebug) {
                            Log.i(TAG, " Banner load failed " + s1);
                        }
                        // A failed display reports no fill and then drops the view, so a later
                        // onDestroy finds nothing to release.
                        bannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                        destroyBanner();
                    }
                }
            });
        }
    }

    @Override
    public void adGratified(String s, double v) {

    }

    @Override
    public void bannerCollapsed(String s) {

    }

    @Override
    public void bannerExpanded(String s) {

    }

    @Override
    public void bannerResized(String s) {

    }
}
