/*
 * Stand-in for ML Kit's base model kinds (com.google.mlkit:common, not served), under the renamed
 * name the first commit uses: the one kind the app has.
 */
package modelsupport;

public enum BaseModel {
    TRANSLATE
}
