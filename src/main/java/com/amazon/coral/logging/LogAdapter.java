/*
 * Adapts a commons-logging Log to the LeveledLog interface, so callers can log from trace to fatal
 * with brace-style pattern messages and either up to ten positional arguments or a varargs array.
 * Each logging method first asks the wrapped Log whether its level is enabled and returns early if
 * not, so suppressed messages are never formatted. Enabled calls format the pattern through
 * MessageFormatter and pass the text to write. They pass it to writeWithCause instead when the
 * last argument is a Throwable and the placeholder count equals the number of arguments before it.
 * Both writers map a Level onto the matching Log method, and the Log fetched in the constructor is
 * the only state.
 */
package com.amazon.coral.logging;

import java.lang.invoke.MethodType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Final and package-private, so only code in this package creates instances and none can be
 * subclassed; every method ends in the single Log held below, through either an enablement query
 * or one of the two private writers.
 */
final class LogAdapter implements LeveledLog {
  /**
   * Assigned once in the constructor and never replaced, this Log both answers every enablement
   * query and receives every message, so the level checks and the output always refer to the same
   * logger.
   */
  private final Log log;

  /**
   * Looks the logger up by name through LogFactory.getLog, which chooses the underlying
   * implementation; if the factory throws its LogConfigurationException, the exception propagates
   * out of the constructor and no adapter exists.
   */
  LogAdapter(String name) {
    MethodType.methodType(Void.TYPE, Object.class, Throwable.class);
    log = LogFactory.getLog(name);
  }

  // A trailing Throwable that no placeholder consumes is logged as the cause.
  @Override
  public void log(Level level, String patternMessage, Object... args) {
    // An unknown or disabled level returns here before any counting or formatting, so a suppressed
    // call costs only the enablement query; a null level throws NullPointerException from the
    // switch inside isLevelEnabled.
    if (!isLevelEnabled(level)) {
      return;
    }

    // The count decides whether the last array element is a cause or a value: with pattern "user
    // {} failed" and args {name, ex}, a count of 1 equals 2 - 1, so ex becomes the cause; with
    // args {name} the count 1 differs from 0 and the message is written plainly.
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    // The && short-circuits, so the last element is read only after the count already matches; a
    // null last element fails instanceof and is formatted as an ordinary value, and a null args
    // array fails earlier, at args.length.
    if (argIndex == (args.length - 1) && (args[args.length - 1] instanceof Throwable)) {
      // Unlike the fixed-arity overloads, which drop the trailing Throwable before formatting,
      // this path passes the whole array, Throwable included, to MessageFormatter.format and also
      // hands that same object to the Log as the cause.
      writeWithCause(
          level, MessageFormatter.format(patternMessage, args), (Throwable) args[args.length - 1]);
    } else {
      // Reached when the counts differ or the last element is not a Throwable; a Throwable that a
      // placeholder consumes is then only formatted into the text and never reaches the Log as a
      // cause.
      write(level, MessageFormatter.format(patternMessage, args));
    }
  }

  /**
   * Overload resolution picks this method when the third argument's static type is Throwable; the
   * message is treated as literal text, so braces in it are logged exactly as written.
   */
  @Override
  public void log(Level level, String message, Throwable cause) {
    if (!isLevelEnabled(level)) {
      return;
    }

    // The cause is forwarded without a null check; what a null cause prints is decided by the Log
    // implementation.
    writeWithCause(level, message, cause);
  }

  /**
   * With a single argument there is no cause detection: a Throwable whose static type is Object
   * lands here and is only formatted as a value, as in log(level, "failed: {}", (Object) ex).
   */
  @Override
  public void log(Level level, String patternMessage, Object arg0) {
    if (!isLevelEnabled(level)) {
      return;
    }

    // Wrapping arg0 in a new one-element array keeps an arg0 that is itself an Object[] as one
    // value instead of spreading it across placeholders.
    write(level, MessageFormatter.format(patternMessage, new Object[]{arg0}));
  }

