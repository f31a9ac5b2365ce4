/*
 * Plain stand-in for an ML Kit vision-common internal (ML Kit is not served), under the name that
 * vision.image.VisionImage calls: logs the metrics of an image made for recognition.
 */
package com.google.android.gms.internal.mlkit_vision_common;

import android.os.SystemClock;
import android.util.Log;

public final class zzke {
    private zzke() {
    }

    public static void a(zzkc logger, int format, int inputKind, long startTime, int height, int width, int size, int rotation) {
        Log.d(logger.library, "image format " + format + ", kind " + inputKind + ", " + width + "x" + height + ", "
                + size + " bytes, rotation " + rotation + ", made in " + (SystemClock.elapsedRealtime() - startTime) + " ms");
    }
}
