/*
 * Adapts the LeveledLog interface onto one java.util.logging Logger by translating each LeveledLog
 * level to a JUL level and rendering messages through MessageFormatter before passing them to that
 * logger. Every logging entry point first asks the JUL logger whether its level is loggable and
 * returns early when it is not, so formatting and placeholder counting happen only for records
 * that will be published. The generic log overloads go through toJulLevel and formatMessage. The
 * trace, debug, info, warn, error and fatal families hard-code the matching JUL level and repeat
 * that logic inline. Fixed-arity overloads compare the pattern's placeholder count with their
 * argument count to decide whether a trailing Throwable becomes the record's cause, and FATAL
 * output is SEVERE text prefixed with "[FATAL] ".
 */
package com.amazon.coral.logging;

import java.util.logging.Logger;

/**
 * Package-private and final, so instances come only from code in this package through the
 * name-taking constructor. The only state is the wrapped JUL logger, which is set once and read by
 * every method.
 */
final class JulLogger implements LeveledLog {

	/**
	 * Every level probe and every publish call reads this one reference, and nothing reassigns it.
	 * Holding it in a field also keeps a strong reference to the JUL logger for as long as this
	 * adapter lives.
	 */
	private final Logger logger;

	JulLogger(final String name) {
		// Logger.getLogger returns the logger already registered under this name or creates one.
		// Two adapters built with the same name therefore share one JUL logger and its level
		// settings.
		logger = Logger.getLogger(name);
	}

	/**
	 * Maps TRACE to FINEST, DEBUG to FINE, WARN to WARNING, and both ERROR and FATAL to SEVERE.
	 * JUL cannot tell an error record from a fatal one by level; only the "[FATAL] " text added by
	 * the callers marks the fatal ones.
	 */
	private static java.util.logging.Level toJulLevel(final LeveledLog.Level level) {
		// A switch on a null enum reference throws NullPointerException before any case is tried,
		// so every generic log overload needs a non-null level and fails at this point without
		// one.
		switch (level) {
			case TRACE:
				return java.util.logging.Level.FINEST;
			case DEBUG:
				return java.util.logging.Level.FINE;
			case WARN:
				return java.util.logging.Level.WARNING;
			case ERROR:
			case FATAL:
				return java.util.logging.Level.SEVERE;
			// INFO has no case of its own and reaches this default, as does any other constant not
			// named above; all of them are published at JUL INFO.
			default:
				return java.util.logging.Level.INFO;
		}
	}

	/**
	 * Runs MessageFormatter over the pattern and its arguments, then prepends the literal "[FATAL]
	 * " for FATAL only. Because the prefix is added after formatting, it is never scanned as part
	 * of the pattern. For example, FATAL with "disk {} full" and one argument yields "[FATAL] "
	 * followed by the formatter's rendering of that pattern.
	 */
	private static String formatMessage(
			final LeveledLog.Level level,
			final String message,
			final Object... args) {
		// An enum identity comparison is enough here. On the log paths, toJulLevel has already
		// run, so a null level would have failed before reaching this test.
		if (level == LeveledLog.Level.FATAL) {
			return "[FATAL] " + MessageFormatter.format(message, args);
		}
		return MessageFormatter.format(message, args);
	}

	/**
	 * Each probe tests the same JUL level that toJulLevel and the matching level-named family use.
	 * A caller that guards with one of these probes sees the same decision the later log call
	 * makes.
	 */
	@Override
	public boolean isTraceEnabled() {
		return logger.isLoggable(java.util.logging.Level.FINEST);
	}

	@Override
	public boolean isDebugEnabled() {
		return logger.isLoggable(java.util.logging.Level.FINE);
	}

	@Override
	public boolean isInfoEnabled() {
		return logger.isLoggable(java.util.logging.Level.INFO);
	}

	@Override
	public boolean isWarnEnabled() {
		return logger.isLoggable(java.util.logging.Level.WARNING);
	}

	/**
	 * ERROR maps to SEVERE, the highest of the levels this class uses, so this stays true whenever
	 * any output from this adapter is enabled at all.
	 */
	@Override
	public boolean isErrorEnabled() {
		return logger.isLoggable(java.util.logging.Level.SEVERE);
	}

	/**
	 * Returns the same answer as isErrorEnabled because both probe SEVERE. Fatal output cannot be
	 * switched on or off apart from error output through the JUL level.
	 */
	@Override
	public boolean isFatalEnabled() {
		return logger.isLoggable(java.util.logging.Level.SEVERE);
	}

	/**
	 * Varargs entry point. The level is translated once, the loggability test runs before any
	 * formatting, and every element of args, including any Throwable, goes to the formatter. This
	 * overload always uses the two-argument JUL log call, so it never attaches a cause to the
	 * record.
	 */
	@Override
	public void log(final LeveledLog.Level level, final String message, final Object... args) {
		final java.util.logging.Level julLevel = toJulLevel(level);
		// Returning here skips MessageFormatter entirely, so whatever formatting work it does on
		// the arguments is not paid for suppressed records. JUL would also discard the record
		// later, but only after the string had been built.
		if (!logger.isLoggable(julLevel)) return;
		// formatMessage receives the original level, not the JUL one, because only the original
		// can tell FATAL apart from ERROR when deciding on the prefix.
		logger.log(julLevel, formatMessage(level, message, args));
	}

	/**
	 * The message goes to JUL verbatim and never passes through MessageFormatter here, so any
	 * placeholder in it stays unsubstituted; the throwable is attached as the record's thrown
	 * value. Java picks this overload over the single-Object one only when the argument's static
	 * type is Throwable or a subclass.
	 */
	@Override
	public void log(final LeveledLog.Level level, final String message, final Throwable throwable) {
		final java.util.logging.Level julLevel = toJulLevel(level);
		if (!logger.isLoggable(julLevel)) return;
		// The "[FATAL] " prefix is added by hand rather than through formatMessage, because
		// formatMessage would also run the formatter over a message that is meant to stay raw.
		logger.log(julLevel,
				level == LeveledLog.Level.FATAL ? "[FATAL] " + message : message,
				throwable);
	}

