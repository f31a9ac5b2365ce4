/*
 * Serves Drive from a local folder: a sync only creates that folder, and new contents are an
 * in-memory buffer that createFile later writes to disk.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;

/** The Drive stand-in's entry point (see {@link Drive}). */
public class DriveApi {

    public interface MetadataBufferResult extends Result {
        MetadataBuffer getMetadataBuffer();

        void release();
    }

    public interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }

    /** Makes sure the Drive folder exists; the local folder is always in sync. */
    public PendingResult<Status> requestSync(GoogleApiClient client) {
        File root = root(client);
        boolean ready = root.isDirectory() || root.mkdirs();
        return PendingResults.immediatePendingResult(ready ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR, client);
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder(root(client));
    }

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        DriveContents contents = new DriveContents(null);
        return PendingResults.immediatePendingResult((DriveContentsResult) new DriveContentsResult() {
            public DriveContents getDriveContents() {
                return contents;
            }

            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        }, client);
    }

    static File root(GoogleApiClient client) {
        String dir = System.getProperty("drive.dir");
        return dir != null ? new File(dir) : new File(client.getContext().getFilesDir(), "drive");
    }
}
