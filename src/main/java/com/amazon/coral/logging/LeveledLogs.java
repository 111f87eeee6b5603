package com.amazon.coral.logging;

/**
 * Hands out {@link LeveledLog}s: through commons-logging when it is on the class path, else
 * through java.util.logging.
 */
public final class LeveledLogs {

  private LeveledLogs() {
  }

  public static LeveledLog getLogger(Class<?> type) {
    try {
      // Loads and initializes LogFactory; if it is missing or fails to link, java.util.logging is
      // used instead.
      Class.forName("org.apache.commons.logging.LogFactory");
      return new LogAdapter(type.getName());
    } catch (ClassNotFoundException | LinkageError e) {
      return new JulLogger(type.getName());
    }
  }
}
