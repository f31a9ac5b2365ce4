/*
 * Loads and shows a full-screen app-open ad, and keeps track of the activity in front so the ad
 * has somewhere to appear. The constructor registers the instance for activity lifecycle callbacks
 * and forces a first load. Started and resumed activities become currentActivity, and a destroyed
 * one is cleared. maybeShowAd applies timing gates from the app config, and showAd applies the
 * availability, pause and already-showing gates. The full-screen callbacks then drop the used ad
 * and load a fresh one.
 */
package com.dalvifen.dictbox;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.dalvifen.dictboxar.R;

import java.util.Date;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks{
    /**
     * Static, so every instance shares this flag; it is set only when the SDK reports the ad shown
     * and cleared on dismissal.
     */
    private static boolean showingAd = false;
    private final DictBoxApp application;
    private Activity currentActivity;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private AppOpenAd appOpenAd = null;
    /**
     * Epoch milliseconds when the held ad finished loading; it stays 0 until the first load
     * succeeds.
     */
    private long loadedTime=0;
    /**
     * Set once in the constructor; maybeShowAd uses it to hold ads back during the manager's first
     * five seconds.
     */
    Date createdTime;

    /**
     * Set when showAd hands the ad to the SDK, not when display is confirmed; null until then.
     */
    Date lastShownTime;

    boolean adsPaused;

    public AppOpenManager(DictBoxApp application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        createdTime= new Date();
        loadAd(true);
    }

    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();

    }

    /**
     * n is in hours: 4 gives a limit of 4 × 3,600,000 = 14,400,000 ms, so an ad loaded 3 hours ago
     * passes and one loaded 5 hours ago does not.
     */
    private boolean isLoadedWithin(long n) {
        Date date = new Date();
        long diffMillis=  (date.getTime() - loadedTime);
        return diffMillis < n*3600000;

    }

    public void maybeShowAd(){

        int intervalSecs= DictBoxApp.getAppConfig().optInt("db-tint-seconds-between-full-ads",60 );
        Date now=new Date();
        Date last= createdTime;

        // Both gates must hold: more than 5,000 ms since this manager was created, and more than
        // intervalSecs since the app's last full-screen ad. With the default 60, a manager created
        // 10 s ago and a last full ad 90 s ago lead to showAd. Math.abs means a last-ad time in
        // the future is judged by its distance too.
        if(last!=null && now.getTime()-last.getTime()>1000*5 && Math.abs(now.getTime()-DictBoxApp.getInstance().getLastFullAdTime().getTime())>intervalSecs*1000){
            showAd();
        }
    }

    public void loadAd(boolean force) {
        // Do not load an ad if an unused one is available, unless forced.
        if (isAdAvailable() && !force) {
            return;
        }

        // With force true a request is still sent while an unused ad is held; the held ad is
        // replaced only when the new one arrives.
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // Called when an app open ad has loaded.
                        AppOpenManager.this.appOpenAd = ad;
                        AppOpenManager.this.loadedTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }
                };
        AdRequest request = buildAdRequest();
        Context context = this.application;
        // The ad unit id comes from a string resource, the ad is requested for portrait
        // orientation, and the result arrives through loadCallback.
        AppOpenAd.load(
                context, context.getString(R.string.admob_ads_open), request,
                 AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, this.loadCallback);
    }

    public boolean isAdAvailable() {
        // Check if ad exists and can be shown.
        return appOpenAd != null && isLoadedWithin( 4);//(4 hours)
    }

    public Date getLastShownTime() {
        if (lastShownTime!=null) return lastShownTime;
        // If no ad has been shown yet, this reports a time 86,400,000 ms (24 hours) before now, so
        // a caller comparing intervals treats the last show as a day old.
        return new Date(new Date().getTime()-(1000*60*60*24));
    }

    public void setAdsPaused(boolean adsPaused) {
        this.adsPaused = adsPaused;
    }

    public void showAd() {
        // isAdsEnabled is true when the user has removed the ads, so no ad is shown then.
        if(DictBoxApp.isAdsEnabled()){
            return;
        }

        // If the app open ad is already showing, do not show the ad again.
        if (showingAd || !isAdAvailable() || adsPaused) {
            return;
        }

        Log.d("AppOpenManager", "Will show ad.");

        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Set the reference to null so isAdAvailable() returns false.
                        AppOpenManager.this.appOpenAd = null;
                        showingAd = false;
                        // Reloads at once after dismissal so the next showAd call can find a fresh
                        // ad.
                        loadAd(true);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // A failed show forces a new load; the new ad replaces appOpenAd when it
                        // arrives.
                        loadAd(true);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        showingAd = true;
                    }
                };

        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        // currentActivity is null after the current activity is destroyed until another one starts or
        // resumes.
        appOpenAd.show(currentActivity);
        DictBoxApp.logEvent("ads_open_show",1.0);
        // Recorded right after show is called, so getLastShownTime reflects the request whether or
        // not the SDK goes on to display it.
        lastShownTime= new Date();

    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the tracked activity is cleared, so destroying a background activity leaves the
        // front one in place.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }
    @Override
    public void onActivityStarted(Activity activity) {
            currentActivity = activity;
            // The event name is the prefix plus the activity's simple class name, so an activity
            // class named Foo logs aostartFoo.
            DictBoxApp.logEvent("aostart"+activity.getClass().getSimpleName(),1.0);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }
}
