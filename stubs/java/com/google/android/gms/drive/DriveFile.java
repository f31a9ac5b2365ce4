/*
 * open ignores the mode and the progress listener, and it reports failure only when the path is
 * not a regular file.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.io.File;

/** A file of the Drive stand-in (see {@link Drive}). */
public class DriveFile {
    public static final int MODE_READ_ONLY = 268435456;
    private final File file;

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }

    DriveFile(File file) {
        this.file = file;
    }

    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, DownloadProgressListener listener) {
        Status status = file.isFile() ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR;
        DriveContents contents = new DriveContents(file);
        return PendingResults.immediatePendingResult((DriveApi.DriveContentsResult) new DriveApi.DriveContentsResult() {
            public DriveContents getDriveContents() {
                return contents;
            }

            public Status getStatus() {
                return status;
            }
        }, client);
    }
}
