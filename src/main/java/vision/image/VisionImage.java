/*
 * Holds an image for vision processing, backed either by a Bitmap or by a YV12 or NV21 byte
 * buffer, together with its size, rotation and format. The two factory methods time construction
 * and pass size, format and rotation to zzke.a under the "vision-common" tag. Each instance keeps
 * only one backing, so the other getter returns null, and the transformation matrix and planes are
 * always null.
 */
package vision.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.Image;
import android.os.SystemClock;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.mlkit_vision_common.zzkc;
import com.google.android.gms.internal.mlkit_vision_common.zzke;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import imaging.ImageInfo;

public class VisionImage implements ImageInfo {
    private final int width;
    private final int height;
    private volatile ByteBuffer buffer;
    private volatile Bitmap bitmap;
    private final int rotationDegrees;
    private final int format;
    private final Matrix transform;

    public static VisionImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        long measureStartTime = SystemClock.elapsedRealtime();
        VisionImage image = new VisionImage(bitmap, rotationDegrees);
        // The bitmap path reports format -1 and the bitmap's allocation byte count as its size.
        logMetrics(-1, 1, measureStartTime, bitmap.getHeight(), bitmap.getWidth(), bitmap.getAllocationByteCount(), rotationDegrees);
        return image;
    }

    public static VisionImage fromByteBuffer(ByteBuffer byteBuffer, int width, int height, int rotationDegrees, int format) {
        long measureStartTime = SystemClock.elapsedRealtime();
        VisionImage image = new VisionImage(byteBuffer, width, height, rotationDegrees, format);
        // The buffer path reports the caller's format and the buffer's limit as its size.
        logMetrics(format, 3, measureStartTime, height, width, byteBuffer.limit(), rotationDegrees);
        return image;
    }

    private static void logMetrics(int format, int imgByte, long measureStartTime, int height, int width, int bitmapSize, int rotationDegrees) {
        zzke.a(zzkc.b("vision-common"), format, imgByte, measureStartTime, height, width, bitmapSize, rotationDegrees);
    }
    private VisionImage(Bitmap bitmap, int rotationDegrees) {
        // A null bitmap fails here. Width and height come from the bitmap, and format -1 marks the
        // bitmap backing.
        this.bitmap = Preconditions.checkNotNull(bitmap);
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.rotationDegrees = rotationDegrees;
        this.format = -1;
        this.transform = null;
    }
    private VisionImage(ByteBuffer byteBuffer, int width, int height, int rotationDegrees, int format) {
        super();
        // Only YV12 (842094169) and NV21 (17) buffers are accepted
        boolean isSupportedFormat;
        if (format != 842094169) {
            if (format != 17) {
                isSupportedFormat = false;
            } else {
                format = 17;
                isSupportedFormat = true;
            }
        } else {
            isSupportedFormat = true;
        }

        Preconditions.checkArgument(isSupportedFormat);
        this.buffer = Preconditions.checkNotNull(byteBuffer);
        // Requires strictly more bytes than width times height. For 640x480, the limit must exceed
        // 307200: a full 4:2:0 frame of 460800 bytes passes, while exactly 307200 fails.
        boolean bufferLargeEnough = byteBuffer.limit() > width * height;
        Preconditions.checkArgument(bufferLargeEnough, "Image dimension, ByteBuffer size and format don't match. Please check if the ByteBuffer is in the decalred format.");
        ((Buffer) byteBuffer).rewind();
        this.width = width;
        this.height = height;
        this.rotationDegrees = rotationDegrees;
        this.format = format;
        this.transform = null;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public ByteBuffer getByteBuffer() {
        return buffer;
    }

    public android.graphics.Matrix getTransformationMatrix() {
        return transform;
    }

    public int getFormat() {
        return format;
    }

    public int getHeight() {
        return height;
    }

    /**
     * No planes are kept. Buffer-backed consumers must read getByteBuffer together with getFormat,
     * width and height.
     */
    public Image.Plane[] getPlanes() {
        return null;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }

    public int getWidth() {
        return width;
    }


}
