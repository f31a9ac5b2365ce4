/*
 * Runs a camera screen that takes a still photo, scans the text in it, lists each recognized text
 * result in a horizontal list, and looks up a translation for the chosen entry. onCreate wires the
 * views and builds the camera source once the camera permission is held. onResume starts the
 * preview, and onPause and onDestroy stop and release it. A snap rotates the JPEG, shows it, and
 * passes it to the text scanner, whose results replace detectedWords and trigger showTranslation
 * for the first entry. currentWord is the shared state read by the sound button, the bookmark
 * dialog and the translation callback, and the list dialog writes picks back through onCopyToList.
 */
package com.dalvifen.dictbox.camera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalvifen.dictbox.AbstractDictionary;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.OnlineTranslation;
import com.dalvifen.dictbox.SoundManager;
import com.dalvifen.dictbox.WordItem;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictbox.model.ListInfo;
import com.dalvifen.dictboxar.R;
import app.wordlist.ui.BookmarkDialogFragment;
import detection.Detector;
import detection.Detectors;
import detectionoptions.DetectorOptions;
import textscan.ScannedText;
import textscan.TextScanner;
import textscan.TextScanners;
import textscanoptions.ScanOptions;
import vision.image.VisionImage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Snap to Translate: a camera-based text reader. The user takes a picture; the
 * text found in the captured image is listed below the preview, and selecting
 * a word shows its translation via OnlineTranslation.
 */
