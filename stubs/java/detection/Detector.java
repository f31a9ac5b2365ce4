/*
 * Plain stand-in for the renamed ML Kit face detector client (ML Kit is not served). The app builds
 * one and calls nothing on it.
 */
package detection;

public interface Detector {
}
