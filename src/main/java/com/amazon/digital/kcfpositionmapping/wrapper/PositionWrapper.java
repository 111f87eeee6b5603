package com.amazon.digital.kcfpositionmapping.wrapper;

import com.amazon.digital.kcfpositionmapping.AbstractPosition;
import com.amazon.digital.kcfpositionmapping.proto.Types.MappingEntry;

/**
 * Uniform access to one side's offset and increment factor of a mapping entry.
 */
public interface PositionWrapper {
  /**
   * Get the offset in indicated format.
   */
  int getOffset();
  
  /**
   * Set the offset in the indicated format.
   */
  void setOffset(int n);
  
  /**
   * Get the increment factor.
   */
  int getIncFactor();
  
  /**
   * Set the increment factor.
   */
  void setIncFactor(int n);
  
  boolean isEnabled();
  
  void setEnabled(boolean isEnabled);
  
  /**
   * Adds n to the current offset, positive or negative.
   */
  void shiftOffset(int n);
  
  /**
   * Returns a MappingEntry built from the wrapper's current state.
   */
  MappingEntry toProto();
  
  AbstractPosition toWrapper();
  
  void setName(String name);
  
  String getName();

}
