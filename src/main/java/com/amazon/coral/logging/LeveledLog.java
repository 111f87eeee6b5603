/*
 * Declares the logging calls used across the code, with no implementation of its own. For each of
 * the six levels there is a guard that tells whether that level is on, and a family of twelve
 * calls: a message with a cause, ten pattern calls taking one to ten arguments, and one taking any
 * number. The log family repeats that set with the level passed in at run time, for code that
 * picks the level from data. Arguments are evaluated before any call is made, so costly ones
 * belong behind the matching guard.
 */
package com.amazon.coral.logging;

/**
 * A logger with one method family per level. Pattern messages use "{}" placeholders; where one
 * argument is left over after the placeholders and it is a Throwable, it is logged as the cause.
 * Obtained from {@link LeveledLogs}.
 */
public interface LeveledLog {

  /** The levels, from the finest to the most severe. */
  enum Level { TRACE, DEBUG, INFO, WARN, ERROR, FATAL }

  /**
   * The six guards, one per level. A guard pays off when building an argument is itself costly: in
   * if (isTraceEnabled()) trace("state {}", dump()), dump() runs only when tracing is on, while
   * without the guard it runs on every call.
   */
  boolean isDebugEnabled();
  boolean isErrorEnabled();
  boolean isFatalEnabled();
  boolean isInfoEnabled();
  boolean isTraceEnabled();
  boolean isWarnEnabled();
  /**
   * Overload choice follows the static types at the call site: debug("Failed", e) with e declared
   * as a Throwable binds to this message-and-cause form as the more specific one, while the same e
   * declared as Object binds to the one-argument pattern form, where the left-over rule decides.
   */
  void debug(String message, Throwable cause);
  /**
   * The fixed forms cover one to ten arguments so that such calls pass their values directly;
   * among these declarations only the varargs form makes Java allocate an array at each call, even
   * when the level is off.
   */
  void debug(String patternMessage, Object arg0);
  void debug(String patternMessage, Object arg0, Object arg1);
  void debug(String patternMessage, Object arg0, Object arg1, Object arg2);
  void debug(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3);
  void debug(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4);
  void debug(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5);
  void debug(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6);
  void debug(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7);
  void debug(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8);
  void debug(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, Object arg9);
  /**
   * Reached with eleven or more arguments, or with none after the pattern. An Object[] passed as
   * the sole argument binds here as the whole argument list rather than as one value, because
   * Object[] is more specific than Object; debug("{} and {}", pair) with pair = {a, b} fills both
   * placeholders.
   */
  void debug(String patternMessage, Object... args);

  /**
   * The error family mirrors debug form for form; for example error("Lost {} of {} records", 3,
   * 10, e) picks the three-argument form, fills the two placeholders with 3 and 10, and leaves e
   * over as the cause.
   */
  void error(String message, Throwable cause);
  void error(String patternMessage, Object arg0);
  void error(String patternMessage, Object arg0, Object arg1);
  void error(String patternMessage, Object arg0, Object arg1, Object arg2);
  void error(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3);
  void error(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4);
  void error(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5);
  void error(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6);
  void error(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7);
  void error(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8);
  void error(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, Object arg9);
  void error(String patternMessage, Object... args);

  /**
   * The fatal family, for the most severe level, last in the Level order and one above ERROR, with
   * the same twelve forms.
   */
  void fatal(String message, Throwable cause);
  void fatal(String patternMessage, Object arg0);
  void fatal(String patternMessage, Object arg0, Object arg1);
  void fatal(String patternMessage, Object arg0, Object arg1, Object arg2);
  void fatal(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3);
  void fatal(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4);
  void fatal(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5);
  void fatal(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6);
  void fatal(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7);
  void fatal(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8);
  void fatal(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, Object arg9);
  void fatal(String patternMessage, Object... args);

  /**
   * The info family has the same twelve forms; the signatures fix only how many arguments are
   * passed, so nothing at compile time checks that count against the placeholders in the pattern.
   */
  void info(String message, Throwable cause);
  void info(String patternMessage, Object arg0);
  void info(String patternMessage, Object arg0, Object arg1);
  void info(String patternMessage, Object arg0, Object arg1, Object arg2);
  void info(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3);
  void info(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4);
  void info(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5);
  void info(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6);
  void info(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7);
  void info(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8);
  void info(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, Object arg9);
  void info(String patternMessage, Object... args);

  /**
   * The log family takes the level as its first argument and otherwise matches each per-level
   * family form for form, so code whose level comes from data can use one call site instead of
   * branching over the six families.
   */
  void log(Level level, String message, Throwable cause);
  void log(Level level, String patternMessage, Object arg0);
  void log(Level level, String patternMessage, Object arg0, Object arg1);
  void log(Level level, String patternMessage, Object arg0, Object arg1, Object arg2);
  void log(Level level, String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3);
  void log(Level level, String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4);
  void log(Level level, String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5);
  void log(Level level, String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6);
  void log(Level level, String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7);
  void log(Level level, String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8);
  void log(Level level, String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, Object arg9);
  void log(Level level, String patternMessage, Object... args);

  /**
   * The trace family, for the finest level, first in the Level order; its forms match debug's one
   * for one.
   */
  void trace(String message, Throwable cause);
  void trace(String patternMessage, Object arg0);
  void trace(String patternMessage, Object arg0, Object arg1);
  void trace(String patternMessage, Object arg0, Object arg1, Object arg2);
  void trace(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3);
  void trace(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4);
  void trace(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5);
  void trace(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6);
  void trace(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7);
  void trace(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8);
  void trace(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, Object arg9);
  void trace(String patternMessage, Object... args);

  /**
   * The warn family, between INFO and ERROR in the Level order, with the same twelve forms as the
   * others.
   */
  void warn(String message, Throwable cause);
  void warn(String patternMessage, Object arg0);
  void warn(String patternMessage, Object arg0, Object arg1);
  void warn(String patternMessage, Object arg0, Object arg1, Object arg2);
  void warn(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3);
  void warn(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4);
  void warn(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5);
  void warn(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6);
  void warn(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7);
  void warn(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8);
  void warn(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, Object arg9);
  void warn(String patternMessage, Object... args);

}
