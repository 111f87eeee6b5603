/*
 * Unchecked exception that records which BlobStorage implementation class raised it, so handlers
 * can report that class by its simple name. The four constructors match RuntimeException's usual
 * forms, each with the storage class added.
 */
package com.amazon.digital.kcfpositionmapping.exception;

import com.amazon.digital.kcfpositionmapping.storage.BlobStorage;

public class TypedException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  /**
   * Kept as a Class object; getErrorClassName throws NullPointerException if a constructor was
   * given null here.
   */
  private final Class<? extends BlobStorage> errorClass;

  public TypedException(Class<? extends BlobStorage> errorClass) {
    this.errorClass = errorClass;
  }

  public TypedException(String message, Throwable throwable,
      Class<? extends BlobStorage> errorClass) {
    super(message, throwable);
    this.errorClass = errorClass;
  }

  public TypedException(String message, Class<? extends BlobStorage> errorClass) {
    super(message);
    this.errorClass = errorClass;
  }

  public TypedException(Throwable throwable,
      Class<? extends BlobStorage> errorClass) {
    super(throwable);
    this.errorClass = errorClass;
  }

  public String getErrorClassName() {
    return errorClass.getSimpleName();
  }
}
