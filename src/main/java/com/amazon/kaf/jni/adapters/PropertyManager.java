package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.KfxSymbol;
import com.amazon.kaf.kfx.PropertyFactory;
import com.amazon.kaf.kfx.PropertyListApi;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.SlotArray;
import com.amazon.kaf.kfx.StyleEnums;

import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * An implementation of the {@link PropertyFactory} interface in native facade.
 * Can be used to create default property instances for any given element.
 */
public class PropertyManager implements PropertyFactory {

  /**
   * Holds no state; every factory call goes straight to native code.
   */
  PropertyManager() {
  };

  /**
   * Generates a java side wrapper based on the property value native handle. Only creates a wrapper when
   * the native handle is valid or else returns null.
   *
   * @return Wrapper around the native object.
   */
  private PropertyValueApi wrapValue(final long propertyValueHandle) {
    PropertyValue propertyValue = null;
    // Zero is the native failure or empty handle and maps to null; every create method below can
    // therefore return null.
    if (propertyValueHandle != 0) {
      propertyValue = new PropertyValue(propertyValueHandle);
    }
    return propertyValue;
  }

  /**
   * Native method that creates a property value based on the the string value and associated Document model.
   *
   * @return the long Handle to the property value object
   */
  private native long nativeCreatePropertyValue(final String value, final long dmHandle);

  @Override
  public PropertyValueApi createStringValue(final String value, final DocumentModel dm) {
    // The model must be a DigitalBook, because its native handle is needed to build the string
    // value.
    return wrapValue(nativeCreatePropertyValue(value, ((DigitalBook) dm).getHandle()));
  }

  /** Native method that creates a property value based on the long value and returns the handle. */
  private native long nativeCreatePropertyValue(final long value);

  @Override
  public PropertyValueApi createIntValue(final int value) {
    // The int widens to long and shares the long overload with createLongValue.
    return wrapValue(nativeCreatePropertyValue(value));
  }

  /** Native method that creates a property value based on the boolean value and returns the handle. */
  private native long nativeCreatePropertyValue(final boolean value);

  @Override
  public PropertyValueApi createBoolValue(final boolean value) {
    return wrapValue(nativeCreatePropertyValue(value));
  }

  @Override
  public PropertyValueApi createDateValue(final Date value) {
    throw new RuntimeException("Not implemented");
  }

  /** Native method that creates a property value from a List of property value handles. */
  private native long createPropertyValueFromList(long[] propertyListIds);

  @Override
  public PropertyValueApi createListValue(final List<PropertyValueApi> value) {
    // Each element must be a PropertyValue; a null list throws NullPointerException on size().
    final long[] elementHandles = new long[value.size()];
    int element = 0;
    for (final PropertyValueApi propertyValueApi : value) {
      elementHandles[element++] = ((PropertyValue) propertyValueApi)
          .getHandle();
    }
    final long propertyNativeHandle = createPropertyValueFromList(elementHandles);
    // A zero handle yields null, the same as wrapValue.
    if (propertyNativeHandle != 0) {
      return new PropertyValue(propertyNativeHandle);
    }

    return null;
  }

  @Override
  public PropertyValueApi createTypedListValue(final List<PropertyValueApi> value,
      final StyleEnums.ValueType type) {
    throw new RuntimeException("Not implemented");
  }

  /** Native method that returns the value formed from the given property list. */
  private native long getNativeValuefromPropertyList(final long propertyListHandle);

  @Override
  public PropertyValueApi getValueFromPropertyList(final PropertyListApi propertyList) {
    // The list must be this package's PropertyList implementation.
    final long propertyListHandle = getNativeValuefromPropertyList(((PropertyList) propertyList).getHandle());
    if (propertyListHandle == 0) {
      return null;
    }
    return new PropertyValue(propertyListHandle);
  }

  /** Native method that returns a property list handle for the given document model. */
  private native long getNativePropertyList(final long dmHandle);

  @Override
  public PropertyListApi getPropertyList(final DocumentModel dmApi) {
    final long propertyListHandle = getNativePropertyList(((DigitalBook) dmApi).getHandle());
    if (propertyListHandle == 0) {
      return null;
    }
    return new PropertyList(propertyListHandle);
  }

  /** Native method that creates a property value based on the String raw value and returns the associated handle. */
  private native long nativeCreatePropertyValuefromElement(String nameString, long documentHandle);

  @Override
  public PropertyValueApi createValueFromElementName(final KfxProperty name, final DocumentModel dm) {
    return wrapValue(nativeCreatePropertyValuefromElement(name.getValue(), ((DigitalBook) dm).getHandle()));
  }

  @Override
  public PropertyValueApi createValueFromElementType(final StyleEnums.ElementType2 type, final DocumentModel dm) {
    // Element types and property names share one native constructor keyed by their string value.
    return wrapValue(nativeCreatePropertyValuefromElement(type.getValue(), ((DigitalBook) dm).getHandle()));
  }

  @Override
  public KafRegistry createPropertyName(final String propertyName) {
    return new PropertyName(propertyName);
  }

