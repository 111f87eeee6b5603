package com.amazon.factory;

import com.amazon.B.document.options.ToggleOptions;
import com.amazon.B.document.SourceBookDocument;
import com.amazon.svg.element.ElementContainer;
import com.amazon.validation.ValidationException;
import com.amazon.error.CheckedLoggingException;

import java.io.IOException;

import org.apache.commons.lang3.Validate;

/**
 * This class provides a string based deserialization APIs
 */
public final class StringDeserializerFactory {
  private StringDeserializerFactory() {
    // Prevent class instance creation
  }

  /**
   * Deserializes the source document contents with the default
   * Deserialization option and returns an {@link ElementContainer} object.
   *
   * @param source The source document.
   * @return an ElementContainer object.
   * @throws CheckedLoggingException If deserialization fails.
   * @throws ValidationException If the source is not valid.
   * @throws IOException if not able to read the file contents.
   */
  public static ElementContainer deserialize(final String source)
      throws CheckedLoggingException, ValidationException, IOException {
    // Uses ToggleOptions' own no-argument defaults, which need not match
    // createDeserializerConfig's explicit false.
    return deserializeWith(source, new ToggleOptions());
  }

  /**
   * Deserializes the source document contents with Deserialization
   * option and returns an {@link ElementContainer} object.
   *
   * @param source The source document.
   * @param deserializerOption The Deserialization options
   * @return an ElementContainer object.
   * @throws CheckedLoggingException If deserialization fails.
   * @throws ValidationException If the source is not valid.
   * @throws IOException if not able to read the file contents.
   */
  public static ElementContainer deserializeWith(final String source,
      final ToggleOptions deserializerOption) throws CheckedLoggingException,
      ValidationException, IOException {
    ElementContainer result = null;
    // Parsing happens in the constructor, so checked deserialization, validation and IO failures
    // surface here.
    result = new SourceBookDocument(source, deserializerOption);
    // Always passes; kept as a guard on the returned contract.
    Validate.notNull(result, "Deserializer-output should not be null");
    return result;
  }
}
