/*
 * Contract for a logger filtered by level, with levels rising from DEBUG 0 to ERROR 3.
 */
package com.amazon.p.toc.api;

public interface Logger2 {

  // log levels
  static final int DEBUG = 0;
  static final int INFO = 1;
  static final int WARNING = 2;
  static final int ERROR = 3;

  public void setLevel(int level);
  
  public void log(String message, int level);
}
