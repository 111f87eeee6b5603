/*
 * Writes a millisecond timestamp as local date and time plus a numeric zone offset, in the shape
 * year-MM-ddTHH:mm:ss followed by a sign and hhmm. The calendar comes from the provider, so the
 * provider's time zone decides both the fields and the offset.
 */
package com.amazon.coral.metrics.format;

import java.util.Calendar;

class DateFormatter implements DateWriter {

    @Override
    public void format(final StringBuilder pattern, final double value,
                      final CalendarProvider calendarProvider) {
        final Calendar cal = calendarProvider.getCalendar();
        // The cast truncates any fractional milliseconds toward zero.
        cal.setTimeInMillis((long) value);
        final int year = cal.get(Calendar.YEAR);
        // Add 1, since months are zero-based
        final int month = cal.get(Calendar.MONTH) + 1;
        final int date = cal.get(Calendar.DAY_OF_MONTH);
        final int hour = cal.get(Calendar.HOUR_OF_DAY);
        final int minute = cal.get(Calendar.MINUTE);
        final int second = cal.get(Calendar.SECOND);
        // Zone and DST offsets are in milliseconds, and dividing by 60000 gives minutes. For
        // example, -330 minutes gives negative true, offsetHour |-330/60| = 5 and offsetMinute
        // |-330%60| = 30, which is written as -0530.
        final int offset = (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 60000;
        final boolean negative = offset < 0;
        final int offsetHour = Math.abs(offset / 60);
        final int offsetMinute = Math.abs(offset % 60);

        // The year is written without padding, while each later field is padded to two digits.
        pattern.append(year);
        pattern.append('-');
        if (month < 10) { pattern.append('0'); }
        pattern.append(month);
        pattern.append('-');
        if (date < 10) { pattern.append('0'); }
        pattern.append(date);
        pattern.append('T');
        if (hour < 10) { pattern.append('0'); }
        pattern.append(hour);
        pattern.append(':');
        if (minute < 10) { pattern.append('0'); }
        pattern.append(minute);
        pattern.append(':');
        if (second < 10) { pattern.append('0'); }
        pattern.append(second);
        // A zero offset is not negative, so it is written as +0000.
        if (negative) { pattern.append('-'); } else { pattern.append('+'); }
        if (offsetHour < 10) { pattern.append('0'); }
        pattern.append(offsetHour);
        if (offsetMinute < 10) { pattern.append('0'); }
        pattern.append(offsetMinute);
    }
}
