/*
 * Loader subclass whose create builds a new TranslateJni for each key it is asked for. The native
 * wrapper gets the shared loader, the model options, the resolver's output for the options'
 * configuration, and the source and target language codes.
 */
package translate.impl;

import com.google.mlkit.nl.translate.internal.TranslateJni;

import translate.loader.TranslateLoader;
import translate.model.TranslatorOptions;
import translate.remote.ModelOptions;

/**
 * Factory class which creates translate jni instances for the corresponding language pair.
 *
 */
public final class TranslateJniFactory extends TranslateLoader {
  private final com.google.mlkit.nl.translate.internal.e_2 loader;
  private final ModelOptions options;
  private final com.google.mlkit.nl.translate.internal.s_2 resolver;

  public TranslateJniFactory(com.google.mlkit.nl.translate.internal.e_2 loader, ModelOptions options, com.google.mlkit.nl.translate.internal.s_2 resolver) {
    this.loader = loader;
    this.options = options;
    this.resolver = resolver;
  }

  @Override
  protected final Object create(Object key) {
    // The key must be a TranslatorOptions. Any other key type fails this cast with a
    // ClassCastException.
    TranslatorOptions translatorOptions = (TranslatorOptions)key;
    String sourceLanguageCode = translatorOptions.getSourceLanguageCode();
    String targetLanguageCode = translatorOptions.getTargetLanguageCode();
    TranslateJni translateJni = new TranslateJni(this.loader, this.resolver.a(translatorOptions.getConfiguration()), this.options, sourceLanguageCode, targetLanguageCode);
    return translateJni;
  }
}
