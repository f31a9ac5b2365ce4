/*
 * Stand-in for Play services Mobile Vision's TextRecognizer (play-services-vision is not served). It
 * hands the work on to Tesseract (tess4j, with Debian's libtesseract and its English data): each
 * block of text that Tesseract finds in the frame becomes a TextBlock.
 */
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.Word;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

public class TextRecognizer extends Detector<TextBlock> {
    /** Where Debian's tesseract-ocr-eng puts the English data; TESSDATA_PREFIX names another place. */
    private static final String DATA_PATH = System.getenv("TESSDATA_PREFIX") != null
            ? System.getenv("TESSDATA_PREFIX") : "/usr/share/tesseract-ocr/5/tessdata";

    private TextRecognizer() {
    }

    /** Operational once the English data is installed. */
    @Override
    public boolean isOperational() {
        return new File(DATA_PATH, "eng.traineddata").isFile();
    }

    @Override
    public SparseArray<TextBlock> detect(Frame frame) {
        int width = frame.getMetadata().getWidth();
        int height = frame.getMetadata().getHeight();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        ByteBuffer grey = frame.getGrayscaleImageData();
        grey.rewind();
        grey.get(((DataBufferByte) image.getRaster().getDataBuffer()).getData(), 0, width * height);

        Tesseract tesseract = new Tesseract();
        tesseract.setDatapath(DATA_PATH);
        tesseract.setLanguage("eng");
        tesseract.setPageSegMode(ITessAPI.TessPageSegMode.PSM_SPARSE_TEXT);
        List<Word> blocks = tesseract.getWords(image, ITessAPI.TessPageIteratorLevel.RIL_BLOCK);
        SparseArray<TextBlock> found = new SparseArray<>();
        for (Word block : blocks) {
            String text = block.getText().trim();
            if (text.length() > 0) {
                java.awt.Rectangle box = block.getBoundingBox();
                found.append(found.size(), new TextBlock(text, new Rect(box.x, box.y, box.x + box.width, box.y + box.height)));
            }
        }
        return found;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
