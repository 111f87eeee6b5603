package com.amazon.coral.metrics.format;

import java.util.Calendar;

/**
 * Provides Calendar instances. Implementations may have any ownership
 * strategy they wish. Callers of getCalendar() should be aware that
 * they may or may not own the returned instance and so it is the caller's
 * responsibility to be aware of that and to make a copy should it wish
 * the calendar instance to be stable. Built-in implementations of this
 * interface make thread-local guarantees.
 *
 */
interface CalendarProvider {
    /**
     * The caller may not own the returned instance and should copy it if the calendar must stay
     * stable.
     */
    Calendar getCalendar();
}
