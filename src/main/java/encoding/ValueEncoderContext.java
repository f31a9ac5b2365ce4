package encoding;

import java.io.IOException;

/**
 * {@code ValueEncoderContext} is a context for {@link ValueEncoder} to add value encodings to.
 *
 */
public interface ValueEncoderContext {

  /** Add an encoding for a data represented as String. */
  ValueEncoderContext addString(String value) throws IOException;

  /** Add an encoding for boolean. */
  ValueEncoderContext addBooleanValue(boolean booleanValue) throws IOException;
}
