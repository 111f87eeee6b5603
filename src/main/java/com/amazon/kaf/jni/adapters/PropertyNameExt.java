package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.PropertyValueApi;

/**
 * This Class wraps the native PropertyNameExt value by calling the native JNI
 * methods.
 */
public class PropertyNameExt extends JNIHandle {

  /**
   * Takes ownership of the native handle.
   */
  PropertyNameExt(final long handle) {
    super(handle);
  }

  /** Method to fetch the namespace. */
  private native String getNamespaceNative();

  /**
   * Method to fetch the localname.
   *
   * @return the string
   */
  private native String getNameNative();

  /**
   * Serializes to property value
   *
   * @return the long
   */
  private native long asPropertyValueNative();

  public String getNamespace() {
    return getNamespaceNative();
  }

  public String getLocalName() {
    return getNameNative();
  }

  public KafRegistry toPropertyName() throws KafException {
    // Returns null when the native side gives no value.
    final PropertyValueApi value = getPropertyValue();
    if (value == null) {
      return null;
    }
    try {
      return new PropertyName(value.asLong());
    } finally {
      value.dispose();
    }
  }

  public PropertyValueApi getPropertyValue() {
    final long javaHandle = asPropertyValueNative();
    // Zero means there is no serialized value.
    if (javaHandle != 0) {
      return new PropertyValue(javaHandle);
    }
    return null;
  }

  private native void deleteNativeObject();

  @Override
  public void dispose() {
    deleteNativeObject();
    clearHandle();
  }

}
