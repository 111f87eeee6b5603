package com.amazon.factory;

import com.amazon.B.c.c.serialization.BookSerializer;
import com.amazon.svg.element.ElementResolver;

import org.apache.commons.lang3.Validate;

/**
 * This class defines a serializer factory, used to create an instance of
 * ElementResolver based implementations.
 */
public final class SerializerFactory {
  private SerializerFactory() {
    // prevent class instantiation
  }

  /**
   * Creates a serializer object.
   * 
   * @return instance of ElementResolver
   */
  public static ElementResolver createSerializer() {
    ElementResolver instance = null;
    instance = new BookSerializer();
    // Cannot fail: new never yields null.
    Validate.notNull(instance, "Serializer Instance should not be null");
    return instance;
  }
}
