package encoding;

import java.io.IOException;

/**
 * Encodes a value object.
 *
 */
public interface ValueEncoder {

  /**
   * Encode {@code obj} to {@code valueEncoderContext}.
   *
   * @param obj - Object to be encoded
   * @param valueEncoderContext - ValueEncoderContext to encode to
   */
  void encodeValue(Object obj, Object valueEncoderContext) throws IOException;
}
