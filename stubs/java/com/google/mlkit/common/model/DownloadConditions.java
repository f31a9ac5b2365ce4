/*
 * Stand-in for ML Kit on-device translation (com.google.mlkit:translate), which no registry
 * serves: a plain stand-in with the members the app calls. No model can be had here, so downloads
 * and on-device translations fail, no model is listed as downloaded, and the app translates online.
 */
package com.google.mlkit.common.model;

public class DownloadConditions {
    final boolean wifi;

    DownloadConditions(boolean wifi) {
        this.wifi = wifi;
    }

    public static class Builder {
        boolean wifi;

        public Builder requireWifi() {
            wifi = true;
            return this;
        }

        public DownloadConditions build() {
            return new DownloadConditions(wifi);
        }
    }
}
