/*
 * Carries an error code as the exception message; the static fields name the codes, such as
 * expired, corrupted or password, and getMessage returns whichever string was passed to the
 * constructor.
 */
package com.amazon.mobi.util;

public class MobiException extends Exception {

  public static String EXPIRED = "Expired";
  
  public static String BAD_FORMAT = "BadFormat";
  
  public static String CORRUPTED = "Corrupted";
  
  public static String UNKNOWN = "UNKNOWN";
  
  public static String PID = "PID";
  
  public static String PASSWORD = "Password";
  
  public static String SECURITY_NOT_HANDLED = "SecurityNotHandled";
  
  public static String NOT_YET_ACTIVE = "NotYetActive";
  
  public static String MULTIPART = "Multipart";
  
  public static String BOOK_NOT_SUPPORTED = "BookNotSupported";
  
  public static String PALMDOC_WRONG_FORMAT = "PalmDocWrongFormat";
  
  public static String SOURCE_FILE_CANNOT_BE_READ = "SourceFileCannotBeRead";
  
  public MobiException(String ec) {
    super(ec);
  }
 
}
