package com.google.android.gms.drive;

import java.io.File;
import java.net.URLConnection;
import java.util.Date;

/** Metadata of a Drive stand-in item (see {@link Drive}), read from the file. */
public class Metadata {
    static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
    private final File file;

    Metadata(File file) {
        this.file = file;
    }

    public String getTitle() {
        return file.getName();
    }

    public String getMimeType() {
        if (file.isDirectory()) {
            return FOLDER_MIME_TYPE;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type != null ? type : "application/octet-stream";
    }

    public boolean isFolder() {
        return file.isDirectory();
    }

    /** Nothing is in the trash on this machine. */
    public boolean isTrashed() {
        return false;
    }

    public boolean isEditable() {
        return file.canWrite();
    }

    public DriveId getDriveId() {
        return new DriveId(file);
    }

    public Date getModifiedDate() {
        return new Date(file.lastModified());
    }
}
