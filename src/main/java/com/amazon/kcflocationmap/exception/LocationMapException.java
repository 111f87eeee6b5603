/*
 * Checked exception for location map failures, with or without a wrapped cause.
 */
package com.amazon.kcflocationmap.exception;

public class LocationMapException extends Exception {
  
  public LocationMapException(String message, Exception e) {
    super(message, e);
  }

  public LocationMapException(String message) {
    super(message);
  }
}
