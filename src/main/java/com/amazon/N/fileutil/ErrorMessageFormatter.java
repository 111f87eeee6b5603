package com.amazon.N.fileutil;

import java.text.MessageFormat;

/**
 * Format an error message.
 */
public class ErrorMessageFormatter {
  /**
   * The prefix goes first in every message, before the code, the file and the text.
   */
  private final String prefix;

  /**
   * Create an error message formatter.
   *
   * @param prefix the prefix to prepend to log messages. It should identify the job being
   * run and should not be blank.
   */
  public ErrorMessageFormatter(String prefix) {
    this.prefix = prefix;
  }

  /**
   * Format an unlocalized error message for display.
   *
   * @param errorCode The error code to prepend so we can find errors in log files.
   * @param file The name of the file being processed or null if not specific to a file.
   * @param message A message for rectifying the user error.
   * @return A formatted error message consisting of the prefix, error code, file and message
   * separated by comma and space.
   */
  public String format(int errorCode, String file, String message) {
    return format(errorCode, file, message, (Object[]) null);
  }

  /**
   * Format an unlocalized error message for display.
   *
   * @param errorCode The error code to prepend so we can find errors in log files.
   * @param file The name of the file being processed or null if not specific to a file.
   * @param message A message for rectifying the user error.
   * @param args An array of objects to be inserted into the fields in the message.
   * @return A formatted error message consisting of the prefix, error code, file and message
   * separated by comma and space.
   */
  public String format(int errorCode, String file, String message, Object ... args) {
    // An apostrophe is doubled before MessageFormat so it prints literally instead of starting a
    // quoted section. Braces such as {0} are still filled from args. When args is null the message
    // is used exactly as given.
    String notNullFile = null != file ? file : "";
    if (null != args) {
      message = MessageFormat.format(message.replace("'", "''"), args);
    }
    // For example, prefix "Job", code 12, no file and message "bad" give "Job, 12, , bad".
    return prefix + ", " + errorCode + ", " + notNullFile + ", " + message;
  }

  /**
   * Format a coded exception into a user readable message.
   *
   * @param coded The coded exception.
   * @return A formatted error message.
   */
  public String format(CodedException coded) {
    return format(coded.getErrorCode(), null, coded.getMessage());
  }
}
