/*
 * Pairs a PositionMap with source and destination OffsetBindings. Each binding comes from the
 * position of a metadata entry in the map's list, either the entry whose ACR or alternate ACR
 * matches, or a fixed index 0 or 1, turned into a type name through OffsetType.fromIndex. Both
 * constructors resolve the bindings straight away, so an unknown ACR or too few metadata entries
 * throws PositionMapException during construction.
 */
package com.amazon.digital.kcfpositionmapping.wrapper;

import com.amazon.digital.kcfpositionmapping.exception.PositionMapException;
import com.amazon.digital.kcfpositionmapping.mapping.OffsetBinding;
import com.amazon.digital.kcfpositionmapping.mapping.OffsetType;
import com.amazon.digital.kcfpositionmapping.proto.Types.MappingMetadataEntry;
import com.amazon.digital.kcfpositionmapping.proto.Types.PositionMap;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PositionMapWrapper {

  private PositionMap positionMap;
  private String sourceAcr;
  private String destinationAcr;
  private OffsetBinding sourceType;
  private OffsetBinding destinationType;

  public PositionMapWrapper(PositionMap proto, String sourceAcr, String destinationAcr) {
    this.positionMap = proto;
    this.sourceAcr = sourceAcr;
    this.destinationAcr = destinationAcr;
    // Source is resolved before destination; if both ACRs match the same entry, both bindings
    // share its type.
    this.sourceType = findIndexByAcr(positionMap, sourceAcr);
    this.destinationType = findIndexByAcr(positionMap, destinationAcr);
  }
  
  /**
   * For usage when we don't have the ACRs readily available so we just have to go by index.
   */
  public PositionMapWrapper(PositionMap proto, boolean sourceFirst) {
    this.positionMap = proto;
    // With this constructor the ACR getters return null.
    this.sourceAcr = null;
    this.destinationAcr = null;

    // true binds source to entry 0 and destination to entry 1, false swaps them; either way the
    // map needs at least two metadata entries.
    if (sourceFirst) {
      this.sourceType = typeForIndex(positionMap, 0);
      this.destinationType = typeForIndex(positionMap, 1);
    } else {
      this.sourceType = typeForIndex(positionMap, 1);
      this.destinationType = typeForIndex(positionMap, 0);
    }

  }

  public PositionMap getPositionMap() {
    return positionMap;
  }
  
  public String getSourceAcr() {
    return sourceAcr;
  }


  public String getDestinationAcr() {
    return destinationAcr;
  }


  public OffsetBinding getSourceType() {
    return sourceType;
  }


  public OffsetBinding getDestinationType() {
    return destinationType;
  }


  /**
   * Entries are checked in list order against their primary ACR plus alternates, and the first
   * match wins; an ACR found on entry 1 yields the binding for OffsetType.fromIndex(1).
   */
  private OffsetBinding findIndexByAcr(PositionMap map, String acr) {
    List<MappingMetadataEntry> entries = map.getMappingMetadataEntryList();
    int i = 0;
    for (MappingMetadataEntry mappingMetadataEntry : entries) {
      Set<String> acrSet = new HashSet<String>();
      acrSet.add(mappingMetadataEntry.getAcr());

      List<String> altAcrs = mappingMetadataEntry.getAlternateAcrsList();
      if (altAcrs != null) {
        acrSet.addAll(altAcrs);
      }

      if (acrSet.contains(acr)) {
        return new OffsetBinding(OffsetType.fromIndex(i).toString());
      }
      ++i;
    }

    // Reached when no entry lists the ACR, including when the map has no metadata entries.
    throw new PositionMapException("Couldn't find ACR in position map");
  }

  private OffsetBinding typeForIndex(PositionMap map, int i) {
    List<MappingMetadataEntry> entries = map.getMappingMetadataEntryList();
    // Only the entry count is checked; a map with one entry fails for index 1.
    if (entries.size() <= i) {
      throw new PositionMapException("Couldn't find metadata entry for index " + i);
    }
    
    return new OffsetBinding(OffsetType.fromIndex(i).toString());
  }
}
