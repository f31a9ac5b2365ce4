/*
 * Builder setters fill the fields of one CameraSource, and start() reads them when it opens the
 * camera, so facing, sizes, fps, focus and scan region take effect only at the next start; flash
 * mode is also applied at once to an open camera. start() opens the camera whose facing matches,
 * picks the supported preview size and fps range nearest to the request, sets rotation, flash,
 * focus and scan areas, then starts a preview whose callback hands each frame to detect().
 * detect() keeps at most one frame queued or running in the detector on a single-thread worker,
 * and stop() shuts down that worker and the camera. start, stop, zoom, setFlashMode and
 * takePicture all synchronize on the instance.
 */
package com.dalvifen.dictbox.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs a camera (android.hardware.Camera) with the settings asked of its builder and hands its
 * preview frames, one at a time, to a detector on a worker thread; frames that arrive while the
 * detector is busy are dropped. It also takes pictures, zooms and switches the flash.
 */
public class CameraSource {

    /** Told of preview frames as bitmaps. */
    public interface CameraSourceListener {
        void onPreviewBitmap(Bitmap bitmap);
    }

    public interface ShutterCallback {
        void onShutter();
    }

    public interface PictureCallback {
        /** The picture as JPEG data. */
        void onPictureTaken(byte[] data);
    }

    /** The last preview frame as a bitmap; null while frames go to the detector as camera data only. */
    public Bitmap previewFrame;

    private final Context context;
    private final Detector<?> detector;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * These are targets only: start() picks the nearest size and fps range the camera supports.
     */
    private int requestedWidth = 1024;
    private int requestedHeight = 768;
    private float requestedFps = 30.0f;
    private String flashMode;
    private String focusMode;
    /**
     * Fractions of the frame from 0 to 1; read only in start(), so a change takes effect at the
     * next start.
     */
    private RectF scanRegion;

    private Camera camera;
    /**
     * Set by start() and used by detect() to give the frame's dimensions, so both stay matched to
     * the NV21 data the camera delivers.
     */
    private Camera.Size previewSize;
    /**
     * A new executor per start, set to null by stop(); detect() treats null as stopped and drops
     * the frame.
     */
    private ExecutorService worker;
    /**
     * True from when a frame is handed to the worker until the detector returns, so frames that
     * arrive in between are dropped rather than queued.
     */
    private final AtomicBoolean detecting = new AtomicBoolean();

    private CameraSource(Context context, Detector<?> detector) {
        this.context = context;
        this.detector = detector;
    }

    /**
     * Each setter writes straight into the single CameraSource it wraps, and build() returns that
     * same object, so setters called after build() still change it.
     */
    public static class CameraSourceBuilder {
        private final CameraSource source;

        /** The detector may be null: then frames are only shown. */
        public CameraSourceBuilder(Context context, Detector<?> detector) {
            source = new CameraSource(context, detector);
        }

        public CameraSourceBuilder setFacing(int facing) {
            source.facing = facing;
            return this;
        }

        public CameraSourceBuilder setRequestedPreviewSize(int width, int height) {
            source.requestedWidth = width;
            source.requestedHeight = height;
            return this;
        }

        public CameraSourceBuilder setRequestedFps(float fps) {
            source.requestedFps = fps;
            return this;
        }

        /** A Camera.Parameters flash mode, or null for the camera's default. */
        public CameraSourceBuilder setFlashMode(String mode) {
            source.flashMode = mode;
            return this;
        }

        /** A Camera.Parameters focus mode, or null for the camera's default. */
        public CameraSourceBuilder setFocusMode(String mode) {
            source.focusMode = mode;
            return this;
        }

        public CameraSource build() {
            return source;
        }
    }

    /** The region of the frame, as fractions of its size, where the camera focuses and meters. */
    public void setScanRegion(RectF region) {
        scanRegion = region;
    }

    public Camera getCamera() {
        return camera;
    }

