/*
 * Applies the saved theme choice on creation, reports every lifecycle step to the DictBoxApp
 * singleton, and manages the banner container with id viewAdsContainer. On resume, updateAdBanner
 * runs first. It either hides the container or fills it with the banner view supplied by
 * DictBoxApp. hideAdContainer then runs and hides the same container whenever
 * DictBoxApp.isAdsEnabled() returns true. nightMode changes only when a caller invokes
 * updateNightMode.
 */
package com.dalvifen.dictbox;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.dalvifen.dictbox.newiap.UpgradedToPremiumActivity;
import com.dalvifen.dictboxar.R;

public abstract class BaseAdActivity extends AppCompatActivity {
    // this is base Activity to add shared behaviours

     protected ViewGroup adContainer;
     /**
      * When true, updateAdBanner hides the container whatever the app-wide ad state is.
      */
     protected boolean adsDisabled;
     protected boolean nightMode = false;
     /**
      * True from onResume until onPause.
      */
     public boolean resumed = false;
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // change app theme
        int themeMode = AppUtils.getThemeMode(this.getApplicationContext());
        // Mode 0 follows the system, 1 forces light and 2 forces dark. Any other value leaves the
        // current default night mode as it is.
        switch (themeMode){
            case 0:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
            case 1:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case 2:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
        }
        // onDestroy clears this registration again, so subclasses that override either method must
        // call through to super.
        DictBoxApp.getInstance().setCurrentMainActivity(this);
        DictBoxApp.logContentSelected("activity",this.getClass().getSimpleName(),"oncreate");

    }
    @Override
    protected void onDestroy() {
        DictBoxApp.getInstance().clearCurrentMainActivity(this);


        super.onDestroy();
    }
    @Override
    protected void onPause() {
        DictBoxApp.getInstance().recordMainPause(this);
        resumed = false;
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;
        DictBoxApp.getInstance().onMainResumed(this);
        // The banner is rebuilt before hideAdContainer runs, so the container always ends hidden
        // when isAdsEnabled() is true.
        updateAdBanner();

        hideAdContainer();
    }
    @Override
    protected void onStart() {
        super.onStart();

        DictBoxApp.getInstance().onActivityStateSaved(this);
    }
    @Override
    protected void onStop() {
        DictBoxApp.getInstance().onActivityStopNoop(this);


        super.onStop();
    }


    /**
     * Does nothing unless isAdsEnabled() is true. Otherwise it hides the container if the layout
     * has one, then sets adsFlagK on the app. Any exception from the lookup or cast is swallowed.
     */
    public void hideAdContainer() {
        if(DictBoxApp.isAdsEnabled()) {
            try {
                View linearLayout = (LinearLayout) this.findViewById(R.id.viewAdsContainer);
                if (linearLayout != null) {
                    linearLayout.setVisibility(View.GONE);
                }
                DictBoxApp.getInstance().adsFlagK = true;
            }catch (Exception e){}
        }
    }


    /**
     * Hides the container when ads are enabled at app level, disabled for this activity, or not
     * yet initialized. Otherwise it shows the app's banner on a black background. It returns early
     * when the layout has no container or no banner view is available.
     */
    void updateAdBanner(){
        Log.d("text","checkToShowHideAdbanner:"+ DictBoxApp.getInstance().flagL);
        adContainer = getAdContainer();
        if (adContainer == null) {
            return;
        }
        // Emptying first keeps repeated resumes from stacking banners in the container.
        adContainer.removeAllViews();
        // disabled ads
        if (DictBoxApp.isAdsEnabled() || this.adsDisabled || !DictBoxApp.getInstance().adsInitialized) {
            adContainer.setVisibility(View.GONE);
        } else {
            adContainer.setBackgroundColor(Color.BLACK);
            View bannerView = DictBoxApp.getInstance().getBannerAd(this);
            if (bannerView == null) {
                return;
            }
            // The banner view comes from the app singleton and may still be attached to another
            // activity's layout. Android's addView throws if a child already has a parent.
            if (bannerView.getParent() != null) {
                ((ViewGroup) (bannerView.getParent())).removeView(bannerView);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 1 px top and bottom margins let the black background show as thin lines around
            // the banner.
            layoutParams.setMargins(0, 1, 0, 1);
            bannerView.setLayoutParams(layoutParams);

            adContainer.addView(bannerView);
            adContainer.setVisibility(View.VISIBLE);
            Log.d("text", "checkToShowHideAdbanner_now");
        }
    }

    /**
     * Divides by the display density, for example 300 px at density 2.0 gives 150.0 dp.
     */
    public float pxToDp(int px){
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return px / (getResources().getDisplayMetrics().density);
    }
    /**
     * If the configuration's night bits are undefined, neither case matches and nightMode keeps
     * its previous value.
     */
    public void updateNightMode(){
        switch (getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                this.nightMode = true;
                // Night mode is active, we're using dark theme
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                this.nightMode = false;
                // Night mode is not active, we're using the light theme
                break;
        }
    }
    public ViewGroup getAdContainer(){
        return this.findViewById(R.id.viewAdsContainer);
    }

    public boolean isNightMode() {
        return this.nightMode;
    }

    /**
     * Opens the upgrade screen with a slide-up entrance while the current screen stays in place.
     */
    public void openPremiumScreen() {
        Intent intent = new Intent(this ,UpgradedToPremiumActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }
}
