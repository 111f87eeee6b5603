package app.log.layout;

import org.apache.log4j.helpers.PatternParser;

public class ExtendedPatternParser extends PatternParser {

  public ExtendedPatternParser(String pattern) {
    super(pattern);
  }

  /**
   * Uses an escaping converter for 'm'; every other conversion character
   * is handled by the default parser.
   */
  @Override
  protected void finalizeConverter(char c) {
    // Only 'm' is replaced; other characters get the standard converters.
    switch (c) {
      case 'm':
        addConverter(new MessageConverter());
        break;
      default:
        // does not recognize custom conversion character
        super.finalizeConverter(c);
    }
  }
}
