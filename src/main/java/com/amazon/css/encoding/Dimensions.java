package com.amazon.css.encoding;

/**
 * A width and height pair.
 * Note that width or height can possibly be negative.
 */
public class Dimensions {
  private int width;
  private int height;

  public Dimensions(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  /**
   * Parses text such as "width=600, height=800" in either order, with keys matched ignoring case.
   * It returns null unless there are exactly two comma-separated key=value pairs and both keys are
   * found. A value that is not an integer throws NumberFormatException instead of returning null.
   */
  static Dimensions parse(String text) {
    text = text.trim();

    final String COMMA = ",";
    final String EQUAL = "=";
    final String WIDTH = "width";
    final String HEIGHT = "height";

    String[] tokens = text.split(COMMA);
    if(tokens.length != 2) {
      // dimensions should be exactly 2
      return null;
    }

    int width = 0;
    int height = 0;
    boolean widthFound = false;
    boolean heightFound = false;

    for(int i = 0; i < tokens.length; i ++) {
      String token = tokens[i].trim();
      // "width=" splits into a single token, because String.split drops trailing empty strings, so
      // an empty value also returns null.
      String[] subTokens = token.split(EQUAL);
      if(subTokens.length != 2) {
        // the token is not a single key=value pair, so return
        return null;
      }

      String key = subTokens[0];
      String value = subTokens[1];
      // Two width pairs leave heightFound false, so the result is null.
      if(key.equalsIgnoreCase(WIDTH)) {
        width = Integer.parseInt(value);
        widthFound = true;
      }

      if(key.equalsIgnoreCase(HEIGHT)) {
        height = Integer.parseInt(value);
        heightFound = true;
      }
    }

    if(widthFound && heightFound) {
      return new Dimensions(width, height);
    }

    return null;
  }
}
