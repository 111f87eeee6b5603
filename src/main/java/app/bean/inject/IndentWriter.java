/*
 * Builds description text in a buffer. The current indent is added lazily at the start of each
 * line, so nested sources can be printed with increaseIndent/decreaseIndent around them. It also
 * records which value sources were already described, so cyclic graphs are printed only once.
 */
package app.bean.inject;

import java.util.HashSet;
import java.util.Set;

class IndentWriter {
  /**
   * Each level adds two spaces; decreaseIndent at zero is a no-op.
   */
  private String indent = "";
  private boolean lineStart;
  private StringBuffer buff = new StringBuffer();
  private static final String BREAK_LINE = System.getProperty("line.separator");
  private final Set visited = new HashSet();

  public void increaseIndent() {
    this.indent += "  ";
  }

  public void decreaseIndent() {
    if (indent.length() >= "  ".length()) {
      indent = indent.substring(0, indent.length() - "  ".length());
    }
  }

  public void write(String data) {
    // lineStart begins false, so text written before the first newLine is never indented.
    if (lineStart) {
      buff.append(indent);
      lineStart = false;
    }
    buff.append(data);
  }

  public void newLine() {
    buff.append(BREAK_LINE);
    lineStart = true;
  }

  public String getText() {
    return buff.toString();
  }


  /**
   * A second mark of the same source throws; callers check isVisited first.
   */
  public void markVisited(ValueSource valueSource) {
    boolean b = visited.add(valueSource);
    if (!b) {
      throw new IllegalArgumentException("already visited " + valueSource);
    }
  }

  public boolean isVisited(ValueSource valueSource) {
    return visited.contains(valueSource);
  }
}
