package com.dalvifen.dictbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;

import com.dalvifen.dictbox.activity.CameraActivity;
import com.dalvifen.dictboxar.R;
import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void freeUserGetsBannerAfterConsentAndFullAdsAfterCountedLookups() {
        DictBoxApp app = (DictBoxApp) RuntimeEnvironment.getApplication();
        ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = screen.get();
        ViewGroup container = activity.findViewById(R.id.viewAdsContainer);
        assertEquals(View.GONE, container.getVisibility()); // no ad before consent

        // as the main screen starts them: consent first, then the ad SDK, then the app's ads
        ConsentManager consent = ConsentManager.getInstance(activity);
        consent.requestConsentUpdate(activity, error -> {
            if (consent.canRequestAds()) {
                app.adsInitialized = true;
                MobileAds.initialize(activity, status -> app.initAds());
            }
        });
        screen.pause().resume();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertSame(app.getBannerAd(activity), container.getChildAt(0));

        Date none = app.getLastFullAdTime();
        for (int i = 0; i < 3; i++) {
            DictBoxApp.incrementActionCount();
            app.showAdsFor(activity);
        }
        assertSame(none, app.getLastFullAdTime());
        DictBoxApp.incrementActionCount();
        app.showAdsFor(activity);
        Date shown = app.getLastFullAdTime();
        assertNotEquals(none, shown);

        // the next four lookups fall within the minimum time between two full-screen ads
        for (int i = 0; i < 4; i++) {
            DictBoxApp.incrementActionCount();
            app.showAdsFor(activity);
        }
        assertSame(shown, app.getLastFullAdTime());
    }
}
