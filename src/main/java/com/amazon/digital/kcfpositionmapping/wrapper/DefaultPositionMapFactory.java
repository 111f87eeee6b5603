/*
 * Implements PositionMapFactory by building a PositionMapHolder in one of four ways: parsing
 * through the stored PositionMapParser, decoding bytes, wrapping an existing proto, or copying a
 * map without its mapping entries. The two parse paths differ only in the arguments and the
 * fromAcr flag they pass on.
 */
package com.amazon.digital.kcfpositionmapping.wrapper;

import com.amazon.digital.kcfpositionmapping.PositionMapRuntimeException;
import com.amazon.digital.kcfpositionmapping.mapping.PositionMapParser;
import com.amazon.digital.kcfpositionmapping.proto.Types.PositionMap;

/**
 * Basic position map wrapper factory.
 * 
 */
public class DefaultPositionMapFactory implements PositionMapFactory {

  /**
   * Shared by create and createFromAcr; it is never replaced after construction.
   */
  private PositionMapParser mapFactory;

  public DefaultPositionMapFactory(PositionMapParser mapFactory) {
    this.mapFactory = mapFactory;
  }

  /**
   * Create a PositionMap through the parser from the given buildId and ACRs.
   */
  @Override
  public PositionMapHolder create(String buildID, String sourceACR,
      String destinationACR, String lookupId, boolean useAltACR)
          throws PositionMapRuntimeException {
    // fromAcr is false here; parser failures surface as PositionMapRuntimeException.
    return new PositionMapHolder(this.mapFactory, buildID, sourceACR,
        destinationACR, lookupId, useAltACR, false);
  }

  @Override
  public PositionMapHolder createFromAcr(
          String lookupId, boolean useAltACR) throws PositionMapRuntimeException {
    // Passes null for the build id and both ACRs and sets fromAcr to true, so only lookupId and
    // useAltACR come from the caller.
    return new PositionMapHolder(this.mapFactory, null, null,
        null, lookupId, useAltACR, true);
  }
  
  /**
   * Construct a protoPM from a byte array.
   */
  @Override
  public PositionMapHolder fromBytes(byte[] bytes) {
    // Malformed bytes make the holder throw PositionMapException.
    return new PositionMapHolder(bytes);
  }

  @Override
  public PositionMapHolder fromProto(PositionMap protoPM) {
    // Wraps the given message as is; a null proto is accepted here.
    return new PositionMapHolder(protoPM);

  }

  @Override
  public PositionMapHolder copy(PositionMap origMap)
          throws PositionMapRuntimeException {
    if (origMap == null) {
      throw new PositionMapRuntimeException("Cannot clone from null map");
    }

    // Keeps every other field, metadata entries included, and empties only the repeated mapping
    // entries; a map with 3 metadata entries and 500 mapping entries yields one with 3 and 0.
    PositionMap copy = PositionMap.newBuilder(origMap).clearMappingEntry()
        .build();

    return new PositionMapHolder(copy);
  }
}
