package com.dalvifen.dictbox.camera;

import android.graphics.RectF;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;

/**
 * Receives the text blocks that the recognizer finds in each camera frame: puts them on the overlay
 * and tells the listener the text of the first block that lies in the scan region. Runs on the
 * camera's worker thread.
 */
public class TextDetectorProcessor implements Detector.Processor<TextBlock> {

    public interface DetectionListener {
        void onTextDetected(String text);

        void onTextTapped(String text);
    }

    private final GraphicOverlay graphicOverlay;
    /** Fractions of the frame; null for the whole frame. */
    private RectF scanRegion;
    private DetectionListener listener;
    private volatile boolean detectionEnabled = true;
    /** While true, the scan region is outlined on the overlay as a guide. */
    public volatile boolean awaitingFirstWord = true;

    public TextDetectorProcessor(GraphicOverlay graphicOverlay) {
        this.graphicOverlay = graphicOverlay;
    }

    public void setScanRegion(RectF scanRegion) {
        this.scanRegion = scanRegion;
    }

    public void setListener(DetectionListener listener) {
        this.listener = listener;
    }

    public void setDetectionEnabled(boolean enabled) {
        detectionEnabled = enabled;
    }

    @Override
    public void receiveDetections(Detector.Detections<TextBlock> detections) {
        graphicOverlay.clear();
        if (awaitingFirstWord && scanRegion != null) {
            graphicOverlay.add(new CropGraphic(graphicOverlay, scaled(scanRegion, graphicOverlay.getWidth(), graphicOverlay.getHeight())));
        }
        if (!detectionEnabled) {
            return;
        }
        Frame.Metadata frame = detections.getFrameMetadata();
        SparseArray<TextBlock> blocks = detections.getDetectedItems();
        String detected = null;
        for (int i = 0; i < blocks.size(); i++) {
            TextBlock block = blocks.valueAt(i);
            graphicOverlay.add(new TextGraphic(graphicOverlay, block));
            RectF box = new RectF(block.getBoundingBox());
            if (detected == null && (scanRegion == null
                    || RectF.intersects(box, scaled(scanRegion, frame.getWidth(), frame.getHeight())))) {
                detected = block.getValue();
            }
        }
        if (detected != null && listener != null) {
            listener.onTextDetected(detected);
        }
    }

    private static RectF scaled(RectF fractions, float width, float height) {
        return new RectF(fractions.left * width, fractions.top * height, fractions.right * width, fractions.bottom * height);
    }

    @Override
    public void release() {
        graphicOverlay.clear();
    }
}
