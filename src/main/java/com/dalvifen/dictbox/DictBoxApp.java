package com.dalvifen.dictbox;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.dalvifen.dictbox.activity.NativeAdsFulAdsActivity;
import com.dalvifen.dictbox.model.NativeAdLoader;
import com.dalvifen.dictboxar.R;

import androidx.work.Configuration;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Locale;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.billing.StorageHelper;
import app.wordlist.ui.BackupDialog;
import notify.dictbox.DropboxSession;
import notify.dictbox.ReminderManager;

/**
 * The application: created by the manifest. Holds the settings JSON (saved in the app's files)
 * with the app config fetched from the server under {@link AppConstants#APP_CONFIG_NAME}.
 */
public class DictBoxApp extends Application implements Configuration.Provider {
    private static final String SETTINGS_FILE = "settings.json";

    private static DictBoxApp instance;
    private static JSONObject settings = new JSONObject();

    /** The dictionaries; DictionaryManager.getInstance() returns them. */
    public DictionaryManager dictionaryStore;
    /** The first run's install of the bundled dictionaries while it runs; a screen may listen to it. */
    public DictImportTask dictsTask;

    public static DictBoxApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        settings = loadSettings();
        putSetting(AppConstants.PREF_APP_OPEN_COUNT, getAppOpenCount() + 1);
        saveSettings();
        storageHelper = new StorageHelper(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        DictDownloadManager.getInstance().reloadDownloaded(); // the on-device models kept from earlier runs
        dictionaryStore = new DictionaryManager(false);
        if (settings.has(AppConstants.PREF_FINISHED_INSTALL_FROM_ASSETS)) {
            dictionaryStore.reloadDicts();
        } else {
            // first run: install the bundled dictionaries, then load them unless a screen took over
            dictsTask = new DictImportTask(true);
            dictsTask.listener = new ViewListener() {
                public void onIndexChanged(int index) {
                }

                public void onShow() {
                    dictionaryStore.reloadDicts();
                    saveSettings();
                    dictsTask = null;
                }

                public void onHide() {
                }
            };
            AppUtils.executeTaskSerial(dictsTask, new String[0]);
        }
        updateBackupSchedule(); // the auto backup, once its days have passed
    }

    /** How many times the app has started, this start included. */
    public int getAppOpenCount() {
        return settings.optInt(AppConstants.PREF_APP_OPEN_COUNT, 0);
    }

    private JSONObject loadSettings() {
        File file = new File(getFilesDir(), SETTINGS_FILE);
        if (file.exists()) {
            try {
                return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                Log.e(AppConstants.LOG_TAG, "settings unreadable, starting afresh", e);
            }
        }
        return new JSONObject();
    }

    public static JSONObject getSettingsJson() {
        return settings;
    }

    public static void putSetting(String key, Object value) {
        try {
            settings.put(key, value);
        } catch (JSONException e) {
            Log.e(AppConstants.LOG_TAG, "putSetting " + key, e);
        }
    }

    public static void removeSetting(String key) {
        settings.remove(key);
    }