	// arity-specific: a trailing Throwable not consumed by a placeholder is logged as the cause

	@Override
	public void log(final LeveledLog.Level level, final String message, final Object arg) {
		// The single-argument form has no later position to treat as a cause. A Throwable that
		// arrives through this Object-typed parameter is rendered by the formatter, not attached,
		// and no placeholder count is taken.
		final java.util.logging.Level julLevel = toJulLevel(level);
		if (!logger.isLoggable(julLevel)) return;
		// formatMessage still applies the FATAL prefix here, so all generic overloads mark fatal
		// records the same way.
		logger.log(julLevel, formatMessage(level, message, arg));
	}

	@Override
	public void log(final LeveledLog.Level level, final String message, final Object arg0, final Object arg1) {
		final java.util.logging.Level julLevel = toJulLevel(level);
		if (!logger.isLoggable(julLevel)) return;
		// Example: "lookup {} failed" with arg0 = "key" and arg1 an exception counts one
		// placeholder, and arg1 is a Throwable. The message is formatted with "key" alone, and the
		// exception travels as the cause. With "{} then {}", the count is two, and both values go
		// to the formatter.
		if (MessageFormatter.countPlaceholders(message) == 1 && arg1 instanceof Throwable) {
			// The cast is safe because the instanceof test just above succeeded for this same
			// argument.
			logger.log(julLevel, formatMessage(level, message, arg0), (Throwable) arg1);
		} else {
			// Reached when the count is not exactly one or arg1 is not a Throwable. A null arg1
			// also lands here, since instanceof is false for null. A pattern with no placeholders
			// plus a trailing exception lands here too, so the exception is passed to the
			// formatter as a value.
			logger.log(julLevel, formatMessage(level, message, arg0, arg1));
		}
	}

	@Override
	public void log(final LeveledLog.Level level, final String message, final Object arg0, final Object arg1, final Object arg2) {
		final java.util.logging.Level julLevel = toJulLevel(level);
		if (!logger.isLoggable(julLevel)) return;
		// The same rule moves one position along: the last value is split off only when the
		// pattern has exactly two placeholders, one fewer than the three arguments, and arg2 is a
		// Throwable.
		if (MessageFormatter.countPlaceholders(message) == 2 && arg2 instanceof Throwable) {
			logger.log(julLevel, formatMessage(level, message, arg0, arg1), (Throwable) arg2);
		} else {
			// The fallback passes all three values to formatMessage. Any extra or missing values
			// relative to the pattern are left for MessageFormatter to deal with.
			logger.log(julLevel, formatMessage(level, message, arg0, arg1, arg2));
		}
	}

	@Override
	public void log(
			final LeveledLog.Level level, final String message,
			final Object arg0, final Object arg1, final Object arg2, final Object arg3) {
		final java.util.logging.Level julLevel = toJulLevel(level);
		if (!logger.isLoggable(julLevel)) return;
		// The count must match exactly. A pattern with four placeholders and four arguments, the
		// last an exception, fails the test, so arg3 is formatted as an ordinary value and no
		// cause is recorded.
		if (MessageFormatter.countPlaceholders(message) == 3 && arg3 instanceof Throwable) {
			logger.log(julLevel, formatMessage(level, message, arg0, arg1, arg2), (Throwable) arg3);
		} else {
			logger.log(julLevel, formatMessage(level, message, arg0, arg1, arg2, arg3));
		}
	}

	@Override
	public void log(
			final LeveledLog.Level level, final String message,
			final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4) {
		final java.util.logging.Level julLevel = toJulLevel(level);
		if (!logger.isLoggable(julLevel)) return;
		// Worked case: "{}/{}/{}/{}" with four values plus an exception in arg4 counts four, so
		// arg0 through arg3 fill the pattern and arg4 becomes the thrown value.
		if (MessageFormatter.countPlaceholders(message) == 4 && arg4 instanceof Throwable) {
			logger.log(julLevel, formatMessage(level, message, arg0, arg1, arg2, arg3), (Throwable) arg4);
		} else {
			logger.log(julLevel, formatMessage(level, message, arg0, arg1, arg2, arg3, arg4));
		}
	}

	@Override
	public void log(
			final LeveledLog.Level level, final String message,
			final Object arg0, final Object arg1, final Object arg2, final Object arg3,
			final Object arg4, final Object arg5) {
		final java.util.logging.Level julLevel = toJulLevel(level);
		if (!logger.isLoggable(julLevel)) return;
		// countPlaceholders runs only after the loggability check, so scanning the pattern costs
		// nothing when the level is off. Each call scans the pattern once and reuses the result
		// for the branch.
		if (MessageFormatter.countPlaceholders(message) == 5 && arg5 instanceof Throwable) {
			logger.log(julLevel, formatMessage(level, message, arg0, arg1, arg2, arg3, arg4), (Throwable) arg5);
		} else {
			logger.log(julLevel, formatMessage(level, message, arg0, arg1, arg2, arg3, arg4, arg5));
		}
	}

	@Override
	public void log(
			final LeveledLog.Level level, final String message,
			final Object arg0, final Object arg1, final Object arg2, final Object arg3,
			final Object arg4, final Object arg5, final Object arg6) {
		final java.util.logging.Level julLevel = toJulLevel(level);
		if (!logger.isLoggable(julLevel)) return;
		// Both branches pass the original level through formatMessage, so a FATAL call keeps its
		// "[FATAL] " prefix whether or not a cause is split off.
		if (MessageFormatter.countPlaceholders(message) == 6 && arg6 instanceof Throwable) {
			logger.log(julLevel, formatMessage(level, message, arg0, arg1, arg2, arg3, arg4, arg5), (Throwable) arg6);
		} else {
			logger.log(julLevel, formatMessage(level, message, arg0, arg1, arg2, arg3, arg4, arg5, arg6));
		}
	}

