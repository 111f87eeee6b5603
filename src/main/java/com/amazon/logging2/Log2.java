package com.amazon.logging2;

/**
 * <p>A class for logging information to the Reader's console.  This class provides a set
 * of static methods that allow for easy messaging to the Reader displays via the
 * JVM's STDOUT stream.</p>
 *
 * <b>Logging Levels</b>.  Each log entry has an assigned log level. The logging level
 * indicates what kind of information and how important the log entry is.</p>
 * <p>There are several logging levels available:
 * <ul>
 * <li><code>DEV</code> - use this to debug specific problems you are having (should be replaced so its commented out after a bug is fixed)</li>
 * <li><code>TODO</code> - use this like a good TODO annotation: information about something that needs to happen</li>
 * <li><code>DEBUG</code> - use this to print internal state of an object that is meaningful (not like printing
 * when a branch is taken etc)</li>
 * <li><code>WARN</code> - use this if you detect some condition that "shouldn't" occur, but that the application can
 * handle if necessary (new condition etc).</li>
 * <li><code>ERROR</code> - use this to indicate an error condition, or a condition that the application cannot handle.</li>
 * </ul></p>
 *
 * <p>The log level mask specifies which types of messages to print - this is set with the <code>setLevelMask</code>
 * method. By default, only <code>WARN</code> and <code>ERROR</code> messages are printed.</p>
 *
 * <p>The logging capabilities of this class can be selectively turned on/off using the
 * <code>enabled</code> flag. This flag is system-wide and turns ALL logging on/off
 * simultaneously.</p>
 */
public final class Log2 {

  private static final boolean DEBUG_ENABLED = true;

  /**
	 * A flag for enabling or disabling logging messages. This flag is system-wide and turns all logging
	 * on/off simultaneously. For example, to turn all logging methods off run:
	 *
	 * <pre>
	 *   Log2.setEnabled(false);
	 * </pre>
	 *
	 * <p>By default logging is enabled.</p>
	 */
  private  static boolean enabled = true;

	/**
	 * This array starts empty, so no tagged message is logged until addTag is called.
	 */
	private static String[] tags = new String[0];

	/** A log level used to indicate entries that represent implementation tasks that must be completed. */
	public static final int TODO = 0x01;
	/** A log level used to indicate entries that represent program debug messages. */
	public static final int DEBUG = 0x02;
	/** A log level used to indicate development notes and incomplete features that must be implemented. */
	public static final int DEV = 0x04;
	/** A log level used to indicate that a warning condition was detected - may indicate a bug. */
	public static final int WARN = 0x08;
	/** A log level used to indicate errors that the application cannot handle, etc. */
	public static final int ERROR = 0x10;

	/**
	 * Each level is a single bit, so masks are plain ORs; for example, WARN_ERROR is 0x08|0x10 =
	 * 0x18.
	 */
	public static final int ALL_EXCEPT_DEV = WARN|ERROR|TODO|DEBUG;
	public static final int DEV_WARN_ERROR = DEV|WARN|ERROR;
	public static final int WARN_ERROR = WARN|ERROR;


 private static int levelMask = WARN_ERROR;

  /**
   * Buffer for storing logging messages. If this field is null then no buffering will occur. To turn
   * buffering on call the <code>clearBuffer</code> or <code>resetBuffer</code> method.
   * @see Log2#clearBuffer
   * @see Log2#resetBuffer
   */
  private static StringBuffer buffer = null;

  /**
   * The maximum size of {@link Log2#buffer} in characters. After 'maxBufferLength' characters are
   * put into the buffer, flush oldest half of buffer.
   */
  private static int maxBufferLength = 32000;


	/**
	 * Set to true to turn logging on; false to suppress all log messages.
	 *
	 * @param enable Flag which if true lets output go to the console.
	 */
	public static void setEnabled (boolean enable)
	{
	  enabled = enable;
	}

  /**
   * Clears the buffer of all log entries.
   */
  public static void clearBuffer() {
    buffer = new StringBuffer();
  }

  /**
   * Returns contents of internal buffer and replaces it with
   * a new empty buffer. This buffer represent logging buffer
   * aka all log messages.
   */
  public static String takeBuffer() {
    String tmp = buffer == null ? "" : buffer.toString();
    buffer = new StringBuffer();
    return tmp;
  }

  /**
   * This method restarts log buffering turning it ON if it wasn't enabled before.
   */
  public static void resetBuffer() {
    buffer = new StringBuffer();
  }

  /**
   * Log a message.
   * @param level Logging level of the message.
   * @param message The message.
   */
  public final static void log(int level, String message) {
    logUntagged(level, message);
  }

  /**
   * Log an exception and its stack trace. The text of the message
   * will not be wrapped no matter how long it is.
   * @param level Logging level of the message.
   * @param message The message.
   * @param x Exception to log.
   */
  public final static void logException(int level, String message, Throwable x) {
      logUntagged(level, "Exception occurred: " + message +
                         "\nException class:    " + x.getClass().getName() +
                         "\nException message:  " + x.getMessage() +
                         "\nException stack trace:");
      // The stack trace goes to standard error unconditionally, even when logging is disabled or
      // the level is masked out, and it is never buffered. x must not be null, because its class
      // is read above.
      x.printStackTrace();
  }

