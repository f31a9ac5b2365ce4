package com.dalvifen.dictbox;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import work.WorkScheduler;

/**
 * Exposes the state of online sound download work to the UI, pruning finished work records on
 * creation.
 */
public class DownloadSoundViewModel extends AndroidViewModel {
    private WorkScheduler workManager;
    private LiveData workOutput;

    public DownloadSoundViewModel(Application application){
        super(application);
        workManager = WorkScheduler.getInstance(DictBoxApp.getInstance().getApplicationContext());
        try {
            // A pruning failure is only logged so the ViewModel is still created.
            workManager.prune();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        workOutput = workManager.getWorkInfosByTag("DOWNLOAD_ONLINE_SOUND_WORK_TAG_OUTPUT");
    }

    LiveData getWorkOutput() {
        return workOutput;
    }
}
