/*
 * Request naming one language whose translate model should be deleted; it is built through
 * DeleteRequestBuilder and passes the translate model kind to its TranslateRequest base. Its keys
 * turn the language tag into a TranslateLanguage code, and the prefixed form puts a fixed
 * translate prefix in front.
 */
package translate.model;

import com.google.mlkit.nl.translate.TranslateLanguage;

import modelsupport.BaseModel;
import remotemodel.TranslateRequest;
import sdk.ModelType;

public class DeleteRequest extends TranslateRequest {

  private final String language;

  /** Builder for {@link DeleteRequest}. */
  public static class DeleteRequestBuilder {

    private final String language;

    /** Constructs the builder with the given language. */
    public DeleteRequestBuilder(String language) {
      this.language = language;
    }

    /** Builds {@link DeleteRequest} with values passed to the builder. */
    public DeleteRequest build() {
      return new DeleteRequest(language);
    }
  }

  DeleteRequest(String language) {
    // Null is passed as the base's first argument; only the base model and model type are set.
    super(null, BaseModel.TRANSLATE, ModelType.TRANSLATE);
    this.language = language;
  }

  @Override
  public final String getModelKey() {
    // fromLanguageTag gives null for an unsupported tag.
    return TranslateLanguage.fromLanguageTag(getLanguage());
  }

  @Override
  public final String getPrefixedModelKey() {
    return toPrefixedKey(TranslateLanguage.fromLanguageTag(getLanguage()));
  }

  /** Returns the given key with the translate model prefix. */
  public static String toPrefixedKey(String originalLangKey) {
    // String.valueOf turns a null key into "null"; a key "fr" becomes the prefix followed by "fr".
    return "COM.GOOGLE.BASE_TRANSLATE:".concat(String.valueOf(originalLangKey));
  }

  public String getLanguage() {
    return language;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof DeleteRequest)) {
      return false;
    }
    // Base fields must match as well as the language.
    if (!super.equals(o)) {
      return false;
    }

    DeleteRequest other = (DeleteRequest) o;
    return java.util.Objects.equals(this.getLanguage(), other.getLanguage());
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Unlike equals, this requires a non-null language.
    result = result * 31 + getLanguage().hashCode();
    return result;
  }
}
