package com.amazon.mobi.jni;

/**
 * Exception raised by the Mobi8 SDK, optionally carrying an error code.
 */
public class ErrorException extends Exception {

  /** The error code. */
  int errorCode;
  
  /**
   * Instantiates a new exception.
   * 
   * @param errorMessage the error message
   * @param ecode the ecode
   */
  public ErrorException(String errorMessage, int ecode) {
    super(errorMessage);
    errorCode = ecode;
  }
  
  /**
   * Instantiates a new exception without an error code.
   * 
   * @param errorMessage the error message
   */
  public ErrorException(String errorMessage) {
    super(errorMessage);
    errorCode = -1;
  }
  
  /**
   * Instantiates a new exception.
   */
  public ErrorException() {
    // errorCode stays 0 here, so getMessage adds "[ErrorCode:0]".
    super();

  }
  
  /**
   * Gets the error code.
   * 
   * @return the error code
   */
  public int getErrorCode() {
    return errorCode;
  }

@Override
public String getMessage() {
	// -1 means no code; any other value, including 0, is appended.
	if(errorCode==-1){
		return super.getMessage();
	}
	else{
		return super.getMessage() + " [ErrorCode:"+errorCode+"]";
	}
}
   
}
