package com.amazon.kcflocationmap.creator;

/**
 * The YJ position a location starts at: the id of the content and the offset within it, both in
 * decimal.
 */
public class LocationEntry {
  /**
   * Both values are kept as the strings given and are never parsed here.
   */
  private final String id;
  private final String offset;

  public LocationEntry(String id, String offset) {
    this.id = id;
    this.offset = offset;
  }

  public String getId() {
    return id;
  }

  public String getOffset() {
    return offset;
  }
}
