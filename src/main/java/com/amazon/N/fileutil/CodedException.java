package com.amazon.N.fileutil;

import java.text.MessageFormat;

public class CodedException extends Exception {
  public static final String ERROR_PROPERTIES_PATH = "configuration/commonErrors.properties";
  private static final String MISSING_MESSAGE = "Couldn't read the error message from property file";
  private int errorCode;

    /**
     * Construct a coded exception.
     *
     * @param errorCode The error code.
     * @param message The message.
     */
  public CodedException(int errorCode, String message) {
    this(errorCode, message, null);
  }
  
  public CodedException(int errorCode, String message, Throwable cause) {
    super(message, cause);
    this.errorCode = errorCode;
  }
  
  /**
   * The message template is read from the common properties file on every construction, and fields
   * are filled into it.
   */
  public CodedException(int errorCode, Throwable causedBy, Object ... fields) {
  	this(causedBy, errorCode, lookupMessage(ERROR_PROPERTIES_PATH, errorCode), fields);
  }

    /**
     * Construct the coded exception.
     *
     * @param causedBy The exception that was caught when constructing this exception.
     * @param errorCode The error code.
     * @param format The format for the message.
     * @param fields The values to insert into the format.
     */
  protected CodedException(Throwable causedBy, int errorCode, String format, Object ... fields) {
    // Apostrophes are doubled so they print literally; {n} placeholders take fields. A null format
    // throws NullPointerException.
    this(errorCode, MessageFormat.format(format.replace("'", "''"), fields), causedBy);
  }

  public int getErrorCode() {
    return this.errorCode;
  }

    /**
     * Look up the message from the properties file.
     *
     * @param properties The path where properties will be read.
     * @param errorCode The error code to find the corresponding message for.
     * @return THe error message.  If there is no message for the key or an error occurs reading the
     * property file, then it returns a message stating it cannot be found.
     */
    public static String lookupMessage(String properties, int errorCode) {
        String message = null;
        try {
            ErrorMessageReader reader = new ErrorMessageReader(properties);
            message = reader.getMessage(errorCode);
        } catch (Exception e) {
           message = MISSING_MESSAGE;
        }
        return message;
    }
}
