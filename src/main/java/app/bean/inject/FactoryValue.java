/*
 * Yields values made by a user factory. The wrapped source must produce an InstanceFactory. On
 * each request that factory is instantiated in the caller's context and asked for its value.
 * Describing this source shows only the factory source.
 */
package app.bean.inject;

import config.loader.ConfigException;

final class FactoryValue extends ValueSource {
  private final ValueSource factory;

  public FactoryValue(ConfigPath key, ValueSource _factory) {
    super(key);
    assert _factory != null;
    // The check uses the factory source's declared value class, so a source that cannot produce an
    // InstanceFactory fails here, at construction, rather than on first use.
    if (!InstanceFactory.class.isAssignableFrom(_factory.getValueClass())) {
      throw new ConfigException(key +
          "valueFactory doesn't implement IInstanceFactory interface");
    }
    this.factory = _factory;
  }

  @Override
  public Object createInstance(ResolveContext context) {
    InstanceFactory instanceFactory =
        (InstanceFactory) factory.instantiate(context);
    // Any exception from the factory is rethrown unchecked, with the path and factory added to the
    // message.
    try {
      return instanceFactory.getValue();
    } catch (Exception e) {
      throw new RuntimeException(this.path +
          ": user provided factory " +
          instanceFactory +
          ".ceateInstance() Failure", e);
    }
  }

  @Override
  public Class getValueClass() {
    //default resolve context
    InstanceFactory factory = (InstanceFactory) this.factory.instantiate(
        new DefaultResolveContext());
    return factory.getValueClass();
  }

  @Override
  protected void describe(IndentWriter indentOut) {
    factory.describe(indentOut);
  }
}
