/*
 * Checks the premium screen against the billing library when no store is available. The app's
 * private billing handler is reached through reflection so a test can play the store's callbacks.
 * Before each test the billing start-up work is drained. After each test onBillingInitialized is
 * called again so the next test starts unpaid. One test covers the unpaid plans, the
 * unavailable-billing toast and a restore that finds nothing. The other feeds a purchase and
 * checks that the ad banner hides and the premium screen closes.
 */
package com.dalvifen.dictbox.newiap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.activity.CameraActivity;
import com.dalvifen.dictboxar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.billing.StorageHelper;

@RunWith(RobolectricTestRunner.class)
public class UpgradedToPremiumActivityTest {

    /** The billing library's callbacks into the app: only a test reaches them, to answer as a store. */
    public static BillingProcessor.IBillingHandler store() throws Exception {
        // The billingHandler field is private in StorageHelper, so it is opened with setAccessible
        // before being read from the app's helper.
        Field field = StorageHelper.class.getDeclaredField("billingHandler");
        field.setAccessible(true);
        return (BillingProcessor.IBillingHandler) field.get(DictBoxApp.getInstance().getStorageHelper());
    }

    @Before
    public void billingStarted() throws Exception {
        waitForBillingStart();
    }

    /** Lets the billing library finish starting: it finds no store and reports itself ready. */
    public static void waitForBillingStart() throws Exception {
        // Same pattern as a drain: idle, then queue a latch on the serial executor so it opens
        // only after earlier tasks have run, then idle again for their main-thread callbacks. The
        // wait is capped at 10 seconds.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void backToUnpaid() throws Exception {
        // Runs even after a failed test, so a purchase recorded by one test does not carry into
        // the next.
        store().onBillingInitialized(); // recounts what the store holds: nothing
    }

    @Test
    public void withNoStoreThePlansStayUnpaidAndRestoreFindsNone() {
        UpgradedToPremiumActivity premium = Robolectric.buildActivity(UpgradedToPremiumActivity.class).setup().get();
        assertEquals("Start free trial", ((TextView) premium.findViewById(R.id.btn_yearlySub)).getText().toString());
        assertEquals(View.VISIBLE, premium.findViewById(R.id.btn_monthSub).getVisibility());
        assertEquals(View.VISIBLE, premium.findViewById(R.id.btn_OneTimePurchase).getVisibility());
        // Price information stays hidden because no store returned any.
        assertEquals(View.GONE, premium.findViewById(R.id.layout_purchase_info).getVisibility()); // no prices
        // On open, the screen also shows an alert about the missing store.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Cannot connect to Play Store."));

        premium.findViewById(R.id.btn_OneTimePurchase).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16"));
        // isAdsEnabled stays false without a purchase, and the purchase test expects it to become
        // true.
        assertFalse(DictBoxApp.isAdsEnabled());

        premium.findViewById(R.id.btn_restore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A restore with no store reports that nothing was found and leaves the flag unchanged.
        assertEquals("No previous purchases were found.", ShadowToast.getTextOfLatestToast());
        assertFalse(DictBoxApp.isAdsEnabled());
    }

    @Test
    public void aPurchaseHidesTheBannerAndClosesThePremiumScreen() throws Exception {
        // With this flag set, CameraActivity shows its banner container, which the test then
        // expects to hide.
        DictBoxApp.getInstance().adsInitialized = true;
        ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class).setup();
        View container = screen.get().findViewById(R.id.viewAdsContainer);
        assertEquals(View.VISIBLE, container.getVisibility());
        UpgradedToPremiumActivity premium = Robolectric.buildActivity(UpgradedToPremiumActivity.class).setup().get();

        // Plays the store confirming the "onenoads" product, with null purchase details.
        store().onProductPurchased("onenoads", null);

        assertTrue(DictBoxApp.isAdsEnabled());
        assertTrue(premium.isFinishing());
        // The banner is re-evaluated on resume, so the activity is paused and resumed before the
        // check.
        screen.pause().resume();
        assertEquals(View.GONE, container.getVisibility());
    }
}
