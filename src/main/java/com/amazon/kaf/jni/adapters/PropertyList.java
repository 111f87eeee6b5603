package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.PropertyListApi;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.util.PropertyNameUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the {@link PropertyListApi} that delegates individual calls into the native world.
 * Does not contain a Java based state.
 */
public class PropertyList extends JNIHandle implements PropertyListApi {

  public PropertyList(final long handle) {
    super(handle);
  }

  private native void deleteNativeObject();

  /**
   * Native method that adds a property to the existing list.
   *
   * @param nameId
   *          The property ID.
   * @param valueId
   *          The value ID.
   */
  private native void addNativeProperty(final long nameId,
      final long valueId);

  /** Native method that retrieves the property value. */
  private native long getNativePropertyValue(final long nameId);

  /** Native method that removes the property from the property list. */
  private native void removeNativeProperty(final long nameId);

  /**
   * Native method that fetches the different properties associated with the object.
   *
   * @return the long[]
   */
  private native long[] getNativePropertyNames();

  @Override
  public void addProperty(final KafRegistry propertyName,
      final PropertyValueApi value) throws KafException {
    // The value must be a PropertyValue from this package; other implementations fail the cast.
    addNativeProperty(propertyName.getElementId(),
        ((PropertyValue) value).getHandle());
  }

  @Override
  public PropertyValueApi getProperty(final KafRegistry propertyName) {
    PropertyValue propertyValueApi = null;
    final long propertyNativeHandle = getNativePropertyValue(propertyName
        .getElementId());
    // A zero handle means the name is not in the list, so null is returned instead of a wrapper.
    if (propertyNativeHandle != 0) {
      propertyValueApi = new PropertyValue(propertyNativeHandle);
    }

    return propertyValueApi;
  }

  /**
   * Removes the property; always returns true.
   */
  @Override
  public boolean removeProperty(final KafRegistry propertyName) {
    removeNativeProperty(propertyName.getElementId());
    // The native call gives no result, so true does not show whether the property was present.
    return true;
  }

  @Override
  public List<KafRegistry> getPropertyNames() {
      return PropertyNameUtil.toPropertyNames(getNativePropertyNames());
  }

  // Compares two PropertyLists by converting both to Java implementation
  // of Maps and comparing the maps directly.
  @Override
  public boolean isEquivalentTo(final DocumentModel m1, final DocumentModel m2, final PropertyListApi other) throws KafException {
    // A null other is never equivalent, even when this list is empty.
    if (other == null) {
      return false;
    }

    final Map<String, PropertyValueApi> properties1 = new HashMap<String, PropertyValueApi>();
    final Map<String, PropertyValueApi> properties2 = new HashMap<String, PropertyValueApi>();

    for (final KafRegistry nameApi : this.getPropertyNames()) {
      // Keys are resolved names from each list's own document model, so ids from different books
      // can still compare equal.
      properties1.put(m1.getNameOf(nameApi.getRawId()), this.getProperty(nameApi));
    }

    for (final KafRegistry nameApi : other.getPropertyNames()) {
      properties2.put(m2.getNameOf(nameApi.getRawId()), other.getProperty(nameApi));
    }

    // Equal sizes together with every key of properties1 matching below means both maps hold the
    // same keys.
    if (properties1.size() != properties2.size()){
        return false;
    }

    for (final Map.Entry<String, PropertyValueApi> entry : properties1.entrySet()) {
      final String name = entry.getKey();
      final PropertyValueApi value = properties1.get(name);
      // Values are compared recursively with each side's own model.
      if (!properties2.containsKey(name) || !value.isEquivalentTo(m1, m2, properties2.get(name))) {
        return false;
      }
    }

    return true;
  }

  @Override
  public void dispose() {
    deleteNativeObject();
    clearHandle();
  }

}
