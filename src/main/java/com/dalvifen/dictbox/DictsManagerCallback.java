/*
 * Callbacks from dictionary management screens back to their host activity.
 */
package com.dalvifen.dictbox;

public interface DictsManagerCallback {
    void onDownloadRequested();

    void onDictsClosed();
}
