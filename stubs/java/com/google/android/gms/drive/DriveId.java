package com.google.android.gms.drive;

import java.io.File;

/** Id of a Drive stand-in item (see {@link Drive}): its path on this machine. */
public class DriveId {
    private static final String PREFIX = "DriveId:";
    private final File file;

    DriveId(File file) {
        this.file = file;
    }

    /** Null when the string is no id of this stand-in. */
    public static DriveId decodeFromString(String id) {
        return id != null && id.startsWith(PREFIX) ? new DriveId(new File(id.substring(PREFIX.length()))) : null;
    }

    public String encodeToString() {
        return PREFIX + file.getPath();
    }

    /** Null when the item is no folder. */
    public DriveFolder asDriveFolder() {
        return file.isDirectory() ? new DriveFolder(file) : null;
    }

    /** Null when the item is no file. */
    public DriveFile asDriveFile() {
        return file.isFile() ? new DriveFile(file) : null;
    }
}
