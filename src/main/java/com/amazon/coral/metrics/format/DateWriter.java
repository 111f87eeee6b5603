package com.amazon.coral.metrics.format;

/**
 * Used for writing a date into a StringBuilder.
 *
 */
interface DateWriter {

    /**
     * Format the date value into the specified string builder using
     * the provided Calendar to format the value.
     */
    void format(StringBuilder builder, double time, CalendarProvider calendars);

}
