/*
 * Lazily created singleton around one consentInfo object, obtained from
 * UserMessagingPlatform.getConsentInformation with the first context passed in.
 * requestConsentUpdate hands consentInfo.requestConsentInfoUpdate two handlers: one goes on to
 * loadConsentForm, the other reports the failure. Both paths end in ConsentCallback.onResult with
 * the error, if any.
 */
package com.dalvifen.dictbox;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class ConsentManager {
    public interface ConsentCallback {
        void onResult(FormError error);
    }

    private static ConsentManager instance;
    private final ConsentInformation consentInfo;

    private ConsentManager(Context context) {
        consentInfo = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * Not synchronized. Once the instance exists, later context arguments are ignored.
     */
    public static ConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentManager(context);
        }
        return instance;
    }

    public boolean canRequestAds() {
        return consentInfo.canRequestAds();
    }

    public void requestConsentUpdate(Activity activity, ConsentCallback callback) {
        new ConsentDebugSettings.Builder(activity)
                .setDebugGeography(1)
                .addTestDeviceHashedId("C99B990F13910C9735BB3A93FAA55FD2")
                .addTestDeviceHashedId("16E7C6019EB1C857C90442D8B85F637F")
                .build();

        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        consentInfo.requestConsentInfoUpdate(
                activity,
                params,
                () -> loadConsentForm(activity, callback),
                formError -> notifyFailure(callback, formError));
    }

    public boolean isPrivacyOptionsRequired() {
        // True only when the privacy options requirement equals REQUIRED.
        return consentInfo.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void showPrivacyForm(
            Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, listener);
    }

    private static void loadConsentForm(Activity activity, ConsentCallback callback) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                activity,
                formError -> notifyListener(callback, formError));
    }

    private static void notifyFailure(ConsentCallback callback, FormError error) {
        callback.onResult(error);
    }

    private static void notifyListener(ConsentCallback callback, FormError error) {
        callback.onResult(error);
    }
}
