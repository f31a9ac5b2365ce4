/*
 * Callback reporting the progress of one request's file, keyed by its request id.
 */
package com.dalvifen.dictbox;

interface DownloadProgressListener {
    void onProgress(String requestId, double fileProgress);
}
