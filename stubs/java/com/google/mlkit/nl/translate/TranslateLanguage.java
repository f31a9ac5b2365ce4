/*
 * Stand-in for ML Kit on-device translation (com.google.mlkit:translate), which no registry
 * serves: a plain stand-in with the members the app calls, not the translation engine. Downloading
 * a language's model writes that language's words of a small glossary into the app's files
 * (RemoteModelManager); models are listed and deleted there, English is built in, and a Translator
 * translates word by word through English with the two models of its pair.
 */
package com.google.mlkit.nl.translate;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TranslateLanguage {
    public static List<String> getAllLanguages() {
        return Arrays.asList(Locale.getISOLanguages());
    }

    /** The language code of a tag ("zh_CN" gives "zh"), or null when no model is for it. */
    public static String fromLanguageTag(String tag) {
        String code = Locale.forLanguageTag(tag.replace('_', '-')).getLanguage();
        return getAllLanguages().contains(code) ? code : null;
    }
}
