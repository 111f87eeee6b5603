/*
 * Wraps a protobuf MappingEntry builder and exposes either its source or its destination side as
 * one position, chosen by the FieldDescriptor passed in. The constructor fills the builder from a
 * MappingEntry, a Position, a Long or a two-element JSONArray. Every offset and increment-factor
 * accessor branches on whether that descriptor equals the source byte-offset field; any other
 * descriptor is treated as the destination side. toProto hands out built snapshots while the
 * builder stays editable.
 */
package com.amazon.digital.kcfpositionmapping.wrapper;

import com.amazon.digital.kcfpositionmapping.AbstractPosition;
import com.amazon.digital.kcfpositionmapping.Position;
import com.amazon.digital.kcfpositionmapping.mapping.OffsetType;
import com.amazon.digital.kcfpositionmapping.proto.Types.MappingEntry;
import com.google.protobuf.Descriptors.FieldDescriptor;
import org.json.simple.JSONArray;

public class ByteOffsetPositionWrapper implements PositionWrapper {
  
  /**
   * Looked up once by the name of OffsetType.SOURCE_BYTEOFFSET and used as the sole test for which
   * side of the entry this wrapper edits.
   */
  private static final FieldDescriptor sourceOffsetField =
      MappingEntry.getDescriptor().findFieldByName(OffsetType.SOURCE_BYTEOFFSET.toString());
  /**
   * Defaults to true and becomes the flagged value of the Position made by toBasicWrapper.
   */
  private boolean enabled = true;
  private String name;
  
  private FieldDescriptor field;
  private MappingEntry.Builder builder;
  
  /**
   * @param value Based on type, value can be:
   *    1) Long:  A general offset to operate on.
   *    2) MappingEntry:  An existing MappingEntry.
   *    3) Position:  A position whose offset is used.
   *    4) JSONArray:  A two value list (index 0 being the offset, index 1 being the inc factor).
   *      
   * @throws RuntimeException if the passed value is not of a supported type.
   */
  public ByteOffsetPositionWrapper(Object value, FieldDescriptor field) {
    this.field = field;
    this.builder = MappingEntry.newBuilder();
    if (value instanceof MappingEntry) {
      MappingEntry mappingEntry = (MappingEntry)value;
      // Only this branch keeps both sides and both increment factors from the input; the others
      // write one side and zero the other through setOffset.
      if (!mappingEntry.hasField(field)) {
        throw new RuntimeException(String.format("Source position missing in input"));
      }
      builder.mergeFrom(mappingEntry);
    } else if (value instanceof Position) {
      // Positions and plain Longs carry no increment factor, so it is fixed at 1.
      setOffset(((Position)value).getOffset());
      setIncFactor(1);
    } else if (value instanceof Long) {
      // intValue keeps only the low 32 bits, so a Long such as 4294967297 becomes offset 1.
      setOffset(((Long)value).intValue());
      setIncFactor(1);
    } else if (value instanceof JSONArray) {
      // Expects [offset, incFactor] with both as Long, the type json-simple uses for whole
      // numbers; [120, 3] gives offset 120 and increment factor 3.
      JSONArray positionInfo = (JSONArray)value;
      if (positionInfo.size() != 2) {
        throw new RuntimeException(String.format("Array may only contain position offsent and increment factor: %s", positionInfo.toString()));
      }
      Object offsetObj = positionInfo.get(0);
      if (!(offsetObj instanceof Long)) {
        throw new RuntimeException(String.format("Position offset (index 0) must be long:  %s", positionInfo.toString()));
      }
      setOffset(((Long)offsetObj).intValue());
      Object incFactorObj = positionInfo.get(1);
      if (!(incFactorObj instanceof Long)) {
        throw new RuntimeException(String.format("Increment factor (index 1) must be long:  %s", positionInfo.toString()));
      }
      setIncFactor(((Long)incFactorObj).intValue());
    } else {
      // A null value also lands here and fails with NullPointerException from getClass rather than
      // this message.
      throw new RuntimeException(String.format("Cannot build ByteOffsetPositionWrapper from %s", value.getClass().getName()));
    }
  }
 
  @Override
  public void setOffset(int offset) {
    // Writing one side resets the other offset to 0; an entry with source 10 and destination 40,
    // wrapped on the destination field, becomes source 0 and destination 50 after setOffset(50).
    if (field.equals(sourceOffsetField)) {
      builder.setSourceOffset(offset);
      builder.setDestinationOffset(0);
    } else {
      builder.setDestinationOffset(offset);
      builder.setSourceOffset(0);
    }
  }
  
  @Override
  public int getOffset() {
    // Reads the chosen offset through its descriptor as a boxed Integer; an unset field reads as
    // 0.
    return (Integer)builder.getField(field);
  }
  
  @Override
  public int getIncFactor() {
    if (field.equals(sourceOffsetField)) {
      if (builder.hasSourceIncFactor() && builder.getSourceIncFactor() >= 1) {
        return builder.getSourceIncFactor();
      }
    } else {
      if (builder.hasDestinationIncFactor() && builder.getDestinationIncFactor() >= 1) {
        return builder.getDestinationIncFactor();
      }
    }
    
    return 1;
  }
  
  
  /**
   * The stored factor may be unset or below 1, in which case getIncFactor reports 1.
   */
  @Override
  public void setIncFactor(int incFactor) {
    // Stores the value without checking it and leaves the other side's factor alone, unlike
    // setOffset.
    if (field.equals(sourceOffsetField)) {
      builder.setSourceIncFactor(incFactor);
    } else {
      builder.setDestinationIncFactor(incFactor);
    }
  }
  
  @Override
  public void shiftOffset(int n) {
    // Goes through setOffset, so it also zeroes the other side; offset 100 shifted by -30 becomes
    // 70.
    setOffset(this.getOffset() + n);
  }

  @Override
  public MappingEntry toProto() {
    // Building from a clone gives a snapshot that later setter calls on this wrapper do not
    // change.
    return builder.clone().build();
  }
  
  public Position toBasicWrapper() {
    // Carries only the offset and the enabled flag; the increment factor and name are dropped.
    Position position = new Position();
    position.setOffset(this.getOffset());
    position.setFlagged(enabled);
    return position;
  }
  
  @Override
  public String toString() {
    return String.format("%s: %d", field.getName(), getOffset());
  }
  
  @Override
  public void setEnabled(boolean isEnabled) {
    this.enabled = isEnabled;
  }
  
  @Override
  public boolean isEnabled() {
    return enabled;
  }
  
  @Override
  public void setName(String name) {
    this.name = name;
  }
  
  @Override
  public String getName() {
    return name;
  }
  
  @Override
  public AbstractPosition toWrapper() {
    return toBasicWrapper();
  }
  
}
