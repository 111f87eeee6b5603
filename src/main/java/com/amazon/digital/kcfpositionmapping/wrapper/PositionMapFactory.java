package com.amazon.digital.kcfpositionmapping.wrapper;

import com.amazon.digital.kcfpositionmapping.PositionMapRuntimeException;
import com.amazon.digital.kcfpositionmapping.proto.Types.PositionMap;

/**
 * Creates PositionMapHolders from parsed, serialized or existing position maps.
 */
public interface PositionMapFactory {

  /**
   * Create a PositionMap for the given buildId and source and destination
   * ACRs.
   */
  PositionMapHolder create(String buildId, String sourceAcr,
      String destinationAcr, String lookupId, boolean useAltAcrs)
      throws PositionMapRuntimeException;

  /**
   * Builds a map from the lookup id alone, without a build id or explicit ACRs.
   */
  PositionMapHolder createFromAcr(String lookupId, boolean useAltAcrs)
          throws PositionMapRuntimeException;
  
  /**
   * Create a PositionMap from its serialized protobuf bytes.
   */
  PositionMapHolder fromBytes(byte[] bytes);

  /**
   * Create a map from a PB.
   */
  PositionMapHolder fromProto(PositionMap protoPM);

  /**
   * Creates a new PositionMapHolder from a copy of the given map without its
   * mapping entries.
   * 
   * @throws PositionMapRuntimeException if the map is null
   */
  PositionMapHolder copy(PositionMap origMap)
          throws PositionMapRuntimeException;

}
