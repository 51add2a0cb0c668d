/*
 * Receives an object's fields one at a time: each call takes a FieldDescriptor naming the field
 * plus a typed or object value. Each call returns an ObjectEncoderContext so calls can be chained,
 * and may throw IOException.
 */
package encoding;

import java.io.IOException;

/** Receives the values of named fields. */
public interface ObjectEncoderContext {

  ObjectEncoderContext add(FieldDescriptor fieldDescriptor, Object value)
      throws IOException;

  ObjectEncoderContext addDouble(FieldDescriptor fieldDescriptor, double value)
      throws IOException;

  ObjectEncoderContext addLong(FieldDescriptor fieldDescriptor, long value)
      throws IOException;

  ObjectEncoderContext addInt(FieldDescriptor fieldDescriptor, int value)
      throws IOException;

  ObjectEncoderContext addBoolean(FieldDescriptor fieldDescriptor, boolean value)
      throws IOException;
}
