/*
 * Tellalin's wrapper (not served): the custom events' shared hold on the Tellalin SDK: valid
 * server parameters start the SDK once, and the GDPR flag from the last parameters is handed to it
 * before each request.
 */
package com.tellalin.wrapper.thirdparty.AdMob;

import android.content.Context;
import android.text.TextUtils;

import com.tellalin.TellalinAds;

import org.json.JSONObject;

public class AdMobWrapper {
    public static boolean isGDPRApplicable = false;
    /** True while the SDK has been asked to start and has not yet reported itself started. */
    public static boolean isSDKInitializing = false;

    public static boolean isSDKInitialized() {
        return TellalinAds.isInitialized();
    }

    /** False for missing or malformed server parameters; otherwise starts the SDK if needed. */
    public static boolean checkParameters(Context context, String serverParameter) {
        if (TextUtils.isEmpty(serverParameter))
            return false;
        try {
            new JSONObject(serverParameter);
        } catch (Exception e) {
            return false;
        }
        if (!isSDKInitialized()) {
            TellalinAds.init(context);
            isSDKInitializing = !isSDKInitialized();
        }
        return true;
    }

    public static void setGDPR(Context context) {
        TellalinAds.setGDPRApplicable(isGDPRApplicable);
    }
}
