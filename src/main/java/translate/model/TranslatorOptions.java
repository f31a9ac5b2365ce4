package translate.model;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.mlkit_translate.zznv;
import com.google.android.gms.internal.mlkit_translate.zznx;

import java.util.concurrent.Executor;

/**
 * Holds the source and target languages that a {@code Translator} instance is configured to support
 * translation between.
 *
 */
public class TranslatorOptions {
  /**
   * Stored as given. The language code getters convert through LanguageCodes on each call, with no
   * caching.
   */
  private final String sourceLanguage;
  private final String targetLanguage;
  /**
   * Left null by the builder. It takes part in equals and hashCode, so options that differ only in
   * executor are not equal.
   */
  private final Executor executor;

  /**
   * Creates a new TranslatorOptions instance.
   */
  TranslatorOptions(String sourceLanguage, String targetLanguage, Executor executor) {
    this.sourceLanguage = sourceLanguage;
    this.targetLanguage = targetLanguage;
    this.executor = executor;
  }

  /** Constructs a {@code zznx} based on specified languages. */
  public final zznx toRequest() {
    // A new builder is made on each call, and the source language is set before the target.
    zznv builder = new zznv();
    builder.a(sourceLanguage);
    builder.b(targetLanguage);
    return builder.c();
  }

  /**
   * Returns the language code for the source language.
   */
  public final String getSourceLanguageCode() {
    return LanguageCodes.toLanguageCode(sourceLanguage);
  }

  /**
   * Returns the language code for the target language.
   */
  public final String getTargetLanguageCode() {
    return LanguageCodes.toLanguageCode(targetLanguage);
  }

  /**
   * Returns the source language that {@code Translator} instances with this {@code
   * TranslatorOptions} instance are configured to translate from.
   *
   * @return language code for the language that this translator is configured to translate from.
   */
  public final String getSourceLanguage() {
    return sourceLanguage;
  }

  /**
   * Returns the target language that {@code Translator} instances with this {@code
   * TranslatorOptions} instance are configured to translate to.
   *
   * @return language code for the language that this translator is configured to translate to.
   */
  public final String getTargetLanguage() {
    return targetLanguage;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (!(o instanceof TranslatorOptions)) {
      return false;
    }

    TranslatorOptions other = (TranslatorOptions) o;

    // Objects.equal treats two nulls as equal, so a null executor on both sides matches.
    return Objects.equal(other.sourceLanguage, sourceLanguage)
        && Objects.equal(other.targetLanguage, targetLanguage)
        && Objects.equal(other.executor, executor);
  }

  /**
   * Gets the executor which will be used for task execution.
   */
  public final Executor getExecutor() {
    return executor;
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals, so equal options hash alike.
    return Objects.hashCode(sourceLanguage, targetLanguage, executor);
  }

  /**
   * Builder for {@code TranslatorOptions} objects.
   */
  public static class TranslatorOptionsBuilder {
    private String sourceLanguage;
    private String targetLanguage;
    /**
     * This builder has no setter for it, so built options always carry a null executor.
     */
    private Executor executor;

    /** Creates a new instance. */
    public TranslatorOptionsBuilder() {}

    /**
     * Creates a new {@link TranslatorOptions} object.
     *
     * @return a new TranslatorOptions object that this {@code Builder} will configure.
     */
    public TranslatorOptions build() {
      // Both languages are required. checkNotNull throws NullPointerException if either setter was
      // skipped or given null. Empty strings still pass.
      return new TranslatorOptions(
          Preconditions.checkNotNull(sourceLanguage),
          Preconditions.checkNotNull(targetLanguage),
          executor);
    }

    /**
     * Sets the source language that a translator should be configured to translate from.
     *
     * @param sourceLanguage the language code for the language that should be translated from.
     * @return this builder.
     */
    public TranslatorOptionsBuilder setSourceLanguage(String sourceLanguage) {
      this.sourceLanguage = sourceLanguage;
      return this;
    }

    /**
     * Sets the target language that a translator should be configured to translate to.
     *
     * @param targetLanguage the language code for the language that should be translated to.
     * @return this builder.
     */
    public TranslatorOptionsBuilder setTargetLanguage(String targetLanguage) {
      this.targetLanguage = targetLanguage;
      return this;
    }
  }
}
