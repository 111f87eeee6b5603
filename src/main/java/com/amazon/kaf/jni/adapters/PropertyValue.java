/*
 * Wraps one native property value handle and exposes it through PropertyValueApi. Scalar accessors
 * return the native getter's result directly. Accessors that yield other objects wrap a nonzero
 * native handle in a new adapter (PropertyList, CorePropertyList, Condition, PropertyValue) and
 * map a zero handle to null. isEquivalentTo compares two values that may belong to different
 * document models: it first requires equal value types, then compares content per type, recursing
 * through lists and property lists.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.PropertyListApi;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.SlotArray;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.kfx.TreeNode;
import com.amazon.kaf.util.PropertyNameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A class that wraps the native property value implementation. All the
 * functions included in the {@link PropertyValueApi} are implemented by this
 * class.
 */
public class PropertyValue extends JNIHandle implements PropertyValueApi {

  PropertyValue(final long handle) {
    super(handle);
  }

  @Override
  public StyleEnums.ValueType getValueType() throws KafException {
    // StyleEnums.ValueType.getValueOf maps the raw native type code to the enum, and
    // isEquivalentTo relies on this mapping to pick its comparison branch.
    final long type = nativeGetValueType();

    return StyleEnums.ValueType.getValueOf(type);
  }

  private native void deleteNativeObject();

  /** Function that returns the native value type */
  private native long nativeGetValueType();

  /** Fetches the VT_BOOL value. Throws if the type is not VT_BOOL */
  private native boolean nativeAsBool();

  /** Function that returns the VT_INT value */
  private native long nativeAsInt();

  /** Function that returns the VT_float value */
  private native float nativeAsFloat();

  /** Method that returns the list of containing PropertyValues. */
  private native long[] nativeAsPropertyValueList();

  /**
   * Returns the String value, resolved against the given document model.
   */
  private native String nativeAsString(
      long dmId);

  /** Method that returns the handle of the PropertyList held by this value. */
  native long getPropertyList();

  /**
   * Returns a long representation of the property value. Return it from enum as
   * well.
   */
  private native long nativeAsSymbol();

  /** Function that returns the associated VT_ENUM value */
  private native int nativeAsEnum();

  /** VT_COREPROPERTYLIST data type */
  native long asCorePropertyListNative();

  /** Function to return the treenode of this VT_CONDITION */
  private native long asConditionNative();

  /** Method that returns the blob */
  private native byte[] nativeAsBlob();

  @Override
  public boolean asBool() throws KafException {
    return nativeAsBool();
  }

  @Override
  public int asInt() throws KafException {
    // The native getter returns a long and the cast keeps only its low 32 bits; for example a
    // native value of 4294967297 comes back as 1, while asLong returns it unchanged.
    return (int) nativeAsInt();
  }

  @Override
  public long asLong() throws KafException {
    return nativeAsInt();
  }

  @Override
  public long asSymbol() throws KafException {
    return nativeAsSymbol();
  }

  @Override
  public float asFloat() throws KafException {
    return nativeAsFloat();
  }

  @Override
  public String asString(final DocumentModel dmApi)
      throws KafException {
    // The model must be a DigitalBook, because its native handle is passed so the string is
    // resolved against that model; any other DocumentModel implementation fails the cast.
    return nativeAsString(((DigitalBook) dmApi).getHandle());
  }

  @Override
  public PropertyListApi asPropertyList() throws KafException {
    final long listHandle = getPropertyList();
    // A zero handle means the value holds no property list, and it is reported as null rather than
    // as a wrapper over handle 0.
    if (listHandle == 0) {
      return null;
    }

    return new PropertyList(listHandle);
  }

  @Override
  public List<PropertyValueApi> asList() throws KafException {
    final long[] valueHandles = nativeAsPropertyValueList();
    final List<PropertyValueApi> values = new ArrayList<PropertyValueApi>();
    // Each native handle becomes a new wrapper, in the order the native list returns them; kList
    // equivalence compares by this order.
    for (final long valueHandle : valueHandles) {
      values.add(new PropertyValue(valueHandle));
    }

    return values;
  }

  @Override
  public int asEnum() throws KafException {
    return nativeAsEnum();
  }

  @Override
  public void dispose() {
    deleteNativeObject();
    clearHandle();
  }

