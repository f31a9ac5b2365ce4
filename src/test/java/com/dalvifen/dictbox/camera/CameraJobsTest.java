/*
 * Tests the camera features, word lookup by OCR and snap-to-translate, with a Robolectric camera
 * shadow that "sees" a page drawn in the test. setUp grants the camera permission, registers a
 * back camera and paints two lines of text on a 640x480 bitmap. The shadow turns that bitmap into
 * NV21 preview frames for live OCR and into a JPEG for takePicture. Each test opens a screen,
 * raises its preview surface through surfaceCreated, feeds a frame or a snap, and then polls the
 * UI with waitFor until the background recognition has posted its result.
 */
package com.dalvifen.dictbox.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.MainActivity;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictboxar.R;

import org.junit.Before;
import stubs.server.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

/** The camera screens on a device whose back camera sees a printed page made in the test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraJobsTest.SeeingCamera.class)
public class CameraJobsTest {

    /** Robolectric's camera, whose preview frames and pictures show {@link #scene}. */
    @Implements(Camera.class)
    public static class SeeingCamera extends ShadowCamera {
        /**
         * Shared between the test's setup, which draws it, and the shadow, which serves it as
         * frames and pictures. Being static, it holds whatever the last test assigned until setUp
         * replaces it.
         */
        static Bitmap scene;
        /**
         * The camera instance that currently has a preview callback, or null once it is cleared.
         * Tests call showFrame through it.
         */
        static SeeingCamera previewing;

        @Implementation
        protected void setPreviewCallback(Camera.PreviewCallback callback) {
            super.setPreviewCallback(callback);
            previewing = callback != null ? this : null;
        }

        /** Hands the scene to the preview callback as an NV21 frame. */
        void showFrame() {
            // NV21 holds a full-size luma plane, then interleaved VU at a quarter size each, so
            // 1.5 bytes per pixel: 640x480 gives 307200 + 153600 = 460800 bytes.
            int width = scene.getWidth(), height = scene.getHeight();
            int[] pixels = new int[width * height];
            scene.getPixels(pixels, 0, width, 0, 0, width, height);
            byte[] nv21 = new byte[width * height * 3 / 2];
            for (int i = 0; i < pixels.length; i++) {
                // Integer luma with the BT.601 weights 0.299, 0.587 and 0.114, scaled by 1000.
                // White gives 255000/1000 = 255, and the byte cast keeps those bits.
                nv21[i] = (byte) ((299 * Color.red(pixels[i]) + 587 * Color.green(pixels[i]) + 114 * Color.blue(pixels[i])) / 1000);
            }
            // Chroma of 128 means no colour, so the frame is a grey image of the scene.
            java.util.Arrays.fill(nv21, pixels.length, nv21.length, (byte) 128);
            // Delivers the frame to the callback that the app registered.
            invokePreviewCallback(nv21);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JPEG at quality 95 goes to the jpeg callback. The raw callback is never called, and
            // the Camera argument passed is null.
            scene.compress(Bitmap.CompressFormat.JPEG, 95, out);
            shutter.onShutter();
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    @Before
    public void backCameraAllowed() {
        // With the permission, the camera feature and a back camera at id 0 in place, the screens
        // see a usable device.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // a 640x480 page, the camera's preview size: a line above the OCR screen's scan strip
        // (20% to 25% down, 30% to 70% across), a line in it
        SeeingCamera.scene = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        // Text size 40 with baselines at y=50 and y=115. The strip covers 96 to 120 down and 192
        // to 448 across, so "apple tree" at x=200 and y=115 lies in it, and "good morning" lies
        // above it.
        Canvas canvas = new Canvas(SeeingCamera.scene);
        canvas.drawColor(Color.WHITE);
        Paint ink = new Paint();
        ink.setAntiAlias(true);
        ink.setTextSize(40);
        canvas.drawText("good morning", 20, 50, ink);
        canvas.drawText("apple tree", 200, 115, ink);
        // The OCR lookup needs the dictionaries, so setUp waits for the first-run install to
        // finish.
        waitFor(() -> ((DictBoxApp) app).dictsTask == null);
    }

    /**
     * Polls for up to 600 rounds of 50 ms, about 30 seconds. Each round idles the main looper so
     * results posted from background threads can land. A final idle and assert fail the test if
     * the condition never holds.
     */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt turns into a test failure rather than a checked exception, which
                // lets waitFor run inside lambdas.
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }

    /** The preview's surface comes up, as it does on a device once the screen shows. */
    static void surfaceCreated(Activity activity) {
        // The CameraSourcePreview's first child is taken to be its SurfaceView.
        SurfaceView view = (SurfaceView) ((CameraSourcePreview) activity.findViewById(R.id.preview)).getChildAt(0);
        // Calls surfaceCreated on every callback registered with Robolectric's fake holder,
        // passing the view's holder.
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * findViewByPosition returns null for an item that is not laid out, so the position must
     * already be on screen.
     */
    static String stripWord(Activity activity, int position) {
        RecyclerView strip = activity.findViewById(R.id.listViewWordsDetected);
        return ((TextView) strip.getLayoutManager().findViewByPosition(position).findViewById(R.id.txtWordItem)).getText().toString();
    }

    @Test
    public void cameraLookupShowsTheMeaningOfTheWordSeenBookmarksItAndReturnsIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fab opens a dialog offering the camera modes; the word-scan button in it launches
        // OCR.
        main.findViewById(R.id.fabCamera).performClick(); // the camera option
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWordScan).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The launch must be for a result with request code 9003.
        assertEquals(9003, started.requestCode);
        OcrCaptureActivity ocr = Robolectric.buildActivity(OcrCaptureActivity.class, started.intent).setup().get();
        surfaceCreated(ocr);
        SeeingCamera.previewing.showFrame();
        // Only the strip's line is read, so the word shown is "apple" and not anything from "good
        // morning".
        waitFor(() -> text(ocr, R.id.tvWord).equals("apple"));
        assertEquals("apple", stripWord(ocr, 0));
        assertTrue(text(ocr, R.id.textTranslation).contains("the round fruit of a tree")); // the offline en-en dictionary

        ocr.findViewById(R.id.buttonBookmarkAddRemove).performClick();
        ShadowLooper.idleMainLooper();
        // The bookmark button shows a list-picker dialog, found by its tag once the looper has
        // idled.
        DialogFragment lists = (DialogFragment) ocr.getSupportFragmentManager().findFragmentByTag("BookmarkDialog");
        ListView rows = lists.getDialog().findViewById(R.id.listWords);
        rows.performItemClick(rows.getChildAt(1), 1, 1); // Bookmarks, after Remembered (rememberFirst)
        assertTrue(WordListManager.getInstance().bookmarkList.containsWord("apple"));

        // Seeing a word through OCR does not add it to the history.
        assertFalse(WordListManager.getInstance().historyList.containsWord("apple"));
        ocr.findViewById(R.id.tvMoreDefinition).performClick();
        assertTrue(ocr.isFinishing());
        // Robolectric delivers activity results only when asked, so the OCR screen's result is
        // handed back to MainActivity by hand.
        shadowOf(main).receiveResult(started.intent, shadowOf(ocr).getResultCode(), shadowOf(ocr).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertTrue(WordListManager.getInstance().historyList.containsWord("apple")); // MainActivity looked it up
    }

    @Test
    @Config(qualifiers = "vi") // the app's language: Vietnamese
    public void snapToTranslateListsTheTextBlocksOfAPictureAndShowsTheChosenOneTranslated() throws Exception {
        // StubServer.start() runs before the screen opens.
        StubServer.start();
        SnapToTranslateActivity snap = Robolectric.buildActivity(SnapToTranslateActivity.class).setup().get();
        surfaceCreated(snap);
        snap.findViewById(R.id.fabSnap).performClick();
        // Waits until any translation text appears, which shows that recognition and translation
        // both finished.
        waitFor(() -> text(snap, R.id.textTranslation).length() > 0);
        // The strip is expected to list the page's text blocks from top to bottom.
        assertEquals("good morning", stripWord(snap, 0));
        assertEquals("apple tree", stripWord(snap, 1));
        // The first block is translated and shown without the user choosing it.
        assertEquals("good morning : tốt buổi sáng", text(snap, R.id.textTranslation));

        RecyclerView strip = snap.findViewById(R.id.listViewWordsDetected);
        // Tapping the second block translates it in its place, so the test waits for the new text.
        strip.getLayoutManager().findViewByPosition(1).performClick();
        waitFor(() -> text(snap, R.id.textTranslation).equals("apple tree : táo tree"));
    }

    @Test
    @Config(qualifiers = "vi")
    public void snapToTranslateReadsThePictureOfACameraMountedAQuarterTurnRound() throws Exception {
        StubServer.start();
        // A CameraInfo's facing defaults to 0, which is CAMERA_FACING_BACK, so this replaces
        // camera 0 with a back camera whose orientation is 90.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90; // as on most phones: the sensor sees the page a quarter turn left
        ShadowCamera.addCameraInfo(0, back);
        Matrix quarterLeft = new Matrix();
        quarterLeft.postRotate(-90);
        // Rotating the 640x480 scene by -90 degrees gives a 480x640 picture, so the text now runs
        // bottom to top.
        SeeingCamera.scene = Bitmap.createBitmap(SeeingCamera.scene, 0, 0, 640, 480, quarterLeft, true);
        SnapToTranslateActivity snap = Robolectric.buildActivity(SnapToTranslateActivity.class).setup().get();
        surfaceCreated(snap);
        snap.findViewById(R.id.fabSnap).performClick();
        waitFor(() -> text(snap, R.id.textTranslation).length() > 0);
        // The same translation as the unrotated case is expected, so the picture must be turned
        // upright before it is read.
        assertEquals("good morning : tốt buổi sáng", text(snap, R.id.textTranslation));
    }
}
