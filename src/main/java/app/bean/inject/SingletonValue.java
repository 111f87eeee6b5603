/*
 * Wraps a value source and caches the first instance it creates, together with that instance's
 * configuration, returning the same object on every later call until reset. The scope is kept only
 * for description output.
 */
package app.bean.inject;

final class SingletonValue extends ValueSource {
  private final ValueSource source;

  private final ValueScope valueScope;
  private Object value;
  private boolean valueIsValid;


  public SingletonValue(ValueSource source, ValueScope _valueScope) {
    super(source.getPath());
    assert source != null;
    assert _valueScope != null;
    this.source = source;
    this.valueScope = _valueScope;
  }

  @Override
  public synchronized Object createInstance(ResolveContext context) {
    if (!valueIsValid) {
      value = source.createInstance(context);
      // The flag is set before configure. If configure calls back into this source on the same
      // thread, the reentrant monitor lets it through and it gets this instance instead of
      // creating a second one.
      valueIsValid = true;
      source.configure(value, context);
    }
    return value;
  }

  @Override
  public Class getValueClass() {
    return source.getValueClass();
  }

  @Override
  protected void describe(IndentWriter indentOut) {
    indentOut.write("SINGLETON(valueScope=" + valueScope + ")OF");
    // A source already described prints only its path, which stops endless recursion through
    // cycles.
    if (indentOut.isVisited(this)) {
      indentOut.write(source.getPath().toString());
    } else {
      indentOut.markVisited(this);
      source.describe(indentOut);
    }
  }

  /**
   * The next createInstance creates and configures a new instance.
   */
  synchronized void reset() {
    value = null;
    valueIsValid = false;
  }
}
