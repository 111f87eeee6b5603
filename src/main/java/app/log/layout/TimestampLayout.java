/*
 * Abstract log4j 1.x layout base that supplies a cached timestamp, time-zone state, the process id
 * and throwable rendering. getTimestamp rebuilds its text only when the wall-clock second changes,
 * under a lock that also guards the shared Calendar. Subclasses choose the format by overriding
 * appendTime with the append helpers. The stack-trace separator may be switched to multi-line by
 * an environment property, which is read on the first getSeparator call.
 */
package app.log.layout;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

import config.loader.AppEnvironment;
import a.c.process.ProcessInfo;

public abstract class TimestampLayout extends Layout {

  /**
   * System property consulted for the pid when ProcessHandle is unavailable.
   */
  private static final String PID_PROPERTY = "pid";

  /**
   * Controls how an exception is rendered. When true, the output is just
   * the throwable's string form, e.g.
   * "java.lang.NullPointerException: value not initialized". When false,
   * every line of the stack trace is added, joined by the separator.
   */
  protected boolean throwableToString;

  /**
   * Set after the first getSeparator call, so the environment property is consulted only until
   * then.
   */
  private boolean multilineChecked = false;

  protected String separator = " | ";

  /**
   * Start, in epoch milliseconds, of the second that timestampBuffer currently shows.
   */
  private long lastSecond;

  /**
   * One buffer is reused, and callers receive it directly rather than a copy.
   */
  private StringBuffer timestampBuffer = new StringBuffer(40);

  /**
   * Guards lastSecond, timestampBuffer and the calendar, which calendarAt mutates in place.
   */
  private final Object timestampLock = new Object();

  /**
   * Our calendar, subject to the time zone.
   */
  private Calendar calendar;

  private String timeZoneId = null;

  private static final String MULTILINE_PROPERTY = "log4j.multiline-stacktrace";

  protected TimestampLayout() {
    // Subclasses that override setTimeZone have their override run here, during construction and
    // before their own field initializers.
    this.setTimeZone("GMT");
  }

  protected void setTimeZone(String timezoneID) {
    // TimeZone.getTimeZone returns GMT for an unknown ID, so timeZoneId holds the zone actually
    // used; "Nowhere/City" yields "GMT".
    calendar = Calendar.getInstance(TimeZone.getTimeZone(timezoneID));
    // Get a ZoneInfo that knows what it's called.
    this.timeZoneId = calendar.getTimeZone().getID();
  }

  public void setThrowableToString(boolean ts) {
    this.throwableToString = ts;
  }

  @Override
  public boolean ignoresThrowable() {
    return false;
  }

  public void activateOptions() {
  } // does nothing

  public void setMultiline(boolean m) {
    if (m) {
      // Newline plus four spaces puts each stack-trace line on its own indented line.
      setSeparator("\n    ");
    } else {
      setSeparator(" | ");
    }
  }

  protected String getSeparator() {
    // The property changes the separator only if the environment is initialized and the property
    // is set; otherwise the current separator is kept. A setMultiline call made before the first
    // use can be overridden by the property.
    if (!multilineChecked) {
      if (AppEnvironment.isInitialized() &&
          null != AppEnvironment.getString(MULTILINE_PROPERTY)) {
        setMultiline(AppEnvironment.getBoolean(MULTILINE_PROPERTY));
      }
      multilineChecked = true;
    }
    return separator;
  }

  protected void setSeparator(String separator) {
    this.separator = separator;
  }


  protected final StringBuffer getTimestamp() {
    long now = System.currentTimeMillis();

    // start of the current second
    long t = now - (int) (now % 1000);

    synchronized (timestampLock) {
      // Recalculate only when the second has changed since the last message.
      if (t != lastSecond) {
        lastSecond = t;
        Calendar c = calendarAt(now);
        timestampBuffer.setLength(0);
        appendTime(c, timestampBuffer);
      }
      return timestampBuffer;
    }
  }

  private Calendar calendarAt(long when) {
    // This mutates the shared calendar, so it is only called while timestampLock is held.
    Calendar c = getCalendar();
    c.setTimeInMillis(when);
    return c;
  }

  protected Calendar getCalendar() {
    return calendar;
  }

  protected String getTimeZoneId() {
    return timeZoneId;
  }


