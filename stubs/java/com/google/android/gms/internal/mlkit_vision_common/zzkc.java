/*
 * Plain stand-in for an ML Kit vision-common internal (ML Kit is not served), under the name that
 * vision.image.VisionImage calls: the logger of image metrics for one library.
 */
package com.google.android.gms.internal.mlkit_vision_common;

public class zzkc {
    final String library;

    private zzkc(String library) {
        this.library = library;
    }

    public static zzkc b(String library) {
        return new zzkc(library);
    }
}
