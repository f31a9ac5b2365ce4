/*
 * Stand-in for the renamed ML Kit text recognition entry point (ML Kit is not served): gives a
 * TextScanner, which hands the work on to Tesseract through the Mobile Vision stand-in.
 */
package textscan;

import textscanoptions.ScanOptions;

public final class TextScanners {
    private TextScanners() {
    }

    public static TextScanner getClient(ScanOptions options) {
        return new TextScanner();
    }
}
