package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.File;

/**
 * Contents of a Drive stand-in file (see {@link Drive}): read from the file, or written to memory
 * until a file is created from them.
 */
public class DriveContents {
    private final File file;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    DriveContents(File file) {
        this.file = file;
    }

    public InputStream getInputStream() throws IOException {
        return new FileInputStream(file);
    }

    public OutputStream getOutputStream() {
        return buffer;
    }

    public void discard(GoogleApiClient client) {
        buffer.reset();
    }

    byte[] written() {
        return buffer.toByteArray();
    }
}
