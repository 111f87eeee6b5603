package app.log.layout;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;

import org.apache.log4j.MDC;
import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.spi.LoggingEvent;

import config.loader.AppEnvironment;

/**
 * <p>
 * A log4j Layout that prints timestamps and request ids before formatted
 * messages. The request id is taken from the MDC, using the key "requestId",
 * falling back to "RequestId".
 * </p>
 * <p>
 * The timezone used for logged messages can be set by setting the timeZone
 * attribute, which must be one of the supported values listed in
 * {@link java.util.TimeZone#getAvailableIDs()}.
 * </p>
 * <p>
 * Messages may be prepended with location information by specifying
 * "includeLocation". If "includeLocation" is not set, messages are prepended by
 * logger name.
 * </p>
 * <p>
 * The RequestLayout can be configured in a configuration file.
 * <dl>
 * <dt>{@code timeZone}</dt>
 * <dd>Set this to a supported value in {@link java.util.TimeZone#getAvailableIDs()} to have
 * timestamps displayed in this time zone. The default value is GMT.</dd>
 * <dt>{@code requestIdKey}</dt>
 * <dd>Set this if your HttpFilter or other RequestID manager uses a different
 * name for the request id than "requestId".</dd>
 * <dt>{@code customerIdKey}</dt>
 * <dd>Set this to the key used to retrieve customer id from MDC. The default
 * setting is "customerId".</dd>
 * <dt>{@code includeLocation}</dt>
 * <dd>Setting this to true directs the RequestLayout to substitute location
 * information (e.g., caller method and line number) for the logger name as a
 * prefix to log messages. The default is false.</dd>
 * <dt>{@code includeNdc}</dt>
 * <dd>Setting this to true directs the RequestLayout to prepend messages with
 * the NDC of the thread doing the logging. The NDC is omitted from the log if
 * the thread has none. The default is false.</dd>
 * </dl>
 * </p>
 */
public class RequestLayout extends TimestampLayout {

  /**
   * Static, so the last setTimeZone call on any instance sets the prefix for all of them.
   */
  private static String context;

  /**
   * Host name is resolved once, when the class is loaded.
   */
  private static final String hostPrefix = "@" + resolveHostName() + ":0 [";

  private String requestIdKey = "requestId";

  private String requestIdFallbackKey = "RequestId";

  private String customerIdKey = "customerId";

  private String remoteAddressKey = "remoteAddress";

  private String sessionIdKey = "sessionId";

  private String marketplaceIdKey = "marketplaceId";

  private boolean includeLocation = false;

  private boolean includeNdc = false;

  private PatternConverter messageConverter = new MessageConverter();

  public void setRequestIdKey(String requestIdKey) {
    this.requestIdKey = requestIdKey;
  }

  public void setRequestIdFallbackKey(String requestIdFallbackKey) {
    this.requestIdFallbackKey = requestIdFallbackKey;
  }

  public void setCustomerIdKey(String customerIdKey) {
    this.customerIdKey = customerIdKey;
  }

  public void setRemoteAddressKey(String remoteAddressKey) {
    this.remoteAddressKey = remoteAddressKey;
  }

  public void setSessionIdKey(String sessionIdKey) {
    this.sessionIdKey = sessionIdKey;
  }

  public void setMarketplaceIdKey(String marketplaceIdKey) {
    this.marketplaceIdKey = marketplaceIdKey;
  }

  public void setIncludeLocation(boolean includeLocation) {
    this.includeLocation = includeLocation;
  }

  public void setIncludeNdc(boolean includeNdc) {
    this.includeNdc = includeNdc;
  }

  @Override
  public String format(final LoggingEvent event) {
    final StringBuffer sbuf = new StringBuffer();
    appendEvent(event, sbuf);
    return sbuf.toString();
  }


