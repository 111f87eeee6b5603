package app.log.layout;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.spi.LoggingEvent;

//Conversion character 'm' for logging message body
class MessageConverter extends PatternConverter {

  // escapes to perform
  private Map escapes = null;

  MessageConverter() {
    escapes = defaultEscapes();
  }

  @Override
  protected String convert(final LoggingEvent event) {
    if (event == null) {
      throw new NullPointerException("The LoggingEvent mustn't be null.");
    }
    return escape(event.getRenderedMessage());
  }

  private String escape(String input) {
    // skip escaping if possible
    if (isPrintable(input))
      return input;

    StringBuilder result = new StringBuilder();
    for (int i = 0; i < input.length(); i++) {
      // Boxing to Character is needed because the escape map is keyed by Character.
      Character ch = input.charAt(i);
      if (escapes.containsKey(ch)) {
        result.append(escapes.get(ch));
      } else if (Character.isISOControl(input.charAt(i))) {
        result.append("\\u");
        result.append(toHex4(input.charAt(i)));
      } else {
        result.append(input.charAt(i));
      }
    }
    return result.toString();
  }

  private boolean isPrintableChar(char ch) {
    return !Character.isISOControl(ch) && !escapes.containsKey(ch);
  }

  /**
   * The loop stops at the first character that needs escaping. The string counts as printable only
   * if the loop reached the end, so an empty string is printable.
   */
  public boolean isPrintable(String chars) {
    int i = 0;
    for (; i < chars.length(); i++) {
      if (!isPrintableChar(chars.charAt(i)))
        break;
    }
    return chars.length() <= i;
  }

  private String toHex4(int c) {
    return String.format("%04x", new Integer(c));
  }

  /**
   * Each call builds a new map, so changes to one converter's map do not affect others.
   */
  public static Map defaultEscapes() {
    Map ret = new HashMap();
    ret.put(new Character((char) 8), "\\b");
    ret.put(new Character((char) 12), "\\f");
    ret.put(new Character((char) 10), "\\n");
    ret.put(new Character((char) 13), "\\r");
    ret.put(new Character((char) 9), "\\t");
    return ret;
  }
};
