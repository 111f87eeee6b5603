/*
 * Writes a millisecond timestamp as an HTTP style date, "Day, DD Mon YYYY HH:MM:SS Zone", using a
 * Calendar from the provider. Day, hour, minute and second are padded to two digits; the year is
 * not.
 */
package com.amazon.coral.metrics.format;

import java.util.Calendar;
import java.util.TimeZone;

class HttpDateFormatter implements DateWriter {

    private static final String[] shortDayNames
            = new String[] {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    private static final String[] shortMonthNames = new String[] {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
            "Aug", "Sep", "Oct", "Nov", "Dec"};

    @Override
    public void format(final StringBuilder builder, final double time, final CalendarProvider calendars) {

        final Calendar calendar = calendars.getCalendar();
        // The fractional part of the time is dropped by the cast.
        calendar.setTimeInMillis((long) time);

        final int year = calendar.get(Calendar.YEAR);
        // Calendar months count from 0, so 1 is added here and taken off again in monthName.
        final int month = 1 + calendar.get(Calendar.MONTH);
        final int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        final int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);
        final int second = calendar.get(Calendar.SECOND);

        // Any nonzero daylight offset chooses the zone's daylight short name, otherwise the
        // standard one.
        final boolean usingDaylightSavings = calendar.get(Calendar.DST_OFFSET) != 0;

        final String timeZoneName =
                calendar.getTimeZone().getDisplayName(usingDaylightSavings, TimeZone.SHORT);

        final String dayName = dayName(dayOfWeek);
        final String monthName = monthName(month);

        builder.append(dayName);
        builder.append(", ");

        if (dayOfMonth < 10) {
            builder.append('0');
        }
        builder.append(dayOfMonth);
        builder.append(' ');
        builder.append(monthName);
        builder.append(' ');
        builder.append(year);
        builder.append(' ');

        if (hour < 10) {
            builder.append('0');
        }
        builder.append(hour);
        builder.append(':');
        if (minute < 10) {
            builder.append('0');
        }
        builder.append(minute);
        builder.append(':');
        if (second < 10) {
            builder.append('0');
        }
        builder.append(second);

        builder.append(' ');
        builder.append(timeZoneName);

    }

    private String dayName(final int dayOfWeek) {
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7, matching the array order once 1 is
        // taken off.
        return shortDayNames[dayOfWeek - 1];
    }

    private String monthName(final int month) {
        return shortMonthNames[month - 1];
    }

}
