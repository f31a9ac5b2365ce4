/*
 * Drives the AdFalcon adapter and the Tellalin custom events as AdMob would, under Robolectric,
 * and checks the ad each one shows and the callbacks each one sends back. Every listener is a
 * proxy from admobListener that appends to the shared calls list. One assertion at the end of each
 * test therefore checks the order of all callbacks across every request in that test. JUnit builds
 * a new instance for each test method, so each test starts with an empty list.
 */
package com.google.ads.mediation.adfalcon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.tellalin.wrapper.thirdparty.AdMob.TellalinCustomEventBanner;
import com.tellalin.wrapper.thirdparty.AdMob.TellalinCustomEventInterstitial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The mediation adapters that AdMob loads by class name, each against its network's SDK. */
@RunWith(RobolectricTestRunner.class)
public class MediationAdaptersTest {
    private final List<String> calls = new ArrayList<>();

    /** AdMob's listener: notes each call with its arguments. */
    @SuppressWarnings("unchecked")
    private <T> T admobListener(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // A call with fewer than two arguments records only the method name; args is null when
            // there are no arguments. Otherwise the last argument is appended, so
            // onFailedToReceiveAd(adapter, NO_FILL) is recorded as "onFailedToReceiveAd NO_FILL".
            String arg = args == null || args.length < 2 ? "" : " " + args[args.length - 1];
            calls.add(method.getName() + arg);
            return null;
        });
    }

    @Test
    public void adFalconBannerAndInterstitialReportToAdMob() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdFalconServerParameters site = new AdFalconServerParameters();
        site.siteID = "site";
        // A request marked as a test; the later request with testing set to false is expected to
        // get NO_FILL.
        MediationAdRequest testRequest = new MediationAdRequest(null, AdRequest.Gender.MALE, null, true, null);
        AdFalconAdapter adapter = new AdFalconAdapter();

        // A 320x50 test banner is expected to load, and the first child of the banner view should
        // be a TextView reading "Test ad".
        adapter.requestBannerAd(admobListener(MediationBannerListener.class), activity, site, new AdSize(320, 50), testRequest, null);
        assertEquals("Test ad", ((TextView) ((ViewGroup) adapter.getBannerView()).getChildAt(0)).getText().toString());
        // The same request at 320x100 is expected to fail with NO_FILL, which is the second
        // recorded call.
        adapter.requestBannerAd(admobListener(MediationBannerListener.class), activity, site, new AdSize(320, 100), testRequest, null);

        adapter.requestInterstitialAd(admobListener(MediationInterstitialListener.class), activity, site, testRequest, null);
        // The expected list puts onPresentScreen and onDismissScreen straight after this show,
        // before the live request's failure.
        adapter.showInterstitial();
        MediationAdRequest liveRequest = new MediationAdRequest(null, null, null, false, null);
        adapter.requestInterstitialAd(admobListener(MediationInterstitialListener.class), activity, site, liveRequest, null);

        assertEquals(Arrays.asList("onReceivedAd", "onFailedToReceiveAd NO_FILL",
                "onReceivedAd", "onPresentScreen", "onDismissScreen", "onFailedToReceiveAd NO_FILL"), calls);
    }

    @Test
    public void tellalinBannerAndInterstitialReportToAdMob() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TellalinCustomEventBanner banner = new TellalinCustomEventBanner();
        // Empty server parameters are expected to fail, which gives the first recorded call,
        // onAdFailedToLoad.
        banner.requestBannerAd(activity, admobListener(CustomEventBannerListener.class), "", com.google.android.gms.ads.AdSize.BANNER, null, null);
        String parameters = "{\"SCREEN\":\"Main\",\"DBG\":false}";
        banner.requestBannerAd(activity, admobListener(CustomEventBannerListener.class), parameters, com.google.android.gms.ads.AdSize.BANNER, null, null);
        // Idles the main looper so that work the banner posted has run before the second call is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onAdLoaded", calls.get(1));
        assertEquals("Test ad", ((TextView) banner.tellalinBannerView.getChildAt(0)).getText().toString());

        TellalinCustomEventInterstitial interstitial = new TellalinCustomEventInterstitial();
        interstitial.requestInterstitialAd(activity, admobListener(CustomEventInterstitialListener.class), parameters, null, null);
        // The idles after the load and after the show let each step finish, recording onAdLoaded,
        // onAdOpened and onAdClosed in turn.
        shadowOf(Looper.getMainLooper()).idle();
        interstitial.showInterstitial();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("onAdFailedToLoad", "onAdLoaded", "onAdLoaded", "onAdOpened", "onAdClosed"), calls);
    }
}
