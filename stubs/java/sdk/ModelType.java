/*
 * Stand-in for ML Kit's model types (com.google.mlkit:common, not served), under the renamed name
 * the first commit uses: the one type the app has.
 */
package sdk;

public enum ModelType {
    TRANSLATE
}
