/*
 * Holds one PositionMap that is given directly, produced by a PositionMapParser, or decoded from
 * protobuf bytes, and serializes it back with toBytes. The map is set only by the constructors.
 */
package com.amazon.digital.kcfpositionmapping.wrapper;

import com.amazon.digital.kcfpositionmapping.PositionMapRuntimeException;
import com.amazon.digital.kcfpositionmapping.exception.PositionMapException;
import com.amazon.digital.kcfpositionmapping.mapping.PositionMapParser;
import com.amazon.digital.kcfpositionmapping.proto.Types.PositionMap;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Holds a PositionMap that is given directly, built by a parser or
 * deserialized from bytes.
 */
public class PositionMapHolder {
  private PositionMap positionMap;

  /**
   * A null map is stored as is and makes toBytes throw NullPointerException.
   */
  public PositionMapHolder(PositionMap positionMap) {
    this.positionMap = positionMap;
  }
  public PositionMapHolder(PositionMapParser mapFactory, String buildId, String sourceAcr,
      String destinationAcr, String lookupId, boolean useAltAcrs, boolean fromAcr)
      throws PositionMapRuntimeException {
    // Exceptions from the parser propagate unchanged out of the constructor.
    this.positionMap = mapFactory.parse(buildId, sourceAcr, destinationAcr, lookupId, useAltAcrs,
        fromAcr);
  }
  public PositionMapHolder(byte[] data) {
    try {
      // The checked InvalidProtocolBufferException is wrapped in the unchecked
      // PositionMapException, cause kept.
      positionMap = PositionMap.parseFrom(data);
    } catch (InvalidProtocolBufferException exception) {
      throw new PositionMapException("Exception while deserialing from PB",
          exception);
    }
  }

  public byte[] toBytes() {
    // Produces bytes that the byte[] constructor turns back into an equal map.
    return this.positionMap.toByteArray();
  }

  public PositionMap getPositionMap() {
    // Returns the held message itself, not a copy.
    return this.positionMap;
  }
}
