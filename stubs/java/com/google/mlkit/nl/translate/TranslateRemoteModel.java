/*
 * Stand-in for ML Kit on-device translation (com.google.mlkit:translate), which no registry
 * serves: a plain stand-in with the members the app calls. No model can be had here, so downloads
 * and on-device translations fail, no model is listed as downloaded, and the app translates online.
 */
package com.google.mlkit.nl.translate;

public class TranslateRemoteModel {
    final String language;

    TranslateRemoteModel(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public static class Builder {
        final String language;

        public Builder(String language) {
            this.language = language;
        }

        public TranslateRemoteModel build() {
            return new TranslateRemoteModel(language);
        }
    }
}
