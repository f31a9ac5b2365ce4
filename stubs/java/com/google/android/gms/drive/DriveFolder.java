/*
 * Maps a Drive folder onto a local directory, and takes the folder's children to be that
 * directory's entries.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A folder of the Drive stand-in (see {@link Drive}): a directory. */
public class DriveFolder {
    private final File dir;

    public interface DriveFolderResult extends Result {
        DriveFolder getDriveFolder();
    }

    public interface DriveFileResult extends Result {
        DriveFile getDriveFile();
    }

    DriveFolder(File dir) {
        this.dir = dir;
    }

    public DriveId getDriveId() {
        return new DriveId(dir);
    }

    /** The children that pass every filter of the query, ordered by title. */
    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        List<Metadata> found = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                Metadata metadata = new Metadata(child);
                if (query.matches(metadata)) {
                    found.add(metadata);
                }
            }
        }
        found.sort((a, b) -> a.getTitle().compareTo(b.getTitle()));
        Status status = dir.isDirectory() ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR;
        MetadataBuffer buffer = new MetadataBuffer(found);
        return PendingResults.immediatePendingResult((DriveApi.MetadataBufferResult) new DriveApi.MetadataBufferResult() {
            public MetadataBuffer getMetadataBuffer() {
                return buffer;
            }

            public void release() {
            }

            public Status getStatus() {
                return status;
            }
        }, client);
    }

    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
        File folder = new File(dir, changeSet.title);
        // An existing directory with that title is reused, whereas Drive would create a second
        // folder with the same title.
        Status status = folder.isDirectory() || folder.mkdirs() ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR;
        return PendingResults.immediatePendingResult((DriveFolderResult) new DriveFolderResult() {
            public DriveFolder getDriveFolder() {
                return new DriveFolder(folder);
            }

            public Status getStatus() {
                return status;
            }
        }, client);
    }

    /** Writes what was written to the contents into a file titled as the change set says. */
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        // A file with the same title is overwritten, unlike Drive, which keeps items with
        // duplicate titles side by side.
        File file = new File(dir, changeSet.title);
        Status status = Status.RESULT_SUCCESS;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(contents.written());
        } catch (IOException e) {
            status = Status.RESULT_INTERNAL_ERROR;
        }
        Status result = status;
        return PendingResults.immediatePendingResult((DriveFileResult) new DriveFileResult() {
            public DriveFile getDriveFile() {
                return new DriveFile(file);
            }

            public Status getStatus() {
                return result;
            }
        }, client);
    }
}
