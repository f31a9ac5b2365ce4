/*
 * Adapts Tellalin rewarded video to the legacy AdMob MediationRewardedVideoAdAdapter. The real
 * work happens in initialize: it reads the JSON string under the "parameter" key of its bundle,
 * applies the skip-time and debug settings, marks the adapter initialized and asks TellalinAds to
 * cache an ad, while loadAd does nothing. showVideo then shows the ad for the same screenId. SDK
 * callbacks, including the reward, are forwarded to videoAdListener on the main thread, with this
 * adapter as the source.
 */
package com.tellalin.wrapper.thirdparty.AdMob;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.tellalin.TellalinAds;
import com.tellalin.sdk.models.TellalinAdViewConfig;

import org.json.JSONObject;

/**
 * Implementation file that helps in loading the Ad selected.
 */
@Keep
public class TellalinCustomRewardedVideoLegacy implements MediationRewardedVideoAdAdapter, TellalinAds.TellalinAdDelegate {
    public final String TAG = TellalinCustomRewardedVideoLegacy.class.getSimpleName();
    public String screenId = "Default";
    /**
     * Reward type returned with each reward. It comes from RWD and is empty when that key is
     * absent.
     */
    public String rewardCurrency = "";
    public boolean isDebug = true;
    /**
     * Becomes true only after initialize has parsed its parameter. The bundle-null path sets it to
     * false, and the other failure paths leave it unchanged.
     */
    public boolean isInitialized;
    public MediationRewardedVideoAdListener videoAdListener;
    public Context context;

    @Override
    public void adCachingResult(String adKey, final boolean isAdLoaded, double v1, final String adErrorDescription) {
        if (isDebug) {
            Log.i(TAG, isAdLoaded ? "Ad caching completed" : "Ad caching failed " + adErrorDescription);
        }
        if (videoAdListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Loaded maps to onAdLoaded and anything else to no fill; unlike the other
                    // formats here, this adapter has no check for the initializing flag.
                    if (isAdLoaded) {
                        videoAdListener.onAdLoaded(TellalinCustomRewardedVideoLegacy.this);
                    } else {
                        videoAdListener.onAdFailedToLoad(TellalinCustomRewardedVideoLegacy.this, AdRequest.ERROR_CODE_NO_FILL);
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
        if (videoAdListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    MediationRewardedVideoAdListener listener = videoAdListener;
                    listener.onAdClicked(TellalinCustomRewardedVideoLegacy.this);
                }
            });
        }
    }

    @Override
    public void adClosed(String s, final boolean b) {
        if (isDebug) {
            Log.i(TAG, b ? "Ad completed" : "Ad skipped");
            Log.i(TAG, "Ad closed");
        }
        if (videoAdListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    videoAdListener.onAdClosed(TellalinCustomRewardedVideoLegacy.this);
                }
            });
        }
    }

    @Override
    public void adDisplayedResult(String s, final boolean b, final String s1) {
        if (isDebug) {
            Log.i(TAG, b ? "Ad displayed" : "Ad failed to show " + s1);
        }
        if (videoAdListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // A successful display raises both opened and video-started, while a failed
                    // display is reported as closed.
                    if (b) {
                        videoAdListener.onAdOpened(TellalinCustomRewardedVideoLegacy.this);
                        videoAdListener.onVideoStarted(TellalinCustomRewardedVideoLegacy.this);
                    } else {
                        videoAdListener.onAdClosed(TellalinCustomRewardedVideoLegacy.this);
                    }
                }
            });
        }
    }

    @Override
    public void adGratified(String s, final double reward) {
        if (isDebug) {
            Log.i(TAG, "Ad gratified");
        }
        if (videoAdListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Only a positive reward is passed on, and the amount is truncated to an int,
                    // so 2.7 becomes 2.
                    if (reward > 0) {
                        videoAdListener.onRewarded(TellalinCustomRewardedVideoLegacy.this, new RewardItem() {
                            @Override
                            public String getType() {
                                // getType reads the field when AdMob calls it, so it returns the
                                // rewardCurrency value current at that moment.
                                return rewardCurrency;
                            }

                            @Override
                            public int getAmount() {
                                return (int) reward;
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void initialize(Context context, MediationAdRequest mediationAdRequest, String s, MediationRewardedVideoAdListener mediationRewardedVideoAdListener, Bundle bundle, Bundle bundle1) {
        try {
            if (isDebug) {
                Log.d(TAG, "Initialize wrapper");
            }
            // Without a bundle there is no server parameter, so initialization fails as invalid
            // and the adapter is marked uninitialized.
            if (bundle == null) {
                if (isDebug) {
                    Log.i(TAG, "bundle is null");
                }
                if (mediationRewardedVideoAdListener != null) {
                    mediationRewardedVideoAdListener.onInitializationFailed(TellalinCustomRewardedVideoLegacy.this, AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
                isInitialized = false;
                return;
            }
            String serverParameter = bundle.getString("parameter");
            // Short-circuit as in the other formats: checkParameters runs only while the SDK is
            // uninitialized.
            if (!AdMobWrapper.isSDKInitialized() && !AdMobWrapper.checkParameters(context, serverParameter)) {
                if (mediationRewardedVideoAdListener != null) {
                    mediationRewardedVideoAdListener.onInitializationFailed(TellalinCustomRewardedVideoLegacy.this, AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
                return;
            }
            // A malformed parameter is not handled here: the exception reaches the outer catch,
            // and initialization fails as invalid.
            JSONObject jsonObject = new JSONObject(serverParameter);
            screenId = jsonObject.optString("SCREEN", "").trim();
            rewardCurrency = jsonObject.optString("RWD", "").trim();
            isDebug = jsonObject.optBoolean("DBG", true);
            // Defaults to 10 when SKIP is absent, and is applied through a global player config on
            // TellalinAds.
            int skipTime = jsonObject.optInt("SKIP", 10);
            AdMobWrapper.isGDPRApplicable = jsonObject.optBoolean("GDPR", false);
            videoAdListener = mediationRewardedVideoAdListener;

            TellalinAds.Debugging.shouldDebug(context, isDebug);
            TellalinAdViewConfig tellalinAdViewConfig = new TellalinAdViewConfig();
            tellalinAdViewConfig.setDefaultSkipTime(skipTime);
            TellalinAds.setAdPlayerViewConfig(tellalinAdViewConfig);

            this.context = context;
            // Marked initialized before caching starts, so isInitialized is true even while the
            // caching result is still pending.
            this.isInitialized = true;

            //Sets the GDPR consent and caches the ad for the given screen name
            AdMobWrapper.setGDPR(context);
            TellalinAds.cacheAd(screenId, this);
        } catch (Throwable throwable) {
            Log.e(TAG, "Failed to load ad", throwable);
            if (mediationRewardedVideoAdListener != null) {
                mediationRewardedVideoAdListener.onInitializationFailed(TellalinCustomRewardedVideoLegacy.this, AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        }
    }

    @Override
    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Does nothing, because caching was already started by initialize.
     */
    @Override
    public void loadAd(MediationAdRequest mediationAdRequest, Bundle bundle, Bundle bundle1) {

    }

    @Override
    public void showVideo() {
        if (isDebug) {
            Log.i(TAG, "Show video from wrapper");
        }
        // Sets the GDPR consent for the current user.
        AdMobWrapper.setGDPR(context);
        // A null view is passed, and the display, reward and close outcomes return through the
        // delegate methods above.
        TellalinAds.showAd(screenId, this, null);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
