/*
 * Downloads a zip from a URL into the app's files directory, unpacks it into DictionaryManager's
 * extra-dictionaries path and deletes the zip. Unless silent is set, it then loads the new
 * dictionaries and shows a toast. Progress percents go through publishProgress to updateProgress,
 * which records lastProgress and tells the DownloadListener; the boolean result reaches
 * onFinished. state is 0 while bytes are fetched and 1 once the file is written, and it is
 * volatile so other threads see the change.
 */
package com.dalvifen.dictbox;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class DownloadTask extends AsyncTask {
 
    /**
     * AsyncTask delivers both callbacks on the UI thread, through onProgressUpdate and
     * onPostExecute.
     */
    public interface DownloadListener {
        void onProgress(DownloadTask task, int progress);
        void onFinished(DownloadTask task, boolean result);
    }

    public String url;
    String destinationPath;      // Destination path on device
    public boolean silent; //false -> installed automatically after downloading
    public  int lastProgress;
    public volatile int state = 0;

    DownloadListener listener;


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
 
    protected Boolean download(String... strings) {
        InputStream input = null;
        OutputStream output = null;
        try {
            state = 0;
            url = strings[0];
            // Uses the last path segment of the URL as the file name, so a URL ending in
            // /packs/dict.zip is saved as dict.zip in the files directory.
            destinationPath = DictBoxApp.getFilesDirPath() + "/" + FilenameUtils.getName(url);
            URL urlOnline = new URL(url);
            URLConnection connection = urlOnline.openConnection();
            connection.connect();
            // getting file length
            int lenghtOfFile = connection.getContentLength();

            // input stream to read file - with 8k buffer
            input = new BufferedInputStream(connection.getInputStream(), 8192);

            // Bytes to read between progress updates: one percent of the length, but at least
            // 8192. A 10,000,000-byte file gives 100,000, about 100 updates. A 400,000-byte file
            // gives 4000, which is raised to 8192.
            long step = Math.max(8192, lenghtOfFile/100);
            // Output stream to write file
            output = new FileOutputStream(destinationPath);

            byte data[] = new byte[1024];

            long total = 0;
            long lastTotal = 0;
            int count;

            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                // After this onProgressUpdate will be called
                if (lenghtOfFile > 0 && total - lastTotal > step) {
                    // getContentLength() returns -1 when the length is unknown; no percent is
                    // published then.
                    publishProgress(new Integer[]{(int)(total*100/lenghtOfFile)});
                    lastTotal = total;
                }

                // writing data to file
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

            state = 1;
            // Sent after the streams close; with an unknown length the final value is 100. total
            // is a long, so total*100 does not overflow int on large files.
            publishProgress(new Integer[]{lenghtOfFile > 0 ? (int)(total*100/lenghtOfFile) : 100});

            // Extract files
            String dest = DictionaryManager.getExtraDictsPath(true);
            if (!new File(dest).exists() ) {
                try {
                    FileUtils.forceMkdir(new File(dest));
                } catch (IOException ioe) {}
            }
            // A bad archive ends the download as failed.
            boolean extracted = new ZipExtractor().extractZip(new File(destinationPath), new File(dest),  null);

            // The zip is deleted before the extraction result is checked, so it is removed on
            // failure too.
            new File(destinationPath).delete();
            if (!extracted) {
                return false;
            }

            if (!silent) {
                // With silent set, the files stay extracted in dest without being loaded here.
                DictionaryManager.getInstance().loadDictsFromDir(dest, true, true);
                DictBoxApp.getInstance().showToast("New dictionary installed");
            }


            return true;
        }
        catch (Exception e) {
            Log.e("Error: ", String.valueOf(e.getMessage()));
            return false;
        }
        finally {
            // Runs on every path, including the failed-extraction return and exceptions.
            // closeQuietly ignores errors, so closing the already closed streams again is
            // harmless.
            IOUtils.closeQuietly(output);
            IOUtils.closeQuietly(input);
        }
    }

    protected void finishDownload(Boolean aBoolean) {
        if (listener != null) {
            listener.onFinished(this, aBoolean);
        }
    }
 
    protected void updateProgress(Integer... values) {
        lastProgress = values[0];
        if (listener != null) {
            listener.onProgress(this, values[0]);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return download((String[]) objects);
    }
 
    @Override
    protected void onPostExecute(Object o) {
        finishDownload((Boolean) o);
    }

    @Override
    protected void onProgressUpdate(Object[] objects) {
        updateProgress((Integer[]) objects);
    }
}
