/*
 * Sets JavaBeans properties on an object from a name-to-value map. The constructor introspects a
 * class once and keeps each writable property's setter. applyProperties then resolves each map
 * value in turn: value sources are instantiated or wrapped, and the result is converted to the
 * setter's parameter type before the setter is invoked. In strict mode the first failure throws
 * ConfigException; in lenient mode each failure is logged and the remaining entries are still
 * applied. The static entry points build a fresh instance per call from the object's runtime
 * class.
 */
package app.bean.inject;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import config.loader.ConfigException;
import config.loader.TypeConverters;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class PropertySetter2 {

  private static Logger log = LogManager.getLogger(PropertySetter2.class);

  /**
   * Maps a property name to its write method; read-only properties are absent, so setting one is
   * reported as "has no property".
   */
  private final Map setters = new HashMap();
  private final Class beanClass;

  /**
   * Lenient mode only logs per-property failures, so what reaches the catch comes from the
   * argument checks or introspection, and it is rethrown as an Error.
   */
  public static void setPropertiesUnchecked(Object object, Map values) {
    try {
      setPropertiesInternal(object, values, false, new DefaultResolveContext());
    } catch (Exception e) {
      throw new Error("Should never happen", e);
    }

  }


  static void setPropertiesUncheckedWith(Object object, Map values, ResolveContext context) {
    try {
      setPropertiesInternal(object, values, false, context);
    } catch (Exception e) {
      throw new Error("Should never happen", e);
    }

  }

  /**
   * Strict mode: the first bad entry throws ConfigException, and entries not yet visited are left
   * unset.
   */
  public static void setProperties(Object object, Map values) throws ConfigException {
    setPropertiesInternal(object, values, true, new DefaultResolveContext());
  }

  static void setPropertiesWith(Object object, Map values, ResolveContext context)
      throws ConfigException {
    setPropertiesInternal(object, values, true, context);
  }

  private static void setPropertiesInternal(Object object,
      Map values,
      boolean strict,
      ResolveContext context)
      throws ConfigException {
    new PropertySetter2(object.getClass())
        .applyProperties(object, values, strict, context);
  }

  /**
   * In strict mode the cause is kept on the thrown ConfigException. In lenient mode the full stack
   * trace is logged at warn level and the method returns, so the caller's loop continues.
   */
  private static void reportFailure(boolean strict, Throwable t, String message) {
    if (strict) {
      throw new ConfigException(message, t);
    }

    StringWriter sw = new StringWriter();
    t.printStackTrace(new PrintWriter(sw));
    log.warn(message + ": " + sw.toString());
  }

  /**
   * Steps run in order. A null value for a primitive target fails. An InstanceFactory is unwrapped
   * to its value. A List bound for an array becomes an array of the component type, with each
   * element converted recursively. Otherwise the boolean, int, long, double and enum targets go
   * through TypeConverters. Any other target type gets the value unchanged.
   */
  private static Object convertValue(String key, Object value, Class toType) throws Exception {
    Object origValue = value;
    if (toType.isPrimitive() && value == null) {
      throw new Exception("cannot set primitive property " + key + "to null");
    }
    if (value != null) {
      if (value instanceof InstanceFactory) {
        value = ((InstanceFactory) value).getValue();
      }
      // A value that is not a List is passed through as-is, even for an array target.
      if (toType.isArray()) {
        Class c = value.getClass();
        if (List.class.isAssignableFrom(c)) {
          Class elementType = toType.getComponentType();
          List list = (List) value;
          Object array = Array.newInstance(elementType, list.size());
          int index = 0;
          for (Iterator i = list.iterator(); i.hasNext();) {
            Object el = i.next();
            // The key gets an index suffix for error messages. For example, a List of "1" and "2"
            // bound for int[] becomes an int array of length 2, and the second element is
            // converted under the key "ports[1]" if the property is named ports.
            Array.set(array, index,
                convertValue(key + "[" + (index) + "]", el,
                    elementType));
            index++;
          }
          value = array;
        }
      } else {
        // Any value equal to the string "null" gives null at once, before type conversion and
        // without reaching the null check below.
        if (value.equals("null")) {
          return null;
        } else if (toType == boolean.class || toType == Boolean.class) {
          value = TypeConverters.asBoolean(value);
        } else if (toType == int.class || toType == Integer.class) {
          value = TypeConverters.asInteger(value);
        } else if (toType == long.class || toType == Long.class) {
          value = TypeConverters.asLong(value);
        } else if (toType == double.class || toType == Double.class) {
          value = TypeConverters.asDouble(value);
        } else if (toType.isEnum()) {
          value = TypeConverters.asEnum(value, toType);
        }
      }
      // A converter that yields null is treated as a failed conversion and reported with the
      // original value.
      if (value == null) {
        throw new Exception("Cannot convert " + origValue + " to " + toType.getName());
      }
    }
    return value;
  }


  /**
   * Introspection runs once per instance; the resulting setter map is reused by every
   * applyProperties call.
   */
  public PropertySetter2(Class cls) {
    if (cls == null) {
      throw new IllegalArgumentException("null cls");
    }

    this.beanClass = cls;
    BeanInfo info;
    try {
      info = Introspector.getBeanInfo(cls);
    } catch (IntrospectionException e) {
      throw new ConfigException("Cannot create PropertiesSetter for " + cls);
    }

    PropertyDescriptor[] descriptors = info.getPropertyDescriptors();
    for (int i = 0, len = descriptors.length; i < len; i++) {
      PropertyDescriptor desc = descriptors[i];
      Method m = desc.getWriteMethod();
      if (m != null) {
        // This lets invoke get past Java access checks, for example for a public setter declared
        // on a non-public class.
        m.setAccessible(true);
        setters.put(desc.getName(), m);
      }
    }
  }


  public void setPropertiesStrict(Object object, Map values) {
    applyProperties(object, values, true, new DefaultResolveContext());
  }

  public void setPropertiesLenient(Object object, Map values) {
    applyProperties(object, values, false, new DefaultResolveContext());
  }

  void applyProperties(Object object, Map values,
      boolean strict, ResolveContext context)
      throws ConfigException {
    if (object == null) {
      throw new IllegalArgumentException("object is null");
    }
    if (values == null) {
      throw new IllegalArgumentException("values is null");
    }

    // Subclass instances are accepted, since their inherited setters are the ones that were
    // introspected.
    if (!this.beanClass.isAssignableFrom(object.getClass())) {
      throw new IllegalArgumentException("Invalid object type=" + object.getClass().getName() +
          ", expected=" + this.beanClass.getName());
    }

    if (log.isDebugEnabled()) {
      log.debug("setting properties for " + this.beanClass.getName());
    }

    String key;
    Object value;

    for (Iterator entries = values.entrySet().iterator(); entries.hasNext();) {
      // Reset for each entry so the failure message names this entry, or "unknown" when reading
      // the entry itself fails.
      value = null;
      key = "unknown";
      try {
        Map.Entry entry = (Map.Entry) entries.next();

        // A non-String key throws ClassCastException, which is caught and reported like any other
        // per-entry failure.
        key = (String) entry.getKey();
        value = entry.getValue();

        Method setter = (Method) setters.get(key);
        if (setter == null) {
          throw new ConfigException(this.beanClass.getName() + " has no property " + key);
        }
        // A JavaBeans write method takes exactly one parameter, so index 0 is its type.
        Class param = setter.getParameterTypes()[0];

        if (value instanceof ValueSource) {
          ValueSource vs = (ValueSource) value;
          // A setter that accepts an InstanceFactory receives a wrapper around the source and is
          // not instantiated now. Any other setter gets the instantiated value in the given
          // context, then converted.
          if (InstanceFactory.class.isAssignableFrom(param)) {
            value = new InstanceFactoryValue(vs);
          } else {
            value = vs.instantiate(context);
            value = convertValue(key, value, param);
          }
        } else {
          value = convertValue(key, value, param);
        }

        setter.invoke(object, new Object[] {value});

        if (log.isDebugEnabled()) {
          logSetValue(value, key);
        }
      } catch (Throwable t) {
        if (t instanceof InvocationTargetException) {
          t = ((InvocationTargetException) t).getTargetException();
        }

        String failure = "Failed to set property " + key;
        // toString on the object or value may itself throw. The guard keeps the original failure
        // reportable, with a shorter message.
        try {
          failure += " on object " + object + " to value " + value;
        } catch (Throwable t2) {
          log.error("Failure creating error message", t2);
        }
        reportFailure(strict, t, failure);
      }
    }

    if (log.isDebugEnabled()) {
      log.debug("done setting properties for " + object.getClass().getName());
    }
  }

  private void logSetValue(Object value, String key) {
    String valueDesc;
    // Elements are read through Array so primitive arrays, such as an int[] built for an int[]
    // property, are described too.
    if (value != null && value.getClass().isArray()) {
      // For example, an int array holding 1 and 2 is logged as "(1, 2)".
      StringBuffer buff = new StringBuffer();
      buff.append("(");
      for (int i = 0, len = Array.getLength(value); i < len; i++) {
        if (i != 0) {
          buff.append(", ");
        }
        buff.append(Array.get(value, i));
      }
      buff.append(")");
      valueDesc = buff.toString();
    } else {
      valueDesc = String.valueOf(value);
    }
    log.debug("set " + key + " property to " + valueDesc);
  }
}
