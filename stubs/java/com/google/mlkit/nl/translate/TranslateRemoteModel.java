/*
 * Stand-in for ML Kit on-device translation (com.google.mlkit:translate), which no registry
 * serves: a plain stand-in with the members the app calls, not the translation engine. Downloading
 * a language's model writes that language's words of a small glossary into the app's files
 * (RemoteModelManager); models are listed and deleted there, English is built in, and a Translator
 * translates word by word through English with the two models of its pair.
 */
package com.google.mlkit.nl.translate;

import modelsupport.BaseModel;
import remotemodel.TranslateRequest;
import sdk.ModelType;

public class TranslateRemoteModel extends TranslateRequest {
    final String language;

    TranslateRemoteModel(String language) {
        super(TranslateLanguage.fromLanguageTag(language), BaseModel.TRANSLATE, ModelType.TRANSLATE);
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && o instanceof TranslateRemoteModel && language.equals(((TranslateRemoteModel) o).language);
    }

    @Override
    public int hashCode() {
        return language.hashCode();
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
