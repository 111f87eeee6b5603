/*
 * Checked exception built from a message and an optional cause, each passed unchanged to
 * Exception's constructor.
 */
package com.amazon.q.a.exception;

public class ConfigException extends Exception {
   private static final long SERIAL_VERSION_UID = 2907139751562505675L;

   public ConfigException(String message) {
      super(message);
   }

   public ConfigException(String message, Throwable cause) {
      super(message, cause);
   }
}
