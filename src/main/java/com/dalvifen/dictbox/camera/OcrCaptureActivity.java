/*
 * Runs a camera screen that reads text through a TextRecognizer, looks up the first word of each
 * recognized block in the dictionary and shows its meaning. onCreate wires the views and, once the
 * camera permission is held, startCamera builds the recognizer, a TextDetectorProcessor limited to
 * scanRegion, and the CameraSource; onResume then starts the preview, and onPause and onDestroy
 * stop and release it. Recognized text arrives in onTextDetected, which starts a LookupRunnable on
 * a worker thread; the meaning is published on the UI thread and the word is pushed onto the
 * horizontal list of recent words. The volatile locked and lookupInProgress flags, shared with
 * that thread, decide when a new lookup may begin, and the bookmark dialog calls back onCopyToList
 * to toggle the shown word in saved lists.
 */
package com.dalvifen.dictbox.camera;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.text.TextRecognizer;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalvifen.dictbox.AppConstants;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictionaryManager;
import com.dalvifen.dictbox.WordItem;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictbox.model.ListInfo;
import com.dalvifen.dictboxar.R;
import app.wordlist.ui.BookmarkDialogFragment;
import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Detects text with the camera and shows the translation of the detected word.
 */
public final class OcrCaptureActivity extends AppCompatActivity implements CameraSource.CameraSourceListener, TextDetectorProcessor.DetectionListener , WordListAdapter.OnWordClickListener, BookmarkDialogFragment.WordActionListener {

    private static final String TAG = "OcrCaptureActivity";

    // Intent request code to handle updating play services if needed.
    private static final int RC_HANDLE_GMS = 9001;

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    TextView translationView;
    ViewGroup adsContainer;
    ViewGroup contentGroup;
    private CameraSource cameraSource;
    /**
     * All four bounds lie between 0 and 1. startCamera hands this same RectF instance to both the
     * processor and the camera source, so both work on one region.
     */
    private RectF scanRegion = new RectF(0.3F, 0.2F, 0.7F, 0.25F); //left, top, right, bottom

    private ScaleGestureDetector scaleDetector;
    private CameraSourcePreview cameraPreview;
    private GraphicOverlay graphicOverlay;
    private boolean flashOn = false;
    ImageView flashButton;
    ImageButton bookmarkButton;
    TextView wordView;
    RecyclerView wordsRecyclerView;
    WordListAdapter wordsAdapter;
    /**
     * Backing list of the recent-words adapter, handed to it by reference in onCreate, with the
     * newest word at index 0. It is changed only in addRecentWord, which follows each change with
     * notifyDataSetChanged.
     */
    ArrayList detectedWords = new ArrayList<>();
    /**
     * Becomes true with the first word added to detectedWords, so the processor's
     * awaitingFirstWord flag is cleared just once.
     */
    boolean firstWordAdded = false;
    /**
     * Word whose meaning is shown or being looked up; written by onTextDetected and onWordClick
     * and read by the lookup thread, hence volatile. It starts empty, so the first detected word
     * always differs from it.
     */
    volatile String currentWord = "";
    FloatingActionButton lockCameraButton;
    /**
     * While true, onTextDetected drops every frame; set by the lock button, by word taps and by
     * the more-definition tap.
     */
    volatile boolean locked = false;
    /**
     * Gate for lookups: set before a worker thread starts, cleared once its result is on screen or
     * no meaning was found.
     */
    volatile boolean lookupInProgress = false;
    TextView moreDefinitionView;
    TextDetectorProcessor textDetectorProcessor;
    /**
     * Most recently started lookup thread, interrupted in onDestroy.
     */
    Thread workerThread;


