package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.PropertyValueApi;

/**
 * Implements the PropertyName interface in Java and delegates the functionality
 * to Native implementation.
 */
public class PropertyName implements KafRegistry {

  /**
   * Constructor that sets the property id or the custom property name depending
   * on the passed in name.
   *
   * @param propertyName
   *          Name of the element.
   */
  public PropertyName(final String propertyName) {
    // A name found in the enumeration is stored as its ordinal; any other name keeps id -1 and is
    // held as a custom name.
    final KfxProperty element = KfxProperty
        .getValueOf(propertyName);
    if (element != null) {
      elementId = element.ordinal();
      customName = null;
    } else {
      elementId = -1L;
      customName = propertyName;
    }
  }

  /**
   * Constructor that takes the id of a property name.
   *
   * @param id
   *          The unique id of a property name.
   */
  public PropertyName(final long id) {
    // Ids set here have no custom name, so getName returns null for them unless they resolve.
    elementId = id;
  }

  /** Native method that returns the handle of the PropertyNameExt for the given id. */
  private native long getPropertyNameExtHandle(long elementId);

  /** Custom Name of the element. */
  private String customName = null;

  /** ID of the element. */
  private final long elementId;

  /** Cached values of the property name enumeration, indexed by id. */
  private static KfxProperty[] elementNames = KfxProperty.values();

  @Override
  public String getName() {
    // Known property names come from the enumeration; otherwise
    // a namespaced name is built from the native name extension.
    if (elementId > 0) {
      final KfxProperty elementName = this.getElementName();
      if (elementName != null) {
        return elementName.getValue();
      }

      final PropertyNameExt nameExt = this.getNameExt();
      try {
        // Without a namespace, the method falls through and returns customName.
        if (!nameExt.getNamespace().isEmpty()) {
          return nameExt.getNamespace().concat(".")
              .concat(nameExt.getLocalName());
        }
      } finally {
        nameExt.dispose();
      }
    }

    return customName;
  }

  @Override
  public KfxProperty getElementName() {
    checkValid();

    // Id 0 is excluded, and ids beyond the enum fall back to the native name extension.
    if (elementId > 0 && elementId < elementNames.length) {
      return elementNames[(int) elementId];
    }
    return null;
  }

  @Override
  public PropertyNameExt getNameExt() {
    checkValid();

    // Every call creates a new native wrapper; callers own the result.
    return new PropertyNameExt(getPropertyNameExtHandle(elementId));
  }

  @Override
  public long getElementId() {
    checkValid();
    return elementId;
  }

  @Override
  public String getNamespace() {
    final PropertyNameExt nameExt = getNameExt();
    final String namespace;
    try {
      namespace = nameExt.getNamespace();
    } finally {
      nameExt.dispose();
    }

    if (!namespace.isEmpty()) {
      return namespace;
    }

    return null;
  }

  @Override
  public String getLocalName() {
    final PropertyNameExt nameExt = getNameExt();
    final String localName;
    try {
      localName = nameExt.getLocalName();
    } finally {
      nameExt.dispose();
    }

    if (!localName.isEmpty()) {
      return localName;
    }

    return null;
  }

  @Override
  public long getRawId() {
    return elementId;
  }

  /**
   * Negative ids are custom names with no native entry; id-based access throws for them.
   */
  private void checkValid() {
    if (elementId >= 0) {
    } else {
      throw new IllegalArgumentException(
          "Invalid id : Property name not part of ElementNames/ElementNameTable");
    }
  }

  @Override
  public PropertyValueApi getPropertyValue() {
    final PropertyNameExt nameExt = this.getNameExt();
    final PropertyValueApi propertyValueApi;
    try {
      propertyValueApi = nameExt.getPropertyValue();
    } finally {
      nameExt.dispose();
    }
    // The null check changes nothing; the call returns the native value or null either way.
    if (propertyValueApi != null) {
      return propertyValueApi;
    }
    return null;
  }
}
