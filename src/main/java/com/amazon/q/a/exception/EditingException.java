/*
 * Checked exception that carries a message code, string arguments and an optional TextStyle
 * category. Every constructor writes them to a static logger shared by all instances, so an
 * instance is logged when it is created, even if it is never thrown.
 */
package com.amazon.q.a.exception;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.text.style.TextStyle;

public class EditingException extends Exception {
   private static final long SERIAL_VERSION_UID = 8432894606475261323L;
   private static Logger2 LOGGER = MessageLoaderFactory.getInstance();
   private final MessageCode errorCode;
   private final String[] args;
   private final TextStyle category;

   public EditingException(MessageCode errorCode, String... args) {
      this.errorCode = errorCode;
      this.args = args;
      // This form has no category, so getCategory returns null.
      this.category = null;
      LOGGER.log(errorCode, args);
   }

   public EditingException(MessageCode errorCode, TextStyle category, String... args) {
      this.errorCode = errorCode;
      this.args = args;
      this.category = category;
      LOGGER.log(errorCode, category, args);
   }

   public EditingException(MessageCode errorCode, TextStyle category, Throwable cause, String... args) {
      // The cause reaches Exception, so getCause returns it; the logger receives only the code,
      // category and arguments.
      super(cause);
      this.errorCode = errorCode;
      this.args = args;
      this.category = category;
      LOGGER.log(errorCode, this.category, args);
   }

   public MessageCode getErrorCode() {
      return this.errorCode;
   }

   public String[] getArgs() {
      // Hands back a copy, so edits to the result leave the stored array intact; a null array
      // stays null.
      return this.args != null ? this.args.clone() : null;
   }

   public TextStyle getCategory() {
      return this.category;
   }
}
