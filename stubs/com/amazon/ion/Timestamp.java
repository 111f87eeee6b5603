/*
 * Stand-in for the Ion library's timestamp: a point in time with a precision and a local offset in
 * minutes (null when unknown), in the Ion text form yyyy-mm-ddThh:mm:ss.fff+hh:mm.
 */
package com.amazon.ion;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unlike the Ion library's Timestamp, which rejects out-of-range fields with
 * IllegalArgumentException, no method here checks field ranges. valueOf checks only the layout of
 * the text, so a day of 2021-02-30 or an hour of 25 is kept as given. getMillis then lets the
 * lenient GregorianCalendar roll such a value over, so February 30 in 2021 counts as March 2.
 */
public final class Timestamp implements Comparable<Timestamp> {
    public enum Precision { YEAR, MONTH, DAY, MINUTE, SECOND, FRACTION }

    public static final Integer UTC_OFFSET = 0;
    public static final Integer g_3 = UTC_OFFSET;

    private static final Pattern TEXT = Pattern.compile(
            "(\\d{4})(?:T|-(\\d{2})(?:T|-(\\d{2})(?:T(?:(\\d{2}):(\\d{2})(?::(\\d{2})(\\.\\d+)?)?(Z|[+-]\\d{2}:\\d{2}))?)?)?)?");

    private final Precision precision;
    private final int year, month, day, hour, minute, second;
    private final BigDecimal fraction;
    private final Integer offset;

    private Timestamp(Precision precision, int year, int month, int day, int hour, int minute, int second,
                      BigDecimal fraction, Integer offset) {
        this.precision = precision;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.fraction = fraction;
        this.offset = offset;
    }

    /** A date of day precision. */
    public Timestamp(int year, int month, int day) {
        this(Precision.DAY, year, month, day, 0, 0, 0, null, null);
    }

    /** The instant millis, shown in the given local offset (minutes, null for unknown). */
    public Timestamp(long millis, Integer localOffset) {
        this(fromMillis(millis, localOffset));
    }

    private Timestamp(Timestamp t) {
        this(t.precision, t.year, t.month, t.day, t.hour, t.minute, t.second, t.fraction, t.offset);
    }

    private static Timestamp fromMillis(long millis, Integer offset) {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(millis + (offset == null ? 0 : offset) * 60000L);
        BigDecimal frac = BigDecimal.valueOf(c.get(Calendar.MILLISECOND)).movePointLeft(3);
        return new Timestamp(Precision.FRACTION, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND), frac, offset);
    }

    public static Timestamp forMillis(long millis, Integer localOffset) {
        return new Timestamp(millis, localOffset);
    }

    /** Used by the binary reader: fields as stored, fraction null below FRACTION precision. */
    public static Timestamp forFields(Precision p, int year, int month, int day, int hour, int minute,
                                      int second, BigDecimal fraction, Integer offset) {
        return new Timestamp(p, year, month, day, hour, minute, second, fraction, offset);
    }

    public static Timestamp now() {
        return new Timestamp(System.currentTimeMillis(), UTC_OFFSET);
    }

    public static Timestamp valueOf(CharSequence text) {
        Matcher m = TEXT.matcher(text.toString().trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("invalid timestamp: " + text);
        }
        int y = Integer.parseInt(m.group(1));
        if (m.group(2) == null) {
            return new Timestamp(Precision.YEAR, y, 1, 1, 0, 0, 0, null, null);
        }
        int mo = Integer.parseInt(m.group(2));
        if (m.group(3) == null) {
            return new Timestamp(Precision.MONTH, y, mo, 1, 0, 0, 0, null, null);
        }
        int d = Integer.parseInt(m.group(3));
        if (m.group(4) == null) {
            return new Timestamp(Precision.DAY, y, mo, d, 0, 0, 0, null, null);
        }
        String off = m.group(8);
        Integer offset = null;
        if (off.equals("Z")) {
            offset = 0;
        } else if (!off.equals("-00:00")) {
            int v = Integer.parseInt(off.substring(1, 3)) * 60 + Integer.parseInt(off.substring(4));
            offset = off.charAt(0) == '-' ? -v : v;
        }
        int h = Integer.parseInt(m.group(4)), mi = Integer.parseInt(m.group(5));
        if (m.group(6) == null) {
            return new Timestamp(Precision.MINUTE, y, mo, d, h, mi, 0, null, offset);
        }
        int s = Integer.parseInt(m.group(6));
        if (m.group(7) == null) {
            return new Timestamp(Precision.SECOND, y, mo, d, h, mi, s, null, offset);
        }
        return new Timestamp(Precision.FRACTION, y, mo, d, h, mi, s, new BigDecimal("0" + m.group(7)), offset);
    }

    public static Timestamp a(String text) {
        return valueOf(text);
    }

    public static Timestamp c() {
        return now();
    }

    public Precision getPrecision() { return precision; }
    public int getYear() { return year; }
    public int getMonth() { return month; }
    public int getDay() { return day; }
    public int getHour() { return hour; }
    public int getMinute() { return minute; }
    public int getSecond() { return second; }
    public BigDecimal getFractionalSecond() { return fraction; }
    public Integer getLocalOffset() { return offset; }

    public int j() { return year; }
    public int k() { return month; }
    public int l() { return day; }

    /** The instant, as milliseconds since 1970 UTC. */
    public long getMillis() {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month - 1, day, hour, minute, second);
        long ms = c.getTimeInMillis() - (offset == null ? 0 : offset) * 60000L;
        return fraction == null ? ms : ms + fraction.movePointRight(3).longValue();
    }

    public long f() { return getMillis(); }

    public Date dateValue() { return new Date(getMillis()); }

    public Date d() { return dateValue(); }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(String.format("%04d", year));
        if (precision == Precision.YEAR) return b.append('T').toString();
        b.append(String.format("-%02d", month));
        if (precision == Precision.MONTH) return b.append('T').toString();
        b.append(String.format("-%02d", day));
        if (precision == Precision.DAY) return b.toString();
        b.append(String.format("T%02d:%02d", hour, minute));
        if (precision != Precision.MINUTE) {
            b.append(String.format(":%02d", second));
            if (precision == Precision.FRACTION && fraction != null) {
                String f = fraction.toPlainString();
                int dot = f.indexOf('.');
                if (dot >= 0 && dot + 1 < f.length()) b.append(f.substring(dot));
            }
        }
        if (offset == null) return b.append("-00:00").toString();
        if (offset == 0) return b.append('Z').toString();
        int o = Math.abs(offset);
        return b.append(String.format("%c%02d:%02d", offset < 0 ? '-' : '+', o / 60, o % 60)).toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Timestamp && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public int compareTo(Timestamp other) {
        return Long.compare(getMillis(), other.getMillis());
    }
}