    /**
     * Initializes the UI and creates the detector pipeline.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_ocr_capture);

        // set the title
        setTitle("Camera Dict");

        cameraPreview = (CameraSourcePreview) findViewById(R.id.preview);
        graphicOverlay = (GraphicOverlay) findViewById(R.id.graphicOverlay);
        contentGroup = (ViewGroup) findViewById(R.id.contentGroup);
        // Hidden until the first successful lookup shows a word and its meaning.
        contentGroup.setVisibility(View.GONE);

        translationView = (TextView) findViewById(R.id.textTranslation);
        wordView = (TextView) findViewById(R.id.tvWord);
        bookmarkButton = (ImageButton) this.findViewById(R.id.buttonBookmarkAddRemove);
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBookmarkDialog();
            }
        });


        wordsRecyclerView = findViewById(R.id.listViewWordsDetected);
        wordsAdapter = new WordListAdapter(detectedWords, getApplicationContext()) ;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        wordsRecyclerView.setLayoutManager(linearLayoutManager);
        wordsRecyclerView.setAdapter(wordsAdapter);
        wordsAdapter.setOnWordClickListener(this);

        moreDefinitionView = (TextView) findViewById(R.id.tvMoreDefinition);
        moreDefinitionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before finishing so frames that arrive meanwhile start no lookup.
                locked = true;
                if (currentWord != null && currentWord.length() > 0) {
                    // Hands the shown word back to the launching activity under
                    // EXTRA_WORD_SELECTED; while no word has been found the screen stays open.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(AppConstants.EXTRA_WORD_SELECTED, currentWord);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        });
        //Setup flash light
        flashButton = (ImageView) findViewById(R.id.btnFlash);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon changes first; the camera call is skipped while no camera source
                // exists, such as before the permission is granted.
                flashOn = !flashOn;
                if (flashOn) {
                    flashButton.setImageResource(R.drawable.ic_icon_flash_on);
                } else {
                    flashButton.setImageResource(R.drawable.ic_icon_flash_off);
                }
                try {
                    if (cameraSource != null) {
                        if (flashOn)
                            cameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        else
                            cameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //Setup lock camera button
        lockCameraButton = (FloatingActionButton) findViewById(R.id.fabLockCamera);
        // Hidden until the first lookup succeeds; LookupRunnable shows it together with
        // contentGroup.
        lockCameraButton.setVisibility(View.GONE);
        lockCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The locked flag and the processor's detection switch flip together, so a paused
                // camera neither detects nor looks up; the play icon marks the paused state.
                locked = !locked;
                if (locked) {
                    lockCameraButton.setImageResource(R.drawable.ic_action_play_white);
                    if (textDetectorProcessor != null)
                        textDetectorProcessor.setDetectionEnabled(false);

                } else {
                    lockCameraButton.setImageResource(R.drawable.ic_action_pause_white);
                    if (textDetectorProcessor != null)
                        textDetectorProcessor.setDetectionEnabled(true);


                }
            }
        });

        // The same two extras are read again in onRequestPermissionsResult when the camera starts
        // after a late grant.
        boolean autoFocus = getIntent().getBooleanExtra("AutoFocus", false);
        boolean useFlash = getIntent().getBooleanExtra("UseFlash", false);
        flashOn = useFlash;
        // Check for the camera permission before accessing the camera.  If the
        // permission is not granted yet, request permission.
        int rc = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // The camera is built here only if the permission is already held and the device has a
        // camera; otherwise startCamera runs from onRequestPermissionsResult, and onResume's
        // startCameraSource does nothing while cameraSource is null.
        if (rc == PackageManager.PERMISSION_GRANTED) {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                startCamera(autoFocus, useFlash);
            } else {

                Toast.makeText(this, "Your device doesn't have camera !", Toast.LENGTH_SHORT).show();
            }
        } else {
            requestPermissionWithRationale(Manifest.permission.CAMERA,
                    RC_HANDLE_CAMERA_PERM, getString(R.string.permission_camera_rationale));
        }
        // Pinch gestures reach this detector through onTouchEvent and end in a camera zoom.
        scaleDetector = new ScaleGestureDetector(this, new ScaleListener());

    }


    private void startCamera(boolean autoFocus, boolean useFlash) {
        Context context = getApplicationContext();

        // A text recognizer is created to find text. Its processor receives the recognition
        // results within the scan region.
        TextRecognizer textRecognizer = new TextRecognizer.Builder(context).build();
        textDetectorProcessor = new TextDetectorProcessor(graphicOverlay);
        textDetectorProcessor.setScanRegion(scanRegion);
        // This activity is the processor's listener, which is how recognized text reaches
        // onTextDetected.
        textDetectorProcessor.setListener(this);
        textRecognizer.setProcessor(textDetectorProcessor);

        // A non-operational recognizer only triggers the low-storage check below; the camera
        // source is built either way.
        if (!textRecognizer.isOperational()) {
            Log.w(TAG, "Detector dependencies are not yet available.");

            // Check for low storage.  If there is low storage, the native library will not be
            // downloaded, so detection will not become operational.
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Passing a null receiver only reads the sticky broadcast, so a non-null result means
            // the low-storage condition is currently in effect.
            boolean hasLowStorage = registerReceiver(null, lowstorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
                Log.w(TAG, getString(R.string.low_storage_error));
            }
        }

        // Creates the camera source.
        cameraSource =
                new CameraSource.CameraSourceBuilder(getApplicationContext(), textRecognizer)
                        .setFacing(0)
                        .setRequestedPreviewSize(1280, 1024)
                        .setRequestedFps(2.0f)
                        .setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null)
                        .setFocusMode(autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null)
                        .build();

        // previewFrame is checked right after the build to choose whether the previewImage view is
        // shown.
        cameraSource.setScanRegion(scanRegion);
        if (cameraSource.previewFrame != null) {
            ((ImageView) findViewById(R.id.previewImage)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) findViewById(R.id.previewImage)).setVisibility(View.GONE);

        }
    }

    /**
     * Restarts the camera.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshAds();
        // Runs on every resume, including the first one after onCreate; it does nothing until
        // cameraSource exists.
        startCameraSource();
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Only the preview stops here; the camera source is kept so onResume can start it again,
        // and it is released in onDestroy.
        if (cameraPreview != null)
            cameraPreview.stop();
    }

    /**
     * Releases the resources associated with the camera source, the associated detector, and the
     * rest of the processing pipeline.
     */
    @Override
    protected void onDestroy() {
        // Teardown runs in order: the lookup thread is interrupted, the preview is stopped and
        // released, the camera source is released, and super.onDestroy comes last.
        try {
            if (workerThread != null)
                workerThread.interrupt();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (cameraPreview != null) {
            cameraPreview.stop();
            cameraPreview.release();
        }
        if (cameraSource != null)
            cameraSource.release();
        super.onDestroy();
    }

    /**
     * Opens the list picker for the word in wordView rather than currentWord, so it acts on what
     * the user sees; nothing opens while no word is shown. The choice comes back through
     * onCopyToList, with this activity as listener.
     */
    private void showBookmarkDialog() {
        if (
                wordView != null
        ) {
            String textInView = wordView.getText().toString();
            if (textInView != null && textInView.length() > 0) {
                FragmentManager supportFM = getSupportFragmentManager();
                BookmarkDialogFragment d = new BookmarkDialogFragment();
                d.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomFragmentDialog);
                d.setPickerMode(true);
                d.copyMode = true;
                d.rememberFirst = true; // Initial Filter
                d.setTitle(textInView);
                d.setListener(this);
                d.show(supportFM, "BookmarkDialog");
            }

        }
    }

