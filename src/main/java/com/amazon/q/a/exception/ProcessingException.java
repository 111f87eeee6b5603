/*
 * Checked exception carrying a message code and string arguments, logged through a static logger
 * shared by all instances as soon as each one is built. The form with a cause also logs the
 * cause's stack trace, formatted as text, at debug level.
 */
package com.amazon.q.a.exception;

import com.amazon.editing.epub.util.StackTraces;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;

public class ProcessingException extends Exception {
   private static Logger2 LOGGER = MessageLoaderFactory.getInstance();
   private static final long SERIAL_VERSION_UID = -2868614647961745368L;
   private final MessageCode errorCode;
   private final String[] args;

   public ProcessingException(MessageCode errorCode, String... args) {
      this.errorCode = errorCode;
      this.args = args;
      LOGGER.log(errorCode, args);
   }

   public ProcessingException(MessageCode errorCode, Throwable cause, String... args) {
      super(cause);
      this.errorCode = errorCode;
      this.args = args;
      LOGGER.log(errorCode, args);
      LOGGER.debug(MessageCode.YJEPUBEDITINGSDK_STACKTRACE, StackTraces.format(cause));
   }

   public MessageCode getErrorCode() {
      return this.errorCode;
   }

   public String[] getArgs() {
      // Returns the stored array itself, not a copy, so a caller's changes show in later calls.
      return this.args;
   }
}
