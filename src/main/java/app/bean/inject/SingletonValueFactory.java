/*
 * Yields one object per ResolveContext for its delegate. The first request creates the object,
 * stores it in the context under this factory, then configures it; later requests in the same
 * context return the stored object.
 */
package app.bean.inject;

final class SingletonValueFactory extends ValueSource
{
    private static class SingletonHolder
    {
        public Object value;
    }

    private final ValueSource delegate;

    public SingletonValueFactory(ValueSource delegate)
    {
        super(delegate.getPath());
        assert delegate!=null;
        this.delegate=delegate;
    }

    public Object createInstance(ResolveContext context)
    {
        SingletonHolder holder=(SingletonHolder)context.get(this);
        if (null==holder)
        {
            holder =new SingletonHolder();
            holder.value=this.delegate.createInstance(context);
            // The object is stored before configuration, so a property that refers back to this
            // factory gets the same partly configured object instead of recursing.
            context.put(this,holder);
            // Configuration happens only here, once per context; the inherited configure does
            // nothing, so later calls do not configure the object again.
            delegate.configure(holder.value,context);
        }
        return holder.value;
    }

	public Class getValueClass() { return delegate.getValueClass(); }


    protected void describe(IndentWriter writer)
	{
		writer.write("SINGLETON("+FactoryBuilder.KEY_VALUE_SCOPE+"=instantiation)OF");
        // A factory already described prints only its path, which stops self-references from
        // looping.
        if (writer.isVisited(this))
        {
            writer.write(this.delegate.getPath().toString());
        }
        else
        {
            writer.markVisited(this);
            this.delegate.describe(writer);
        }
	}
}
