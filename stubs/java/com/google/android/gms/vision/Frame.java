/*
 * Stand-in for Play services Mobile Vision's Frame (play-services-vision is not served): an image
 * given as a camera's NV21/YV12 data or as a Bitmap, read by detectors as 8-bit grey levels.
 */
package com.google.android.gms.vision;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;

public class Frame {
    private final Metadata metadata = new Metadata();
    private ByteBuffer data;
    private Bitmap bitmap;

    public Metadata getMetadata() {
        return metadata;
    }

    /** The grey level of each pixel, row by row: the Y plane of camera data, the luma of a bitmap. */
    public ByteBuffer getGrayscaleImageData() {
        if (bitmap == null) {
            return data;
        }
        int[] pixels = new int[metadata.width * metadata.height];
        bitmap.getPixels(pixels, 0, metadata.width, 0, 0, metadata.width, metadata.height);
        ByteBuffer grey = ByteBuffer.allocate(pixels.length);
        for (int pixel : pixels) {
            grey.put((byte) ((299 * Color.red(pixel) + 587 * Color.green(pixel) + 114 * Color.blue(pixel)) / 1000));
        }
        grey.rewind();
        return grey;
    }

    public static class Metadata {
        private int width;
        private int height;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public static class Builder {
        private final Frame frame = new Frame();

        /** Camera data in a YUV format whose first width*height bytes are the Y plane. */
        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            frame.data = data;
            frame.metadata.width = width;
            frame.metadata.height = height;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            frame.metadata.width = bitmap.getWidth();
            frame.metadata.height = bitmap.getHeight();
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
