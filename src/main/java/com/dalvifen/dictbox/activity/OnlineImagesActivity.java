/*
 * Shows a grid of images found online for the word passed in the "word" extra, and returns the
 * image the user taps. onCreate starts a GoogleImageSearcher with this activity as its callback;
 * onMultipleResults hands the results to showImages, which keeps only base64 PNG/JPEG data URIs,
 * sorts them longest first and keeps up to eleven. SaveImagesTask then decodes those into
 * temporary files and rebuilds the grid from the saved paths. A tap runs CopyImageTask, which
 * copies that file to the word's own path and finishes with RESULT_OK. The fields imageDataUris,
 * firstImages and savedPaths are shared between the UI thread and the background save task.
 */
package com.dalvifen.dictbox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.dalvifen.dictbox.AbstractDictionary;
import com.dalvifen.dictbox.AppConstants;
import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.BaseAdActivity;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.ImageSearchSource;
import com.dalvifen.dictbox.ResultTask;
import com.dalvifen.dictbox.model.GoogleImageSearcher;
import com.dalvifen.dictboxar.R;

import adapters.ImageGridAdapter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OnlineImagesActivity extends BaseAdActivity implements GoogleImageSearcher.SearchCallback {

    /**
     * Stays empty unless the extra is present; onCreate builds the grid and searches only for a
     * non-empty word.
     */
    String word = "";
    GridView gridView;
    ProgressBar progressView;
    List imageDataUris;
    List firstImages;
    /**
     * Filled on the background thread by saveImage and read in showSavedImages once saving ends;
     * showImages replaces it with a new list on each call.
     */
    List savedPaths;

    /**
     * If no item is a usable data URI, nothing is saved and the grid keeps the empty adapter set
     * in onCreate.
     */
    private void showImages(List items) {
        imageDataUris = new ArrayList();
        savedPaths = new ArrayList();
        // filter just for images with data
        for (int i = 0; i < items.size(); i++) {
            String content = (String) items.get(i);
            if (isImageDataUri(content)) {
                imageDataUris.add(content);
            }
        }
        if (imageDataUris.size() > 0) {
            // Descending by length, so the largest encoded payloads come first: strings of length
            // 500 and 900 give 900 - 500 = 400, a positive value that puts the 900-character
            // string ahead.
            Collections.sort(imageDataUris, (String s, String t1) -> compareByLength(s, t1));

            firstImages = new ArrayList();
            for (int i = 0; i < imageDataUris.size(); i++) {
                String imageUri = (String) imageDataUris.get(i);
                firstImages.add(imageUri);
                // The size is checked after each add, so the loop stops at eleven items, not ten.
                if (firstImages.size() > 10) {
                    break;
                }
            }


            AppUtils.executeTaskParallel(new SaveImagesTask(), new Void[0]);
            return;
        }
    }

    /**
     * Matches only these three prefixes, each including ";base64"; any other image type or a plain
     * URL is dropped.
     */
    private boolean isImageDataUri(String content) {
        if (content.startsWith("data:image/png;base64")) {
            return true;
        }
        if (content.startsWith("data:image/jpeg;base64")) {
            return true;
        }
        if (content.startsWith("data:image/jpg;base64")) {
            return true;
        }
        return false;
    }

    private static int compareByLength(String s, String t1) {
        return t1.length() - s.length();
    }


    /**
     * The spinner is hidden again in onResult or onMultipleResults; the searcher is given a max
     * count of 30.
     */
    private void searchImages(String word) {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        GoogleImageSearcher searcher = new GoogleImageSearcher(DictBoxApp.getInstance().getApplicationContext());
        searcher.setListener(this);
        searcher.setMaxCount(30);
        searcher.search(word);
    }

    @Override
    public void onLoadStarted() {
    }

    /**
     * A single result only hides the spinner; nothing is shown from it.
     */
    @Override
    public void onResult(String word, String result, AbstractDictionary.DictionaryListener listener) {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMultipleResults(String word, List urls,
                                  AbstractDictionary.DictionaryListener listener) {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        // Stops before touching views or starting the save task once the activity is closing.
        if (isFinishing()) {
            return;
        }
        if (urls.size() > 0) {
            showImages(urls);
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_online_image);
        if (getIntent().getExtras() != null) {
            try {
                word =
                        getIntent().getExtras().getString("word", "");
            } catch (Exception e) {

            }
        }

        progressView = (ProgressBar) findViewById(R.id.progressView);
        progressView.setVisibility(View.GONE);

        if (word != null && word.length() > 0) {
            setTitle(word);
            gridView = (GridView) findViewById(R.id.gridview);

            ImageGridAdapter adapter = new ImageGridAdapter(this, new ArrayList());
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // retrieve the image data
                    CopyImageTask copy = new CopyImageTask();
                    // The adapter in use after saving is built from savedPaths, so the item passed
                    // here is a local file path that CopyImageTask uses as its source.
                    ListAdapter adapter = gridView.getAdapter();
                    AppUtils.executeTaskParallel(copy, new String[]{word, (String) adapter.getItem(position)});
                }
            });
            searchImages(word);
            // The search has already started; this only warns the user, it does not cancel
            // anything.
            if (!AppUtils.isNetworkAvailable()) {
                Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Decodes each kept data URI to a temporary file, then swaps the grid adapter for one built
     * from the files that were written.
     */
    public class SaveImagesTask extends ResultTask {
        protected Void doInBackground(Void... params) {
            int i = 1;
            for (String imageUrl : (List<String>) firstImages) {
                // For the word "cat" this gives "cat_dictbox_tmp_1", "cat_dictbox_tmp_2" and so
                // on; i advances even when a save fails, so numbers can have gaps.
                String tmpWord = word + "_dictbox_tmp_" + i;
                String path = ImageSearchSource.getOriginPath(tmpWord);
                saveImage(tmpWord, path, imageUrl);
                i++;
            }
            return null;
        }

        /**
         * ResultTask is called through Object parameters, so this overload casts and forwards to
         * the typed method.
         */
        @Override
        protected Object doInBackground(Object... params) {
            return doInBackground((Void[]) params);
        }

        void saveImage(String tmpWord, String path, String imageData) {
            try {
                // The prefixes are removed together with their trailing comma, leaving only the
                // base64 payload for Base64.decode.
                imageData = imageData.replace("data:image/png;base64,", "");
                imageData = imageData.replace("data:image/jpeg;base64,", "");
                imageData = imageData.replace("data:image/jpg;base64,", "");
                byte[] data = Base64.decode(imageData, Base64.DEFAULT);
                File folder = new File(FilenameUtils.getFullPath(path));
                // mkdir makes only the last folder level; FileUtils.openOutputStream from Commons
                // IO also creates any missing parent folders.
                folder.mkdir();
                //write data to file
                OutputStream output = FileUtils.openOutputStream(new File(path));
                try {
                    output.write(data);
                    output.flush();
                } finally {
                    output.close();
                }
                ImageSearchSource.createThumbnail(tmpWord);
                // Reached only after both the write and the thumbnail succeed; a failed image is
                // logged and skipped, so savedPaths can be shorter than firstImages.
                savedPaths.add(path);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            showSavedImages((Void) result);
        }

        protected void showSavedImages(Void result) {
            super.onPostExecute(result);
            if (savedPaths.size() > 0) {
                // The adapter gets its own copy rather than the live savedPaths list.
                List tmp = new ArrayList();
                tmp.addAll(savedPaths);
                ImageGridAdapter adapter = new ImageGridAdapter(OnlineImagesActivity.this, tmp);
                gridView.setAdapter(adapter);
            }
        }


    }

    ;

    /**
     * Copies the tapped temporary file to the word's own origin path, builds its thumbnail and
     * returns that path to the caller.
     */
    public class CopyImageTask extends ResultTask {
        public String word;
        public String resultPath;
        public String sourcePath;

        protected String doInBackground(String... params) {
            word = params[0];
            sourcePath = params[1];
            try {
                // Unlike the temporary names, this is the path for the plain word, so an earlier
                // file there is overwritten by copyFile.
                String path = ImageSearchSource.getOriginPath(word);
                File folder = new File(FilenameUtils.getFullPath(path));
                folder.mkdir();
                FileUtils.copyFile(new File(sourcePath), new File(path));
                ImageSearchSource.createThumbnail(word);
                return path;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On failure the result is null; deliverResult then does nothing and the activity
            // stays open.
            return null;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return doInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            deliverResult((String) result);
        }

        protected void deliverResult(String result) {
            super.onPostExecute(result);
            resultPath = result;
            // The result and finish happen only for a successful copy while the activity is still
            // running.
            if (resultPath != null && !isFinishing()) {
                Intent i = new Intent();
                i.putExtra(AppConstants.EXTRA_IMAGE_URL_PATH, resultPath);
                i.putExtra("word", word);
                setResult(RESULT_OK, i);
                finish();
            }
        }
    }

    ;
}
