package translate.model;

import com.google.mlkit.nl.translate.internal.TranslatorImpl;

import sdk.SdkContext;

/** Provides method to create translator using given options */
public abstract class TranslatorFactory {

  /**
   * Creates Translator using given options.
   */
  public static Translator createTranslator(TranslatorOptions options) {
    // Fetched from the SdkContext singleton on every call, then given the options unchanged.
    TranslatorImpl.a_2 technologyFactory =
        (TranslatorImpl.a_2)
            SdkContext.getInstance().get(TranslatorImpl.a_2.class);
    return technologyFactory.a(options);
  }
}
