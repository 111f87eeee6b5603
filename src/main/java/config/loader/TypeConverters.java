package config.loader;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/** Basic static converters from stored config values to basic types.
 *
 * Strings are parsed for numbers, booleans and enums; other types are only cast.
 * List is restricted, and will not handle String.split
 *
 * Exceptions can be type conversion or formatting, and are thrown up
 **/
public class TypeConverters {

    /** returns the value if it is a String, else null */
    static String asString(Object v) {
            if (v instanceof String) return (String)v;
            else return null;
    }

    /** returns the value if it is a Map, else null */
    static Map asMap(Object v) {
      if (v instanceof Map) return (Map)v;
      else return null;
    }

    /** returns the value if it is a List (a Vector included), else null */
    static List asList(Object v) {
            if (v instanceof List) { return (List)v; }
            else return null;
    }

    /** converts starting types to an Integer capable of holding a 32-bit int */
    static public Integer asInteger(Object v) {
      // A String is parsed and throws NumberFormatException if it is malformed; other Numbers are
      // narrowed, so a Long of 2^32 becomes 0.
      if (v != null && v instanceof String) { return Integer.valueOf((String)v); }
      else if (v instanceof Integer)        { return (Integer)v; }
      else if (v instanceof Number)         { return Integer.valueOf(((Number)v).intValue()); }
      else                                  { return null; }
    }

    /** converts starting types to an Long capable of holding a 64-bit int */
    static public Long asLong(Object v) {
      // Strings are parsed and throw NumberFormatException if malformed.
      if (v != null && v instanceof String) { return Long.valueOf((String)v); }
      else if (v instanceof Long)           { return (Long)v; }
      else if (v instanceof Number)         { return Long.valueOf(((Number)v).longValue()); }
      else                                  { return null; }
    }

    /** converts starting types to a floating point number covering 64 bits */
    static public Double asDouble(Object v) {
      // A String is parsed with Double.valueOf, so "1e3" gives 1000.0.
      if (v != null && v instanceof String) { return Double.valueOf((String)v); }
      else if (v instanceof Double)         { return (Double)v; }
      else if (v instanceof Number)         { return Double.valueOf(((Number)v).doubleValue()); }
      else                                  { return null; }
    }

    /** converts a String by its first letter (T/Y/1 or F/N/0), or casts a Boolean */
    static public Boolean asBoolean(Object v) {
        if (v != null && v instanceof String) {
            // Only the first letter counts, so "yes", "Yep" and "1x" all give true; an empty
            // string throws StringIndexOutOfBoundsException.
            char ch = ((String)v).toUpperCase().charAt(0);

            if (ch == 'T' || ch == 'Y' || ch == '1') {
              return Boolean.valueOf(true);
            }
            else if (ch == 'F' || ch == 'N' || ch == '0') {
              return Boolean.valueOf(false);
            }
            else {
              throw new ConfigException("Unable to convert string value to bool: " + (String)v);
            }
        }
        else if (v instanceof Boolean) {
          return (Boolean)v;
        }


        // Any other non-null type gives null rather than throwing.
        return null;
    }

    /** converts starting type to a enum type */
    @SuppressWarnings("unchecked")
    static public Enum asEnum(Object value, Class enumClass) {
      Enum ev = null;

      if (value == null) {
        return ev;
      }

      // The enum class is checked only for non-null values, so a null value returns null even when
      // the class is invalid.
      if (enumClass == null || !enumClass.isEnum()) {
        throw new ConfigException("enumClass null or not an enum.");
      }

      if (value.getClass().equals(enumClass)) {
        ev = (Enum)value;
        return ev;
      }

      if (value instanceof String) {
        String s = (String)value;

        // look up the enum's static valueOf(String)
        try {
          Method m = enumClass.getMethod("valueOf", new Class[] {String.class} );
          // Enum valueOf is case-sensitive and throws for an unknown name; that failure is
          // rethrown as a ConfigException.
          ev = (Enum)m.invoke(null, new Object[] {s});
          return ev;
        } catch (Exception e) {
          throw new ConfigException("Unable to convert string to enum: " + s);
        }
      }
      // Values that are neither the enum type nor a String give null.
      return ev;
    }

} // class
