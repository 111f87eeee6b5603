package app.bean.inject;

import config.loader.ConfigException;

/**
 * Creates a fresh instance from a resolved InstanceFactory on every resolve.
 */
final class FactoryValue extends ValueSource {
  private final ValueSource factory;

  public FactoryValue(ValueKey key, ValueSource _factory) {
    super(key);
    assert _factory != null;
    // Checked at construction so a wrong factory type fails at configuration time, not at first
    // use.
    if (!InstanceFactory.class.isAssignableFrom(_factory.getType())) {
      throw new ConfigException(key +
          "valueFactory doesn't implement IInstanceFactory interface");
    }
    this.factory = _factory;
  }

  @Override
  public Object resolve(ResolveContext context) {
    InstanceFactory instanceFactory =
        (InstanceFactory) factory.resolveValue(context);
    try {
      return instanceFactory.createInstance();
    } catch (Exception e) {
      throw new RuntimeException(this.key +
          ": user provided factory " +
          instanceFactory +
          ".ceateInstance() Failure", e);
    }
  }

  @Override
  public Class getType() {
    //default resolve context
    InstanceFactory factory = (InstanceFactory) this.factory.resolveValue(
        new DefaultResolveContext());
    return factory.getInstanceClass();
  }

  @Override
  protected void describe(IndentWriter indentOut) {
    factory.describe(indentOut);
  }
}