  protected static String getPid() {
    // Tries ProcessHandle first, then the pid system property, then ProcessInfo.
    try {
      Class processHandle = Class.forName("java.lang.ProcessHandle");
      Method current = processHandle.getDeclaredMethod("current");
      Object handle = current.invoke(null);
      Method pid = processHandle.getDeclaredMethod("pid");
      return ((Long) pid.invoke(handle)).toString();
    } catch (Exception ex) {
    }
    String pidString = System.getProperty(PID_PROPERTY);
    if (pidString == null) {
      try {
        pidString = String.valueOf(new ProcessInfo().getPid());
      } catch (Exception ex) {
        pidString = "???";
      }
    }
    return pidString;
  }

  protected StringBuffer appendTime(Calendar calendar,
      StringBuffer buff) {
    // The default format is HH:mm:ss; subclasses override this for longer formats.
    appendHms(calendar, buff);
    return buff;
  }

  protected StringBuffer appendHms(Calendar c, StringBuffer b) {
    int value = c.get(Calendar.HOUR_OF_DAY);
    // Each field is padded to two digits, so 9:05:07 becomes "09:05:07".
    if (value < 10) {
      b.append('0');
    }
    b.append(value);

    b.append(':');
    value = c.get(Calendar.MINUTE);
    if (value < 10) {
      b.append('0');
    }
    b.append(value);

    b.append(':');
    value = c.get(Calendar.SECOND);
    if (value < 10) {
      b.append('0');
    }
    b.append(value);
    return b;
  }

  protected StringBuffer appendDayName(StringBuffer b, Calendar c) {
    // Three-letter English abbreviation, or "???" for any other field value.
    String t1 = "???";
    switch (c.get(Calendar.DAY_OF_WEEK)) {
      case Calendar.MONDAY:
        t1 = "Mon";
        break;
      case Calendar.TUESDAY:
        t1 = "Tue";
        break;
      case Calendar.WEDNESDAY:
        t1 = "Wed";
        break;
      case Calendar.THURSDAY:
        t1 = "Thu";
        break;
      case Calendar.FRIDAY:
        t1 = "Fri";
        break;
      case Calendar.SATURDAY:
        t1 = "Sat";
        break;
      case Calendar.SUNDAY:
        t1 = "Sun";
        break;
    }
    b.append(t1);

    return b;
  }

  protected StringBuffer appendMonthName(StringBuffer b, Calendar c) {

    String t1 = "???";
    switch (c.get(Calendar.MONTH)) {
      case Calendar.JANUARY:
        t1 = "Jan";
        break;
      case Calendar.FEBRUARY:
        t1 = "Feb";
        break;
      case Calendar.MARCH:
        t1 = "Mar";
        break;
      case Calendar.APRIL:
        t1 = "Apr";
        break;
      case Calendar.MAY:
        t1 = "May";
        break;
      case Calendar.JUNE:
        t1 = "Jun";
        break;
      case Calendar.JULY:
        t1 = "Jul";
        break;
      case Calendar.AUGUST:
        t1 = "Aug";
        break;
      case Calendar.SEPTEMBER:
        t1 = "Sep";
        break;
      case Calendar.OCTOBER:
        t1 = "Oct";
        break;
      case Calendar.NOVEMBER:
        t1 = "Nov";
        break;
      case Calendar.DECEMBER:
        t1 = "Dec";
        break;
    }
    b.append(t1);
    return b;

  }

  protected StringBuffer appendDayOfMonth(Calendar c, StringBuffer b) {
    int day = c.get(Calendar.DAY_OF_MONTH);
    // Pads the day to two digits, so the 3rd becomes "03"; the year below is not padded.
    if (day < 10) {
      b.append('0');
    }
    b.append(day);
    return b;
  }

  protected StringBuffer appendYear(Calendar c, StringBuffer b) {
    b.append(c.get(Calendar.YEAR));
    return b;
  }

  /**
   * Adds nothing when the event has no throwable; otherwise the text is wrapped in " { " and " }".
   */
  protected StringBuffer appendThrowable(final LoggingEvent event,
      StringBuffer sb) {
    final ThrowableInformation information = event.getThrowableInformation();
    if (information != null) {
      sb.append(" { ");
      if (this.throwableToString) {
        Throwable t = information.getThrowable();
        sb.append(String.valueOf(t));
      } else {
        // Every line is trimmed and joined with the separator. For example, "java.lang.X: msg" and
        // "\tat A.b(A.java:1)" become "java.lang.X: msg | at A.b(A.java:1)".
        String[] stackTrace = information.getThrowableStrRep();
        for (int i = 0; i < stackTrace.length; i++) {
          if (i > 0) {
            sb.append(this.getSeparator());
          }
          sb.append(String.valueOf(stackTrace[i]).trim());
        }
      }
      sb.append(" }");
    }
    return sb;
  }
}
