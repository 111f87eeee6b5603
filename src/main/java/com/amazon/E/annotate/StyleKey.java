/*
 * Pairs a style name with a ContainerKind as a map key; equals and hashCode both use the two
 * fields, so a freshly built key finds the entry stored under an equal one in
 * CONTAINER_CLASS_BY_STYLE.
 */
package com.amazon.E.annotate;

import java.util.Objects;

public class StyleKey {
  private final String name;
  private final AnnotationConstants.ContainerKind kind;

  public StyleKey(String name, AnnotationConstants.ContainerKind kind) {
    this.name = name;
    this.kind = kind;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (!(o instanceof StyleKey)) {
      return false;
    }

    StyleKey that = (StyleKey) o;

    return this.name.equals(that.name) && this.kind.equals(that.kind);
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.name, this.kind);
  }
}