  /**
   * Log a message if the given condition is true.
   * @param level Logging level of the message.
   * @param test The condition to test. If the condition is true
   * then the logging message will be printed. Otherwise, the log
   * will not be written.
   * @param message The message.
   */
  public final static void logIf(int level, boolean test, String message) {
    if (test) logUntagged(level, message);
  }

  /**
   * Log a set of bytes.
   * @param level Logging level of the message.
   * @param bytes Array of the integer elements to print
   */
  public final static void logBytes(int level, byte[] bytes) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < bytes.length; i++) {
      // Bytes are signed, so values from 0x80 upward print as negative decimals. Each value is
      // followed by a space, and an empty array logs an empty line.
      sb.append(bytes[i] + " ");
    }
    logUntagged(level, sb.toString());
  }


  ///// Private methods /////

  /**
   * Logs a message not associated with any logging tag.
   * @param levels The logging levels.
   * @param msg the message.
   */
  private final static void logUntagged(int levels, String msg) {
    writeLog(levels, null, msg);
  }

  /**
   * Writes a message to the log.
   * @param level The logging level.
   * @param tag The tag, or null if it is an untagged log message.
   * @param message the message.
   */
  private final static void writeLog(int level, String tag, String message) {
    // The global switch is checked first, so disabled logging neither prints nor fills the buffer.
    if (!enabled) return;
    // A message passes when its level shares any bit with the mask, so a combined level such as
    // DEV|WARN gets through here but then matches none of the exact comparisons below and prints
    // with the UNKNOWN prefix.
    if ((level & levelMask) == 0) return;

    // Prefixes are chosen by exact equality with a single level constant, not by bit test; the
    // order of these checks does not matter because the constants are distinct.
    if (level == TODO) {
      System.out.println("TODO->" + message);
    } else if (level == DEBUG) {
      System.out.println("DEBUG>" + message);
    } else if (level == ERROR) {
      System.out.println("ERROR>" + message);
    } else if (level == WARN) {
      System.out.println("WARN->" + message);
    } else if (level == DEV) {
			// Only DEV output shows the tag, which is the level logTagged always uses; untagged
			// callers pass null.
			if (tag != null) System.out.println("DEV--> [" + tag + "] " + message);
			else System.out.println("DEV-->" + message);
    } else {
      System.out.println("UNKNOWN " + message);
    }

    // Buffering happens only after clearBuffer, resetBuffer or takeBuffer has created a buffer; by
    // default nothing is kept.
    if (buffer != null) {
      // The length check runs before the append, so the buffer can exceed maxBufferLength by up to
      // one message. With the default of 32000, a buffer of 32010 characters drops its oldest
      // 16000 and keeps 16010 before this message is added.
      if (buffer.length() > maxBufferLength) {
        // Too much stuff gets crowbarred into this buffer, leading to OutOfMemory
        // situations. Try to cope for that by deleting first half of this buffer.
        buffer.delete(0, maxBufferLength/2);
      }
      // Only the raw message goes into the buffer, without the level prefix or tag that were
      // printed.
      buffer.append(message + "\n");
    }
	}


  /**
   * Log an error message and a stack trace ONLY if the given <code>test</code> is false.  This method allows
   * a nice way for implementing runtime checks. For example, a method which checks some runtime
   * assertion and provides some additional information for debugging.
   *
   * @param test Boolean test value.  Logging will only occur if the value of <code>test</code> is false.
   * @param msg The message logged at the <code>ERROR</code> level
   */
  public static void assertCondition(boolean test, String msg) {
    if (test) return;

    log(ERROR, msg);
    // As in logException, this trace goes to standard error regardless of the enabled flag and the
    // mask; it shows where the failed check was made.
    new Throwable().printStackTrace();
  }

	private static boolean isTagEnabled (String tag) {
		for (int i = 0; i < tags.length; i++) {
			// A linear scan with equals; adding the same tag twice is harmless, just a longer
			// scan.
			if (tags[i].equals(tag)) return true;
		}
		return false;
	}

	/**
	 * Logs a message with an associated tag. This method is used to conditionally log development messages
	 * for particular logging tags. Tags are used to denote development messages associated with a particular
	 * feature or task undergoing development (e.g., the Sync). To enable logging for a particular tag, add
	 * it to the set of enabled tags.
	 *
	 * @param tag Tag to associate with the message.
	 * @param msg Message to log.
	 * @see #addTag
	 */
	public final static void logTagged (String tag, String msg) {
		if (isTagEnabled(tag)) writeLog(DEV, tag, msg);
	}

	/**
	 * Adds a new tag to the set of enabled tags. Tagged messages are only logged for tags added here.
	 */
	public static void addTag (String tag) {
		// The array is replaced with a copy one element longer on every add, so readers always see
		// either the old array or the complete new one.
		String[] ntags = new String[tags.length + 1];
		System.arraycopy(tags, 0, ntags, 0, tags.length);
		ntags[ntags.length - 1] = tag;

		tags = ntags;
	}

	/**
	 * Set the mask for logging. If a given message's log level is not included in the mask for logging, then the message
	 * is not logged.
	 * @param levelMask Mask of logging levels to enable.
	 */
	public static void setLevelMask(int levelMask) {
		// Replaces the whole mask; it does not add to the current one.
		Log2.levelMask = levelMask;
	}
}
