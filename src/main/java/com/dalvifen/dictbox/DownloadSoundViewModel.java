/*
 * Exposes WorkManager status for jobs tagged DOWNLOAD_ONLINE_SOUND_WORK_TAG_OUTPUT as LiveData;
 * the constructor first prunes finished work records, then keeps the tag's LiveData for
 * getWorkOutput.
 */
package com.dalvifen.dictbox;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import androidx.work.WorkManager;

public class DownloadSoundViewModel extends AndroidViewModel {
    private WorkManager workManager;
    private LiveData workOutput;

    public DownloadSoundViewModel(Application application){
        super(application);
        workManager = WorkManager.getInstance(DictBoxApp.getInstance().getApplicationContext());
        try {
            // A pruning failure is only printed, so the LiveData is still created.
            workManager.pruneWork();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        workOutput = workManager.getWorkInfosByTagLiveData("DOWNLOAD_ONLINE_SOUND_WORK_TAG_OUTPUT");
    }

    LiveData getWorkOutput() {
        return workOutput;
    }
}
