/*
 * A value source that always yields the same non-null object given at construction; that object's
 * runtime class is reported as the value class, and its text follows the path in descriptions.
 */
package app.bean.inject;

final class ConstantValue extends ValueSource {
  private Object value;

  public ConstantValue(ConfigPath key, Object _value) {
    super(key);
    if (_value == null) {
      throw new IllegalArgumentException("null argument value created from " + key);
    }
    this.value = _value;
  }

  @Override
  public Object createInstance(ResolveContext context) {
    return value;
  }

  @Override
  public Class getValueClass() {
    return value.getClass();
  }

  @Override
  public String toString() {
    return this.path.getQualifiedName() + value.toString();
  }

  @Override
  protected void describe(IndentWriter indentOut) {
    indentOut.write(this.path.getQualifiedName() + value);
  }
}
