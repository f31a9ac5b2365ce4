/*
 * Stand-in for ML Kit on-device translation (com.google.mlkit:translate), which no registry
 * serves: a plain stand-in with the members the app calls. No model can be had here, so downloads
 * and on-device translations fail, no model is listed as downloaded, and the app translates online.
 */
package com.google.mlkit.common.model;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public class RemoteModelManager {
    static final RemoteModelManager INSTANCE = new RemoteModelManager();

    public static RemoteModelManager getInstance() {
        return INSTANCE;
    }

    public Task<Void> download(Object model, DownloadConditions conditions) {
        return Tasks.forException(new IllegalStateException("on-device models can't be downloaded here"));
    }

    public <T> Task<Set<T>> getDownloadedModels(Class<T> type) {
        return Tasks.forResult((Set<T>) new HashSet<T>());
    }
}
