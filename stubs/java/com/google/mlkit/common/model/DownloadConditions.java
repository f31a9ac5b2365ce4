/*
 * Stand-in for ML Kit on-device translation (com.google.mlkit:translate), which no registry
 * serves: a plain stand-in with the members the app calls, not the translation engine. Downloading
 * a language's model writes that language's words of a small glossary into the app's files
 * (RemoteModelManager); models are listed and deleted there, English is built in, and a Translator
 * translates word by word through English with the two models of its pair.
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
