package com.amazon.factory;

import com.amazon.B.document.options.ToggleOptions;
import com.amazon.sdk.deserializer.SdkBookDeserializer;
import com.amazon.svg.element.ElementLoader;
import com.amazon.error.CheckedLoggingException;

import org.apache.commons.lang3.Validate;

/**
 * This class defines a deserializer factory, used to create an instance of
 * ElementLoader based implementations.
 */
public final class DeserializerFactory {
  private DeserializerFactory() {
    // prevent class instantiation
  }

  /**
   * Creates a deserializer object.
   *
   * @return Instance of ElementLoader
   * @throws CheckedLoggingException when the deserializer cannot be created
   */
  public static ElementLoader createDeserializer()
      throws CheckedLoggingException {
    // The null check below can never fail, because a constructor result is never null.
    ElementLoader result = null;
    result = new SdkBookDeserializer();
    Validate.notNull(result, "Deserializer Instance should not be null");
    return result;
  }

  /**
   * This function creates default deserialization configuration option
   * 
   * @return Configuration instance.
   */
  public static ToggleOptions createDeserializerConfig() {
    // Defaults differ: this passes false explicitly, while StringDeserializerFactory.deserialize
    // uses the no-argument ToggleOptions constructor.
    return new ToggleOptions(false);
  }

}
