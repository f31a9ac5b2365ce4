package com.dalvifen.dictbox;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import androidx.work.Configuration;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.billing.StorageHelper;
import app.wordlist.ui.BackupDialog;
import notify.dictbox.DropboxSession;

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

    public String getLanguageCode() {
        return AppUtils.getLanguageCode();
    }

    /** Analytics stand-in: logs only. */
    public static void logEvent(String name, double value) {
        Log.d(AppConstants.LOG_TAG, "event " + name + " " + value);
    }

    public static void logContentSelected(String type, Object id, String name) {
        Log.d(AppConstants.LOG_TAG, "content " + type + " " + id + " " + name);
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean hasPermission(String permission) {
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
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

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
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

    public void onActivityStateSaved(Activity activity) {
    }

    public void onActivityStopNoop(Activity activity) {
    }

    /** The app's folder on the shared storage, where older versions kept lists and dictionaries. */
    public static String getPackageDataDir() {
        return instance.getExternalFilesDir(null).getParent();
    }

    /** WorkManager (the sound downloads) starts on its first use, with its defaults. */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    /** The main screen's state kept across its instances. */
    public boolean floatingModeActive;
    public boolean inBackground;
    public boolean ttsInitPending;
    public boolean clipboardFlag;
    /** How often the main screen was created in this process. */
    public int unusedCounter;
}
