/*
 * Unchecked exception for position map failures; every constructor hands its arguments straight to
 * RuntimeException.
 */
package com.amazon.digital.kcfpositionmapping.exception;

public class PositionMapException extends RuntimeException {

  public PositionMapException() {
  }

  public PositionMapException(String message, Throwable throwable) {
    super(message, throwable);
  }

  public PositionMapException(String message) {
    super(message);
  }

  public PositionMapException(Throwable throwable) {
    super(throwable);
  }

}