	@Override
	public void log(
			final LeveledLog.Level level, final String message,
			final Object arg0, final Object arg1, final Object arg2, final Object arg3,
			final Object arg4, final Object arg5, final Object arg6, final Object arg7) {
		final java.util.logging.Level julLevel = toJulLevel(level);
		if (!logger.isLoggable(julLevel)) return;
		// Only the last position is tested. An exception in arg0 through arg6 is always formatted
		// as a value, even when arg7 is not a Throwable.
		if (MessageFormatter.countPlaceholders(message) == 7 && arg7 instanceof Throwable) {
			logger.log(julLevel, formatMessage(level, message, arg0, arg1, arg2, arg3, arg4, arg5, arg6), (Throwable) arg7);
		} else {
			logger.log(julLevel, formatMessage(level, message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7));
		}
	}

	@Override
	public void log(
			final LeveledLog.Level level, final String message,
			final Object arg0, final Object arg1, final Object arg2, final Object arg3,
			final Object arg4, final Object arg5, final Object arg6, final Object arg7,
			final Object arg8) {
		final java.util.logging.Level julLevel = toJulLevel(level);
		if (!logger.isLoggable(julLevel)) return;
		// With nine arguments the threshold is eight placeholders. Passing an exception here with
		// a nine-placeholder pattern fills the last placeholder with it instead.
		if (MessageFormatter.countPlaceholders(message) == 8 && arg8 instanceof Throwable) {
			logger.log(julLevel, formatMessage(level, message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7), (Throwable) arg8);
		} else {
			logger.log(julLevel, formatMessage(level, message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8));
		}
	}

	@Override
	public void log(
			final LeveledLog.Level level, final String message,
			final Object arg0, final Object arg1, final Object arg2, final Object arg3,
			final Object arg4, final Object arg5, final Object arg6, final Object arg7,
			final Object arg8, final Object arg9) {
		final java.util.logging.Level julLevel = toJulLevel(level);
		if (!logger.isLoggable(julLevel)) return;
		// Largest fixed arity: ten values, the tenth split off only when the pattern has nine
		// placeholders. A call with eleven or more values can only resolve to the varargs
		// overload, which never extracts a cause.
		if (MessageFormatter.countPlaceholders(message) == 9 && arg9 instanceof Throwable) {
			logger.log(julLevel, formatMessage(level, message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8), (Throwable) arg9);
		} else {
			logger.log(julLevel, formatMessage(level, message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9));
		}
	}

	// level-named: TRACE

	@Override
	public void trace(final String message, final Object... args) {
		// The trace family hard-codes FINEST instead of calling toJulLevel. If the mapping in
		// toJulLevel changes, this constant, the ones in every trace overload and isTraceEnabled
		// must change with it, or the generic and level-named paths will publish the same call at
		// different JUL levels.
		if (!logger.isLoggable(java.util.logging.Level.FINEST)) {
			return;
		}
		// Calls MessageFormatter.format directly rather than formatMessage. For TRACE this gives
		// the same text, since only FATAL differs between the two.
		logger.log(java.util.logging.Level.FINEST, MessageFormatter.format(message, args));
	}

	@Override
	public void trace(final String message, final Throwable throwable) {
		if (!logger.isLoggable(java.util.logging.Level.FINEST)) {
			return;
		}
		// Mirrors the generic Throwable overload: the message is published as written and the
		// exception is attached as the thrown value.
		logger.log(java.util.logging.Level.FINEST, message, throwable);
	}

	// arity-specific

	@Override
	public void trace(final String message, final Object arg) {
		// Like the generic one-argument form, this never tests for a Throwable; the value always
		// goes to the formatter.
		if (!logger.isLoggable(java.util.logging.Level.FINEST)) return;
		logger.log(java.util.logging.Level.FINEST, MessageFormatter.format(message, arg));
	}

	@Override
	public void trace(final String message, final Object arg0, final Object arg1) {
		if (!logger.isLoggable(java.util.logging.Level.FINEST)) return;
		// Same split rule as the generic two-argument log overload: exactly one placeholder and a
		// Throwable in arg1 turn arg1 into the cause, with the pattern filled from arg0 alone.
		if (MessageFormatter.countPlaceholders(message) == 1 && arg1 instanceof Throwable)
			logger.log(java.util.logging.Level.FINEST, MessageFormatter.format(message, arg0), (Throwable) arg1);
		else
			logger.log(java.util.logging.Level.FINEST, MessageFormatter.format(message, arg0, arg1));
	}

	@Override
	public void trace(final String message, final Object arg0, final Object arg1, final Object arg2) {
		if (!logger.isLoggable(java.util.logging.Level.FINEST)) return;
		if (MessageFormatter.countPlaceholders(message) == 2 && arg2 instanceof Throwable)
			logger.log(java.util.logging.Level.FINEST, MessageFormatter.format(message, arg0, arg1), (Throwable) arg2);
		else
			logger.log(java.util.logging.Level.FINEST, MessageFormatter.format(message, arg0, arg1, arg2));
	}

	@Override
	public void trace(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3) {
		if (!logger.isLoggable(java.util.logging.Level.FINEST)) return;
		if (MessageFormatter.countPlaceholders(message) == 3 && arg3 instanceof Throwable)
			logger.log(java.util.logging.Level.FINEST, MessageFormatter.format(message, arg0, arg1, arg2), (Throwable) arg3);
		else
			logger.log(java.util.logging.Level.FINEST, MessageFormatter.format(message, arg0, arg1, arg2, arg3));
	}