    /** Opens the camera and starts its preview on the given surface. */
    public synchronized void start(SurfaceHolder holder) throws IOException {
        // A second start while the camera is open does nothing, and the first surface and settings
        // stay in use.
        if (camera != null) {
            return;
        }
        int id = cameraId();
        if (id < 0) {
            throw new IOException("Could not find requested camera.");
        }
        camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        // The nearest size by summed width and height gap; for a 1024x768 request, 1280x720 (gap
        // 304) beats 800x600 (gap 392).
        previewSize = closestSize(parameters.getSupportedPreviewSizes());
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        // NV21 must match the format that detect() declares for each Frame.
        parameters.setPreviewFormat(ImageFormat.NV21);
        // Ranges are in thousandths of fps; with no ranges listed this is null and the camera
        // keeps its default.
        int[] fps = closestFpsRange(parameters.getSupportedPreviewFpsRange());
        if (fps != null) {
            parameters.setPreviewFpsRange(fps[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], fps[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
        // Comes after camera is assigned, because setRotation calls setDisplayOrientation on it.
        setRotation(id, parameters);
        if (supports(parameters.getSupportedFlashModes(), flashMode)) {
            parameters.setFlashMode(flashMode);
        }
        if (supports(parameters.getSupportedFocusModes(), focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        if (scanRegion != null) {
            // Camera.Area coordinates run from -1000 to 1000 across the frame, so a fraction f
            // maps to f*2000-1000; left 0.1 and right 0.9 become -800 and 800. A weight of 1000 is
            // the top of the allowed range.
            List<Camera.Area> areas = Collections.singletonList(new Camera.Area(new Rect(
                    Math.round(scanRegion.left * 2000 - 1000), Math.round(scanRegion.top * 2000 - 1000),
                    Math.round(scanRegion.right * 2000 - 1000), Math.round(scanRegion.bottom * 2000 - 1000)), 1000));
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(areas);
            }
            if (parameters.getMaxNumMeteringAreas() > 0) {
                parameters.setMeteringAreas(areas);
            }
        }
        // None of the parameter changes above reach the camera until this single setParameters
        // call.
        camera.setParameters(parameters);
        camera.setPreviewDisplay(holder);
        worker = Executors.newSingleThreadExecutor();
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                detect(data);
            }
        });
        camera.startPreview();
    }

    /** Stops the preview and closes the camera; start() opens it again. */
    public synchronized void stop() {
        if (worker != null) {
            // shutdownNow returns the tasks that never started; such a frame never reaches its
            // finally block, so the flag is cleared here, or every later frame would be dropped. A
            // frame that was already running clears the flag itself.
            if (!worker.shutdownNow().isEmpty()) {
                detecting.set(false);
            }
            worker = null;
        }
        if (camera != null) {
            // The callback is removed before release so that no frame arrives for a released
            // camera.
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /** Stops the camera and releases the detector. */
    public void release() {
        // Not synchronized itself; stop() takes the lock.
        stop();
        if (detector != null) {
            detector.release();
        }
    }

    public synchronized void setFlashMode(String mode) {
        // Stored even when the camera is closed or the mode is unsupported, so the next start()
        // tries it again.
        flashMode = mode;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (supports(parameters.getSupportedFlashModes(), mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        }
    }

    /** Zooms in for a scale above 1 and out below it, by the scale's share of the zoom range. */
    public synchronized void zoom(float scale) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) {
            return;
        }
        int max = parameters.getMaxZoom();
        // The scale's distance from 1 is taken as a share of the whole range: with max 30 and zoom
        // 10, scale 1.2 gives 16, and scale 0.5 gives -5, which is clamped to 0.
        int zoom = Math.round(parameters.getZoom() + (scale - 1) * max);
        parameters.setZoom(Math.max(0, Math.min(max, zoom)));
        camera.setParameters(parameters);
    }

    /** Takes a picture; the preview goes on afterwards. */
    public synchronized void takePicture(final ShutterCallback shutter, final PictureCallback picture) {
        if (camera == null) {
            return;
        }
        // The null in the middle skips the raw picture data; only the shutter and JPEG callbacks
        // are used.
        camera.takePicture(new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
                if (shutter != null) {
                    shutter.onShutter();
                }
            }
        }, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera taken) {
                if (picture != null) {
                    picture.onPictureTaken(data);
                }
                // This callback runs outside the instance lock, and stop() may have released the
                // camera in the meantime, so the field is checked again under the lock before the
                // preview restarts. The camera's preview stops once a picture is taken.
                synchronized (CameraSource.this) {
                    if (camera != null) {
                        camera.startPreview();
                    }
                }
            }
        });
    }

    private void detect(final byte[] data) {
        // A local copy, because stop() may set worker to null between this check and the submit.
        final ExecutorService current = worker;
        // A frame is dropped when there is no detector, the source is stopped, or the previous
        // frame is still in the detector.
        if (detector == null || current == null || !detecting.compareAndSet(false, true)) {
            return;
        }
        final Frame frame = new Frame.Builder()
                .setImageData(ByteBuffer.wrap(data), previewSize.width, previewSize.height, ImageFormat.NV21).build();
        current.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The finally block clears the flag even if the detector throws; without it,
                    // every later frame would be dropped.
                    detector.receiveFrame(frame);
                } finally {
                    detecting.set(false);
                }
            }
        });
    }

    /**
     * Takes the first camera with the requested facing, or -1 if none, which start() turns into an
     * IOException.
     */
    private int cameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    private Camera.Size closestSize(List<Camera.Size> sizes) {
        // Expects at least one size; on a tie the earlier size in the camera's list is kept.
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            if (Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight)
                    < Math.abs(best.width - requestedWidth) + Math.abs(best.height - requestedHeight)) {
                best = size;
            }
        }
        return best;
    }

    private int[] closestFpsRange(List<int[]> ranges) {
        // Stays null when the camera lists no ranges.
        int[] best = null;
        for (int[] range : ranges) {
            if (best == null || fpsDistance(range) < fpsDistance(best)) {
                best = range;
            }
        }
        return best;
    }

    private int fpsDistance(int[] range) {
        // The distance to both ends of a range: at 30 fps, wanted is 30000, so [15000,30000]
        // scores 15000 and [30000,30000] scores 0.
        int wanted = (int) (requestedFps * 1000.0f);
        return Math.abs(wanted - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                + Math.abs(wanted - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
    }

    /** Turns the pictures and the preview to the way the screen is held. */
    private void setRotation(int id, Camera.Parameters parameters) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRotation returns 0 to 3 quarter turns, so degrees is 0, 90, 180 or 270.
        int degrees = 90 * windowManager.getDefaultDisplay().getRotation();
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        int angle;
        // The front camera's display angle is counted the opposite way. For a front sensor at 270
        // held upright, angle is 270 and the display gets 90; for a back sensor at 90 with the
        // screen turned to 90, angle is 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            angle = (info.orientation + degrees) % 360;
            camera.setDisplayOrientation((360 - angle) % 360);
        } else {
            angle = (info.orientation - degrees + 360) % 360;
            camera.setDisplayOrientation(angle);
        }
        parameters.setRotation(angle);
    }

    private static boolean supports(List<String> supported, String mode) {
        // False for a null mode or an unlisted one, and then the caller leaves the camera's
        // default in place.
        return mode != null && supported != null && supported.contains(mode);
    }
}
