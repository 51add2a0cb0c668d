package encoding;

import java.io.IOException;

/** Receives the values of an array. */
public interface ArrayEncoderContext {

  ArrayEncoderContext add(String value) throws IOException;

  ArrayEncoderContext addBoolean(boolean value) throws IOException;
}
