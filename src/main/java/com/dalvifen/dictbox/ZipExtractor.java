/*
 * Unpacks zip archives into a directory, either from a file with extractZip, which DownloadTask
 * calls, or from a stream with extractZipStream. Both write each file entry under destinationDir,
 * create parent directories as needed and skip entries whose path resolves outside that directory.
 * They report per-file progress to a DownloadProgressListener, a logging one when none is given.
 * Any exception is printed and the method returns false. Files written before a failure stay on
 * disk.
 */
package com.dalvifen.dictbox;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class ZipExtractor {

    /**
     * Compares canonical paths, with .. and links resolved. The trailing separator stops a sibling
     * such as /data/xy from passing for /data/x. For destination /data/x, entry ../y.txt resolves
     * to /data/y.txt and is rejected. An entry naming the directory itself also fails, because its
     * path lacks the separator.
     */
    private static boolean isInsideDir(File destinationDir, File file) throws IOException {
        String base = new File(destinationDir.getPath() + "/").getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    /**
     * Extracts every file entry under destinationDir. Errors are printed and give false, so the
     * caller can tell that extraction failed part way.
     */
    public boolean extractZip(File sourceFile, File destinationDir, DownloadProgressListener downloadHandler) {

        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceFile);
            Enumeration<? extends ZipEntry> e = zipfile.entries();
            // The entry count is the progress denominator; directories and skipped entries also
            // advance index.
            int totalEntries = zipfile.size();
            if (downloadHandler == null) {
                downloadHandler = new DownloadProgressListener() {
                    @Override
                    public void onProgress(String id, double percent) {
                        Log.v("", "progress: " + percent);
                    }
                };
            }

            int index = 0;
            while (e.hasMoreElements()) {
                index++;
                ZipEntry entry = e.nextElement();
                entry.getSize();
                entry.getCompressedSize();

                String destinationPath = destinationDir.getPath() + "/" + entry.getName();

                File destinationFile = new File(destinationPath);
                if (!isInsideDir(destinationDir, destinationFile)) {
                    continue;
                }
                // Directory entries write nothing. Directories appear only as parents of files, so
                // an empty directory in the archive is not created.
                if (!entry.isDirectory()) {
                    Log.v("", "file: " + destinationFile);

                    //it's a file
                    destinationFile.getParentFile().mkdirs();

                    InputStream in = zipfile.getInputStream(entry);
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(destinationFile);
                        int c;
                        byte[] buffer = new byte[1024];
                        // read returns -1 at the end of the entry, which ends the copy.
                        while ((c = in.read(buffer)) >= 0) {
                            out.write(buffer, 0, c);

                        }
                        out.close();
                    } finally {
                        IOUtils.closeQuietly(in);
                        IOUtils.closeQuietly(out);
                    }

                    // The progress id is the entry's base name: dict/en.idx gives en. index * 100
                    // / totalEntries uses integer division, so the 3rd of 8 entries reports 37.
                    String id = FilenameUtils.getBaseName(entry.getName());
                    downloadHandler.onProgress(id, index * 100 / totalEntries);

                }

            }

            zipfile.close();
            return true;
        } catch (Exception _e) {

            _e.printStackTrace();

        }

        // Reached only after an exception; on success the method returns after closing above.
        IOUtils.closeQuietly(zipfile);
        return false;
    }


    /**
     * Streaming version for sources without random access; progress is estimated from the bytes
     * written. Like extractZip, it gives false when extraction failed.
     */
    public boolean extractZipStream(InputStream zipStream, File destinationDir, DownloadProgressListener downloadHandler) {

        ZipInputStream zipfile = null;
        try {
            zipfile = new ZipInputStream(zipStream);

            if (downloadHandler == null) {
                downloadHandler = new DownloadProgressListener() {
                    @Override
                    public void onProgress(String id, double percent) {
                        Log.v("", "progress: " + percent);
                    }
                };
            }

            ZipEntry entry;

            // available() is only an estimate of the bytes readable without blocking and can be 0.
            long totalSize = zipStream.available();
            long currentSize = 0;

            while ((entry = zipfile.getNextEntry()) != null) {

                String destinationPath = destinationDir.getPath() + "/" + entry.getName();

                File destinationFile = new File(destinationPath);
                if (!isInsideDir(destinationDir, destinationFile)) {
                    continue;
                }
                if (!entry.isDirectory()) {
                    Log.v("", "file: " + destinationFile);

                    //it's a file
                    destinationFile.getParentFile().mkdirs();

                    FileOutputStream out = new FileOutputStream(destinationFile);

                    try {
                        int c;
                        byte[] buffer = new byte[1024];
                        // Reading the ZipInputStream stops at the end of the current entry and
                        // returns -1 there.
                        while ((c = zipfile.read(buffer)) >= 0) {
                            out.write(buffer, 0, c);
                            currentSize += c;
                        }

                        out.close();
                    } finally {
                        IOUtils.closeQuietly(out);
                    }

                    String id = FilenameUtils.getBaseName(entry.getName());
                    // Progress is uncompressed bytes written over the estimate: 250,000 of
                    // 1,000,000 gives 25. A zero estimate, or output larger than the estimate,
                    // reports 99 instead.
                    if (totalSize > 0 && currentSize <= totalSize) {
                        downloadHandler.onProgress(id, currentSize * 100 / totalSize);
                    } else {

                        downloadHandler.onProgress(id, 99);
                    }

                }
            }

            // Closing the ZipInputStream also closes the zipStream passed in.
            zipfile.close();
            return true;
        } catch (Exception _e) {

            _e.printStackTrace();

        }

        IOUtils.closeQuietly(zipfile);
        return false;

    }
}
