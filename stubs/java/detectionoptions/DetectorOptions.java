/*
 * Plain stand-in for the renamed ML Kit face detector options (ML Kit is not served): the builder
 * calls that the app makes, which the plain detector does not use.
 */
package detectionoptions;

public class DetectorOptions {
    private DetectorOptions() {
    }

    public static class Builder {
        public Builder setMode(int mode) {
            return this;
        }

        public Builder enableTracking() {
            return this;
        }

        public Builder enableContours() {
            return this;
        }

        public DetectorOptions build() {
            return new DetectorOptions();
        }
    }
}
