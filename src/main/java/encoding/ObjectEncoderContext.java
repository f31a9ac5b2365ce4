package encoding;

import java.io.IOException;

/**
 * {@code ObjectEncoderContext} is a context for {@link
 * ObjectEncoder} to add object's field encodings to.
 *
 */
public interface ObjectEncoderContext {
  /** Add an Object value encoding for a field in object. */
  ObjectEncoderContext add(FieldDescriptor fieldDescriptor, Object value) throws IOException;

  /**
   * Add a boolean value encoding for a field in object. Like the other add methods, it returns a
   * context so calls can be chained.
   */
  ObjectEncoderContext addBoolean(FieldDescriptor fieldDescriptor, boolean value)
      throws IOException;

  /** Add a Integer value encoding for a field in object. */
  ObjectEncoderContext addInt(FieldDescriptor fieldDescriptor, int value) throws IOException;

  /** Add a Long value encoding for a field in object. */
  ObjectEncoderContext addLong(FieldDescriptor fieldDescriptor, long value) throws IOException;
}
