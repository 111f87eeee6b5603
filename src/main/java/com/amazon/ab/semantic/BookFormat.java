/*
 * Enumerates the book formats a semantic map can describe; each carries the type string used as a
 * model's representation.
 */
package com.amazon.ab.semantic;

public enum  BookFormat {

  EPUB("epub");

  private String type;

  BookFormat(String type) {
    this.type = type;
  }

  public String getType() {
    return type;
  }
}
