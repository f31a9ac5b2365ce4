/* Stand-in for the Tellalin SDK's ad player settings (not served): kept, never applied. */
package com.tellalin.sdk.models;

public class TellalinAdViewConfig {
    private boolean audioEnabled = true;
    private int defaultSkipTime;

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public void setDefaultSkipTime(int defaultSkipTime) {
        this.defaultSkipTime = defaultSkipTime;
    }
}
