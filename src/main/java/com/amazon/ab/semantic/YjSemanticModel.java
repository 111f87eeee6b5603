/*
 * Holds the YJ side of one semantic map entry: the semantic type it belongs to, plus the prefix,
 * YJ semantic type, YJ value type and location strings read from the map. SemanticMapReader builds
 * it alongside a SemanticModel for the same entry.
 */
package com.amazon.ab.semantic;

import com.amazon.semantic.model.SemanticType;

import java.util.Objects;

public class YjSemanticModel {

  private String prefix;
  private SemanticType semanticType;

  private String yjSemanticType;
  private String yjValueType;

  private String yjLocation;

  /**
   * Parameter order differs from field order: location comes before prefix.
   */
  public YjSemanticModel(SemanticType semanticType, String yjLocation, String prefix, String yjSemanticType,
      String yjValueType) {
    this.yjLocation = yjLocation;
    this.prefix = prefix;
    this.yjSemanticType = yjSemanticType;
    this.yjValueType = yjValueType;
    this.semanticType = semanticType;
  }

  public SemanticType getSemanticType() {
    return semanticType;
  }

  public String getPrefix() {
    return prefix;
  }

  public String getYjSemanticType() {
    return yjSemanticType;
  }

  public String getYjValueType() {
    return yjValueType;
  }

  public String getYjLocation() {
    return yjLocation;
  }

  /**
   * Equality and hash use the four string fields and leave out semanticType, so entries that
   * differ only in semantic type are equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    YjSemanticModel that = (YjSemanticModel) o;
    return Objects.equals(prefix, that.prefix) && Objects
        .equals(yjSemanticType, that.yjSemanticType) && Objects
        .equals(yjValueType, that.yjValueType) && Objects.equals(yjLocation, that.yjLocation);
  }

  @Override
  public int hashCode() {
    return Objects.hash(prefix, yjSemanticType, yjValueType, yjLocation);
  }

  @Override
  public String toString() {
    return "YJSemanticModel{" + "prefix='" + prefix + '\'' + ", yjSemanticType='" + yjSemanticType + '\''
        + ", yjValueType='" + yjValueType + '\'' + ", yjLocation='" + yjLocation + '\'' + '}';
  }
}
