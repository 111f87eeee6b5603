package com.amazon.conversion.errors;

/**
 * Defines different log levels to be used while logging a message.
 * The order is as follows:
 *  DEBUG < INFO < IGNORE < WARNING < ERROR < NONE
 *
 * If the user wishes NO logs, use the m_level above ERROR
 */
public enum LogLevel {
    /**
     * Numeric levels set the order; NONE is far above ERROR so a threshold of NONE lets no message
     * through.
     */
    DEBUG(-2, "Debug", "D"),
    INFO(-1, "Info", "I"),
    /**
     * IGNORE shares the shorthand "I" with INFO, so the shorthand cannot be mapped back to a
     * single level.
     */
    IGNORE(0, "Ignore", "I"),
    WARNING(1, "Warning", "W"),
    ERROR(2, "Error", "E"),
    NONE(100, "None", "N");

    /** Numeric value of the log level. */
    private final int m_level;

    /**
     * Display name; getMessageLevel matches input against this name, ignoring case.
     */
    private final String m_logLevelName;

    /** Short hand for the log level. For e.g. DEBUG --> D */
    private final String m_shortHandMessageLevel;

    private LogLevel(final int level, final String logLevelName, final String msgLevel) {
        m_level = level;
        m_logLevelName = logLevelName;
        m_shortHandMessageLevel = msgLevel;
    }
    /**
     * Return the m_level.
     */
    public int getLevel() {
        return m_level;
    }

    /**
     * Return m_level as shorthand notation.
     */
    public String getShortHandMessageLevel() {
        return m_shortHandMessageLevel;
    }

    /**
     * Return log level name
     */
    public String getLogLevelName() {
        return m_logLevelName;
    }

    /**
     * Get log level for the given string.
     * Defaulting to DEBUG, in case the string is not matching with any log level.
     *
     * @param messageLevel - message level in string.
     * @return message level.
     */
    public static LogLevel getMessageLevel(final String messageLevel) {
        // A linear scan over the six constants, matching case-insensitively, so "warning" and
        // "WARNING" both resolve to WARNING.
        for (LogLevel logLevel: values()) {
            // A null messageLevel throws NullPointerException here rather than falling back to
            // DEBUG.
            if (messageLevel.equalsIgnoreCase(logLevel.m_logLevelName)) {
                return logLevel;
            }
        }

        // An unknown name falls back to the most verbose level, so nothing is hidden because of a
        // typo.
        return DEBUG;
    }
}