    /**
     * Handle permissions request result
     *
     * @param requestCode  Permission request code
     * @param permissions  Requested permissions
     * @param grantResults Permission grant results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            return;
        }

        // The permission is read again from the app object rather than from grantResults; when
        // held, the camera is built with the same intent extras as in onCreate.
        if (DictBoxApp.getInstance().hasPermission(Manifest.permission.CAMERA)) {
            boolean autoFocus = getIntent().getBooleanExtra("AutoFocus", false);
            boolean useFlash = getIntent().getBooleanExtra("UseFlash", false);
            startCamera(autoFocus, useFlash);
            return;
        } else {
            // Below API 23 runtime permissions do not exist, so a denial here leads to nothing
            // further.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A true result means the user denied without choosing to stop being asked, so a
                // dialog offers to ask again or to leave the screen; it cannot be cancelled, so
                // one of the two must be picked.
                if (shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA) == true) {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    OcrCaptureActivity.this.requestPermission(android.Manifest.permission.CAMERA, RC_HANDLE_CAMERA_PERM);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    OcrCaptureActivity.this.finish();
                                    break;
                            }
                        }
                    };

                    new android.app.AlertDialog.Builder(OcrCaptureActivity.this).setMessage(getString(R.string.permission_camera_rationale))
                            .setPositiveButton(getString(R.string.ok), listener)
                            .setNegativeButton(getString(R.string.no), listener)
                            .setCancelable(false)
                            .show();
                } else {
                    // Here the system will not show the request again, so the only button opens
                    // this app's settings page and closes the screen.
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE: {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                    finish();

                                    break;
                                }

                            }
                        }
                    };

                    new android.app.AlertDialog.Builder(OcrCaptureActivity.this).setMessage(getString(R.string.permission_camera_rationale))
                            .setPositiveButton(getString(R.string.text_go_to_settings), listener)
                            .setCancelable(false)
                            .show();

                }
            }
        }
    }

    /**
     * Opens the camera and starts sending preview frames to the detector.
     */
    private void startCameraSource() {
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        // When Play services are missing or outdated an error dialog is shown, but the camera is
        // still started below.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
            if (dlg != null)
                dlg.show();
        }