	@Override
	public void trace(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4) {
		// As in the generic form, a null in the last position fails instanceof and is formatted as
		// a value rather than logged as a cause.
		if (!logger.isLoggable(java.util.logging.Level.FINEST)) return;
		if (MessageFormatter.countPlaceholders(message) == 4 && arg4 instanceof Throwable)
			logger.log(java.util.logging.Level.FINEST, MessageFormatter.format(message, arg0, arg1, arg2, arg3), (Throwable) arg4);
		else
			logger.log(java.util.logging.Level.FINEST, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4));
	}

	@Override
	public void trace(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5) {
		if (!logger.isLoggable(java.util.logging.Level.FINEST)) return;
		if (MessageFormatter.countPlaceholders(message) == 5 && arg5 instanceof Throwable)
			logger.log(java.util.logging.Level.FINEST, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4), (Throwable) arg5);
		else
			logger.log(java.util.logging.Level.FINEST, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5));
	}

	@Override
	public void trace(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5, final Object arg6) {
		if (!logger.isLoggable(java.util.logging.Level.FINEST)) return;
		if (MessageFormatter.countPlaceholders(message) == 6 && arg6 instanceof Throwable)
			logger.log(java.util.logging.Level.FINEST, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5), (Throwable) arg6);
		else
			logger.log(java.util.logging.Level.FINEST, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6));
	}

	@Override
	public void trace(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5, final Object arg6, final Object arg7) {
		if (!logger.isLoggable(java.util.logging.Level.FINEST)) return;
		if (MessageFormatter.countPlaceholders(message) == 7 && arg7 instanceof Throwable)
			logger.log(java.util.logging.Level.FINEST, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6), (Throwable) arg7);
		else
			logger.log(java.util.logging.Level.FINEST, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7));
	}

	@Override
	public void trace(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5, final Object arg6, final Object arg7, final Object arg8) {
		if (!logger.isLoggable(java.util.logging.Level.FINEST)) return;
		if (MessageFormatter.countPlaceholders(message) == 8 && arg8 instanceof Throwable)
			logger.log(java.util.logging.Level.FINEST, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7), (Throwable) arg8);
		else
			logger.log(java.util.logging.Level.FINEST, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8));
	}

	@Override
	public void trace(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5, final Object arg6, final Object arg7, final Object arg8, final Object arg9) {
		if (!logger.isLoggable(java.util.logging.Level.FINEST)) return;
		// Ten-value trace limit. Longer argument lists fall through to the varargs trace overload
		// and never get a separate cause.
		if (MessageFormatter.countPlaceholders(message) == 9 && arg9 instanceof Throwable)
			logger.log(java.util.logging.Level.FINEST, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8), (Throwable) arg9);
		else
			logger.log(java.util.logging.Level.FINEST, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9));
	}

	// level-named: DEBUG

	@Override
	public void debug(final String message, final Object... args) {
		// The debug family is fixed at FINE, matching toJulLevel's DEBUG case and isDebugEnabled.
		// These three must move together if the mapping changes.
		if (!logger.isLoggable(java.util.logging.Level.FINE)) {
			return;
		}
		logger.log(java.util.logging.Level.FINE, MessageFormatter.format(message, args));
	}

	@Override
	public void debug(final String message, final Throwable throwable) {
		if (!logger.isLoggable(java.util.logging.Level.FINE)) {
			return;
		}
		// The exception is attached as the thrown value and the message is left unformatted, the
		// same as trace and the generic Throwable overload.
		logger.log(java.util.logging.Level.FINE, message, throwable);
	}

	// arity-specific

	@Override
	public void debug(final String message, final Object arg) {
		if (!logger.isLoggable(java.util.logging.Level.FINE)) return;
		logger.log(java.util.logging.Level.FINE, MessageFormatter.format(message, arg));
	}

	@Override
	public void debug(final String message, final Object arg0, final Object arg1) {
		if (!logger.isLoggable(java.util.logging.Level.FINE)) return;
		// Example: "retry {}" with arg0 = 3 and arg1 an exception counts one placeholder, so the
		// text comes from formatting "retry {}" with 3 and the exception rides along as the cause.
		if (MessageFormatter.countPlaceholders(message) == 1 && arg1 instanceof Throwable)
			logger.log(java.util.logging.Level.FINE, MessageFormatter.format(message, arg0), (Throwable) arg1);
		else
			logger.log(java.util.logging.Level.FINE, MessageFormatter.format(message, arg0, arg1));
	}

	@Override
	public void debug(final String message, final Object arg0, final Object arg1, final Object arg2) {
		if (!logger.isLoggable(java.util.logging.Level.FINE)) return;
		if (MessageFormatter.countPlaceholders(message) == 2 && arg2 instanceof Throwable)
			logger.log(java.util.logging.Level.FINE, MessageFormatter.format(message, arg0, arg1), (Throwable) arg2);
		else
			logger.log(java.util.logging.Level.FINE, MessageFormatter.format(message, arg0, arg1, arg2));
	}

	@Override
	public void debug(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3) {
		if (!logger.isLoggable(java.util.logging.Level.FINE)) return;
		if (MessageFormatter.countPlaceholders(message) == 3 && arg3 instanceof Throwable)
			logger.log(java.util.logging.Level.FINE, MessageFormatter.format(message, arg0, arg1, arg2), (Throwable) arg3);
		else
			logger.log(java.util.logging.Level.FINE, MessageFormatter.format(message, arg0, arg1, arg2, arg3));
	}

	@Override
	public void debug(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4) {
		if (!logger.isLoggable(java.util.logging.Level.FINE)) return;
		if (MessageFormatter.countPlaceholders(message) == 4 && arg4 instanceof Throwable)
			logger.log(java.util.logging.Level.FINE, MessageFormatter.format(message, arg0, arg1, arg2, arg3), (Throwable) arg4);
		else
			logger.log(java.util.logging.Level.FINE, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4));
	}

	@Override
	public void debug(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5) {
		if (!logger.isLoggable(java.util.logging.Level.FINE)) return;
		if (MessageFormatter.countPlaceholders(message) == 5 && arg5 instanceof Throwable)
			logger.log(java.util.logging.Level.FINE, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4), (Throwable) arg5);
		else
			logger.log(java.util.logging.Level.FINE, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5));
	}

	@Override
	public void debug(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5, final Object arg6) {
		if (!logger.isLoggable(java.util.logging.Level.FINE)) return;
		if (MessageFormatter.countPlaceholders(message) == 6 && arg6 instanceof Throwable)
			logger.log(java.util.logging.Level.FINE, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5), (Throwable) arg6);
		else
			logger.log(java.util.logging.Level.FINE, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6));
	}

	@Override
	public void debug(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5, final Object arg6, final Object arg7) {
		if (!logger.isLoggable(java.util.logging.Level.FINE)) return;
		if (MessageFormatter.countPlaceholders(message) == 7 && arg7 instanceof Throwable)
			logger.log(java.util.logging.Level.FINE, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6), (Throwable) arg7);
		else
			logger.log(java.util.logging.Level.FINE, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7));
	}

	@Override
	public void debug(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5, final Object arg6, final Object arg7, final Object arg8) {
		if (!logger.isLoggable(java.util.logging.Level.FINE)) return;
		// Threshold of eight placeholders for nine values. Any other count, or a non-Throwable
		// arg8, formats all nine values.
		if (MessageFormatter.countPlaceholders(message) == 8 && arg8 instanceof Throwable)
			logger.log(java.util.logging.Level.FINE, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7), (Throwable) arg8);
		else
			logger.log(java.util.logging.Level.FINE, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8));
	}

	@Override
	public void debug(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5, final Object arg6, final Object arg7, final Object arg8, final Object arg9) {
		if (!logger.isLoggable(java.util.logging.Level.FINE)) return;
		if (MessageFormatter.countPlaceholders(message) == 9 && arg9 instanceof Throwable)
			logger.log(java.util.logging.Level.FINE, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8), (Throwable) arg9);
		else
			logger.log(java.util.logging.Level.FINE, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9));
	}

	// level-named: INFO

	@Override
	public void info(final String message, final Object... args) {
		// The info family is fixed at INFO. toJulLevel reaches INFO through its default branch
		// rather than a named case, so both places need checking when the mapping changes.
		if (!logger.isLoggable(java.util.logging.Level.INFO)) {
			return;
		}
		logger.log(java.util.logging.Level.INFO, MessageFormatter.format(message, args));
	}

	@Override
	public void info(final String message, final Throwable throwable) {
		if (!logger.isLoggable(java.util.logging.Level.INFO)) {
			return;
		}
		logger.log(java.util.logging.Level.INFO, message, throwable);
	}

	// arity-specific

	@Override
	public void info(final String message, final Object arg) {
		if (!logger.isLoggable(java.util.logging.Level.INFO)) return;
		logger.log(java.util.logging.Level.INFO, MessageFormatter.format(message, arg));
	}

	@Override
	public void info(final String message, final Object arg0, final Object arg1) {
		if (!logger.isLoggable(java.util.logging.Level.INFO)) return;
		// A pattern such as "saved" with no placeholders fails the count test even when arg1 is an
		// exception, so both arguments go to the formatter and the record has no cause.
		if (MessageFormatter.countPlaceholders(message) == 1 && arg1 instanceof Throwable)
			logger.log(java.util.logging.Level.INFO, MessageFormatter.format(message, arg0), (Throwable) arg1);
		else
			logger.log(java.util.logging.Level.INFO, MessageFormatter.format(message, arg0, arg1));
	}

	@Override
	public void info(final String message, final Object arg0, final Object arg1, final Object arg2) {
		if (!logger.isLoggable(java.util.logging.Level.INFO)) return;
		if (MessageFormatter.countPlaceholders(message) == 2 && arg2 instanceof Throwable)
			logger.log(java.util.logging.Level.INFO, MessageFormatter.format(message, arg0, arg1), (Throwable) arg2);
		else
			logger.log(java.util.logging.Level.INFO, MessageFormatter.format(message, arg0, arg1, arg2));
	}

	@Override
	public void info(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3) {
		if (!logger.isLoggable(java.util.logging.Level.INFO)) return;
		if (MessageFormatter.countPlaceholders(message) == 3 && arg3 instanceof Throwable)
			logger.log(java.util.logging.Level.INFO, MessageFormatter.format(message, arg0, arg1, arg2), (Throwable) arg3);
		else
			logger.log(java.util.logging.Level.INFO, MessageFormatter.format(message, arg0, arg1, arg2, arg3));
	}

	@Override
	public void info(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4) {
		if (!logger.isLoggable(java.util.logging.Level.INFO)) return;
		if (MessageFormatter.countPlaceholders(message) == 4 && arg4 instanceof Throwable)
			logger.log(java.util.logging.Level.INFO, MessageFormatter.format(message, arg0, arg1, arg2, arg3), (Throwable) arg4);
		else
			logger.log(java.util.logging.Level.INFO, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4));
	}

	@Override
	public void info(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5) {
		if (!logger.isLoggable(java.util.logging.Level.INFO)) return;
		if (MessageFormatter.countPlaceholders(message) == 5 && arg5 instanceof Throwable)
			logger.log(java.util.logging.Level.INFO, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4), (Throwable) arg5);
		else
			logger.log(java.util.logging.Level.INFO, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5));
	}

	@Override
	public void info(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5, final Object arg6) {
		if (!logger.isLoggable(java.util.logging.Level.INFO)) return;
		if (MessageFormatter.countPlaceholders(message) == 6 && arg6 instanceof Throwable)
			logger.log(java.util.logging.Level.INFO, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5), (Throwable) arg6);
		else
			logger.log(java.util.logging.Level.INFO, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6));
	}

	@Override
	public void info(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5, final Object arg6, final Object arg7) {
		if (!logger.isLoggable(java.util.logging.Level.INFO)) return;
		if (MessageFormatter.countPlaceholders(message) == 7 && arg7 instanceof Throwable)
			logger.log(java.util.logging.Level.INFO, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6), (Throwable) arg7);
		else
			logger.log(java.util.logging.Level.INFO, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7));
	}

	@Override
	public void info(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5, final Object arg6, final Object arg7, final Object arg8) {
		if (!logger.isLoggable(java.util.logging.Level.INFO)) return;
		if (MessageFormatter.countPlaceholders(message) == 8 && arg8 instanceof Throwable)
			logger.log(java.util.logging.Level.INFO, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7), (Throwable) arg8);
		else
			logger.log(java.util.logging.Level.INFO, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8));
	}

	@Override
	public void info(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5, final Object arg6, final Object arg7, final Object arg8, final Object arg9) {
		if (!logger.isLoggable(java.util.logging.Level.INFO)) return;
		// Ten-value info limit, with the same exact-count rule as the other families.
		if (MessageFormatter.countPlaceholders(message) == 9 && arg9 instanceof Throwable)
			logger.log(java.util.logging.Level.INFO, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8), (Throwable) arg9);
		else
			logger.log(java.util.logging.Level.INFO, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9));
	}

	// level-named: WARN

	@Override
	public void warn(final String message, final Object... args) {
		// The warn family is fixed at WARNING, matching toJulLevel's WARN case and isWarnEnabled.
		if (!logger.isLoggable(java.util.logging.Level.WARNING)) {
			return;
		}
		logger.log(java.util.logging.Level.WARNING, MessageFormatter.format(message, args));
	}

	@Override
	public void warn(final String message, final Throwable throwable) {
		if (!logger.isLoggable(java.util.logging.Level.WARNING)) {
			return;
		}
		// The message is not substituted here. A caller who needs both placeholders and a cause
		// should use a fixed-arity overload whose last argument is the Throwable.
		logger.log(java.util.logging.Level.WARNING, message, throwable);
	}

	// arity-specific

	@Override
	public void warn(final String message, final Object arg) {
		if (!logger.isLoggable(java.util.logging.Level.WARNING)) return;
		logger.log(java.util.logging.Level.WARNING, MessageFormatter.format(message, arg));
	}

	@Override
	public void warn(final String message, final Object arg0, final Object arg1) {
		if (!logger.isLoggable(java.util.logging.Level.WARNING)) return;
		// A two-placeholder pattern with a trailing exception gives a count of two, not one, so
		// the exception fills the second placeholder as text and no cause is attached.
		if (MessageFormatter.countPlaceholders(message) == 1 && arg1 instanceof Throwable)
			logger.log(java.util.logging.Level.WARNING, MessageFormatter.format(message, arg0), (Throwable) arg1);
		else
			logger.log(java.util.logging.Level.WARNING, MessageFormatter.format(message, arg0, arg1));
	}

	@Override
	public void warn(final String message, final Object arg0, final Object arg1, final Object arg2) {
		if (!logger.isLoggable(java.util.logging.Level.WARNING)) return;
		if (MessageFormatter.countPlaceholders(message) == 2 && arg2 instanceof Throwable)
			logger.log(java.util.logging.Level.WARNING, MessageFormatter.format(message, arg0, arg1), (Throwable) arg2);
		else
			logger.log(java.util.logging.Level.WARNING, MessageFormatter.format(message, arg0, arg1, arg2));
	}

	@Override
	public void warn(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3) {
		if (!logger.isLoggable(java.util.logging.Level.WARNING)) return;
		if (MessageFormatter.countPlaceholders(message) == 3 && arg3 instanceof Throwable)
			logger.log(java.util.logging.Level.WARNING, MessageFormatter.format(message, arg0, arg1, arg2), (Throwable) arg3);
		else
			logger.log(java.util.logging.Level.WARNING, MessageFormatter.format(message, arg0, arg1, arg2, arg3));
	}

	@Override
	public void warn(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4) {
		if (!logger.isLoggable(java.util.logging.Level.WARNING)) return;
		if (MessageFormatter.countPlaceholders(message) == 4 && arg4 instanceof Throwable)
			logger.log(java.util.logging.Level.WARNING, MessageFormatter.format(message, arg0, arg1, arg2, arg3), (Throwable) arg4);
		else
			logger.log(java.util.logging.Level.WARNING, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4));
	}

	@Override
	public void warn(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5) {
		if (!logger.isLoggable(java.util.logging.Level.WARNING)) return;
		if (MessageFormatter.countPlaceholders(message) == 5 && arg5 instanceof Throwable)
			logger.log(java.util.logging.Level.WARNING, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4), (Throwable) arg5);
		else
			logger.log(java.util.logging.Level.WARNING, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5));
	}

	@Override
	public void warn(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5, final Object arg6) {
		if (!logger.isLoggable(java.util.logging.Level.WARNING)) return;
		if (MessageFormatter.countPlaceholders(message) == 6 && arg6 instanceof Throwable)
			logger.log(java.util.logging.Level.WARNING, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5), (Throwable) arg6);
		else
			logger.log(java.util.logging.Level.WARNING, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6));
	}

	@Override
	public void warn(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5, final Object arg6, final Object arg7) {
		if (!logger.isLoggable(java.util.logging.Level.WARNING)) return;
		if (MessageFormatter.countPlaceholders(message) == 7 && arg7 instanceof Throwable)
			logger.log(java.util.logging.Level.WARNING, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6), (Throwable) arg7);
		else
			logger.log(java.util.logging.Level.WARNING, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7));
	}

	@Override
	public void warn(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5, final Object arg6, final Object arg7, final Object arg8) {
		if (!logger.isLoggable(java.util.logging.Level.WARNING)) return;
		if (MessageFormatter.countPlaceholders(message) == 8 && arg8 instanceof Throwable)
			logger.log(java.util.logging.Level.WARNING, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7), (Throwable) arg8);
		else
			logger.log(java.util.logging.Level.WARNING, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8));
	}

	@Override
	public void warn(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5, final Object arg6, final Object arg7, final Object arg8, final Object arg9) {
		if (!logger.isLoggable(java.util.logging.Level.WARNING)) return;
		// Split only at exactly nine placeholders; the varargs warn overload handles longer lists
		// without extracting a cause.
		if (MessageFormatter.countPlaceholders(message) == 9 && arg9 instanceof Throwable)
			logger.log(java.util.logging.Level.WARNING, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8), (Throwable) arg9);
		else
			logger.log(java.util.logging.Level.WARNING, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9));
	}

	// level-named: ERROR

	@Override
	public void error(final String message, final Object... args) {
		// The error family is fixed at SEVERE, the same JUL level the fatal family uses. Error
		// records carry no prefix, which is the only thing that tells them apart from fatal ones.
		if (!logger.isLoggable(java.util.logging.Level.SEVERE)) {
			return;
		}
		logger.log(java.util.logging.Level.SEVERE, MessageFormatter.format(message, args));
	}

	@Override
	public void error(final String message, final Throwable throwable) {
		if (!logger.isLoggable(java.util.logging.Level.SEVERE)) {
			return;
		}
		logger.log(java.util.logging.Level.SEVERE, message, throwable);
	}

	// arity-specific

	@Override
	public void error(final String message, final Object arg) {
		if (!logger.isLoggable(java.util.logging.Level.SEVERE)) return;
		logger.log(java.util.logging.Level.SEVERE, MessageFormatter.format(message, arg));
	}

	@Override
	public void error(final String message, final Object arg0, final Object arg1) {
		if (!logger.isLoggable(java.util.logging.Level.SEVERE)) return;
		// Example: "write {} failed" with arg0 = "file" and arg1 an exception logs the formatted
		// text at SEVERE with the exception as its cause.
		if (MessageFormatter.countPlaceholders(message) == 1 && arg1 instanceof Throwable)
			logger.log(java.util.logging.Level.SEVERE, MessageFormatter.format(message, arg0), (Throwable) arg1);
		else
			logger.log(java.util.logging.Level.SEVERE, MessageFormatter.format(message, arg0, arg1));
	}

	@Override
	public void error(final String message, final Object arg0, final Object arg1, final Object arg2) {
		if (!logger.isLoggable(java.util.logging.Level.SEVERE)) return;
		if (MessageFormatter.countPlaceholders(message) == 2 && arg2 instanceof Throwable)
			logger.log(java.util.logging.Level.SEVERE, MessageFormatter.format(message, arg0, arg1), (Throwable) arg2);
		else
			logger.log(java.util.logging.Level.SEVERE, MessageFormatter.format(message, arg0, arg1, arg2));
	}

	@Override
	public void error(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3) {
		if (!logger.isLoggable(java.util.logging.Level.SEVERE)) return;
		if (MessageFormatter.countPlaceholders(message) == 3 && arg3 instanceof Throwable)
			logger.log(java.util.logging.Level.SEVERE, MessageFormatter.format(message, arg0, arg1, arg2), (Throwable) arg3);
		else
			logger.log(java.util.logging.Level.SEVERE, MessageFormatter.format(message, arg0, arg1, arg2, arg3));
	}

	@Override
	public void error(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4) {
		if (!logger.isLoggable(java.util.logging.Level.SEVERE)) return;
		if (MessageFormatter.countPlaceholders(message) == 4 && arg4 instanceof Throwable)
			logger.log(java.util.logging.Level.SEVERE, MessageFormatter.format(message, arg0, arg1, arg2, arg3), (Throwable) arg4);
		else
			logger.log(java.util.logging.Level.SEVERE, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4));
	}

	@Override
	public void error(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5) {
		if (!logger.isLoggable(java.util.logging.Level.SEVERE)) return;
		if (MessageFormatter.countPlaceholders(message) == 5 && arg5 instanceof Throwable)
			logger.log(java.util.logging.Level.SEVERE, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4), (Throwable) arg5);
		else
			logger.log(java.util.logging.Level.SEVERE, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5));
	}

	@Override
	public void error(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5, final Object arg6) {
		if (!logger.isLoggable(java.util.logging.Level.SEVERE)) return;
		if (MessageFormatter.countPlaceholders(message) == 6 && arg6 instanceof Throwable)
			logger.log(java.util.logging.Level.SEVERE, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5), (Throwable) arg6);
		else
			logger.log(java.util.logging.Level.SEVERE, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6));
	}

	@Override
	public void error(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5, final Object arg6, final Object arg7) {
		if (!logger.isLoggable(java.util.logging.Level.SEVERE)) return;
		if (MessageFormatter.countPlaceholders(message) == 7 && arg7 instanceof Throwable)
			logger.log(java.util.logging.Level.SEVERE, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6), (Throwable) arg7);
		else
			logger.log(java.util.logging.Level.SEVERE, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7));
	}

	@Override
	public void error(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5, final Object arg6, final Object arg7, final Object arg8) {
		if (!logger.isLoggable(java.util.logging.Level.SEVERE)) return;
		if (MessageFormatter.countPlaceholders(message) == 8 && arg8 instanceof Throwable)
			logger.log(java.util.logging.Level.SEVERE, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7), (Throwable) arg8);
		else
			logger.log(java.util.logging.Level.SEVERE, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8));
	}

	@Override
	public void error(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5, final Object arg6, final Object arg7, final Object arg8, final Object arg9) {
		if (!logger.isLoggable(java.util.logging.Level.SEVERE)) return;
		// Ten-value error limit, with the tenth value split off only when the pattern has exactly
		// nine placeholders.
		if (MessageFormatter.countPlaceholders(message) == 9 && arg9 instanceof Throwable)
			logger.log(java.util.logging.Level.SEVERE, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8), (Throwable) arg9);
		else
			logger.log(java.util.logging.Level.SEVERE, MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9));
	}

	// level-named: FATAL

	@Override
	public void fatal(final String message, final Object... args) {
		// The fatal family shares SEVERE with error, so isErrorEnabled and isFatalEnabled both
		// guard it and always agree.
		if (!logger.isLoggable(java.util.logging.Level.SEVERE)) {
			return;
		}
		// The prefix is joined after formatting, so MessageFormatter never sees it. This matches
		// formatMessage's FATAL behaviour for the generic log path.
		logger.log(java.util.logging.Level.SEVERE, "[FATAL] " + MessageFormatter.format(message, args));
	}

	@Override
	public void fatal(final String message, final Throwable throwable) {
		if (!logger.isLoggable(java.util.logging.Level.SEVERE)) {
			return;
		}
		// The prefix is joined to the raw, unformatted message, which matches what the generic
		// Throwable overload does for FATAL.
		logger.log(java.util.logging.Level.SEVERE, "[FATAL] " + message, throwable);
	}

	// arity-specific

	@Override
	public void fatal(final String message, final Object arg) {
		if (!logger.isLoggable(java.util.logging.Level.SEVERE)) return;
		// Only the formatted text is prefixed. A Throwable passed through this Object parameter is
		// rendered by the formatter and not attached.
		logger.log(java.util.logging.Level.SEVERE, "[FATAL] " + MessageFormatter.format(message, arg));
	}

	@Override
	public void fatal(final String message, final Object arg0, final Object arg1) {
		if (!logger.isLoggable(java.util.logging.Level.SEVERE)) return;
		// The placeholder count is taken on the message without the prefix, so "[FATAL] " can
		// never change which branch is chosen.
		if (MessageFormatter.countPlaceholders(message) == 1 && arg1 instanceof Throwable)
			logger.log(java.util.logging.Level.SEVERE, "[FATAL] " + MessageFormatter.format(message, arg0), (Throwable) arg1);
		else
			logger.log(java.util.logging.Level.SEVERE, "[FATAL] " + MessageFormatter.format(message, arg0, arg1));
	}

	@Override
	public void fatal(final String message, final Object arg0, final Object arg1, final Object arg2) {
		if (!logger.isLoggable(java.util.logging.Level.SEVERE)) return;
		if (MessageFormatter.countPlaceholders(message) == 2 && arg2 instanceof Throwable)
			logger.log(java.util.logging.Level.SEVERE, "[FATAL] " + MessageFormatter.format(message, arg0, arg1), (Throwable) arg2);
		else
			logger.log(java.util.logging.Level.SEVERE, "[FATAL] " + MessageFormatter.format(message, arg0, arg1, arg2));
	}

	@Override
	public void fatal(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3) {
		if (!logger.isLoggable(java.util.logging.Level.SEVERE)) return;
		if (MessageFormatter.countPlaceholders(message) == 3 && arg3 instanceof Throwable)
			logger.log(java.util.logging.Level.SEVERE, "[FATAL] " + MessageFormatter.format(message, arg0, arg1, arg2), (Throwable) arg3);
		else
			logger.log(java.util.logging.Level.SEVERE, "[FATAL] " + MessageFormatter.format(message, arg0, arg1, arg2, arg3));
	}

	@Override
	public void fatal(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4) {
		if (!logger.isLoggable(java.util.logging.Level.SEVERE)) return;
		if (MessageFormatter.countPlaceholders(message) == 4 && arg4 instanceof Throwable)
			logger.log(java.util.logging.Level.SEVERE, "[FATAL] " + MessageFormatter.format(message, arg0, arg1, arg2, arg3), (Throwable) arg4);
		else
			logger.log(java.util.logging.Level.SEVERE, "[FATAL] " + MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4));
	}

	@Override
	public void fatal(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5) {
		if (!logger.isLoggable(java.util.logging.Level.SEVERE)) return;
		if (MessageFormatter.countPlaceholders(message) == 5 && arg5 instanceof Throwable)
			logger.log(java.util.logging.Level.SEVERE, "[FATAL] " + MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4), (Throwable) arg5);
		else
			logger.log(java.util.logging.Level.SEVERE, "[FATAL] " + MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5));
	}

	@Override
	public void fatal(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5, final Object arg6) {
		if (!logger.isLoggable(java.util.logging.Level.SEVERE)) return;
		if (MessageFormatter.countPlaceholders(message) == 6 && arg6 instanceof Throwable)
			logger.log(java.util.logging.Level.SEVERE, "[FATAL] " + MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5), (Throwable) arg6);
		else
			logger.log(java.util.logging.Level.SEVERE, "[FATAL] " + MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6));
	}

	@Override
	public void fatal(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5, final Object arg6, final Object arg7) {
		if (!logger.isLoggable(java.util.logging.Level.SEVERE)) return;
		if (MessageFormatter.countPlaceholders(message) == 7 && arg7 instanceof Throwable)
			logger.log(java.util.logging.Level.SEVERE, "[FATAL] " + MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6), (Throwable) arg7);
		else
			logger.log(java.util.logging.Level.SEVERE, "[FATAL] " + MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7));
	}

	@Override
	public void fatal(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5, final Object arg6, final Object arg7, final Object arg8) {
		if (!logger.isLoggable(java.util.logging.Level.SEVERE)) return;
		if (MessageFormatter.countPlaceholders(message) == 8 && arg8 instanceof Throwable)
			logger.log(java.util.logging.Level.SEVERE, "[FATAL] " + MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7), (Throwable) arg8);
		else
			logger.log(java.util.logging.Level.SEVERE, "[FATAL] " + MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8));
	}

	@Override
	public void fatal(final String message, final Object arg0, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5, final Object arg6, final Object arg7, final Object arg8, final Object arg9) {
		if (!logger.isLoggable(java.util.logging.Level.SEVERE)) return;
		// Last fixed arity in the fatal family: with nine placeholders and a Throwable in arg9,
		// the first nine values fill the prefixed text and arg9 becomes the cause. Otherwise all
		// ten values are formatted.
		if (MessageFormatter.countPlaceholders(message) == 9 && arg9 instanceof Throwable)
			logger.log(java.util.logging.Level.SEVERE, "[FATAL] " + MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8), (Throwable) arg9);
		else
			logger.log(java.util.logging.Level.SEVERE, "[FATAL] " + MessageFormatter.format(message, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9));
	}
}
