/*
 * Lazily created singleton around one consentInfo object, obtained from b3.f_2.a with the first
 * context passed in. requestConsentUpdate hands consentInfo.c two handlers: one goes on to
 * loadConsentForm, the other reports the failure. Both paths end in ConsentCallback.onResult with
 * the error, if any.
 */
package com.dalvifen.dictbox;

import android.app.Activity;
import android.content.Context;

public class ConsentManager {
    public interface ConsentCallback {
        void onResult(b3.e_2 error);
    }

    private static ConsentManager instance;
    private final b3.c_2 consentInfo;

    private ConsentManager(Context context) {
        consentInfo = b3.f_2.a(context);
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
        return consentInfo.b();
    }

    public void requestConsentUpdate(Activity activity, ConsentCallback callback) {
        new b3.a_2.a_3(activity)
                .c(1)
                .a("C99B990F13910C9735BB3A93FAA55FD2")
                .a("16E7C6019EB1C857C90442D8B85F637F")
                .b();

        b3.d_2 params = new b3.d_2.a_2().a();
        consentInfo.c(
                activity,
                params,
                () -> loadConsentForm(activity, callback),
                formError -> notifyFailure(callback, formError));
    }

    public boolean isPrivacyOptionsRequired() {
        // True only when consentInfo.a() equals REQUIRED.
        return consentInfo.a() == b3.c_2.c_3.REQUIRED;
    }

    public void showPrivacyForm(
            Activity activity,
            b3.b_2.a_2 listener) {
        b3.f_2.c(activity, listener);
    }

    private static void loadConsentForm(Activity activity, ConsentCallback callback) {
        b3.f_2.b(
                activity,
                formError -> notifyListener(callback, formError));
    }

    private static void notifyFailure(ConsentCallback callback, b3.e_2 error) {
        callback.onResult(error);
    }

    private static void notifyListener(ConsentCallback callback, b3.e_2 error) {
        callback.onResult(error);
    }
}