  /**
   * Line shape: timestamp zone app pid-requestId@host:0 [LEVEL] <customer@address> (thread) <ndc>
   * logger: message { throwable } footer.
   */
  protected void appendEvent(final LoggingEvent event, final StringBuffer buff) {
    appendRequestPrefix(buff);
    buff.append(event.getLevel().toString());
    Object customerId = MDC.get(customerIdKey);
    Object remoteAddress = MDC.get(remoteAddressKey);
    // The angle-bracket part is written only when the customer id or the remote address is
    // present.
    if ((customerId == null) && (remoteAddress == null)) {
      buff.append("] (");
    } else {
      buff.append("] <");
      if (customerId != null) {
        buff.append(customerId);
      }
      if (remoteAddress != null) {
        buff.append("@").append(remoteAddress);
      }
      buff.append("> (");
    }
    buff.append(Thread.currentThread().getName());
    buff.append(") ");
    // NDC is written only when requested and present.
    if (includeNdc && (event.getNDC() != null)) {
      buff.append('<').append(event.getNDC()).append("> ");
    }
    if (includeLocation) {
      buff.append(event.getLocationInformation().fullInfo);
    } else {
      buff.append(event.getLoggerName());
    }
    buff.append(": ");

    // use pattern layout for message
    messageConverter.format(buff, event);

    appendThrowable(event, buff);
    appendMdcFooter(buff);
    buff.append(LINE_SEP);
  }

  @Override
  public void setTimeZone(String timezoneID) {
    // The prefix is rebuilt after the superclass updates the zone ID, so it holds the canonical
    // name.
    super.setTimeZone(timezoneID);
    // cache this to use each logging event
    context =
        " " +
            getTimeZoneId() +
            " " +
            resolveAppName() +
            " " +
            getPid() +
            '-';
  }

  // ///////////////////////////////////////////////////////////////////

  protected void appendRequestPrefix(StringBuffer buff) {
    buff.append(getTimestamp());
    buff.append(context);
    Object requestIdValue = null;
    if (requestIdKey != null) {
      requestIdValue = MDC.get(requestIdKey);
    }
    if (requestIdValue == null && requestIdFallbackKey != null) {
      requestIdValue = MDC.get(requestIdFallbackKey);
    }
    // "0" stands in when neither MDC key holds a request id, so the field is never empty.
    if (requestIdValue == null) {
      requestIdValue = "0";
    }
    buff.append(requestIdValue);
    buff.append(hostPrefix);
  }

  @Override
  protected StringBuffer appendTime(Calendar c, StringBuffer b) {
    appendDayName(b, c);
    b.append(' ');
    appendMonthName(b, c);
    b.append(' ');
    appendDayOfMonth(c, b);
    b.append(' ');
    appendHms(c, b);
    b.append(' ');
    appendYear(c, b);
    return b;
  }


  private static String resolveHostName() {
    // AppEnvironment values are preferred; system lookups are the fallback before it is
    // initialized.
    if (AppEnvironment.isInitialized()) {
      return AppEnvironment.getConfigFile();
    } else {
      try {
        return InetAddress.getLocalHost().getHostName();
      } catch (UnknownHostException e) {
        e.printStackTrace();
      }
      return "unknown-host";
    }
  }

  private static String resolveAppName() {
    if (AppEnvironment.isInitialized()) {
      return AppEnvironment.getAppName();
    } else {
      String appName = System.getProperty("app");
      if (appName == null)
        appName = "unknown-app";
      return appName;
    }
  }

  private void appendMdcFooter(final StringBuffer buff) {
    // the request id is repeated only when a session id is present
    if (MDC.get(sessionIdKey) != null) {
      appendMdcField(", RID=", requestIdKey, buff);
    }

    appendMdcField(", SESSION=", sessionIdKey, buff);
    appendMdcField(", MARKETPLACE=", marketplaceIdKey, buff);
  }

  private void appendMdcField(final String label,
      final String key,
      final StringBuffer buff) {
    Object value = MDC.get(key);
    if (value != null) {
      buff.append(label);
      buff.append(value);
    }
  }
}
