/*
 * Stand-in for the ML Kit image interface that vision.image.VisionImage implements (ML Kit is not
 * served); nothing calls the app's images through it.
 */
package imaging;

public interface ImageInfo {
}
