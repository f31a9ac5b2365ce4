/*
 * Tracks whether the user has removed ads, either with the one-time "onenoads" product or with a
 * subscription, through the anjlab BillingProcessor. The constructor builds a processor whose
 * handler callbacks fill in the static adsRemoved flag. When the processor initializes, when an
 * observed screen resumes, after a restore and after a purchase, the flag is recomputed or set. It
 * is then stored as the "user_upgraded" setting, settings are saved, and a REMOVE_ADS event is
 * posted on the default EventBus. Purchase methods check readiness and network before handing off
 * to the library, and all state except the handler and context is static, so every instance shares
 * it.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.model.DictItem;
import com.dalvifen.dictboxar.R;

import org.greenrobot.eventbus.EventBus;

public class StorageHelper {

    /**
     * Set only in onBillingInitialized. Both purchase methods return early until it is true, and
     * the lifecycle observer ignores resumes until then.
     */
    private static boolean billingInitialized = false;
    /**
     * Static and shared by all instances. refreshState can turn it back to false, but the restore
     * and purchase callbacks only ever set it to true.
     */
    private static boolean adsRemoved = false;
    /**
     * Both hasActiveSubscription and the restore callback scan this array. hasPurchasedProduct
     * treats any id in it as an upgrade.
     */
    private static String[] subscriptionIds = {"sub.monthly", "sub.monthly.trial", "sub.yearly", "sub.yearly.trial"};
    /**
     * Only element 0 is ever read.
     */
    private static String[] adFreeProductIds = {"onenoads"};
    /**
     * Private and never reassigned, so getSubscriptionTitle always works from this value.
     */
    private static String currentSubscriptionId = "sub.yearly.trial";
    /**
     * Static, so each constructor call replaces it, and every instance then talks to the processor
     * created most recently.
     */
    private static BillingProcessor billingProcessor;
    private BillingProcessor.IBillingHandler billingHandler;
    Context context;
    /**
     * Set by restorePurchases and never reset, so every later history callback on this instance
     * also shows a result toast.
     */
    private boolean restoreRequested=false;

    public StorageHelper(Context context) {
        this.context = context;
        initBillingProcessor(context);
    }

    /**
     * Toasts must be shown on the main thread. Posting to a main-looper Handler lets billing
     * callbacks call this from any thread.
     */
    private void showToast(final String text, final int length) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, length).show();
            }
        });

    }

    /**
     * Unlike the callbacks, this recomputes from the processor, so a lapsed subscription turns the
     * flag off. The event is still posted only when the result is true.
     */
    private void refreshState() {
        adsRemoved = hasAdFreePurchase() || hasActiveSubscription();
        saveUpgradeState(adsRemoved);
        updateUi();
        notifyAdsRemoved();
    }

    /**
     * Decides by id alone, without asking the processor: "onenoads" or any subscription id gives
     * true, and any other id gives false.
     */
    private boolean hasPurchasedProduct(String productId) {
        if (isSubscriptionId(productId)) {
            return true;
        }
        if (isAdFreeProduct(productId)) {
            return true;
        }
        return false;
    }
    private boolean isSubscriptionId(String productId) {
        for (String s : subscriptionIds) {
            if(productId.equals(s)){
                return true;
            }
        }
        return false;
    }

    private boolean hasAdFreePurchase() {
        return billingProcessor != null && billingProcessor.isPurchased(adFreeProductIds[0]);
    }

    /**
     * A subscription counts only if the library reports it subscribed and isSubscriptionExpired
     * says it still auto-renews. The first match ends the scan.
     */
    private boolean hasActiveSubscription() {
        if (billingProcessor == null) {
            return false;
        }
        for (String productId : subscriptionIds) {
            if (billingProcessor.isSubscribed(productId)) {
                if (!isSubscriptionExpired(productId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isAdsRemoved() {
        return adsRemoved;
    }

    /**
     * An unavailable billing service only produces a toast and does not return. The initialization
     * and network checks do stop the flow. If one-time purchases are unsupported, nothing happens
     * and no message is shown. Exceptions are printed, not rethrown.
     */
    public void purchaseProduct(Activity activity, String productId) {
        try {
            if (!BillingProcessor.isIabServiceAvailable(context)) {
                showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16", Toast.LENGTH_SHORT);
            }
            if (!billingInitialized) {
                showToast("Failed to purchase, please check your internet connection.", Toast.LENGTH_SHORT);
                return;
            }
            if (!AppUtils.isNetworkAvailable()) {
                showToast("Failed to purchase, please check your internet connection.", Toast.LENGTH_SHORT);
                return;
            }
            if (billingProcessor.isOneTimePurchaseSupported()) {
                billingProcessor.purchase(activity, productId);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * The handler captures this instance, its context and restoreRequested. Only the processor
     * built here is stored in the shared static field.
     */
    public void initBillingProcessor(final Context context) {
        billingHandler = new BillingProcessor.IBillingHandler() {
            @Override
            public void onPurchaseHistoryRestored() {
                // Active subscriptions count first, then the one-time ad-free product
                for (String subId : billingProcessor.listOwnedSubscriptions()) {
                    if (isSubscriptionId(subId)) {
                        if (!isSubscriptionExpired(subId)) {
                            adsRemoved = true;
                            break;
                        }
                    }
                }
                // The ad-free product is checked only when no non-expired subscription was found.
                if (!adsRemoved) {
                    for (String productId : billingProcessor.listOwnedProducts()) {
                        if (isAdFreeProduct(productId)) {
                            if (billingProcessor.isPurchased(productId)) {
                                adsRemoved = true;
                                break;
                            }
                        }
                    }
                }
                Log.d("text", "onPurchaseHistoryRestored" + adsRemoved+"-"+restoreRequested);

                // When nothing is found the flag is left as it was, not cleared. Toasts appear
                // only after restorePurchases has been called.
                if(!adsRemoved){
                    if(restoreRequested){
                        showToast("No previous purchases were found.",Toast.LENGTH_SHORT);
                    }
                }else {
                    saveUpgradeState(true);
                    updateUi();
                    notifyAdsRemoved();
                    if(restoreRequested){
                        showToast("All purchases have been restored.",Toast.LENGTH_SHORT);
                    }
                }

            }

            @Override
            public void onBillingInitialized() {
                // Must be set before refreshState, so that lifecycle refreshes and purchases are
                // allowed from then on.
                billingInitialized = true;
                refreshState();
            }

            // Billing errors are ignored, so a failed purchase shows no message.
            @Override
            public void onBillingError(int i, Throwable throwable) {

            }

            @Override
            public void onProductPurchased(String productId, TransactionDetails transactionDetails) {
                Log.d("text", "onProductPurchased" + productId);
                // Since hasPurchasedProduct checks only the id, a purchase of any subscription or
                // of the ad-free product sets the flag at once, without querying the processor.
                if (hasPurchasedProduct(productId)) {
                    adsRemoved = true;
                    saveUpgradeState(adsRemoved);
                    updateUi();
                    notifyAdsRemoved();
                    showToast("You have successfully upgraded to Premium!", Toast.LENGTH_LONG);
                }
            }
        };
        // The processor is built with a key read from string resources.
        billingProcessor = new BillingProcessor(context, context.getResources().getString(R.string.iap_key), billingHandler);
    }

    public BillingProcessor getBillingProcessor() {
        return billingProcessor;
    }

    public String getCurrentSubscriptionId() {
        return currentSubscriptionId;
    }

    /**
     * Example: the default "sub.yearly.trial" contains "year" and returns the yearly text.
     * "sub.monthly" returns the monthly text. An id containing neither returns "".
     */
    public String getSubscriptionTitle() {
        if (currentSubscriptionId.contains("month")) {
            return DictBoxApp.getInstance().getString(R.string.text_iap_month);
        } else if (currentSubscriptionId.contains("year")) {
            return DictBoxApp.getInstance().getString(R.string.text_iap_year);
        }
        return "";
    }

    protected boolean isAdFreeProduct(String productId) {
        if (productId.equals(adFreeProductIds[0])) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when there is no processor or no transaction details. Otherwise a subscription
     * counts as expired exactly when its purchase data says it is not auto-renewing.
     */
    public boolean isSubscriptionExpired(String productId) {
        if (billingProcessor != null) {
            TransactionDetails transactionDetails = billingProcessor.getSubscriptionTransactionDetails(productId);
            if(transactionDetails !=null)
                return !transactionDetails.purchaseInfo.purchaseData.autoRenewing;
        }
        return true;

    }

    public boolean isBillingReady() {
        return billingInitialized;
    }

    /**
     * Listeners are never told when the flag becomes false.
     */
    void notifyAdsRemoved() {
        if (adsRemoved) {
            EventBus.getDefault().post(new DictItem("REMOVE_ADS"));
        }
    }

    /**
     * Same checks as purchaseProduct, but the final gate is isInitialized rather than one-time
     * purchase support.
     */
    public void purchaseSubscription(Activity activity, String productId) {
        try {
            if (!BillingProcessor.isIabServiceAvailable(context)) {
                showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16", Toast.LENGTH_SHORT);
            }
            if (!billingInitialized) {
                showToast("Failed to purchase, please check your internet connection.", Toast.LENGTH_SHORT);
                return;
            }
            if (!AppUtils.isNetworkAvailable()) {
                showToast("Failed to purchase, please check your internet connection.", Toast.LENGTH_SHORT);
                return;
            }

            if (billingProcessor.isInitialized()) {
                billingProcessor.subscribe(activity, productId);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Marks the restore as user-requested, asks the library to reload owned purchases, then calls
     * the history callback directly, so the flag and toast follow within this call.
     */
    public void restorePurchases(boolean fromButton) {
        Log.d("text", "restorePurchase");
        restoreRequested = true;
        billingProcessor.loadOwnedPurchasesFromGoogle();
        billingHandler.onPurchaseHistoryRestored();
    }

    /**
     * Only persists settings; no view is touched here.
     */
    void updateUi() {
        DictBoxApp.saveSettings();
    }

    void saveUpgradeState(boolean purchaseState) {
        DictBoxApp.putSetting("user_upgraded", purchaseState);
    }

    /** Observes a screen: each time it comes back, the premium state is read again. */
    public LifecycleObserver getLifecycleObserver() {
        return (LifecycleEventObserver) (source, event) -> {
            // Only ON_RESUME events after initialization trigger a refresh. Before
            // onBillingInitialized, resumes are ignored, so the processor is not read early.
            if (event == Lifecycle.Event.ON_RESUME && isBillingReady())
                refreshState();
        };
    }
}
