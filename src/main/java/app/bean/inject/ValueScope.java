/*
 * Defines four named scope constants through NamedConstant, registered under this class. lookup
 * returns the constant registered for a given name.
 */
package app.bean.inject;

import app.common.util.NamedConstant;

public class ValueScope extends NamedConstant {

  private static ValueScope create(String name) {
    return (ValueScope) define(ValueScope.class, name);
  }

  public static ValueScope lookup(String name) {
    return (ValueScope) lookup(ValueScope.class, name);
  }

  public static final ValueScope LOCAL = create("local");

  public static final ValueScope INSTANTIATION = create("instantiation");

  public static final ValueScope FACTORY = create("factory");

  public static final ValueScope SINGLETON = create("singleton");
}
