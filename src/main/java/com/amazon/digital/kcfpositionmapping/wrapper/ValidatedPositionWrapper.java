/*
 * Checks that an OffsetBinding names one of the two byte-offset types before building a
 * ByteOffsetPositionWrapper from the value and the binding's field descriptor. After construction
 * each PositionWrapper method passes its call on to that single delegate unchanged.
 */
package com.amazon.digital.kcfpositionmapping.wrapper;

import com.amazon.digital.kcfpositionmapping.AbstractPosition;
import com.amazon.digital.kcfpositionmapping.mapping.OffsetBinding;
import com.amazon.digital.kcfpositionmapping.mapping.OffsetType;
import com.amazon.digital.kcfpositionmapping.proto.Types.MappingEntry;
import com.google.protobuf.Descriptors.FieldDescriptor;

/**
 * Wrapper around a ByteOffsetPositionWrapper; only byte offset bindings are accepted.
 */
public class ValidatedPositionWrapper implements PositionWrapper {

  /**
   * Created once in the constructor and never replaced.
   */
  private final PositionWrapper wrapper;

  public ValidatedPositionWrapper(Object value, OffsetBinding binding) {
    OffsetType offsetType = binding.getOffsetType();
    FieldDescriptor field = binding.getDescriptor();

    // Any other offset type throws before the value is looked at, so errors about the value itself
    // come only from ByteOffsetPositionWrapper.
    if (!OffsetType.SOURCE_BYTEOFFSET.equals(offsetType)
           && !OffsetType.DESTINATION_BYTEOFFSET
           .equals(offsetType)) {
      throw new RuntimeException(
           String.format("Cannot create PositionWrapper, unknown offsetType %s", offsetType));
    }

    // The side edited is set by the descriptor, not by the offset type checked above.
    wrapper = new ByteOffsetPositionWrapper(value, field);
  }

  @Override
  public int getOffset() {
    return wrapper.getOffset();
  }

  @Override
  public void setOffset(int n) {
    wrapper.setOffset(n);
  }

  @Override
  public int getIncFactor() {
    return wrapper.getIncFactor();
  }

  @Override
  public void setIncFactor(int n) {
    wrapper.setIncFactor(n);
  }

  @Override
  public void shiftOffset(int n) {
    wrapper.shiftOffset(n);
  }

  @Override
  public MappingEntry toProto() {
    return wrapper.toProto();
  }

  @Override
  public AbstractPosition toWrapper() {
    // Returns a Position carrying only the delegate's offset and enabled flag.
    return wrapper.toWrapper();
  }

  @Override
  public String toString() {
    // Gives the delegate's field name followed by its current offset.
    return wrapper.toString();
  }

  @Override
  public void setEnabled(boolean isEnabled) {
    wrapper.setEnabled(isEnabled);
  }
  
  @Override
  public boolean isEnabled() {
    return wrapper.isEnabled();
  }
  
  @Override
  public void setName(String name) {
    wrapper.setName(name);
  }
  
  @Override
  public String getName() {
    return wrapper.getName();
  }
}