public final class SnapToTranslateActivity extends AppCompatActivity
        implements CameraSource.CameraSourceListener, WordListAdapter.OnWordClickListener, BookmarkDialogFragment.WordActionListener {

    private CameraSourcePreview preview;
    private GraphicOverlay graphicOverlay;
    ViewGroup overlayLayout;
    private ScaleGestureDetector scaleDetector;
    private CameraSource cameraSource;
    /**
     * Read from the UseFlash extra in onCreate and flipped by the flash button, whose icon follows
     * it.
     */
    private boolean flashOn = false;
    ImageView flashButton;
    RecyclerView wordsList;
    WordListAdapter wordsAdapter;
    /**
     * Holds the getText value of each scan result. It is handed to wordsAdapter in onCreate;
     * recognizeTextFromBitmap clears it before addDetectedWords refills it and notifies the
     * adapter.
     */
    ArrayList detectedWords = new ArrayList();
    /**
     * Word currently shown in the translation panel. showTranslation sets it before the lookup
     * starts, so a result for any earlier word fails the equality check in onResultFound.
     */
    String currentWord = "";
    TextView translationView;
    ImageView previewImage;
    TextView guideText;
    /**
     * Box drawn by setupFocusBox; a new one replaces it each time the box is rebuilt.
     */
    CropGraphic focusGraphic;
    /**
     * Translation panel. It is hidden at start and by the close button, and shown by
     * updateBookmarkButton.
     */
    ViewGroup contentGroup;
    ImageView closeMeaningButton;
    ImageButton bookmarkButton;
    ImageButton soundButton;
    OnlineTranslation translator;
    /**
     * Language code passed to translator and checked in onResultFound. It holds "en" only until
     * onCreate reads the app setting, which is why translator is built after that assignment.
     */
    String targetLanguage = "en";
    private RectF cropRect = new RectF(0.3f, 0.2f, 0.7f, 0.25f);

    private void requestPermission(String permission, int permCode) {
        // Runtime permission requests exist only from API 23, so nothing is requested on older
        // versions.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{permission}, permCode);
        }
    }

    private void checkCameraPermission(final String permission, final int permCode, String rationaleMessage) {
        // checkSelfPermission returns 0 (PERMISSION_GRANTED) when the permission is held, so this
        // body runs only when the camera is not yet allowed.
        if (ContextCompat.checkSelfPermission(this, permission) != 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is DialogInterface.BUTTON_POSITIVE (-1) or BUTTON_NEGATIVE (-2).
                        // OK asks again; No closes the screen, since no camera source is built
                        // without the permission.
                        switch (which) {
                            case -1:
                                requestPermission(permission, permCode);
                                return;
                            case -2:
                                SnapToTranslateActivity.this.finish();
                                return;
                            default:
                                return;
                        }
                    }
                };
                // The dialog is not cancelable, so it ends only through one of its two buttons: a
                // new request or finish.
                new AlertDialog.Builder(this).setMessage(rationaleMessage).setPositiveButton(getString(R.string.ok), listener).setNegativeButton(getString(R.string.no), listener).setCancelable(false).show();
                return;
            }
            // When no rationale is due, the system prompt is shown directly. Its answer arrives in
            // onRequestPermissionsResult under request code 2.
            requestPermission(permission, permCode);
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_snap_to_translate);
        setTitle("Camera Dict");
        preview = (CameraSourcePreview) findViewById(R.id.preview);
        graphicOverlay = (GraphicOverlay) findViewById(R.id.graphicOverlay);
        overlayLayout = (ViewGroup) findViewById(R.id.overlayLayout);
        // The overlay is shown while a captured picture is scanned and translated; tapping it
        // hides it early.
        overlayLayout.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (overlayLayout.getVisibility() == View.VISIBLE) {
                    overlayLayout.setVisibility(View.GONE);
                }
            }
        });
        overlayLayout.setVisibility(View.GONE);
        flashButton = (ImageView) findViewById(R.id.btnFlash);
        flashButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The flag and icon change before the camera is touched. With no camera source
                // only the icon changes, and setFlashMode failures are just printed.
                flashOn = !flashOn;
                if (flashOn) {
                    flashButton.setImageResource(R.drawable.ic_icon_flash_on);
                } else {
                    flashButton.setImageResource(R.drawable.ic_icon_flash_off);
                }
                try {
                    if (cameraSource != null) {
                        if (flashOn) {
                            cameraSource.setFlashMode("torch");
                        } else {
                            cameraSource.setFlashMode("off");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Both extras default to false. The same keys are read again in onRequestPermissionsResult
        // when the camera is built after a late grant.
        boolean autoFocus = getIntent().getBooleanExtra("AutoFocus", false);
        flashOn = getIntent().getBooleanExtra("UseFlash", false);
        // If the permission is already held, the source is built here; otherwise
        // checkCameraPermission asks with code 2. startCamera only builds the source, and
        // startCameraSource starts the preview from onResume.
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == 0) {
            if (getPackageManager().hasSystemFeature("android.hardware.camera")) {
                startCamera(autoFocus, flashOn);
            } else {
                Toast.makeText(this, "Your device doesn't have camera !", Toast.LENGTH_SHORT).show();
            }
        } else {
            checkCameraPermission("android.permission.CAMERA", 2, getString(R.string.permission_camera_rationale));
        }
        // Pinch gestures reach this detector through onTouchEvent and end as a camera zoom in
        // ScaleListener.
        scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        contentGroup = (ViewGroup) findViewById(R.id.contentGroup);
        contentGroup.setVisibility(View.GONE);
        bookmarkButton = (ImageButton) findViewById(R.id.buttonBookmarkAddRemove);
        bookmarkButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openBookmarkDialog();
            }
        });
        bookmarkButton.setVisibility(View.GONE);
        soundButton = (ImageButton) findViewById(R.id.buttonSound);
        soundButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Plays currentWord with the language fixed to "en", the same code given to
                // translator as its first language.
                SoundManager.getInstance().playSound(currentWord, "en", true, false, -1L);
            }
        });
        soundButton.setVisibility(View.GONE);
        wordsList = (RecyclerView) findViewById(R.id.listViewWordsDetected);
        wordsAdapter = new WordListAdapter(detectedWords, getApplicationContext());
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, and false keeps the normal order, so
        // detected entries scroll sideways from the first.
        LinearLayoutManager layout = new LinearLayoutManager(this, 0, false);
        wordsList.setLayoutManager(layout);
        wordsList.setAdapter(wordsAdapter);
        wordsAdapter.setOnWordClickListener(this);
        translationView = (TextView) findViewById(R.id.textTranslation);
        previewImage = (ImageView) findViewById(R.id.previewImage);
        FloatingActionButton snapButton = (FloatingActionButton) findViewById(R.id.fabSnap);
        snapButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Taking a picture before the 7000 ms timer fires also removes the guide text.
                hideGuide();
                if (cameraSource != null) {
                    cameraSource.takePicture(new CameraSource.ShutterCallback() {

                        @Override
                        public void onShutter() {
                        }
                    }, new CameraSource.PictureCallback() {

                        @Override
                        public void onPictureTaken(byte[] bytes) {
                            if (bytes != null) {
                                // The overlay appears as soon as bytes arrive. A scan failure, an
                                // empty scan or the translation callback hides it again.
                                overlayLayout.setVisibility(View.VISIBLE);
                                Camera camera = cameraSource.getCamera();
                                Matrix matrix = new Matrix();
                                // The camera's "rotation" parameter gives the angle in degrees, so
                                // a value of 90 turns the decoded JPEG a quarter turn before
                                // display and scanning.
                                matrix.postRotate(Float.valueOf(camera.getParameters().get("rotation")).floatValue());
                                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                // filter true smooths the rotated copy. For 90 or 270 degrees
                                // width and height swap, for example 1280x1024 becomes 1024x1280.
                                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                previewImage.setImageBitmap(rotatedBitmap);
                                // Recognition is given the rotated bitmap with a rotation of 0,
                                // so text is scanned in the same orientation shown to the user.
                                recognizeTextFromBitmap(rotatedBitmap);
                            }
                        }
                    });
                }
            }
        });
        targetLanguage = DictBoxApp.getInstance().getLanguageCode();
        createDetector();

        // Built only after targetLanguage holds the app language, so each lookup uses that target.
        translator = new OnlineTranslation(this, "en", targetLanguage, true);
        guideText = findViewById(R.id.tvGuide);
        closeMeaningButton = findViewById(R.id.buttonCloseMeaning);
        closeMeaningButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contentGroup.setVisibility(View.GONE);
            }
        });
        Handler handler = new Handler();
        // The guide hides itself after 7000 ms even without a snap; a later call from the snap
        // button just sets GONE again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideGuide();
            }
        }, 7000);
    }

    private void hideGuide() {
        if (guideText != null) {
            guideText.setVisibility(View.GONE);
        }
    }

    /**
     * Appends, resets the adapter selection to the first item, refreshes, and scrolls to the
     * start. The caller clears detectedWords first, so after a scan with three results the list
     * holds exactly those three with the first selected.
     */
    private void addDetectedWords(List words) {
        detectedWords.addAll(words);
        wordsAdapter.selectedPosition = 0;
        wordsAdapter.notifyDataSetChanged();
        wordsList.scrollToPosition(0);
    }

    private void recognizeTextFromBitmap(Bitmap bitmap) {
        // Rotation 0 because the bitmap was already turned upright in onPictureTaken.
        VisionImage image = VisionImage.fromBitmap(bitmap, 0);
        // A fresh scanner is made for every picture and closed in both the success and the failure
        // callback.
        final TextScanner recognizer = createTextRecognizer();
        recognizer.process(image).addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object results) {
                recognizer.close();
                // Clearing before the add replaces the previous picture's entries instead of
                // appending to them.
                detectedWords.clear();
                List tempList = new ArrayList();
                // Each ScannedText result contributes its getText value as one entry, in result
                // order.
                for (ScannedText block : (List<ScannedText>) results) {
                    tempList.add(block.getText());
                }
                addDetectedWords(tempList);
                // With at least one entry, the first is translated at once and its callback hides
                // the overlay. With none, nothing else would hide the overlay, so it is hidden
                // here.
                if (detectedWords.size() > 0) {
                    showTranslation((String) detectedWords.get(0));
                } else {
                    overlayLayout.setVisibility(View.GONE);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                recognizer.close();
                overlayLayout.setVisibility(View.GONE);
            }
        });
    }

    private TextScanner createTextRecognizer() {
        return TextScanners.getClient(ScanOptions.DEFAULT_OPTIONS);
    }

    private Detector createDetector() {
        DetectorOptions detectorOptions = new DetectorOptions.Builder().setMode(2).enableTracking().enableContours().build();
        return Detectors.getClient(detectorOptions);
    }

    private void startCamera(boolean autoFocus, boolean flash) {
        // Requests a 1280x1024 preview at 2 frames per second. The torch is on from the start only
        // when flash is asked for; otherwise the flash mode is null.
        CameraSource.CameraSourceBuilder builder = new CameraSource.CameraSourceBuilder(getApplicationContext(), null).setFacing(0).setRequestedPreviewSize(1280, 1024).setRequestedFps(2.0f).setFlashMode(flash ? "torch" : null);
        // Continuous-picture focus is used when the AutoFocus extra is set; otherwise the focus
        // mode is null.
        if (autoFocus) {
            builder.setFocusMode("continuous-picture");
        } else {
            builder.setFocusMode(null);
        }
        cameraSource = builder.build();
    }

    private void setupFocusBox() {
        // Runs 1000 ms later so the overlay and preview have been laid out. If any of the four
        // sizes is still 0, no box is drawn.
        graphicOverlay.postDelayed(new Runnable() {
            @Override
            public void run() {
                final int gwidth = graphicOverlay.getWidth();
                final int gheight = graphicOverlay.getHeight();
                int pwidth = preview.getWidth();
                int pheight = preview.getHeight();
                if (gwidth > 0 && gheight > 0 && pwidth > 0 && pheight > 0) {
                    int left = 20;
                    int top = 20;
                    int right;
                    // The box keeps a 20 px margin inside the part of the overlay covered by the
                    // preview; right briefly holds each inset before its final value. Example:
                    // overlay 1080x1920 and preview 1080x1440 give left 20, top (1920-1440)/2+20 =
                    // 260, right 1060 and bottom 1660.
                    if (gwidth > pwidth) {
                        right = ((gwidth - pwidth) / 2) + 20;
                        left = right;
                    }
                    if (gheight > pheight) {
                        right = ((gheight - pheight) / 2) + 20;
                        top = right;
                    }
                    right = gwidth - left;
                    int bottom = gheight - top;
                    // Clearing first leaves a single CropGraphic on the overlay when the box is
                    // rebuilt on a later resume.
                    graphicOverlay.clear();
                    RectF rect = new RectF((float) left, (float) top, (float) right, (float) bottom);
                    focusGraphic = new CropGraphic(graphicOverlay, rect);
                    graphicOverlay.add(focusGraphic);
                    focusGraphic.update();
                }
            }
        }, 1000);
    }

    private void startCameraSource() {
        // 0 is ConnectionResult.SUCCESS. For any other code an error dialog is shown with request
        // code 9001, but the camera start below is still attempted.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        if (code != 0) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, code, 9001).show();
        }
        if (cameraSource != null) {
            try {
                // On IOException the source is released and set to null, so the snap, flash and
                // zoom handlers skip it from then on.
                preview.start(cameraSource, graphicOverlay);
                if (graphicOverlay != null) {
                    Log.d("text", "re_draw_the_frame");
                    // setupFocusBox runs after each successful start, so every resume redraws the
                    // box.
                    setupFocusBox();
                }
            } catch (IOException e) {
                Log.e("SnapToTranslateActivity", "Unable to start camera source.", e);
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCameraSource();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (preview != null) {
            // Pairs with startCameraSource in onResume, while onDestroy releases the preview at
            // the end.
            preview.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (preview != null) {
            preview.release();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2, the one used for the camera prompt, is handled.
        if (requestCode != 2) {
            return;
        }
        // When granted, the source is built from the same intent extras onCreate reads.
        if (DictBoxApp.getInstance().hasPermission("android.permission.CAMERA")) {
            startCamera(getIntent().getBooleanExtra("AutoFocus", false), getIntent().getBooleanExtra("UseFlash", false));
        } else if (Build.VERSION.SDK_INT >= 23 && shouldShowRequestPermissionRationale("android.permission.CAMERA")) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case -1:
                            requestPermission("android.permission.CAMERA", 2);
                            return;
                        case -2:
                            SnapToTranslateActivity.this.finish();
                            return;
                        default:
                            return;
                    }
                }
            };
            new AlertDialog.Builder(this).setMessage(getString(R.string.permission_camera_rationale)).setPositiveButton(getString(R.string.ok), listener).setNegativeButton(getString(R.string.no), listener).setCancelable(false).show();
        } else if (Build.VERSION.SDK_INT >= 23) {
            DialogInterface.OnClickListener fatListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == -1) {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", SnapToTranslateActivity.this.getPackageName(), null));
                        SnapToTranslateActivity.this.startActivity(intent);
                        SnapToTranslateActivity.this.finish();
                    }
                }
            };
            new AlertDialog.Builder(this).setMessage(getString(R.string.permission_camera_rationale)).setPositiveButton(getString(R.string.text_go_to_settings), fatListener).setCancelable(false).show();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Every touch goes to the scale detector first; super sees it only when the detector did
        // not consume it.
        boolean b = scaleDetector.onTouchEvent(e);
        return b || super.onTouchEvent(e);
    }

    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * Returning false tells ScaleGestureDetector the change was not consumed, so it keeps
         * accumulating movement and onScaleEnd can read the factor for the whole pinch.
         */
        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            // The camera is missing when permission was refused or it failed to start
            if (cameraSource != null) {
                // Zoom is applied once per pinch, when it ends. For example, spreading the fingers
                // to about twice their distance passes a factor near 2.
                cameraSource.zoom(scaleGestureDetector.getScaleFactor());
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }

    @Override
    public void onWordClick(String word) {
        // Tapping an entry in the horizontal list shows that entry's translation.
        showTranslation(word);
    }

    public void onWordChanged(String word) {
    }

    @Override
    public void onCopyToList(ListInfo list, String text) {
        WordList wordList;
        switch (list.type) {
            case 1:
                // A word already bookmarked is only refreshed. A new one copies the meaning from
                // its history entry when that entry has a non-empty list name, and is recorded
                // bare otherwise; each path saves the list.
                if (WordListManager.getInstance().bookmarkList.containsWord(text)) {
                    WordListManager.getInstance().bookmarkList.refreshWord(text);
                    WordListManager.getInstance().bookmarkList.save(true);
                } else {
                    WordItem item = WordListManager.getInstance().historyList.findByWord(text);
                    if (item == null || item.getListName().length() <= 0) {
                        WordListManager.getInstance().bookmarkList.recordWord(text);
                        WordListManager.getInstance().bookmarkList.save(true);
                    } else {
                        WordListManager.getInstance().bookmarkList.addOrUpdateWord(text, item.meaning, "", "", "", true, false);
                        WordListManager.getInstance().bookmarkList.save(true);
                    }
                }
                // Only the bookmark case updates the star, since the star shows membership in
                // bookmarkList.
                updateBookmarkButton();
                return;
            case 2:
                wordList = WordListManager.getInstance().getList(list.fileName);
                // Named lists toggle: a word already present is removed, otherwise it is added,
                // with a toast either way. The list is then saved by itself and again under its
                // file name.
                if (wordList.containsWord(text)) {
                    wordList.removeWord(text);
                    wordList.save(true);
                    Toast.makeText(this, "Removed From " + list.title, Toast.LENGTH_SHORT).show();
                } else {
                    wordList.recordWord(text);
                    wordList.save(true);
                    Toast.makeText(this, "Added To " + list.title, Toast.LENGTH_SHORT).show();
                }
                WordListManager.getInstance().saveListNamed(list.fileName, wordList);
                return;
            case 8:
                // Same rules as the bookmark case, applied to rememberedList, and the star button
                // is left untouched.
                if (WordListManager.getInstance().rememberedList.containsWord(text)) {
                    WordListManager.getInstance().rememberedList.refreshWord(text);
                    WordListManager.getInstance().rememberedList.save(true);
                    return;
                }
                WordItem item2 = WordListManager.getInstance().historyList.findByWord(text);
                if (item2 == null || item2.getListName().length() <= 0) {
                    WordListManager.getInstance().rememberedList.recordWord(text);
                    WordListManager.getInstance().rememberedList.save(true);
                    return;
                } else {
                    WordListManager.getInstance().rememberedList.addOrUpdateWord(text, item2.meaning, "", "", "", true, false);
                    WordListManager.getInstance().rememberedList.save(true);
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void onItemPicked(ListInfo list) {
    }

    @Override
    public void onItemSelected(ListInfo list) {
    }

    @Override
    public void onDialogDismissed(String type) {
    }

    private void openBookmarkDialog() {
        // Does nothing until showTranslation has set a word, since currentWord starts empty.
        if (currentWord != null && currentWord.length() > 0) {
            FragmentManager fm = getSupportFragmentManager();
            BookmarkDialogFragment dialog = new BookmarkDialogFragment();
            dialog.setStyle(0, R.style.CustomFragmentDialog);
            // The options are set before show. The activity is the listener, so the user's choices
            // come back through onCopyToList.
            dialog.copyMode = true;
            dialog.setPickerMode(true);
            dialog.rememberFirst = true;
            dialog.setTitle(currentWord);
            dialog.setListener(this);
            dialog.show(fm, "BookmarkDialog");
        }
    }

    private void updateBookmarkButton() {
        // Shows the panel and both buttons on every call, even with an empty word; the star icon
        // is chosen only for a non-empty word.
        contentGroup.setVisibility(View.VISIBLE);
        bookmarkButton.setVisibility(View.VISIBLE);
        soundButton.setVisibility(View.VISIBLE);
        if (currentWord != null && currentWord.length() > 0) {
            // A filled star when currentWord is in bookmarkList, an empty star otherwise.
            if (WordListManager.getInstance().bookmarkList.containsWord(currentWord)) {
                bookmarkButton.setImageResource(R.drawable.ic_action_star_10);
            } else {
                bookmarkButton.setImageResource(R.drawable.ic_action_star_0_dark);
            }
        }
    }

    @Override
    public void onPreviewBitmap(Bitmap bitmap) {
    }

    private void showTranslation(String text) {
        // currentWord is set before the lookup so that a late onResultFound for an older word
        // fails the check below.
        currentWord = text;
        updateBookmarkButton();
        translator.lookup(text, new AbstractDictionary.DictionaryListener() {
            @Override
            public void onSearchDone(AbstractDictionary abstractDictionary, String word) {

            }

            @Override
            public void onResultFound(AbstractDictionary abstractDictionary, String word, Object meaning, boolean isTargetLanguage) {
                // Only a target-language, non-null result for the word still shown changes the
                // text. The overlay is hidden after any result, even an ignored one.
                if (isTargetLanguage && currentWord != null && currentWord.equals(word) && meaning != null) {
                    String meaningString = (String) meaning;
                    // For any target other than "en" the word and its meaning are shown, for
                    // example "hello : hola". With "en" only the word itself is shown.
                    if (!targetLanguage.equals("en")) {
                        translationView.setText(currentWord + " : " + meaningString);
                    } else {
                        translationView.setText(currentWord);
                    }
                }
                overlayLayout.setVisibility(View.GONE);
            }
        });
    }
}
