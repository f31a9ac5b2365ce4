/*
 * Stand-in for ML Kit on-device translation (com.google.mlkit:translate), which no registry
 * serves: a plain stand-in with the members the app calls. No model can be had here, so downloads
 * and on-device translations fail, no model is listed as downloaded, and the app translates online.
 */
package com.google.mlkit.nl.translate;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TranslateLanguage {
    public static List<String> getAllLanguages() {
        return Arrays.asList(Locale.getISOLanguages());
    }
}
