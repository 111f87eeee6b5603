/*
 * Holds the book-format side of one semantic map entry: its semantic type, the format name as
 * representation, the value that stands for that type in the format, and whether the value was
 * marked standard. SemanticMapReader builds one per entry and pairs it with a YjSemanticModel.
 */
package com.amazon.ab.semantic;

import com.amazon.semantic.model.SemanticType;

import java.util.Objects;

public class SemanticModel {

  private SemanticType semanticType;
  private String representation;
  private String representationValue;
  private boolean standard;

  public SemanticModel(SemanticType semanticType, String representation, String representationValue) {
    this.semanticType = semanticType;
    this.representation = representation;
    this.representationValue = representationValue;
    // The three-argument form leaves the standard mark off.
    this.standard = false;
  }

  public SemanticModel(SemanticType semanticType, String representation, String representationValue,
      boolean standard) {
    this.semanticType = semanticType;
    this.representation = representation;
    this.representationValue = representationValue;
    this.standard = standard;
  }
  public String getRepresentationValue() {
    return representationValue;
  }

  public SemanticType getSemanticType() {
    return semanticType;
  }

  public String getRepresentation() {
    return representation;
  }

  public boolean isStandard() {
    return standard;
  }

  /**
   * Identity is the (representationValue, representation) pair alone; semanticType and standard
   * are ignored. Two entries with the same epub value but different semantic types therefore
   * compare equal and hash alike, and a set or map keeps only one of them.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SemanticModel that = (SemanticModel) o;
    return Objects.equals(representationValue, that.representationValue) && Objects
        .equals(representation, that.representation);
  }

  @Override
  public int hashCode() {
    return Objects.hash(representationValue, representation);
  }

  @Override
  public String toString() {
    return "SemanticModel{" + "representationValue='" + representationValue + '\'' + ", representation='" + representation
        + '\'' + '}';
  }
}
