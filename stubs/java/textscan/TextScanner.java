/*
 * Stand-in for the renamed ML Kit text recognizer (ML Kit is not served). process() reads the
 * image's text blocks off the main thread with the TextRecognizer stand-in (Tesseract) and
 * completes its Task with them, in the order Tesseract found them.
 */
package textscan;

import android.util.SparseArray;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import vision.image.VisionImage;

public class TextScanner {
    private static final Executor WORKER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "TextScanner");
        thread.setDaemon(true);
        return thread;
    });

    TextScanner() {
    }

    public Task<List<ScannedText>> process(VisionImage image) {
        return Tasks.call(WORKER, () -> {
            Frame frame = new Frame.Builder().setBitmap(image.getBitmap()).build();
            SparseArray<TextBlock> blocks = new TextRecognizer.Builder(null).build().detect(frame);
            List<ScannedText> texts = new ArrayList<>();
            for (int i = 0; i < blocks.size(); i++) {
                texts.add(new ScannedText(blocks.valueAt(i).getValue()));
            }
            return texts;
        });
    }

    /** Holds nothing between calls: each process() builds its own recognizer. */
    public void close() {
    }
}