  @Override
  public KafRegistry createPropertyNameFromElement(final KfxProperty name) {
    // A null name gives a null result instead of throwing.
    if (name != null) {
      return new PropertyName(name.getValue());
    }
    return null;
  }

  /** Native method that creates a property value based on the integer value and underlying unit value and returns the handle. */
  private native long nativeCreatePropertyValueWithUnit(long value, long unit);

  @Override
  public PropertyValueApi createIntValueWithUnit(final int value, final StyleEnums.NumericUnit unit) {
    // Unit enums are passed as their numeric value; int widens to the long overload.
    return wrapValue(nativeCreatePropertyValueWithUnit(value, unit.getValue()));
  }

  @Override
  public PropertyValueApi createLongValue(final long value) {
    return wrapValue(nativeCreatePropertyValue(value));
  }
  
  @Override
  public PropertyValueApi createLongValueWithUnit(final long value, final StyleEnums.NumericUnit unit) {
    return wrapValue(nativeCreatePropertyValueWithUnit(value, unit.getValue()));
  }

  /** Native method that creates a property value based on the float value and returns the handle. */
  private native long nativePropertyValue(float value);

  /** Native method that creates a property value based on the float value and the underlying unit value and returns the handle. */
  private native long nativePropertyValueWithUnit(float value, long unit);

  /** Native method that creates a property value based on the double value and returns the handle. */
  private native long nativePropertyValue(double value);

  /** Native method that creates a property value based on the double value and the underlying unit value and returns the handle. */
  private native long nativePropertyValueWithUnit(double value, long unit);

  @Override
  public PropertyValueApi createDoubleValue(final double value) {
    // Overload resolution on double picks the double native method; createFloatValue picks the
    // float one.
    return wrapValue(nativePropertyValue(value));
  }

  @Override
  public PropertyValueApi createDoubleValueWithUnit(final double value, final StyleEnums.NumericUnit unit) {
    return wrapValue(nativePropertyValueWithUnit(value, unit.getValue()));
  }

  @Override
  public PropertyValueApi createFloatValue(final float value) {
    return wrapValue(nativePropertyValue(value));
  }

  @Override
  public PropertyValueApi createFloatValueWithUnit(final float value, final StyleEnums.NumericUnit unit) {
    return wrapValue(nativePropertyValueWithUnit(value, unit.getValue()));
  }

  /** Native method that creates a property value based on a long reference and returns the handle. */
  private native long nativeCreatePropertyValueFromSymbol(long symbolReference);

  @Override
  public PropertyValueApi createSymbolValue(final long symbolReference) {
    return wrapValue(nativeCreatePropertyValueFromSymbol(symbolReference));
  }

  /** Native method that creates a property value based on an enum value. */
  private native long nativeCreatePropertyValueFromEnum(int enumValue);

  @Override
  public PropertyValueApi createEnumValue(final int enumValue) {
    return wrapValue(nativeCreatePropertyValueFromEnum(enumValue));
  }

  @Override
  public PropertyValueApi createEnumValueFromType(final KfxSymbol symbol) {
    // The symbol's ordinal is used as the symbol reference, so reordering KfxSymbol changes the
    // stored value.
    return createSymbolValue(symbol.ordinal());
  }

  /** Native method that creates a new core property list and returns its handle. */
  private native long createCorePropertyListNative();

  @Override
  public SlotArray createCorePropertyList() {
    // A zero handle means creation failed and null is returned.
    final long accessMapHandle =  createCorePropertyListNative();
    if (accessMapHandle != 0) {
      return new CorePropertyList(accessMapHandle);
    }
    return null;
  }

  /** Native method that returns a property value handle formed from the given core property list handle */
  private native long fromCorePropertyListNative(long corePropHandle);

  /**
   * Forms a PropertyValue from a given CorePropertyListHandle.
   *
   * @param slots
   *          list
   * @return the PropertyValue formed.
   */
  @Override
  public PropertyValueApi getValueFromCorePropertyList(final SlotArray slots) {
    // The slots must be a CorePropertyList from this package.
    final long propValHandle = fromCorePropertyListNative(((CorePropertyList)slots).getHandle());
    return propValHandle != 0 ? new PropertyValue(propValHandle) : null;
  }

  /** Native method that creates a new empty condition value */
  private native long getNewConditionNative();

  @Override
  public PropertyValueApi createConditionValue() {
    final long tnHandle = getNewConditionNative();
    return tnHandle != 0 ? new PropertyValue(tnHandle) : null;
  }

  /** Native method that creates a property value from byte array */
  private native long nativeCreatePropertyValueFromBlob(byte[] blob, int len);

  @Override
  public PropertyValueApi createBlobValue(final byte[] blob) {
    // The null check runs first so that blob.length below is safe; the length is passed separately
    // for the native side.
    Objects.requireNonNull(blob, "blob to be added cannot be null");
    
    return wrapValue(nativeCreatePropertyValueFromBlob(blob, blob.length));
  }

  /** Native method that returns the id of a property name, registering a name the schema lacks. */
  private native long nativeGetSymbol(final String name);

  @Override
  public long getSymbol(final String name) {
    return nativeGetSymbol(name);
  }
}
