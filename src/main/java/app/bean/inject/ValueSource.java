package app.bean.inject;

/**
 * Abstracts the instantiation of a bean property value during initialization
 * and during service registry resolution.
 */
abstract class ValueSource
{
    /** Used to retrieve 0 argument constructors */
	protected static final Class[] NO_ARG_TYPES=new Class[0];

    /** Used to invoke 0 argument constructors */
	protected static final Object[] NO_ARGS=new Object[0];

	protected ConfigPath path;

	public ValueSource(ConfigPath path)
	{
        if (null==path)
        {
            // Rejects a null path so getPath() never returns null.
            throw new IllegalArgumentException("instanceName is null");
        }
        this.path=path;
	}

    /**
     * Resolve service references
     */
    public void resolve(ScopeRegistry scopeRegistry)
    {
    }

    public ConfigPath getPath() { return path; }

    /**
     * Creates an instance of the value object and populates it.
     */
	public Object instantiate(ResolveContext context)
	{
		// Creation and population are separate steps so that subclasses can register an instance
		// before configuring it, which lets cycles resolve.
		final Object oRet=createInstance(context);
        configure(oRet,context);
		return oRet;
	}

    /**
     * Creates an instance of the value object
     */
    public abstract Object createInstance(ResolveContext context);

    /**
     * populates the bean
     */
    public void configure(Object obj,ResolveContext context)
	{
	}

    /**
     * Used to get class object without instantiation
     */
    public abstract Class getValueClass();

    public String toString()
	{
		final IndentWriter writer=new IndentWriter();
		describe(writer);
		// The trailing ";" ends the whole description; nested describe calls do not add it.
		writer.write(";");
		return writer.getText();
	}

	/**
	 * Outputs a description of the value source itself
	 */
	protected abstract void describe(IndentWriter writer);
	
}
