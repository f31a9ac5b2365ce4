package encoding;

import java.io.IOException;

/**
 * Encodes a Java Object.
 *
 */
public interface ObjectEncoder {
  /**
   * Encode {@code obj} to {@code objectEncoderContext}
   *
   * @param obj - Object to be encoded
   * @param objectEncoderContext - ObjectEncoderContext to encode to
   */
  void encode(Object obj, Object objectEncoderContext) throws IOException;
}
