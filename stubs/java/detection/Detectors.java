/*
 * Plain stand-in for the renamed ML Kit face detection entry point (ML Kit is not served).
 */
package detection;

import detectionoptions.DetectorOptions;

public final class Detectors {
    private Detectors() {
    }

    public static Detector getClient(DetectorOptions options) {
        return new Detector() {
        };
    }
}
