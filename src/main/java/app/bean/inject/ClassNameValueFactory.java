/*
 * Turns a class-name value into a new object. On each call the delegate yields the name, the class
 * is loaded with Class.forName and its no-argument constructor is invoked. getValueClass resolves
 * the name with a fresh DefaultResolveContext without creating any object.
 */
package app.bean.inject;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import config.loader.ConfigException;

final class ClassNameValueFactory extends ValueSource {
    private final ValueSource delegate;
    public ClassNameValueFactory(ConfigPath path, ValueSource delegate)
    {
        super(path);
        assert path!=null;
        assert delegate!=null;

        this.delegate=delegate;
    }

    public Object createInstance(ResolveContext context) {
        // The placeholder keeps the error messages meaningful if the delegate fails before a name
        // is known.
        String className="unknown";
        try
        {
            className=(String)delegate.instantiate(context);
            final Constructor construct=loadClass(path,className).getDeclaredConstructor(NO_ARG_TYPES);
            // setAccessible lets private or package constructors be used, so the "missing default
            // public constructor" message only appears when no no-argument constructor is declared
            // at all.
            construct.setAccessible(true);
            return construct.newInstance(NO_ARGS);
        }
        catch (NoSuchMethodException ex)
        {
            throw new ConfigException(getPath()+": "+className+" missing default public constructor: "+ex.getMessage(),ex);
        }
        catch (InvocationTargetException ex)
        {
            // The constructor's own exception is unwrapped, so its cause and message are reported.
            throw new RuntimeException(getPath()+" cannot be instantiated due to an exception in the default constructor: "+ex.getCause().getMessage(),ex.getCause());
        }
        catch (Exception ex)
        {
            throw new RuntimeException(getPath()+" cannot be instantiated using default constructor: "+ex.getMessage(),ex);
        }
    }

    public Class getValueClass()
    {
    	try
    	{
    		// The delegate is instantiated again on every call, and a missing class becomes a
    		// RuntimeException here rather than the ConfigException raised by loadClass.
    		return Class.forName((String)delegate.instantiate(new DefaultResolveContext()));
    	}
    	catch(ClassNotFoundException ex)
    	{
    		throw new RuntimeException("failed to determine instance class: "+ex.getMessage(),ex);
    	}
    }

    protected static Class loadClass(ConfigPath path,String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            throw new ConfigException(path+": "+className+" is not a valid class name",ex);
        }
    }

    protected void describe(IndentWriter writer)
    {
        delegate.describe(writer);
    }
}
