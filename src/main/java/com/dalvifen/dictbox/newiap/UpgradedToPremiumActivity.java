/*
 * Shows the premium upgrade screen, fills its price labels from billing listing details, and
 * starts purchases or a restore through the app's StorageHelper. onCreate wires every button,
 * then, if billing is ready, refreshPriceTexts loads four SkuDetails into fields that
 * showOtherPlansSheet later reads for its button labels. fetchPricesThenShowOtherPlans reuses
 * those cached details, or loads them again when any is missing, before opening the plan sheet.
 * The screen closes on the close button, on back, on OK in the error dialog, or on a "REMOVE_ADS"
 * DictItem posted on EventBus, which arrives only between onStart and onStop.
 */
package com.dalvifen.dictbox.newiap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.anjlab.android.iab.v3.SkuDetails;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.BaseAdActivity;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.model.DictItem;
import com.dalvifen.dictboxar.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.billing.StorageHelper;

public class UpgradedToPremiumActivity extends BaseAdActivity {
    TextView trialPriceText;
    TextView monthlyPriceText;
    TextView oneTimePriceText;
    StorageHelper purchaseManager;
    Button yearlySubButton;
    AppCompatButton otherPlanButton;
    BottomSheetDialog otherPlansSheet;
    /**
     * Listing details cached by refreshPriceTexts and fetchPricesThenShowOtherPlans; null means
     * the lookup hasn't run or returned nothing. trialSkuDetails is set only by refreshPriceTexts.
     */
    SkuDetails trialSkuDetails;
    SkuDetails oneTimeSkuDetails;
    SkuDetails monthlySkuDetails;
    SkuDetails yearlySkuDetails;

