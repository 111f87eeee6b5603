package config.loader;

import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Dot-separated key path, split into its components.
 * Supports hasNext() to check if there are any more components and next() to
 * retrieve the next one in iteration.
 */
final class KeyPath {
    private String path;
    List segments = new LinkedList(); // List<String>
    int index;

    /** Splits the key path and stores its components into a linked list */
    public KeyPath(final String path) throws ConfigException {
      this.path = path;

      // throws if the path doesn't parse
      StringTokenizer st = new StringTokenizer(path, ".", true); // returns the delimiters too
      // An empty path has no tokens and throws "empty key".
      if (!st.hasMoreElements()) {
        throw new ConfigException("empty key");
      }
      String tok;

      // initial key, no leading "."
      tok = st.nextToken();
      checkToken(!tok.equals(".")); // initial delim

      segments.add(tok);

      while (st.hasMoreTokens()) {
        tok = st.nextToken();
        checkToken(tok.equals(".")); // this position needs a delim

        checkToken(st.hasMoreElements()); // not expected to end on delim
          
        tok = st.nextToken();
        checkToken(!tok.equals(".")); // no two delims in a row

        segments.add(tok);
      }
    }

    private void checkToken(boolean cond) {
      if (!cond) {
        throw new ConfigException("Cannot parse key: " + this.path);
      }
    }

    /** Whether there are components left to iterate over */
    public boolean hasNext() {
      return (index < segments.size());
    }

    /** Returns the next component; List.get throws if there is none */
    public String next() {
      return (String) segments.get(index++);
    }

    /**
     * @return a copy sharing the components, at the same position
     */
    public KeyPath copy() {
        // The segment list is shared, not copied, so the copy and the original iterate
        // independently over the same segments.
        return new KeyPath(this.segments, this.index);
    }

    private KeyPath(List l, int index) {
      this.segments = l;
      this.index = index;
    }
}
