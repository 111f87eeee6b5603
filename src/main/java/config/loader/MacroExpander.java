package config.loader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/** Registers "$"-prefixed macros and expands them in strings, maps and vectors of config values. */
class MacroExpander {
    /** macro names ("$"-prefixed) and their values **/
    private final Map<String, config.store.ConfigStore> macros = new HashMap<>();

    /**
     * Registers a top level constant with the expander.
     * A duplicate name replaces the earlier value.
     */
    void register(String name, config.store.ConfigStore value) {
      // Names must start with "$", and neither the name nor the value may be null.
      if (name == null || value == null || !name.startsWith("$")) {
        throw new ConfigException("Can't register macro with invalid name(" + name + ") or future(" + value + ")");
      }
      macros.put(name, value);
    }

    /**
     * Returns the value registered for the macro name, or the name itself if
     * there is none or its value is null.
     **/
    String resolveMacro(String entry) {
      String ret = entry;
      config.store.ConfigStore value = macros.get(entry);
      // A registered macro whose value is null expands to its own name.
      if (value != null) ret = value.getValue();
      if (ret == null) ret = entry;
      return ret;
    }



    /**
     * Expands all recognized macros in the object graph.
     *
     * @param obj root of the config target
     */
    Object expandAll(Object obj) {
      if (obj instanceof String) {
        return expandString((String)obj);
      }
      else if (obj instanceof Map) {
        Map m = (Map)obj;

        for (Iterator iter = m.entrySet().iterator(); iter.hasNext();) {
          Map.Entry entry = (Map.Entry)iter.next();
          Object val = entry.getValue();

          // Strings are replaced in place in their entry; other values are expanded recursively,
          // and the containing map or vector is changed directly.
          if (val instanceof String) {
            // just reach in and change the object value
            entry.setValue(expandString((String)val));
          }
          else {
            expandAll(entry.getValue());
          }
        }

      }
      else if (obj instanceof Vector) {
        Vector v = (Vector)obj;

        for (int i = 0; i < v.size(); i++) {
          Object val = v.elementAt(i);
          if (val instanceof String) {
            v.setElementAt(expandString((String) val), i);
          }
          else {
              expandAll(val);
          }
        }
      }
      return obj;
    }

    /** implementation for expanding macros in a single string, split out from expandAll */
    String expandString(String s) {
        int i = 0;

        // The scan restarts from i after each change, so replaced text is not expanded again.
        while ((i = s.indexOf("$", i)) != -1 && i < s.length()) {
            // "^$" escapes the "$": drop the "^" and search on past the "$"
            if (i > 0 && s.charAt(i - 1) == '^') {
                // Removing "^" shifts the "$" down to i-1, and i is left unchanged, so the search
                // moves past that "$".
                s = s.substring(0, i - 1) + s.substring(i);
                continue;
            }
            String ss = s.substring(i + 1);

            // the macro name runs up to the next delimiter
            StringTokenizer st = new StringTokenizer(ss, " \n\t\r$./\\,-)(*&%#@!'\";:<>?|][}{+=^");
            // A "$" followed only by delimiters, or at the end of the string, gives no token,
            // and is left as it is.
            if (!st.hasMoreTokens()) {
                i++;
                continue;
            }
            String macro = st.nextToken();

            // end of the macro, "$" included
            int end = i + macro.length() + 1;

            // a macro followed by whitespace is left as it is
            if (end != s.length() && " \n\t\r".indexOf(s.charAt(end)) != -1) {
                i = end;
                continue;
            }

            String resolvedChunk = resolveMacro(s.substring(i, end));
            String head = s.substring(0, i) + resolvedChunk;

            // bump the seek past the resolved replacement
            i = head.length();

            if (end != s.length()) {
                // a "$" right after the macro name ends it and is dropped
                if (s.charAt(end) == '$') {
                    // This lets "$A$B" join two macros without a separator.
                    end++;
                }
                s = head + s.substring(end, s.length());
                continue;
            }
            s = head;
        } // end of while
        return s;
    }

}// class MacroExpander