        // The preview starts the camera source and links it to the overlay. On IOException the
        // source is released and set to null, so later resumes skip the start until the activity
        // is created again.
        if (cameraSource != null) {
            try {
                cameraPreview.start(cameraSource, graphicOverlay);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    /**
     * Required by CameraSource.CameraSourceListener; camera bitmaps are not used on this screen.
     */
    @Override
    public void onPreviewBitmap(Bitmap bitmap) {
    }


    /**
     * On API levels below 23 no request is made, since permissions are granted at install there.
     */
    private void requestPermission(final String permission, final int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{permission},
                    requestCode);
        }
    }

    private void requestPermissionWithRationale(final String permission, final int requestCode, final String message) {
        // Does nothing when the permission is already held. If the system advises a rationale, the
        // user sees message first and either requests again or leaves the screen; otherwise the
        // request goes out at once, and its result arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                requestPermission(permission, requestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                finish();
                                break;
                        }
                    }
                };

                new android.app.AlertDialog.Builder(this).setMessage(message)
                        .setPositiveButton(getString(R.string.ok), listener)
                        .setNegativeButton(getString(R.string.no), listener)
                        .setCancelable(false)
                        .show();
            } else {
                requestPermission(permission, requestCode);
            }
        }
    }


    /**
     * Shows the filled star when the shown word is in the bookmark list and the outline star
     * otherwise; with no word shown the icon is left as it is.
     */
    private void updateBookmarkIcon() {
        String wordSelected = "";

        if (wordView != null) {
            wordSelected = wordView.getText().toString();
        }
        if (wordSelected != null && wordSelected.length() > 0) {
            if (WordListManager.getInstance().bookmarkList.containsWord(wordSelected)) {
                bookmarkButton.setImageResource(R.drawable.ic_action_star_10);
            } else {
                bookmarkButton.setImageResource(R.drawable.ic_action_star_0_dark);
            }
        }
    }

    /**
     * Required by the detection listener; taps on recognized text are not acted on.
     */
    @Override
    public void onTextTapped(String text) {

    }

    @Override
    public void onTextDetected(String text) {
        // Frames are dropped while a lookup runs or the camera is locked, as well as empty text.
        if (lookupInProgress || locked || text == null || text.length() == 0) return;

        // The separator set splits on whitespace and common punctuation and drops empty tokens.
        // For example, "(run) fast." gives ["run", "fast"], and only "run" is looked up.
        String[] words = StringUtils.split(text, " \t\r\n.,?\";:!|/()[]{}");
        if (words != null && words.length > 0) {
            String firstWord = words[0];
            // A frame repeating the current word starts nothing, so holding the camera still over
            // one word does not repeat lookups.
            if (!currentWord.equals(firstWord)) {
                currentWord = firstWord;
                // Set before the thread starts so the next frame, arriving before run begins, is
                // already dropped.
                lookupInProgress = true;
                // Detected words go into the recent-words list, hence addToHistory is true.
                workerThread = new Thread(new LookupRunnable(true));
                workerThread.start();
            }
        }

    }

    @Override
    public void onWordClick(String text) {
        // Tapping a recent word pauses detection the same way the lock button does, so the camera
        // cannot replace the word just chosen.
        locked = true;
        lockCameraButton.setImageResource(R.drawable.ic_action_play_white);
        if (textDetectorProcessor != null)
            textDetectorProcessor.setDetectionEnabled(false);

        // The tapped word is looked up without addToHistory, leaving the list order and selection
        // as they are. A tap during a running lookup, or on the current word, only locks the
        // camera.
        if (!lookupInProgress && !currentWord.equals(text)) {
            currentWord = text;
            lookupInProgress = true;
            workerThread = new Thread(new LookupRunnable(false));
            workerThread.start();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are applied again each time the window regains focus, such as after
        // a dialog closes.
        if (hasFocus) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;

            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Looks up currentWord off the UI thread and publishes the meaning on it; addToHistory decides
     * whether the word is also pushed to the recent-words list.
     */
    public class LookupRunnable implements Runnable {
        boolean addToHistory;

        public LookupRunnable(boolean addToHistory) {
            this.addToHistory = addToHistory;
        }

        @Override
        public void run() {

            // The callers also set it before starting the thread, so a frame or tap that arrives
            // before this line cannot launch a second lookup.
            lookupInProgress = true;
            if (currentWord != null && currentWord.length() > 0) {
                // The dictionary call runs on this worker thread; currentWord is trimmed both for
                // the lookup and for display.
                final String meaning = DictionaryManager.getInstance().getMeaningText(currentWord.trim());
                if (meaning != null && meaning.length() > 0) {
                    // Views may be touched only on the main thread: if run is called there the
                    // updates happen at once, otherwise they are posted through runOnUiThread.
                    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {

                        if (translationView != null) {
                            if (wordView != null) {
                                wordView.setText(currentWord.trim());
                                updateBookmarkIcon();
                                if (addToHistory) {
                                    addRecentWord(currentWord.trim());
                                }

                                translationView.setText(meaning);

                            }
                        }
                        // The result area and the lock button appear with the first meaning and
                        // stay visible afterwards.
                        if (contentGroup != null) {
                            contentGroup.setVisibility(View.VISIBLE);
                            lockCameraButton.setVisibility(View.VISIBLE);
                        }
                        lookupInProgress = false;

                    } else {
                        // Reads currentWord again when the post runs; it cannot change meanwhile,
                        // since lookupInProgress stays set until then.
                        OcrCaptureActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (translationView != null) {
                                    if (wordView != null) {
                                        wordView.setText(currentWord.trim());
                                        updateBookmarkIcon();
                                        if (addToHistory) {
                                            addRecentWord(currentWord.trim());

                                        }
                                        translationView.setText(meaning);

                                    }
                                }
                                // Cleared only after the views are updated, so the next lookup
                                // starts after this result is on screen.
                                lookupInProgress = false;
                                if (contentGroup != null) {
                                    contentGroup.setVisibility(View.VISIBLE);
                                    lockCameraButton.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                } else {
                    // With no meaning found, lookups open up again, but currentWord keeps the
                    // failed word, so frames with the same first word are skipped until a
                    // different word is seen. For example, after "xyz" finds nothing, further
                    // "xyz" frames start nothing.
                    lookupInProgress = false;
                }
            }
        }
    }

    /**
     * Keeps detectedWords newest first with no duplicates: a new word is inserted at the head and
     * an existing one is moved there. For example, [b, a] plus a becomes [a, b], and then c gives
     * [c, a, b]. Each change selects and scrolls to the head.
     */
    private void addRecentWord(String word) {
        if (!detectedWords.contains(word)) {
            // new Word
            detectedWords.add(0, word);
            // The selection is reset to the head, where the most recent word now sits.
            wordsAdapter.selectedPosition = 0;
            wordsAdapter.notifyDataSetChanged();
            wordsRecyclerView.scrollToPosition(0);
            // The processor's awaitingFirstWord flag is cleared only with the first word ever
            // added.
            if (!firstWordAdded) {
                firstWordAdded = true;
                if (textDetectorProcessor != null)
                    textDetectorProcessor.awaitingFirstWord = false;
            }
        } else {
            // if existing, make it the most recent
            detectedWords.remove(word);
            // The earlier copy was removed just above, so the word appears once, now at index 0.
            detectedWords.add(0, word);
            wordsAdapter.selectedPosition = 0;
            wordsAdapter.notifyDataSetChanged();
            wordsRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first; the superclass handles the event only when
        // the detector does not report it as consumed.
        boolean b = scaleDetector.onTouchEvent(event);

        return b || super.onTouchEvent(event);
    }

    /**
     * The zoom is applied once, when the pinch ends, rather than on every step of the gesture.
     */
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

            // Because onScale never accepts a step, the scale factor here is the ratio of the
            // final finger span to the span at gesture start; spreading from 200 to 300 pixels
            // passes 1.5.
            if (cameraSource != null)
                cameraSource.zoom(detector.getScaleFactor());
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // Returning false keeps the detector measuring from the gesture's start instead of
            // resetting after each event.
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector follow the pinch; false would make it ignore the
            // rest of the gesture.
            return true;
        }

    }


    /**
     * Called on every resume: the container is looked up again and emptied first, so banners never
     * stack. When isAdsEnabled() returns true the container is hidden; otherwise the app's banner
     * view is placed in it.
     */
    void refreshAds() {
        adsContainer = (ViewGroup) findViewById(R.id.viewAdsContainer);
        if (adsContainer != null) {
            adsContainer.removeAllViews();
            if (DictBoxApp.isAdsEnabled()) {
                adsContainer.setVisibility(View.GONE);
            } else {

                adsContainer.setBackgroundColor(Color.TRANSPARENT);
                View ad = DictBoxApp.getInstance().getBannerAd(this);
                // A View can have only one parent, and the banner may still sit in another
                // container, so it is detached before addView.
                if (ad.getParent() != null)
                    ((ViewGroup) ad.getParent()).removeView(ad);

                adsContainer.addView(ad);
                adsContainer.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onCopyToList(ListInfo info, String wordSelected) {
        // The type codes are 1 for bookmarks, 2 for named lists and 8 for remembered words. Each
        // case toggles the word's membership and saves right away.
        switch (info.type) {
            // A new bookmark reuses the meaning from the history entry when one exists with a
            // non-empty list name; otherwise recordWord adds the bare word. The star icon is
            // refreshed afterwards.
            case 1: { // bookmark
                if (WordListManager.getInstance().bookmarkList.containsWord(wordSelected)) {
                    WordListManager.getInstance().bookmarkList.removeWord(wordSelected);
                    WordListManager.getInstance().bookmarkList.save(true);
                } else {
                    WordItem item1 = WordListManager.getInstance().historyList.findByWord(wordSelected);
                    if (item1 != null && item1.getListName().length() > 0) {
                        WordListManager.getInstance().bookmarkList.addOrUpdateWord(wordSelected, item1.meaning, "", "", "", true, false);
                        WordListManager.getInstance().bookmarkList.save(true);
                    } else {
                        WordListManager.getInstance().bookmarkList.recordWord(wordSelected);
                        WordListManager.getInstance().bookmarkList.save(true);
                    }
                }
                updateBookmarkIcon();
                break;
            }
            case 2: { // List
                // The list is found by file name, saved, and also handed to saveListNamed; a toast
                // names the list and whether the word was added or removed.
                WordList wordList = WordListManager.getInstance().getList(info.fileName);
                if (wordList.containsWord(wordSelected)) {
                    wordList.removeWord(wordSelected);
                    wordList.save(true);
                    Toast.makeText(this, "Removed From " + info.title, Toast.LENGTH_SHORT).show();
                } else {
                    wordList.recordWord(wordSelected);
                    wordList.save(true);
                    Toast.makeText(this, "Added To " + info.title, Toast.LENGTH_SHORT).show();
                }
                WordListManager.getInstance().saveListNamed(info.fileName, wordList);
                break;
            }

            // Follows the same rules as bookmarks, but no icon on this screen tracks this list.
            case 8: { // remembered
                if (WordListManager.getInstance().rememberedList.containsWord(wordSelected)) {
                    WordListManager.getInstance().rememberedList.removeWord(wordSelected);
                    WordListManager.getInstance().rememberedList.save(true);


                } else {
                    WordItem item1 = WordListManager.getInstance().historyList.findByWord(wordSelected);
                    if (item1 != null && item1.getListName().length() > 0) {
                        WordListManager.getInstance().rememberedList.addOrUpdateWord(wordSelected, item1.meaning, "", "", "", true, false);
                        WordListManager.getInstance().rememberedList.save(true);
                    } else {
                        WordListManager.getInstance().rememberedList.recordWord(wordSelected);
                        WordListManager.getInstance().rememberedList.save(true);
                    }
                }
                break;

            }
        }

    }

    /**
     * The picker's other callbacks need no handling here; onCopyToList is the one that acts.
     */
    @Override
    public void onItemPicked(ListInfo info) {

    }

    @Override
    public void onItemSelected(ListInfo info) {

    }

    @Override
    public void onDialogDismissed(String type) {
    }
}