  /**
   * Two arguments: arg1 is treated as the cause only when the pattern has exactly one placeholder,
   * which arg0 then fills.
   */
  @Override
  public void log(Level level, String patternMessage, Object arg0, Object arg1) {
    if (!isLevelEnabled(level)) {
      return;
    }

    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    // Example: "lookup {} failed" with (key, ex) counts 1 and ex is a Throwable, so key is
    // formatted and ex is the cause; "{} vs {}" with the same arguments counts 2 and both are
    // formatted as values.
    if (argIndex == 1 && (arg1 instanceof Throwable)) {
      writeWithCause(level, MessageFormatter.format(patternMessage, new Object[]{arg0}), (Throwable) arg1);
    } else {
      write(level, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1}));
    }
  }

  /**
   * Three arguments: arg2 becomes the cause only for a pattern with exactly two placeholders,
   * filled by arg0 and arg1.
   */
  @Override
  public void log(Level level, String patternMessage, Object arg0, Object arg1, Object arg2) {
    if (!isLevelEnabled(level)) {
      return;
    }

    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    // A pattern with three placeholders keeps arg2 as a value even when it is a Throwable, because
    // the count then equals the full argument count rather than one less.
    if (argIndex == 2 && (arg2 instanceof Throwable)) {
      writeWithCause(level, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1}), (Throwable) arg2);
    } else {
      write(level, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2}));
    }
  }

  /**
   * Four arguments; the cause test needs exactly three placeholders and a Throwable in arg3, after
   * which only arg0 to arg2 are formatted.
   */
  @Override
  public void log(Level level, String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3) {
    if (!isLevelEnabled(level)) {
      return;
    }

    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 3 && (arg3 instanceof Throwable)) {
      writeWithCause(level, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2}), (Throwable) arg3);
    } else {
      write(level, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3}));
    }
  }

  /**
   * Five arguments: exactly four placeholders plus a Throwable in arg4 send arg4 to the Log as the
   * cause; any other count formats all five values.
   */
  @Override
  public void log(Level level, String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
    if (!isLevelEnabled(level)) {
      return;
    }

    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 4 && (arg4 instanceof Throwable)) {
      writeWithCause(level, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3}), (Throwable) arg4);
    } else {
      write(level, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4}));
    }
  }

  /**
   * Six arguments, under the same rule with five placeholders and arg5 as the only possible cause.
   */
  @Override
  public void log(Level level, String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
    if (!isLevelEnabled(level)) {
      return;
    }

    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 5 && (arg5 instanceof Throwable)) {
      writeWithCause(level, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4}), (Throwable) arg5);
    } else {
      write(level, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5}));
    }
  }

  /**
   * Seven arguments; six placeholders and a Throwable in arg6 make arg6 the cause.
   */
  @Override
  public void log(Level level, String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6) {
    if (!isLevelEnabled(level)) {
      return;
    }

    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 6 && (arg6 instanceof Throwable)) {
      writeWithCause(level, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5}), (Throwable) arg6);
    } else {
      write(level, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6}));
    }
  }

  /**
   * Eight arguments; the cause check expects seven placeholders and looks only at arg7, so a
   * Throwable in any earlier position is formatted as a value.
   */
  @Override
  public void log(Level level, String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7) {
    if (!isLevelEnabled(level)) {
      return;
    }

    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 7 && (arg7 instanceof Throwable)) {
      writeWithCause(level, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6}), (Throwable) arg7);
    } else {
      write(level, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7}));
    }
  }

  /**
   * Nine arguments; eight placeholders together with a Throwable arg8 select writeWithCause,
   * otherwise all nine are formatted.
   */
  @Override
  public void log(Level level, String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8) {
    if (!isLevelEnabled(level)) {
      return;
    }

    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 8 && (arg8 instanceof Throwable)) {
      writeWithCause(level, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7}), (Throwable) arg8);
    } else {
      write(level, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8}));
    }
  }

  /**
   * Ten arguments is the largest fixed arity; calls with more arguments resolve to the varargs
   * overload, which applies the same count-plus-one rule to the array.
   */
  @Override
  public void log(Level level, String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, Object arg9) {
    if (!isLevelEnabled(level)) {
      return;
    }

    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 9 && (arg9 instanceof Throwable)) {
      writeWithCause(level, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8}), (Throwable) arg9);
    } else {
      write(level, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9}));
    }
  }

  /**
   * Trace form of the varargs method with the level fixed to TRACE, so the writers route to
   * Log.trace; the trailing-Throwable rule and whole-array formatting match the generic varargs
   * method.
   */
  @Override
  public void trace(String patternMessage, Object... args) {
    if (!isDebugEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    // As in the generic varargs method, args[args.length - 1] is read only when the count already
    // equals args.length - 1.
    if (argIndex == (args.length - 1) && (args[args.length - 1] instanceof Throwable)) {
      writeWithCause(
          Level.TRACE, MessageFormatter.format(patternMessage, args), (Throwable) args[args.length - 1]);
    } else {
      write(Level.TRACE, MessageFormatter.format(patternMessage, args));
    }
  }

  /**
   * Logs the message verbatim at TRACE with its cause; no placeholder processing is done.
   */
  @Override
  public void trace(String message, Throwable cause) {
    if (!isDebugEnabled()) {
      return;
    }
    writeWithCause(Level.TRACE, message, cause);
  }

  /**
   * One value and no cause detection: a Throwable passed with static type Object is formatted into
   * the text only.
   */
  @Override
  public void trace(String patternMessage, Object arg0) {
    if (!isDebugEnabled()) {
      return;
    }
    write(Level.TRACE, MessageFormatter.format(patternMessage, new Object[]{arg0}));
  }

  /**
   * The trace overloads from two to ten arguments each test only their last argument, and only
   * when the placeholder count is one less than the argument count.
   */
  @Override
  public void trace(String patternMessage, Object arg0, Object arg1) {
    if (!isDebugEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 1 && (arg1 instanceof Throwable)) {
      writeWithCause(Level.TRACE, MessageFormatter.format(patternMessage, new Object[]{arg0}), (Throwable) arg1);
    } else {
      write(Level.TRACE, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1}));
    }
  }

  /**
   * With "retry {} of {}" and (n, max, ex) the count 2 matches, so n and max are formatted and ex
   * is logged as the cause at TRACE.
   */
  @Override
  public void trace(String patternMessage, Object arg0, Object arg1, Object arg2) {
    if (!isDebugEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 2 && (arg2 instanceof Throwable)) {
      writeWithCause(Level.TRACE, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1}), (Throwable) arg2);
    } else {
      write(Level.TRACE, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2}));
    }
  }

  /**
   * Four values at TRACE; arg3 is the cause only behind exactly three placeholders.
   */
  @Override
  public void trace(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3) {
    if (!isDebugEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 3 && (arg3 instanceof Throwable)) {
      writeWithCause(Level.TRACE, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2}), (Throwable) arg3);
    } else {
      write(Level.TRACE, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3}));
    }
  }

  /**
   * Five values at TRACE; arg4 is the cause only behind exactly four placeholders.
   */
  @Override
  public void trace(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
    if (!isDebugEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 4 && (arg4 instanceof Throwable)) {
      writeWithCause(Level.TRACE, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3}), (Throwable) arg4);
    } else {
      write(Level.TRACE, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4}));
    }
  }

  /**
   * Six values at TRACE; five placeholders plus a Throwable arg5 split off the cause.
   */
  @Override
  public void trace(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
    if (!isDebugEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 5 && (arg5 instanceof Throwable)) {
      writeWithCause(Level.TRACE, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4}), (Throwable) arg5);
    } else {
      write(Level.TRACE, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5}));
    }
  }

  /**
   * Seven values at TRACE; six placeholders plus a Throwable arg6 split off the cause.
   */
  @Override
  public void trace(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6) {
    if (!isDebugEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 6 && (arg6 instanceof Throwable)) {
      writeWithCause(Level.TRACE, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5}), (Throwable) arg6);
    } else {
      write(Level.TRACE, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6}));
    }
  }

  /**
   * Eight values at TRACE; seven placeholders plus a Throwable arg7 split off the cause.
   */
  @Override
  public void trace(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7) {
    if (!isDebugEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 7 && (arg7 instanceof Throwable)) {
      writeWithCause(Level.TRACE, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6}), (Throwable) arg7);
    } else {
      write(Level.TRACE, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7}));
    }
  }

  /**
   * Nine values at TRACE; eight placeholders plus a Throwable arg8 split off the cause.
   */
  @Override
  public void trace(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8) {
    if (!isDebugEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 8 && (arg8 instanceof Throwable)) {
      writeWithCause(Level.TRACE, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7}), (Throwable) arg8);
    } else {
      write(Level.TRACE, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8}));
    }
  }

  /**
   * Ten values at TRACE, the widest fixed form; nine placeholders plus a Throwable arg9 split off
   * the cause.
   */
  @Override
  public void trace(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, Object arg9) {
    if (!isDebugEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 9 && (arg9 instanceof Throwable)) {
      writeWithCause(Level.TRACE, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8}), (Throwable) arg9);
    } else {
      write(Level.TRACE, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9}));
    }
  }


  /**
   * Debug form of the varargs method: the same trailing-Throwable rule, written through
   * Level.DEBUG to Log.debug.
   */
  @Override
  public void debug(String patternMessage, Object... args) {
    if (!isDebugEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    // The whole args array, including a trailing cause, reaches MessageFormatter.format on both
    // branches.
    if (argIndex == (args.length - 1) && (args[args.length - 1] instanceof Throwable)) {
      writeWithCause(
          Level.DEBUG, MessageFormatter.format(patternMessage, args), (Throwable) args[args.length - 1]);
    } else {
      write(Level.DEBUG, MessageFormatter.format(patternMessage, args));
    }
  }

  /**
   * Logs message verbatim at DEBUG with its cause; braces are not treated as placeholders.
   */
  @Override
  public void debug(String message, Throwable cause) {
    if (!isDebugEnabled()) {
      return;
    }
    writeWithCause(Level.DEBUG, message, cause);
  }

  /**
   * One debug value; a Throwable here is only formatted, because this overload has no cause
   * branch.
   */
  @Override
  public void debug(String patternMessage, Object arg0) {
    if (!isDebugEnabled()) {
      return;
    }
    write(Level.DEBUG, MessageFormatter.format(patternMessage, new Object[]{arg0}));
  }

  /**
   * Example: "cache miss for {}" with (key, ex) counts 1, so key is formatted and ex is logged as
   * the cause at DEBUG.
   */
  @Override
  public void debug(String patternMessage, Object arg0, Object arg1) {
    if (!isDebugEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 1 && (arg1 instanceof Throwable)) {
      writeWithCause(Level.DEBUG, MessageFormatter.format(patternMessage, new Object[]{arg0}), (Throwable) arg1);
    } else {
      write(Level.DEBUG, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1}));
    }
  }

  /**
   * Three debug values; arg2 is the cause only behind exactly two placeholders.
   */
  @Override
  public void debug(String patternMessage, Object arg0, Object arg1, Object arg2) {
    if (!isDebugEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 2 && (arg2 instanceof Throwable)) {
      writeWithCause(Level.DEBUG, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1}), (Throwable) arg2);
    } else {
      write(Level.DEBUG, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2}));
    }
  }

  /**
   * Four debug values; arg3 is the cause only behind exactly three placeholders.
   */
  @Override
  public void debug(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3) {
    if (!isDebugEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 3 && (arg3 instanceof Throwable)) {
      writeWithCause(Level.DEBUG, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2}), (Throwable) arg3);
    } else {
      write(Level.DEBUG, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3}));
    }
  }

  /**
   * Five debug values; arg4 is the cause only behind exactly four placeholders.
   */
  @Override
  public void debug(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
    if (!isDebugEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 4 && (arg4 instanceof Throwable)) {
      writeWithCause(Level.DEBUG, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3}), (Throwable) arg4);
    } else {
      write(Level.DEBUG, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4}));
    }
  }

  /**
   * Six debug values; arg5 is the cause only behind exactly five placeholders.
   */
  @Override
  public void debug(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
    if (!isDebugEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 5 && (arg5 instanceof Throwable)) {
      writeWithCause(Level.DEBUG, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4}), (Throwable) arg5);
    } else {
      write(Level.DEBUG, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5}));
    }
  }

  /**
   * Seven debug values; arg6 is the cause only behind exactly six placeholders.
   */
  @Override
  public void debug(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6) {
    if (!isDebugEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 6 && (arg6 instanceof Throwable)) {
      writeWithCause(Level.DEBUG, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5}), (Throwable) arg6);
    } else {
      write(Level.DEBUG, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6}));
    }
  }

  /**
   * Eight debug values; arg7 is the cause only behind exactly seven placeholders.
   */
  @Override
  public void debug(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7) {
    if (!isDebugEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 7 && (arg7 instanceof Throwable)) {
      writeWithCause(Level.DEBUG, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6}), (Throwable) arg7);
    } else {
      write(Level.DEBUG, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7}));
    }
  }

  /**
   * Nine debug values; arg8 is the cause only behind exactly eight placeholders.
   */
  @Override
  public void debug(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8) {
    if (!isDebugEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 8 && (arg8 instanceof Throwable)) {
      writeWithCause(Level.DEBUG, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7}), (Throwable) arg8);
    } else {
      write(Level.DEBUG, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8}));
    }
  }

  /**
   * Ten debug values; arg9 is the cause only behind exactly nine placeholders, otherwise all ten
   * are formatted.
   */
  @Override
  public void debug(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, Object arg9) {
    if (!isDebugEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 9 && (arg9 instanceof Throwable)) {
      writeWithCause(Level.DEBUG, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8}), (Throwable) arg9);
    } else {
      write(Level.DEBUG, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9}));
    }
  }

  /**
   * Info form of the varargs method; Level.INFO has no case of its own in write or writeWithCause
   * and reaches Log.info through their default branches.
   */
  @Override
  public void info(String patternMessage, Object... args) {
    if (!isInfoEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    // With pattern "{} {}" and args {a, b, ex} the count 2 equals 3 - 1, so ex is also passed as
    // the cause.
    if (argIndex == (args.length - 1) && (args[args.length - 1] instanceof Throwable)) {
      writeWithCause(
          Level.INFO, MessageFormatter.format(patternMessage, args), (Throwable) args[args.length - 1]);
    } else {
      write(Level.INFO, MessageFormatter.format(patternMessage, args));
    }
  }

  /**
   * Verbatim INFO message with cause; no formatting is applied to the text.
   */
  @Override
  public void info(String message, Throwable cause) {
    if (!isInfoEnabled()) {
      return;
    }
    writeWithCause(Level.INFO, message, cause);
  }

  /**
   * One info value with no cause detection.
   */
  @Override
  public void info(String patternMessage, Object arg0) {
    if (!isInfoEnabled()) {
      return;
    }
    write(Level.INFO, MessageFormatter.format(patternMessage, new Object[]{arg0}));
  }

  /**
   * Two info values; arg1 becomes the cause only when the pattern has exactly one placeholder.
   */
  @Override
  public void info(String patternMessage, Object arg0, Object arg1) {
    if (!isInfoEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 1 && (arg1 instanceof Throwable)) {
      writeWithCause(Level.INFO, MessageFormatter.format(patternMessage, new Object[]{arg0}), (Throwable) arg1);
    } else {
      write(Level.INFO, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1}));
    }
  }

  /**
   * Three info values; arg2 becomes the cause only with exactly two placeholders.
   */
  @Override
  public void info(String patternMessage, Object arg0, Object arg1, Object arg2) {
    if (!isInfoEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 2 && (arg2 instanceof Throwable)) {
      writeWithCause(Level.INFO, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1}), (Throwable) arg2);
    } else {
      write(Level.INFO, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2}));
    }
  }

  /**
   * Four info values; arg3 becomes the cause only with exactly three placeholders.
   */
  @Override
  public void info(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3) {
    if (!isInfoEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 3 && (arg3 instanceof Throwable)) {
      writeWithCause(Level.INFO, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2}), (Throwable) arg3);
    } else {
      write(Level.INFO, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3}));
    }
  }

  /**
   * Five info values; arg4 becomes the cause only with exactly four placeholders.
   */
  @Override
  public void info(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
    if (!isInfoEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 4 && (arg4 instanceof Throwable)) {
      writeWithCause(Level.INFO, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3}), (Throwable) arg4);
    } else {
      write(Level.INFO, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4}));
    }
  }

  /**
   * Six info values; arg5 becomes the cause only with exactly five placeholders.
   */
  @Override
  public void info(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
    if (!isInfoEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 5 && (arg5 instanceof Throwable)) {
      writeWithCause(Level.INFO, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4}), (Throwable) arg5);
    } else {
      write(Level.INFO, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5}));
    }
  }

  /**
   * Seven info values; arg6 becomes the cause only with exactly six placeholders.
   */
  @Override
  public void info(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6) {
    if (!isInfoEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 6 && (arg6 instanceof Throwable)) {
      writeWithCause(Level.INFO, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5}), (Throwable) arg6);
    } else {
      write(Level.INFO, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6}));
    }
  }

  /**
   * Eight info values; arg7 becomes the cause only with exactly seven placeholders.
   */
  @Override
  public void info(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7) {
    if (!isInfoEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 7 && (arg7 instanceof Throwable)) {
      writeWithCause(Level.INFO, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6}), (Throwable) arg7);
    } else {
      write(Level.INFO, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7}));
    }
  }

  /**
   * Nine info values; arg8 becomes the cause only with exactly eight placeholders.
   */
  @Override
  public void info(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8) {
    if (!isInfoEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 8 && (arg8 instanceof Throwable)) {
      writeWithCause(Level.INFO, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7}), (Throwable) arg8);
    } else {
      write(Level.INFO, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8}));
    }
  }

  /**
   * Ten info values; arg9 becomes the cause only with exactly nine placeholders.
   */
  @Override
  public void info(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, Object arg9) {
    if (!isInfoEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 9 && (arg9 instanceof Throwable)) {
      writeWithCause(Level.INFO, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8}), (Throwable) arg9);
    } else {
      write(Level.INFO, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9}));
    }
  }

  /**
   * Warn form of the varargs method, gated by isWarnEnabled and written through Log.warn with the
   * same cause rule.
   */
  @Override
  public void warn(String patternMessage, Object... args) {
    if (!isWarnEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == (args.length - 1) && (args[args.length - 1] instanceof Throwable)) {
      writeWithCause(
          Level.WARN, MessageFormatter.format(patternMessage, args), (Throwable) args[args.length - 1]);
    } else {
      write(Level.WARN, MessageFormatter.format(patternMessage, args));
    }
  }

  /**
   * Verbatim WARN message with cause, bypassing MessageFormatter.
   */
  @Override
  public void warn(String message, Throwable cause) {
    if (!isWarnEnabled()) {
      return;
    }
    writeWithCause(Level.WARN, message, cause);
  }

  /**
   * One warn value; a Throwable passed as Object is formatted, not logged as a cause.
   */
  @Override
  public void warn(String patternMessage, Object arg0) {
    if (!isWarnEnabled()) {
      return;
    }
    write(Level.WARN, MessageFormatter.format(patternMessage, new Object[]{arg0}));
  }

  /**
   * Example: "slow call to {}" with (host, ex) counts 1, so host is formatted and ex is the WARN
   * cause; with two placeholders both are formatted.
   */
  @Override
  public void warn(String patternMessage, Object arg0, Object arg1) {
    if (!isWarnEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 1 && (arg1 instanceof Throwable)) {
      writeWithCause(Level.WARN, MessageFormatter.format(patternMessage, new Object[]{arg0}), (Throwable) arg1);
    } else {
      write(Level.WARN, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1}));
    }
  }

  /**
   * Three warn values; arg2 is split off as the cause only behind two placeholders.
   */
  @Override
  public void warn(String patternMessage, Object arg0, Object arg1, Object arg2) {
    if (!isWarnEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 2 && (arg2 instanceof Throwable)) {
      writeWithCause(Level.WARN, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1}), (Throwable) arg2);
    } else {
      write(Level.WARN, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2}));
    }
  }

  /**
   * Four warn values; arg3 is split off as the cause only behind three placeholders.
   */
  @Override
  public void warn(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3) {
    if (!isWarnEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 3 && (arg3 instanceof Throwable)) {
      writeWithCause(Level.WARN, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2}), (Throwable) arg3);
    } else {
      write(Level.WARN, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3}));
    }
  }

  /**
   * Five warn values; arg4 is split off as the cause only behind four placeholders.
   */
  @Override
  public void warn(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
    if (!isWarnEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 4 && (arg4 instanceof Throwable)) {
      writeWithCause(Level.WARN, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3}), (Throwable) arg4);
    } else {
      write(Level.WARN, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4}));
    }
  }

  /**
   * Six warn values; arg5 is split off as the cause only behind five placeholders.
   */
  @Override
  public void warn(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
    if (!isWarnEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 5 && (arg5 instanceof Throwable)) {
      writeWithCause(Level.WARN, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4}), (Throwable) arg5);
    } else {
      write(Level.WARN, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5}));
    }
  }

  /**
   * Seven warn values; arg6 is split off as the cause only behind six placeholders.
   */
  @Override
  public void warn(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6) {
    if (!isWarnEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 6 && (arg6 instanceof Throwable)) {
      writeWithCause(Level.WARN, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5}), (Throwable) arg6);
    } else {
      write(Level.WARN, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6}));
    }
  }

  /**
   * Eight warn values; arg7 is split off as the cause only behind seven placeholders.
   */
  @Override
  public void warn(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7) {
    if (!isWarnEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 7 && (arg7 instanceof Throwable)) {
      writeWithCause(Level.WARN, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6}), (Throwable) arg7);
    } else {
      write(Level.WARN, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7}));
    }
  }

  /**
   * Nine warn values; arg8 is split off as the cause only behind eight placeholders.
   */
  @Override
  public void warn(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8) {
    if (!isWarnEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 8 && (arg8 instanceof Throwable)) {
      writeWithCause(Level.WARN, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7}), (Throwable) arg8);
    } else {
      write(Level.WARN, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8}));
    }
  }

  /**
   * Ten warn values; arg9 is split off as the cause only behind nine placeholders.
   */
  @Override
  public void warn(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, Object arg9) {
    if (!isWarnEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 9 && (arg9 instanceof Throwable)) {
      writeWithCause(Level.WARN, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8}), (Throwable) arg9);
    } else {
      write(Level.WARN, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9}));
    }
  }


  /**
   * Error form of the varargs method, gated by isErrorEnabled and written through Log.error.
   */
  @Override
  public void error(String patternMessage, Object... args) {
    if (!isErrorEnabled()) {
      return;
    }

    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    // A null last element fails instanceof here, so the message is formatted and written without a
    // cause.
    if (argIndex == (args.length - 1) && (args[args.length - 1] instanceof Throwable)) {
      writeWithCause(
          Level.ERROR, MessageFormatter.format(patternMessage, args), (Throwable) args[args.length - 1]);
    } else {
      write(Level.ERROR, MessageFormatter.format(patternMessage, args));
    }
  }

  /**
   * Verbatim ERROR message with cause; use it when the message contains braces that must not be
   * read as placeholders.
   */
  @Override
  public void error(String message, Throwable cause) {
    if (!isErrorEnabled()) {
      return;
    }
    writeWithCause(Level.ERROR, message, cause);
  }

  /**
   * One error value; no cause branch exists for a single argument.
   */
  @Override
  public void error(String patternMessage, Object arg0) {
    if (!isErrorEnabled()) {
      return;
    }
    write(Level.ERROR, MessageFormatter.format(patternMessage, new Object[]{arg0}));
  }

  /**
   * Two error values; arg1 is the cause only when exactly one placeholder is present.
   */
  @Override
  public void error(String patternMessage, Object arg0, Object arg1) {
    if (!isErrorEnabled()) {
      return;
    }

    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 1 && (arg1 instanceof Throwable)) {
      writeWithCause(Level.ERROR, MessageFormatter.format(patternMessage, new Object[]{arg0}), (Throwable) arg1);
    } else {
      write(Level.ERROR, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1}));
    }
  }

  /**
   * Three error values; arg2 is the cause only when exactly two placeholders are present.
   */
  @Override
  public void error(String patternMessage, Object arg0, Object arg1, Object arg2) {
    if (!isErrorEnabled()) {
      return;
    }

    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 2 && (arg2 instanceof Throwable)) {
      writeWithCause(Level.ERROR, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1}), (Throwable) arg2);
    } else {
      write(Level.ERROR, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2}));
    }
  }

  /**
   * Four error values; arg3 is the cause only when exactly three placeholders are present.
   */
  @Override
  public void error(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3) {
    if (!isErrorEnabled()) {
      return;
    }

    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 3 && (arg3 instanceof Throwable)) {
      writeWithCause(Level.ERROR, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2}), (Throwable) arg3);
    } else {
      write(Level.ERROR, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3}));
    }
  }

  /**
   * Five error values; arg4 is the cause only when exactly four placeholders are present.
   */
  @Override
  public void error(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
    if (!isErrorEnabled()) {
      return;
    }

    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 4 && (arg4 instanceof Throwable)) {
      writeWithCause(Level.ERROR, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3}), (Throwable) arg4);
    } else {
      write(Level.ERROR, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4}));
    }
  }

  /**
   * Six error values; arg5 is the cause only when exactly five placeholders are present.
   */
  @Override
  public void error(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
    if (!isErrorEnabled()) {
      return;
    }

    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 5 && (arg5 instanceof Throwable)) {
      writeWithCause(Level.ERROR, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4}), (Throwable) arg5);
    } else {
      write(Level.ERROR, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5}));
    }
  }

  /**
   * Seven error values; arg6 is the cause only when exactly six placeholders are present.
   */
  @Override
  public void error(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6) {
    if (!isErrorEnabled()) {
      return;
    }

    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 6 && (arg6 instanceof Throwable)) {
      writeWithCause(Level.ERROR, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5}), (Throwable) arg6);
    } else {
      write(Level.ERROR, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6}));
    }
  }

  /**
   * Eight error values; arg7 is the cause only when exactly seven placeholders are present.
   */
  @Override
  public void error(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7) {
    if (!isErrorEnabled()) {
      return;
    }

    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 7 && (arg7 instanceof Throwable)) {
      writeWithCause(Level.ERROR, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6}), (Throwable) arg7);
    } else {
      write(Level.ERROR, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7}));
    }
  }

  /**
   * Nine error values; arg8 is the cause only when exactly eight placeholders are present.
   */
  @Override
  public void error(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8) {
    if (!isErrorEnabled()) {
      return;
    }

    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 8 && (arg8 instanceof Throwable)) {
      writeWithCause(Level.ERROR, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7}), (Throwable) arg8);
    } else {
      write(Level.ERROR, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8}));
    }
  }

  /**
   * Ten error values; arg9 is the cause only when exactly nine placeholders are present.
   */
  @Override
  public void error(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, Object arg9) {
    if (!isErrorEnabled()) {
      return;
    }

    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 9 && (arg9 instanceof Throwable)) {
      writeWithCause(Level.ERROR, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8}), (Throwable) arg9);
    } else {
      write(Level.ERROR, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9}));
    }
  }

  /**
   * Fatal form of the varargs method, gated by isFatalEnabled and written through Log.fatal with
   * the same trailing-Throwable rule.
   */
  @Override
  public void fatal(String patternMessage, Object... args) {
    if (!isFatalEnabled()) {
      return;
    }
    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == (args.length - 1) && (args[args.length - 1] instanceof Throwable)) {
      writeWithCause(
          Level.FATAL, MessageFormatter.format(patternMessage, args), (Throwable) args[args.length - 1]);
    } else {
      write(Level.FATAL, MessageFormatter.format(patternMessage, args));
    }
  }

  /**
   * Verbatim FATAL message with cause, without formatting.
   */
  @Override
  public void fatal(String message, Throwable cause) {
    if (!isFatalEnabled()) {
      return;
    }
    writeWithCause(Level.FATAL, message, cause);
  }

  /**
   * One fatal value with no cause detection.
   */
  @Override
  public void fatal(String patternMessage, Object arg0) {
    if (!isFatalEnabled()) {
      return;
    }
    write(Level.FATAL, MessageFormatter.format(patternMessage, new Object[]{arg0}));
  }

  /**
   * Two fatal values; arg1 becomes the cause behind exactly one placeholder.
   */
  @Override
  public void fatal(String patternMessage, Object arg0, Object arg1) {
    if (!isFatalEnabled()) {
      return;
    }

    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 1 && (arg1 instanceof Throwable)) {
      writeWithCause(Level.FATAL, MessageFormatter.format(patternMessage, new Object[]{arg0}), (Throwable) arg1);
    } else {
      write(Level.FATAL, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1}));
    }
  }

  /**
   * Three fatal values; arg2 becomes the cause behind exactly two placeholders.
   */
  @Override
  public void fatal(String patternMessage, Object arg0, Object arg1, Object arg2) {
    if (!isFatalEnabled()) {
      return;
    }

    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 2 && (arg2 instanceof Throwable)) {
      writeWithCause(Level.FATAL, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1}), (Throwable) arg2);
    } else {
      write(Level.FATAL, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2}));
    }
  }

  /**
   * Four fatal values; arg3 becomes the cause behind exactly three placeholders.
   */
  @Override
  public void fatal(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3) {
    if (!isFatalEnabled()) {
      return;
    }

    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 3 && (arg3 instanceof Throwable)) {
      writeWithCause(Level.FATAL, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2}), (Throwable) arg3);
    } else {
      write(Level.FATAL, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3}));
    }
  }

  /**
   * Five fatal values; arg4 becomes the cause behind exactly four placeholders.
   */
  @Override
  public void fatal(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
    if (!isFatalEnabled()) {
      return;
    }

    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 4 && (arg4 instanceof Throwable)) {
      writeWithCause(Level.FATAL, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3}), (Throwable) arg4);
    } else {
      write(Level.FATAL, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4}));
    }
  }

  /**
   * Six fatal values; arg5 becomes the cause behind exactly five placeholders.
   */
  @Override
  public void fatal(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
    if (!isFatalEnabled()) {
      return;
    }

    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 5 && (arg5 instanceof Throwable)) {
      writeWithCause(Level.FATAL, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4}), (Throwable) arg5);
    } else {
      write(Level.FATAL, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5}));
    }
  }

  /**
   * Seven fatal values; arg6 becomes the cause behind exactly six placeholders.
   */
  @Override
  public void fatal(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6) {
    if (!isFatalEnabled()) {
      return;
    }

    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 6 && (arg6 instanceof Throwable)) {
      writeWithCause(Level.FATAL, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5}), (Throwable) arg6);
    } else {
      write(Level.FATAL, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6}));
    }
  }

  /**
   * Eight fatal values; arg7 becomes the cause behind exactly seven placeholders.
   */
  @Override
  public void fatal(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7) {
    if (!isFatalEnabled()) {
      return;
    }

    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 7 && (arg7 instanceof Throwable)) {
      writeWithCause(Level.FATAL, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6}), (Throwable) arg7);
    } else {
      write(Level.FATAL, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7}));
    }
  }

  /**
   * Nine fatal values; arg8 becomes the cause behind exactly eight placeholders.
   */
  @Override
  public void fatal(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8) {
    if (!isFatalEnabled()) {
      return;
    }

    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 8 && (arg8 instanceof Throwable)) {
      writeWithCause(Level.FATAL, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7}), (Throwable) arg8);
    } else {
      write(Level.FATAL, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8}));
    }
  }

  /**
   * Ten fatal values; arg9 becomes the cause behind exactly nine placeholders.
   */
  @Override
  public void fatal(String patternMessage, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, Object arg9) {
    if (!isFatalEnabled()) {
      return;
    }

    int argIndex = MessageFormatter.countPlaceholders(patternMessage);
    if (argIndex == 9 && (arg9 instanceof Throwable)) {
      writeWithCause(Level.FATAL, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8}), (Throwable) arg9);
    } else {
      write(Level.FATAL, MessageFormatter.format(patternMessage, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9}));
    }
  }

  /**
   * Maps a Level to the one-argument Log method; case order does not affect matching in a Java
   * switch, so INFO and any level not named here reach the default branch and Log.info, and a null
   * level throws NullPointerException.
   */
  private void write(Level level, String message) {
    switch (level) {
      case TRACE:
        log.trace(message);
        break;
      case DEBUG:
        log.debug(message);
        break;
      default:
        log.info(message);
        // Without this break the default branch would fall through into the WARN case and the same
        // message would also be written by log.warn.
        break;
      case WARN:
        log.warn(message);
        break;
      case ERROR:
        log.error(message);
        break;
      case FATAL:
        log.fatal(message);
        break;
    }
  }

  /**
   * Same mapping as write, through the two-argument Log methods; the cause comes either from an
   * instanceof-checked argument, which cannot be null, or from an explicit Throwable overload,
   * which may pass null.
   */
  private void writeWithCause(Level level, String message, Throwable cause) {
    switch (level) {
      case TRACE:
        log.trace(message, cause);
        break;
      case DEBUG:
        log.debug(message, cause);
        break;
      default:
        log.info(message, cause);
        // This break keeps an INFO message with a cause from also falling into log.warn.
        break;
      case WARN:
        log.warn(message, cause);
        break;
      case ERROR:
        log.error(message, cause);
        break;
      case FATAL:
        log.fatal(message, cause);
        break;
    }
  }

  /**
   * Called only by the generic log overloads; unlike write, its default returns false, so a level
   * not named here is dropped by those overloads before it could reach Log.info.
   */
  private boolean isLevelEnabled(Level level) {
    switch (level) {
      case TRACE:
        return isTraceEnabled();
      case DEBUG:
        return isDebugEnabled();
      case INFO:
        return isInfoEnabled();
      case WARN:
        return isWarnEnabled();
      case ERROR:
        return isErrorEnabled();
      case FATAL:
        return isFatalEnabled();
      default:
        return false;
    }
  }

  /**
   * Each enablement query asks the Log on every call with no caching, so the answer follows
   * whatever the Log reports at that moment.
   */
  @Override
  public boolean isTraceEnabled() {
    return log.isTraceEnabled();
  }

  /**
   * Gates the debug methods and the DEBUG branch of isLevelEnabled.
   */
  @Override
  public boolean isDebugEnabled() {
    return log.isDebugEnabled();
  }

  /**
   * Gates the info methods and the INFO branch of isLevelEnabled; INFO output itself goes through
   * the default branch of the writers.
   */
  @Override
  public boolean isInfoEnabled() {
    return log.isInfoEnabled();
  }

  /**
   * Gates the warn methods and the WARN branch of isLevelEnabled.
   */
  @Override
  public boolean isWarnEnabled() {
    return log.isWarnEnabled();
  }

  /**
   * Gates the error methods and the ERROR branch of isLevelEnabled.
   */
  @Override
  public boolean isErrorEnabled() {
    return log.isErrorEnabled();
  }

  /**
   * Gates the fatal methods and the FATAL branch of isLevelEnabled.
   */
  @Override
  public boolean isFatalEnabled() {
    return log.isFatalEnabled();
  }
}