    /**
     * Shows s as the message and s2 as the title. Pressing OK finishes the screen with the
     * slide-down exit, while cancelling the dialog with back or an outside tap only closes the
     * dialog and leaves the screen open.
     */
    private void showMessageDialog(String s, String s2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(s);
        builder.setTitle(s2);
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_down);
            }
        });
        builder.show();
    }

    /**
     * With no network it only shows a toast and opens nothing; otherwise the sheet always opens,
     * loading prices first when needed.
     */
    private void fetchPricesThenShowOtherPlans() {
        if (!AppUtils.isNetworkAvailable()) {
            Toast.makeText(this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            return;
        }

        // If all SKU details are already loaded, show immediately
        if (oneTimeSkuDetails != null && monthlySkuDetails != null && yearlySkuDetails != null) {
            showOtherPlansSheet();
            return;
        }

        // Disable button and show loading dialog
        otherPlanButton.setEnabled(false);
        // The button stays disabled during the load so a second tap can't start another one; the
        // lookups below return their results directly, so the dialog is dismissed as soon as they
        // come back.
        android.app.Dialog progressDialog = android.app.ProgressDialog.show(
                this, "Price Loading", "Please wait a moment");

        // Fetch all SKU details
        oneTimeSkuDetails = purchaseManager.getBillingProcessor().getPurchaseListingDetails("onenoads");
        monthlySkuDetails = purchaseManager.getBillingProcessor().getSubscriptionListingDetails("sub.monthly");
        yearlySkuDetails = purchaseManager.getBillingProcessor().getSubscriptionListingDetails("sub.yearly");

        // An exception from dismissing is printed and skipped over, so the sheet below still
        // opens.
        try {
            if (progressDialog != null) progressDialog.dismiss();
            otherPlanButton.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The sheet opens even when some lookups returned null; those buttons then keep the label
        // from the layout.
        showOtherPlansSheet();
    }

    /**
     * Builds a new bottom sheet on each call and stores it in otherPlansSheet, which each click
     * handler reads when tapped so it dismisses the sheet after starting the purchase. The product
     * ids match those of the main screen's buttons, so both paths buy the same items.
     */
    private void showOtherPlansSheet() {
        DictBoxApp.logEvent("button_upgrade_other_plans", 1.0);
        View sheetView = getLayoutInflater().inflate(R.layout.other_subs_plan_sheet, null);
        otherPlansSheet = new BottomSheetDialog(this);
        otherPlansSheet.setContentView(sheetView);

        // One-time payment button
        Button btnOneTime = sheetView.findViewById(R.id.btnOneTime);
        // The price is shown only when the details and their priceText are both present.
        if (oneTimeSkuDetails != null && oneTimeSkuDetails.priceText != null) {
            btnOneTime.setText("One-time Payment - " + oneTimeSkuDetails.priceText);
        }
        btnOneTime.setOnClickListener(v -> {
            purchaseManager.purchaseProduct(UpgradedToPremiumActivity.this, "onenoads");
            DictBoxApp.logEvent("button_upgrade_onetime", 1.0);
            otherPlansSheet.dismiss();
        });

        // Monthly subscription button
        Button btnMonthly = sheetView.findViewById(R.id.btnMonthly);
        if (monthlySkuDetails != null && monthlySkuDetails.priceText != null) {
            btnMonthly.setText("Monthly - " + monthlySkuDetails.priceText);
        }
        btnMonthly.setOnClickListener(v -> {
            purchaseManager.purchaseSubscription(UpgradedToPremiumActivity.this, "sub.monthly");
            DictBoxApp.logEvent("button_upgrade_monthly", 1.0);
            otherPlansSheet.dismiss();
        });

        // Yearly subscription button
        Button btnYearly = sheetView.findViewById(R.id.btnYearly);
        if (yearlySkuDetails != null && yearlySkuDetails.priceText != null) {
            btnYearly.setText("Yearly - " + yearlySkuDetails.priceText);
        }
        btnYearly.setOnClickListener(v -> {
            purchaseManager.purchaseSubscription(UpgradedToPremiumActivity.this, "sub.yearly");
            DictBoxApp.logEvent("button_upgrade_yearly", 1.0);
            otherPlansSheet.dismiss();
        });

        otherPlansSheet.show();
    }

    /**
     * Static entry used by the other-plan button's listener; it only forwards to
     * fetchPricesThenShowOtherPlans.
     */
    static void openOtherPlans(UpgradedToPremiumActivity activity) {
        activity.fetchPricesThenShowOtherPlans();
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("text", "onActivityResult_Sub" + requestCode);
    }

    /**
     * Sets RESULT_OK with an empty intent, so the caller sees the same result whether or not
     * anything was bought, then closes with the slide-down exit.
     */
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        setResult(RESULT_OK, resultIntent);
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
        super.onBackPressed();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Feature 1 is Window.FEATURE_NO_TITLE and flag 1024 is
        // WindowManager.LayoutParams.FLAG_FULLSCREEN; the feature request has to come before
        // setContentView.
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        setContentView(R.layout.activity_upgraded_to_premium);

        // Same close path as back: RESULT_OK with an empty intent and the slide-down exit.
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.btn_close);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent resultIntent = new Intent();
                setResult(RESULT_OK, resultIntent);
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_down);
            }
        });

        AppCompatButton btn_restore = (AppCompatButton) findViewById(R.id.btn_restore);
        btn_restore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                restorePurchases();
            }
        });

        trialPriceText = findViewById(R.id.tvTrialPrice);
        // The price labels start empty and are filled only by refreshPriceTexts when all four
        // lookups succeed.
        trialPriceText.setText("");

        monthlyPriceText = findViewById(R.id.tvMonthlyPrice);
        monthlyPriceText.setText("");

        oneTimePriceText = findViewById(R.id.tvOneTimePrice);
        oneTimePriceText.setText("");

        otherPlanButton = (AppCompatButton) findViewById(R.id.btn_other_plan);
        otherPlanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpgradedToPremiumActivity.openOtherPlans(UpgradedToPremiumActivity.this);
            }
        });

        yearlySubButton = (Button) findViewById(R.id.btn_yearlySub);
        // Buys whatever id getCurrentSubscriptionId returns, the same id whose details fill the
        // trial price text, so the text and the purchase refer to one product.
        yearlySubButton.setText(getString(R.string.start_free_trial));
        yearlySubButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                purchaseManager.purchaseSubscription(UpgradedToPremiumActivity.this, purchaseManager.getCurrentSubscriptionId());
                DictBoxApp.logEvent("button_upgrade_freetrial", 1.0);
            }
        });

        ViewGroup monthSubLayout = (ViewGroup) findViewById(R.id.btn_monthSub);
        monthSubLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                purchaseManager.purchaseSubscription(UpgradedToPremiumActivity.this, "sub.monthly");
                DictBoxApp.logEvent("button_upgrade_monthly", 1.0);
            }
        });

        ViewGroup oneTimePurchaseLayout = (ViewGroup) findViewById(R.id.btn_OneTimePurchase);
        oneTimePurchaseLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                purchaseManager.purchaseProduct(UpgradedToPremiumActivity.this, "onenoads");
                DictBoxApp.logEvent("button_upgrade_onetime", 1.0);
            }
        });

        // purchaseManager is assigned after the listeners are set; that works because they read
        // the field only when clicked, after onCreate has returned. When billing isn't ready the
        // prices stay blank and the SkuDetails fields stay null.
        purchaseManager = DictBoxApp.getInstance().getStorageHelper();
        if (purchaseManager.isBillingReady()) {
            refreshPriceTexts();
        } else {
            Toast.makeText(this, "IAP isn't supported", Toast.LENGTH_LONG).show();
        }
        DictBoxApp.logEvent("activity_upgrade_oncreate", 1.0);

    }

    /**
     * Runs on the main thread for any DictItem posted to the default EventBus while the screen is
     * started; only the word "REMOVE_ADS" closes it, and the isFinishing check avoids finishing
     * again when it is already closing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DictItem event) {
        if (event.word.equals("REMOVE_ADS")) {
            Log.d("text", "onMessageEvent_upgrade" + event.word);
            if (!isFinishing()) {
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_down);
            }
        }
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onStart() {
        // Pairing this with the unregister in onStop ties the subscription to the started state,
        // so events posted while stopped are not delivered to this screen.
        super.onStart();
        EventBus.getDefault().register(this);
    }

    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    void restorePurchases() {
        DictBoxApp.getInstance().getStorageHelper().restorePurchases(true);
    }

    /**
     * Looks up all four products and fills the labels only when every lookup returned details; if
     * any is null it hides the purchase and trial sections and shows the error dialog, whose OK
     * closes the screen.
     */
    public void refreshPriceTexts() {
        oneTimeSkuDetails = purchaseManager.getBillingProcessor().getPurchaseListingDetails("onenoads");
        monthlySkuDetails = purchaseManager.getBillingProcessor().getSubscriptionListingDetails("sub.monthly");
        yearlySkuDetails = purchaseManager.getBillingProcessor().getSubscriptionListingDetails("sub.yearly");
        trialSkuDetails = purchaseManager.getBillingProcessor().getSubscriptionListingDetails(purchaseManager.getCurrentSubscriptionId());
        if (trialSkuDetails != null && oneTimeSkuDetails != null && monthlySkuDetails != null && yearlySkuDetails != null) {
            if (trialSkuDetails != null && trialSkuDetails.priceText != null) {
                // Eight %s slots: with a trial price "$9.99" and title "year" the text is "<intro
                // first> $9.99/year <intro next> <each> year.\n<intro last>", the bracketed parts
                // being the string resources.
                String priceString = String.format("%s %s%s%s %s %s %s.\n%s",
                        getString(R.string.text_iap_trial_intro_first),
                        trialSkuDetails.priceText, "/", purchaseManager.getSubscriptionTitle(),
                        getString(R.string.text_iap_trial_intro_next),
                        getString(R.string.text_iap_each), purchaseManager.getSubscriptionTitle(),
                        getString(R.string.text_iap_trial_intro_last));
                trialPriceText.setText(priceString);
            }

            if (monthlySkuDetails != null && monthlySkuDetails.priceText != null) {
                // For a price "$1.99" this gives "$1.99/" followed by the month string resource.
                String priceString = String.format("%s/%s", monthlySkuDetails.priceText, getString(R.string.text_iap_month));
                monthlyPriceText.setText(priceString);
            }

            if (oneTimeSkuDetails != null && oneTimeSkuDetails.priceText != null) {
                String priceString = oneTimeSkuDetails.priceText;
                oneTimePriceText.setText(priceString);
            }

        } else {
            ViewGroup purchaseLayout = (ViewGroup) findViewById(R.id.layout_purchase_info);
            ViewGroup trialLayout = (ViewGroup) findViewById(R.id.layout_trial_info);
            purchaseLayout.setVisibility(View.GONE);
            trialLayout.setVisibility(View.GONE);
            showMessageDialog("Cannot connect to Play Store. Please check your internet connection and try again later.", "Error");
        }
    }
}
