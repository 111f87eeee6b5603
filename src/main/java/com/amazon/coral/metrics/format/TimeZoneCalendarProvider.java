/*
 * Hands out one Calendar per thread, each set to the zone given at construction, so callers can
 * change the returned Calendar without affecting other threads.
 */
package com.amazon.coral.metrics.format;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Provides thread-local Calendar instances with the TimeZone provided in the
 * constructor.
 */
class TimeZoneCalendarProvider implements CalendarProvider {

    private final TimeZone timeZone;
    private final ThreadLocal<Calendar> calendars = new ThreadLocal<Calendar>() {

        // Created lazily the first time a thread calls getCalendar.
        private Calendar createCalendar() {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZoneCalendarProvider.this.timeZone);
            return calendar;
        }

        @Override
        public Calendar initialValue() {
            return this.createCalendar();
        }

    };

    TimeZoneCalendarProvider(final TimeZone timeZone) {

        super();

        this.timeZone = timeZone;

    }

    @Override
    public Calendar getCalendar() {
        return this.calendars.get();
    }

}