  @Override
  public boolean isEquivalentTo(final DocumentModel m1, final DocumentModel m2, final PropertyValueApi other) throws KafException {
    // A null other is never equivalent; the cast below then requires other to be this JNI adapter,
    // not another PropertyValueApi implementation.
    if (other == null) {
      return false;
    }
    final PropertyValue otherImpl = (PropertyValue) other;
    final StyleEnums.ValueType type1 = getValueType();

    // Values of different types are never equivalent, so each case below can read both sides with
    // the same accessor.
    if (type1 != otherImpl.getValueType()) {
      return false;
    }

    switch (type1) {
      case kUnset:
        return true;

      case kBool:
        return asBool() == otherImpl.asBool();

      case kFloatPoint:
      case kFloatPercent:
      case kFloatEm:
      case kFloatEx:
      case kFloatLH:
      case kFloatGridLine:
      case kFloatRem:
      case kFloatCh:
      case kFloatVW:
      case kFloatVH:
      case kFloatVMin:
      case kFloatVMax:
      case kFloat:
        // Float.compare treats two NaN values as equal and 0.0f and -0.0f as different, unlike the
        // == operator.
        return Float.compare(asFloat(), otherImpl.asFloat()) == 0;

      case kDocSymbol:
      case kParameter:
      case kParameterSymbol:
        // Symbol ids are resolved to names in each value's own model, so id 12 in m1 and id 40 in
        // m2 match when both map to the same name.
        return m1.getNameOf(asSymbol()).equals(
            m2.getNameOf(otherImpl.asSymbol()));

      case kIntUnsigned:
      case kIntPoint:
      case kIntPercent:
      case kIntEm:
      case kIntEx:
      case kIntLH:
      case kIntGridLine:
      case kIntRem:
      case kIntCh:
      case kIntVW:
      case kIntVH:
      case kIntVMin:
      case kIntVMax:
      case kInt:
        // Integer kinds are compared through asInt, that is, after the narrowing cast to int.
        return asInt() == otherImpl.asInt();

      case kExternString:
      case kParameterString:
      case kString:
        final String asString1 = asString(m1);
        final String asString2 = otherImpl.asString(m2);

        // Two null strings count as equal, while exactly one null counts as different; this also
        // avoids calling equals on null.
        if (asString1 == null && asString2 == null) {
          return true;
        }

        if (asString1 == null || asString2 == null) {
          return false;
        }

        return asString1.equals(asString2);

      case kParameterNumber:
        // Parameter numbers use asLong, so all 64 bits of the native value take part.
        return asLong() == otherImpl.asLong();

      case kList:
        final List<PropertyValueApi> list1 = this.asList();
        final List<PropertyValueApi> list2 = otherImpl.asList();

        if (list1.size() != list2.size()) {
          return false;
        }

        // Lists match only when elements at the same position are equivalent, so [a, b] and [b, a]
        // differ; elements recurse with the same two models.
        for (int i = 0; i < list1.size(); i++) {
          if (!list1.get(i).isEquivalentTo(m1, m2, list2.get(i))) {
            return false;
          }
        }
        return true;

      case kPropList:
        final PropertyListApi propList1 = this.asPropertyList();
        final PropertyListApi propList2 = otherImpl.asPropertyList();

        if (propList1 == null && propList2 == null) {
          return true;
        }

        if (propList1 == null || propList2 == null) {
          return false;
        }
        // Property lists are compared through PropertyList.isEquivalentTo, by property name as
        // resolved in each model, regardless of order.
        return propList1.isEquivalentTo(m1, m2, propList2);

      case kElemType:
        return this.asEnum() == otherImpl.asEnum();

      case kBlob:
        // Arrays.equals also returns true when both blobs are null.
        return Arrays.equals(asBlob(), otherImpl.asBlob());

      case kCorePropList:
        final SlotArray map1 = this.asCorePropertyList();
        final SlotArray map2 = otherImpl.asCorePropertyList();
        if (map1 == null && map2 == null) {
          return true;
        } else if (map1 == null || map2 == null) {
          return false;
        }
        return map1.equals(map2);

      case kCondition:
        final TreeNode treeNodeApi1 = this.asCondition();
        final TreeNode treeNodeApi2 = otherImpl.asCondition();
        if (treeNodeApi1 == null && treeNodeApi2 == null) {
          return true;
        } else if (treeNodeApi1 == null || treeNodeApi2 == null) {
          return false;
        }
        return treeNodeApi1.equals(treeNodeApi2);

      default:
        // A value type not listed above cannot be compared and raises an unchecked exception
        // instead of returning false.
        throw new RuntimeException("Unsupported default type");

    }
  }

  @Override
  public SlotArray asCorePropertyList() throws KafException {
    final long handle = asCorePropertyListNative();
    return (handle != 0)? new CorePropertyList(handle):null;
  }

  @Override
  public TreeNode asCondition() throws KafException {
    final long handle = asConditionNative();
    return (handle != 0)? new Condition(handle):null;
  }

  @Override
  public KfxProperty asPropertyName() throws KafException {
    final long kfxPropId = asSymbol();
    // The symbol id is narrowed to int for the registry lookup, and the result is that entry's
    // enum name.
    final KafRegistry val = PropertyNameUtil.getPropertyName((int) kfxPropId);
    return val.getElementName();
  }

  @Override
  public byte[] asBlob() throws KafException {
    return nativeAsBlob();
  }

}
