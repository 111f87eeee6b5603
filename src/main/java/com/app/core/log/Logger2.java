/*
 * A static, process-wide logger. Callers pass a level bit flag, and each public method funnels
 * into dispatch and then logTagged. logTagged filters against levelMask, adds a prefix for the
 * level and hands the line to output, which writes to the installed LogSink or else to System.out.
 * Once resetBuffer or clearBuffer has created the buffer, masked-in messages are also kept in a
 * size-capped in-memory log. A separate list of enabled feature tags gates logFeature, and since
 * all state is static, every caller shares one mask, sink, buffer and tag list.
 */
package com.app.core.log;

public final class Logger2 {
    /**
     * Grows by one entry on each enableTag call and never shrinks; enabling the same tag twice
     * keeps both entries.
     */
    private static String[] enabledTags = new String[0];
    public static final int LEVEL_TODO = 1;
    public static final int LEVEL_DEBUG = 2;
    public static final int LEVEL_WARN = 4;
    public static final int LEVEL_ERROR = 8;
    public static final int LEVEL_DEV = 16;
    public static final int LEVEL_DEV_FEATURE = 32; // Messages linked to tag

    /**
     * Levels are single bits so they combine into a mask: the default is 2 + 4 + 8 = 14, and
     * LEVEL_ALL adds 16 + 1 + 32 for 63.
     */
    public static final int LEVEL_DEFAULT = LEVEL_DEBUG + LEVEL_WARN + LEVEL_ERROR; // This is the default setting.
    public static final int LEVEL_ALL = LEVEL_DEFAULT + LEVEL_DEV + LEVEL_TODO + LEVEL_DEV_FEATURE;
    private static int levelMask = LEVEL_DEFAULT;

    private static LogSink sink = null;
    /**
     * Stays null until resetBuffer or clearBuffer runs, and while it is null nothing is captured;
     * flushBuffer needs it to exist first.
     */
    private static StringBuffer buffer = null;
    /**
     * Once the buffer holds more than this many chars, its oldest 16000 chars are cut before the
     * next append.
     */
    private static int maxBufferSize = 32000;

    /**
     * Init a buffer to store logs
     */
    public static void resetBuffer() {
        buffer = new StringBuffer();
    }

    /**
     * @return logs stored in the buffer
     */
    public static String flushBuffer() {
        String ret = buffer.toString();
        buffer = new StringBuffer();
        return ret;
    }

    /**
     * Clear the log buffer
     */
    public static void clearBuffer() {
        buffer = new StringBuffer();
    }

    /**
     * Log string message, with given log level
     */
    public static final void log(int level, String message) {
        dispatch(level, message);
    }

    /**
     * Log exception
     */
    public static final void logException(int level, String message, Throwable e) {
        // Only these header lines pass through the mask and the sink; the stack trace itself goes
        // to standard error via printStackTrace, whatever the mask.
        dispatch(level, "Exception occurred: " + message
                + "\nException class:    " + e.getClass().getName()
                + "\nException message:  " + e.getMessage()
                + "\nException stack trace:");
        e.printStackTrace();
    }

    public static final void logIf(int level, boolean condition, String message) {
        if (condition) {
            dispatch(level, message);
        }
    }

    /**
     * Same as logIf: the layout code names it for errors seen on the screen.
     */
    public static final void logScreenError(int level, boolean condition, String message) {
        logIf(level, condition, message);
    }

    public static final void logBytes(int level, byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; ++i) {
            // Bytes print as signed decimals with a space after each, so {-1, 65} becomes -1 65
            // followed by a trailing space.
            sb.append(bytes[i] + " ");
        }
        dispatch(level, sb.toString());
    }

    /**
     * Log an error with a stack trace if not true
     */
    public static void assertTrue(boolean what, String message) {
        // The ERROR bit is tested here so the stack trace is skipped too when errors are masked
        // out; the fresh Throwable's trace starts in this method and shows its caller.
        if (!what && ((LEVEL_ERROR & levelMask) != 0)) {
            log(LEVEL_ERROR, message);
            new Throwable().printStackTrace();
        }
    }

    /**
     * Same as assertTrue.
     */
    public static void assertCondition(boolean what, String message) {
        assertTrue(what, message);
    }

    /**
     * Log a message for an enabled feature tag
     *
     * @param featureTag tag to enable, if not set message is not logged
     */
    public static final void logFeature(String featureTag, String message) {
        // A tag matches only if enableTag was called with an equal string, and a null tag never
        // matches.
        if (isTagEnabled(featureTag)) {
            logTagged(LEVEL_DEV_FEATURE, featureTag, message);
        }
    }

    /**
     * Set a interface for redirecting log output
     * @param aSink
     */
    public static void setSink(LogSink aSink) {
        // The outgoing sink is cleared before it is replaced; passing null sends later output back
        // to System.out.
        if (sink != null) {
            sink.clear();
        }
        sink = aSink;
    }

    /**
     * Set the level of displayed logs
     * @param levelMask
     */
    public static void setLevelMask(int levelMask) {
        Logger2.levelMask = levelMask;
    }

    private static final void dispatch(int Level, String message) {
        logTagged(Level, null, message);
    }

    private static final void logTagged(int Level, String optionalTag, String message) {
        // Feature messages skip the mask test entirely and are never captured in the buffer.
        if (Level == Logger2.LEVEL_DEV_FEATURE) {
            if (optionalTag != null) {
                output("DEV_FEATURE--> [" + optionalTag + "] " + message);
            } else {
                output("DEV_FEATURE-->" + message);
            }
        } else {
            // A level passes if any of its bits is in the mask, so a combined value such as 6
            // passes here, matches no branch below and ends on the UNKNOWN line.
            if ((Level & levelMask) == 0) {
                return;
            }

            if (Level == Logger2.LEVEL_TODO) {
                output("TODO->" + message);
            } else if (Level == Logger2.LEVEL_DEBUG) {

                output("DEBUG>" + message);
            } else if (Level == Logger2.LEVEL_ERROR) {

                output("ERROR>" + message);
            } else if (Level == Logger2.LEVEL_WARN) {

                output("WARN->" + message);
            } else if (Level == Logger2.LEVEL_DEV) {
                if (optionalTag != null) {
                    output("DEV--> [" + optionalTag + "] " + message);
                } else {
                    output("DEV-->" + message);
                }
            } else {
                // This line goes to System.out even when a sink is set.
                System.out.println("UNKNOWN " + message);
            }
            // Cut the beginning of the logs if needed
            if (buffer != null) {
                if (buffer.length() > maxBufferSize) {
                    buffer.delete(0, maxBufferSize / 2);
                }
                // The buffer receives the raw message without its level prefix.
                buffer.append(message + "\n");
            }
        }
    }

    private static final void output(String message) {
        if (sink != null) {
            sink.write(message);
        } else {
            System.out.println(message);
        }
    }

    private static boolean isTagEnabled(String tag) {
        for (int i = 0; i < enabledTags.length; ++i) {
            if (enabledTags[i].equals(tag)) {
                return true;
            }
        }

        return false;
    }

    public static void enableTag(String tag) {
        String tmp[] = enabledTags;
        enabledTags = new String[tmp.length + 1];
        System.arraycopy(tmp, 0, enabledTags, 0, tmp.length);
        enabledTags[enabledTags.length - 1] = tag;
    }
}
