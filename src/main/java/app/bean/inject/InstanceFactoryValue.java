/*
 * Adapts a ValueSource to the public InstanceFactory. Each getValue builds the whole tree with a
 * fresh DefaultResolveContext, so instantiation-scoped values are shared only within that one
 * call.
 */
package app.bean.inject;

final class InstanceFactoryValue implements InstanceFactory
{
    private ValueSource factory;
    InstanceFactoryValue(ValueSource factory)
    {
        assert factory!=null;
        this.factory=factory;
    }

    public Object getValue()
    {
    	return factory.instantiate(new DefaultResolveContext());
    }

	public Class getValueClass()
	{
		return factory.getValueClass();
	}

	public String toString()
	{
		return factory.toString();
	}
}