    public static synchronized void saveSettings() {
        if (instance == null)
            return;
        File file = new File(instance.getFilesDir(), SETTINGS_FILE);
        File tmp = new File(file.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(settings.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(AppConstants.LOG_TAG, "saveSettings", e);
            return;
        }
        tmp.renameTo(file);
    }

    /** The remote app config (AppConfigTask stores it in the settings). */
    public static JSONObject getAppConfig() {
        JSONObject config = settings.optJSONObject(AppConstants.APP_CONFIG_NAME);
        return config != null ? config : new JSONObject();
    }

    public static String getFilesDirPath() {
        return instance.getFilesDir().getAbsolutePath();
    }

    public static String getDataPath() {
        return getFilesDirPath();
    }

    /** The folder for the user's own dictionaries. */
    public static String getDataDirPath() {
        return getFilesDirPath() + "/dicts";
    }

    /** Since Android 10 an app keeps its dictionaries in its own files. */
    public boolean isStoreDictsUnderFilesDir() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** This build is not the children's edition. */
    public static boolean isKidApp() {
        return false;
    }

    /** The app's language, two letters ("en", "vi", ...): the device's. */
    public String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /** Analytics stand-in: logs only. */
    public static void logEvent(String name, double value) {
        Log.d(AppConstants.LOG_TAG, "event " + name + " " + value);
    }

    public static void logContentSelected(String type, Object id, String name) {
        Log.d(AppConstants.LOG_TAG, "content " + type + " " + id + " " + name);
    }

    public static FirebaseAnalytics getAnalytics() {
        return FirebaseAnalytics.getInstance(instance);
    }

    public enum TrackerId { APP_TRACKER }

    private final Tracker tracker = new Tracker();

    public Tracker getTracker(TrackerId id) {
        return tracker;
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether the app may draw over other apps (the floating windows); always so before API 23. */
    public static boolean canDrawOverlays() {
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(instance);
    }

    public boolean hasPermission(String permission) {
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The user's own dictionaries in the data folder are read once storage access is granted. */
    public boolean isExternalDictsEnabled() {
        return hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The data folder must exist while its dictionaries are read. */
    public boolean needsDictsFolder() {
        return isExternalDictsEnabled();
    }

    /** Set when word lists are added or restored elsewhere, so the word-list screen reloads them. */
    public boolean wordListsChanged;
    /** The list the flash cards of the next review show (BookmarkActivity and the preview set it). */
    public WordList preferenceHelper;

    /** Backs up every word list to Dropbox in the background (BackupTask), for the linked session. */
    public void startBackup(String appKey, String appSecret) {
        AppUtils.executeTaskParallel(new BackupTask(), (Object[]) new String[]{appKey, appSecret});
    }

    /**
     * Keeps the auto backup in step with BackupDialog's settings: while it is on, a backup runs
     * once its number of days has passed since the last one.
     */
    public static void updateBackupSchedule() {
        long last = settings.optLong("LAST_AUTO_BACKUP", 0);
        if (BackupDialog.isBackupEnabled() && System.currentTimeMillis() - last >= BackupDialog.getBackupScheduleDays() * 86400000L) {
            putSetting("LAST_AUTO_BACKUP", System.currentTimeMillis());
            saveSettings();
            DropboxSession session = DropboxSession.getInstance();
            instance.startBackup(session.getAppKey(), session.getAppSecret());
        }
    }

    /** Brings the premium state up to date with the purchases the store holds for the user. */
    public void checkProInstalled() {
        storageHelper.restorePurchases(false);
    }

    /** Shows the toast on the main thread, whichever thread calls (DownloadTask calls from its worker). */
    public void showToast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DictBoxApp.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ---- premium and ads: BaseAdActivity and MainActivity ----

    /** Set by MainActivity once consent allows ad requests and the ad SDK starts. */
    public boolean adsInitialized;
    /** Set when a screen hides its ad container for a premium user. */
    public boolean adsFlagK;
    public boolean flagL;
    /** The screen last created or resumed; full-screen ads show over it. */
    private Activity currentActivity;
    private StorageHelper storageHelper;
    private AdView bannerAd;

    public StorageHelper getStorageHelper() {
        return storageHelper;
    }

    /** True when the user has removed the ads (premium), as the billing reports it. */
    public static boolean isAdsEnabled() {
        return instance.storageHelper.isAdsRemoved();
    }

    public static String getBannerPlacementId() {
        return getAppConfig().optString("and-fb-banner");
    }

    public static String getInterstitialPlacementId() {
        return getAppConfig().optString("and-fb-interstitial");
    }

    /** The one banner of the app, loaded once and moved between the screens' ad containers. */
    public View getBannerAd(Activity activity) {
        if (bannerAd == null) {
            bannerAd = new AdView(this);
            bannerAd.setAdSize(AdSize.BANNER);
            bannerAd.setAdUnitId(getAppConfig().optString(AppConstants.ADMOB_BANNER_ID));
            bannerAd.loadAd(new AdRequest.Builder().build());
        }
        return bannerAd;
    }

    public void setCurrentMainActivity(Activity activity) {
        currentActivity = activity;
    }

    public void clearCurrentMainActivity(Activity activity) {
        if (currentActivity == activity)
            currentActivity = null;
    }

    public void onMainResumed(Activity activity) {
        currentActivity = activity;
    }

    public void recordMainPause(Activity activity) {
    }

    /** A screen started: coming back from the background may show the app-open ad. */
    public void onActivityStateSaved(Activity activity) {
        if (startedScreens++ == 0 && inBackground && appOpenManager != null)
            appOpenManager.maybeShowAd();
        inBackground = false;
    }

    public void onActivityStopNoop(Activity activity) {
        if (--startedScreens == 0)
            inBackground = true;
    }

    // ---- full-screen ads ----

    /** Lookups and other counted actions between two full-screen ads. */
    private static final int ACTIONS_PER_FULL_AD = 4;
    private int actionCount;
    /** No screen of the app is started. */
    public boolean inBackground;
    private int startedScreens;
    private AppOpenManager appOpenManager;
    private InterstitialAd interstitialAd;
    private NativeAdLoader nativeAdLoader = new NativeAdLoader();
    private Date lastFullAdTime = new Date(0);

    /** Runs once the ad SDK has started (after consent): starts the app-open and full-screen ads. */
    public void initAds() {
        if (appOpenManager == null)
            appOpenManager = new AppOpenManager(this);
        prepareFullAd();
    }

    private int translationCount;

    /** Translations made in the translator screen, which shows a full-screen ad at its own pace. */
    public static void incrementTranslationCount() {
        instance.translationCount++;
    }

    public int getTranslationCount() {
        return translationCount;
    }

    public static void incrementActionCount() {
        instance.actionCount++;
    }

    /** After each counted action: a full-screen ad once enough actions have been counted. */
    public void showAdsFor(Activity activity) {
        if (actionCount >= ACTIONS_PER_FULL_AD)
            showFullAdInternal(false, false, null, activity);
    }

    public void showFullAd(boolean force) {
        showFullAdInternal(force, false, null, currentActivity);
    }

    /** Loads the next interstitial unless one is ready. */
    public static void prepareFullAd() {
        DictBoxApp app = instance;
        if (app.interstitialAd != null || !app.adsInitialized || isAdsEnabled())
            return;
        InterstitialAd.load(app, app.getString(R.string.admob_ads_full), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        app.interstitialAd = ad;
                    }
                });
    }

    /**
     * Shows a full-screen ad over the activity (the current screen when null): the native one when
     * asked and loaded, else the interstitial, once the configured seconds have passed since the
     * last one (at once when forced). The callback goes on when the ad closes, or at once when
     * none shows.
     */
    public void showFullAdInternal(boolean force, boolean nativeAd, DictsManagerCallback callback, Activity activity) {
        if (activity == null)
            activity = currentActivity;
        int intervalSecs = getAppConfig().optInt("db-tint-seconds-between-full-ads", 60);
        boolean due = force || new Date().getTime() - lastFullAdTime.getTime() > intervalSecs * 1000L;
        if (isAdsEnabled() || !adsInitialized || !due || activity == null) {
            if (callback != null)
                callback.onDownloadRequested();
            return;
        }
        if (nativeAd && getNativeAdView() != null) {
            onFullAdShown();
            activity.startActivity(new Intent(activity, NativeAdsFulAdsActivity.class));
            if (callback != null)
                callback.onDownloadRequested();
            return;
        }
        InterstitialAd ad = interstitialAd;
        if (ad == null) {
            prepareFullAd();
            if (callback != null)
                callback.onDownloadRequested();
            return;
        }
        interstitialAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                onFullAdShown();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                prepareFullAd();
                if (callback != null)
                    callback.onDownloadRequested();
            }
        });
        ad.show(activity);
    }

    private void onFullAdShown() {
        actionCount = 0;
        lastFullAdTime = new Date();
        logEvent("ads_full_show", 1.0);
    }

    public Date getLastFullAdTime() {
        return lastFullAdTime;
    }

    public void loadNativeAds() {
        if (adsInitialized && !isAdsEnabled())
            nativeAdLoader.load(this, getString(R.string.admob_ads_native));
    }

    public NativeAdLoader getNativeAdLoader() {
        return nativeAdLoader;
    }

    /** The loaded native ad's view, or null. */
    public View getNativeAdView() {
        return nativeAdLoader.getAdView();
    }

    /** The app's folder on the shared storage, where older versions kept lists and dictionaries. */
    public static String getPackageDataDir() {
        return instance.getExternalFilesDir(null).getParent();
    }

    /**
     * WorkManager (the sound downloads) starts on its first use, named for the app's own process:
     * where the process name can't be read it would take the app for a secondary process and run nothing.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setDefaultProcessName(getPackageName()).build();
    }

    /** The main screen's state kept across its instances. */
    public boolean floatingModeActive;
    public boolean ttsInitPending;
    public boolean clipboardFlag;
    /** How often the main screen was created in this process. */
    public int mainScreenCreations;

    /** The store page of the app, where the ad-free version is bought. */
    public String getProUrl() {
        return String.format(AppConstants.PLAY_STORE_URL_FORMAT, getPackageName());
    }

    /** Tells that the Dropbox auto backup is gone (the backup reminder's receiver shows it). */
    public void showDropboxDeprecated() {
        showToast(getString(R.string.msg_dropbox_deprecated));
    }

    /** Whether the floating live translation runs: switched on, and drawing over apps allowed. */
    public static boolean isLiveTranslationOn() {
        return settings.optBoolean(AppConstants.PREF_LIVE_TRANSLATION_ENABLED, false) && canDrawOverlays();
    }

    /** At boot (OnBoot): the word reminders' alarms are gone with the reboot; set them again. */
    public void scheduleRemindersIfEnabled() {
        if (ReminderManager.getInstance().isNotificationEnabled())
            ReminderManager.getInstance().scheduleWordOfDayAsync();
    }

    /** Loads the dictionaries when none are loaded, unless their first-run install still runs. */
    public void loadDictionaries() {
        if (dictsTask == null && dictionaryStore.countDicts() == 0)
            dictionaryStore.reloadDicts();
    }

    // ---- dictionaries from the server: downloads and the catalogues' URLs ----

    /** Set when the user's web dictionaries change (ReOrderActivity, WebDictsOfLangActivity). */
    public boolean onlineDictsChanged;
    /** Dictionary downloads started in this process. */
    public int dictDownloadsStarted;
    private final List<DownloadTask> downloads = new ArrayList<>();
    private final List<DownloadTask.DownloadListener> downloadListeners = new ArrayList<>();

    public static String getLangsWithOfflineDictsUrl() {
        return AppUtils.buildUrl("/dictboxapp/langs_have_dicts.json?");
    }

    public static String getOfflineDictsUrl(String lang, boolean hdOnly) {
        return AppUtils.buildUrl("/dictboxapp/offline_dicts.json?&lang=" + lang + (hdOnly ? "&hdonly=true" : ""));
    }

    public static String getOnlineDictsUrl(String lang) {
        return AppUtils.buildUrl("/dictboxapp/online_dicts.json?&lang=" + lang);
    }

    /**
     * Downloads a dictionary zip and unpacks it into the extra dictionaries (DownloadTask); with
     * install the dictionaries are loaded at once, else the caller loads them when it finishes.
     * The registered listeners hear its progress and end.
     */
    public void startDownload(String url, boolean install) {
        DownloadTask task = new DownloadTask();
        task.url = url;
        task.silent = !install;
        task.listener = new DownloadTask.DownloadListener() {
            public void onProgress(DownloadTask t, int progress) {
                for (DownloadTask.DownloadListener l : new ArrayList<>(downloadListeners))
                    l.onProgress(t, progress);
            }

            public void onFinished(DownloadTask t, boolean result) {
                downloads.remove(t);
                for (DownloadTask.DownloadListener l : new ArrayList<>(downloadListeners))
                    l.onFinished(t, result);
            }
        };
        downloads.add(task);
        AppUtils.executeTaskParallel(task, (Object[]) new String[]{url});
    }

    /** The running download of the URL, or null. */
    public DownloadTask findDictByUrl(String url) {
        for (DownloadTask task : downloads)
            if (task.url.equals(url))
                return task;
        return null;
    }

    public void addDownloadListener(DownloadTask.DownloadListener listener) {
        if (!downloadListeners.contains(listener))
            downloadListeners.add(listener);
    }

    public void removeDownloadListener(DownloadTask.DownloadListener listener) {
        downloadListeners.remove(listener);
    }
}
