/*
 * Pattern layout whose parser is ExtendedPatternParser, so 'm' conversions are rendered through
 * MessageConverter.
 */
package app.log.layout;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.helpers.PatternParser;

public class ExtendedPatternLayout extends PatternLayout {

  public ExtendedPatternLayout() {
    super();
  }

  public ExtendedPatternLayout(String s) {
    super(s);
  }

  @Override
  protected PatternParser createPatternParser(String pattern) {
    return new ExtendedPatternParser(pattern);
  }

}
