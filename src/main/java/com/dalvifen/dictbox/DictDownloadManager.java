/*
 * Tracks offline ML Kit translation models in memory. Single-language downloads go through
 * startDownload, which records each request in pending, and pair downloads go through
 * startPairDownload, which reports to one OfflineCallbacks. Both paths ask for Wi-Fi before
 * downloading. After a single-language download ends, reloadDownloaded asks RemoteModelManager for
 * installed models and merges them into downloaded; removeCompleted then drops matching pending
 * entries and notifies every DownloadListener. The query methods read only these collections, so
 * their answers reflect the last finished reload.
 */
package com.dalvifen.dictbox;

import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.nl.translate.TranslateLanguage;
import com.google.mlkit.nl.translate.TranslateRemoteModel;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DictDownloadManager {
    /**
     * Created on the first getInstance call; later calls return it, so pending and downloaded are
     * shared by every caller.
     */
    protected static DictDownloadManager instance;
    /**
     * Raw list of DownloadListener objects, each cast back when it is notified.
     */
    private List downloadListeners = new ArrayList();
    /**
     * Maps a language code, exactly as passed to startDownload, to the TranslateRemoteModel
     * requested for it while that model is not yet found in downloaded.
     */
    HashMap pending = new HashMap();
    /**
     * Holds TranslateRemoteModel entries. Only reloadDownloaded adds to it, and only
     * removeDownloaded takes entries out.
     */
    Set downloaded = new HashSet();
    private OfflineCallbacks callbacks;

    private DictDownloadManager(){}

    public static DictDownloadManager getInstance(){
        if(instance == null)
            instance = new DictDownloadManager();
        return instance;
    }

    /**
     * Must run after downloaded is refreshed. A pending key is dropped when a downloaded model has
     * that language, then every listener gets onDownloadsChanged even if nothing was removed.
     */
    private void removeCompleted() {
        for (Object objDownload : downloaded) {
            TranslateRemoteModel download = (TranslateRemoteModel) objDownload;
            // download.getLanguage() is used as the language key, the same one startDownload puts into
            // pending.
            if (pending.containsKey(download.getLanguage())) {
                pending.remove(download.getLanguage());
            }
        }
        for (Object l : downloadListeners) {
            DownloadListener listener = (DownloadListener)l;
            if (listener != null) {
                listener.onDownloadsChanged();
            }
        }
    }

    public void addDownloadListener(DownloadListener listener) {
        // Null is ignored; the same listener added twice is kept twice and notified twice.
        if (listener != null) {
            downloadListeners.add(listener);
        }
    }

    // Maps legacy language codes to the codes used by the translator
    public String normalizeLanguage(String lang) {
        // lang must not be null, since equals is called on it; every other code is returned
        // unchanged.
        if (lang.equals("iw")) {
            return "he";
        } else if (lang.equals("zh_CN")) {
            return "zh";
        }
        return lang;
    }

    public void startDownload(final String language) {
        // A repeat request for a pending code starts nothing. The key leaves pending only on
        // failure, or when a reload finds the model.
        if (pending.containsKey(language)) {
            return;
        }
        RemoteModelManager helper = RemoteModelManager.getInstance();
        // requireWifi makes ML Kit hold the download until the device is on Wi-Fi.
        DownloadConditions downloadOptions = new DownloadConditions.Builder().requireWifi().build();
        final TranslateRemoteModel request = new TranslateRemoteModel.Builder(language).build();

        // Recorded before the download starts, so isPending is true at once.
        pending.put(language, request);

        helper.download(request, downloadOptions).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                // Listeners get onDownloadComplete before the reload finishes, so isDownloaded can
                // still return false inside that callback.
                for (Object l : downloadListeners) {
                    DownloadListener listener = (DownloadListener)l;
                    if (listener != null) {
                        listener.onDownloadComplete(request.getLanguage());
                    }
                }
                reloadDownloaded();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                for (Object l : downloadListeners) {
                    DownloadListener listener = (DownloadListener)l;
                    if (listener != null) {
                        listener.onDownloadFailed(request.getLanguage());
                    }
                }
                // On failure the language is taken out of pending so it can be requested again.
                pending.remove(language);
                reloadDownloaded();
            }
        });
    }

    /**
     * Reports on startPairDownload: onPairStarted comes first, then onPairReady or onPairFailed.
     * For an unsupported pair, onOfflineUnavailable is the only call.
     */
    public interface OfflineCallbacks {
        void onPairReady();
        void onPairFailed();
        void onOfflineUnavailable();
        void onPairStarted();
    }

    public void startPairDownload(String langFrom, String langTo) {
        if (!isLanguageSupported(langFrom) || !isLanguageSupported(langTo)) {
            // For an unsupported pair, a short toast names both locales and no Translator is
            // created.
            Toast.makeText(DictBoxApp.getInstance().getApplicationContext(),
                    "Offline mode isn't available for " + AppUtils.getLocaleName(langFrom) + "-" + AppUtils.getLocaleName(langTo),
                    Toast.LENGTH_SHORT).show();
            if (callbacks != null) callbacks.onOfflineUnavailable();
            return;
        }
        String nLangFrom = normalizeLanguage(langFrom);
        String nLangTo = normalizeLanguage(langTo);

        // The Translator exists only to run downloadModelIfNeeded for both languages, and it is
        // closed on either outcome.
        final Translator pairRequest = Translation.getClient(
                new TranslatorOptions.Builder()
                        .setSourceLanguage(nLangFrom).setTargetLanguage(nLangTo)
                        .build());

        DownloadConditions downloadOptions = new DownloadConditions.Builder().requireWifi().build();
        if (callbacks != null) callbacks.onPairStarted();
        pairRequest.downloadModelIfNeeded(downloadOptions).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void v) {
                pairRequest.close();
                // With callbacks set, downloaded is not reloaded here, so isPairDownloaded keeps
                // its old answer until some other reload runs.
                if (callbacks != null) {
                    callbacks.onPairReady();
                } else {
                    reloadDownloaded();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                pairRequest.close();
                // A failure with no callbacks set is not reported anywhere.
                if (callbacks != null) callbacks.onPairFailed();
            }
        });
    }

    public boolean isPending(String language) {
        // Reads only pending, so languages fetched through startPairDownload never show as pending
        // here.
        if (pending.containsKey(language)) {
            return true;
        }
        return false;
    }

    public boolean isDownloaded(String language) {
        // Compares the code exactly as given, with no normalizeLanguage step.
        for (Object objRequest : downloaded) {
            TranslateRemoteModel r = (TranslateRemoteModel) objRequest;
            if (r.getLanguage().equals(language)) {
                return true;
            }
        }
        return false;
    }

    // Returns 1 if the language is supported, -1 otherwise
    public int getLanguageStatus(String language) {
        // Unlike isLanguageSupported, the code is not normalized first. An exception from
        // getAllLanguages is printed and also gives -1.
        try {
            if (TranslateLanguage.getAllLanguages().contains(language)) {
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return -1;
    }

    public boolean isLanguageSupported(String language) {
        String nlanguage = normalizeLanguage(language);
        if (TranslateLanguage.getAllLanguages().contains(nlanguage)) {
            return true;
        }
        return false;
    }

    public void reloadDownloaded() {
        // Asynchronous: downloaded changes only when the success listener runs.
        RemoteModelManager.getInstance().getDownloadedModels(TranslateRemoteModel.class)
                .addOnSuccessListener(new OnSuccessListener<Set>() {
                    @Override
                    public void onSuccess(Set set) {
                        if (set != null) {
                            // addAll never clears the set, so earlier entries stay even if the new
                            // set lacks them.
                            downloaded.addAll(set);

                        }
                        // Runs even when the set is null, so listeners still get
                        // onDownloadsChanged.
                        removeCompleted();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            // A failed query is ignored, leaving pending and listeners untouched.
            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    public void removeDownloadListener(DownloadListener listener) {
        if (listener != null) {
            downloadListeners.remove(listener);
        }
    }

    /**
     * Changes only the in-memory set: no listener is notified and RemoteModelManager is not
     * called.
     */
    public void removeDownloaded(String language) {
        TranslateRemoteModel removeRequest = null;
        for (Object objrequest : downloaded) {
            TranslateRemoteModel r = (TranslateRemoteModel) objrequest;
            // Only the first match is removed.
            if (r.getLanguage().equals(language)) {
                removeRequest = r;
                break;
            }
        }
        if (removeRequest != null) {
            downloaded.remove(removeRequest);
        }
    }

    /**
     * Holds a single slot: a new value replaces the old one, and null turns pair reporting off.
     */
    public void setCallbacks(OfflineCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Each model adds one for matching the normalized source and one for matching the normalized
     * target. Example: with "en" and "fr" downloaded, ("en","fr") counts 2 and returns true; with
     * only "en" it counts 1 and returns false.
     */
    public boolean isPairDownloaded(String langFrom, String langTo) {
        int count = 0;
        for (Object oriDWn : downloaded) {
            TranslateRemoteModel r = (TranslateRemoteModel) oriDWn;
            if (r.getLanguage().equals(normalizeLanguage(langFrom)))
                count++;
            if (r.getLanguage().equals(normalizeLanguage(langTo)))
                count++;
        }
        return count >= 2;

    }

    /**
     * onDownloadComplete and onDownloadFailed receive the model's language code;
     * onDownloadsChanged follows each successful reload.
     */
    public interface DownloadListener {
        void onDownloadsChanged();
        void onDownloadFailed(String language);
        void onDownloadComplete(String language);
    }
}
