/*
 * Builds a configured bean from a map spec. resolve turns every non-reserved entry into a child
 * ValueSource through FactoryBuilder.createFactory and looks up the optional no-argument init
 * method. createInstance obtains the object from the class factory and gives Configurable objects
 * their instance name. configure then applies the properties through PropertySetter2 and runs
 * initialize or the init method. resolve must run before configure, because properties and
 * classRealm are only filled there; after resolve the raw map is released.
 */
package app.bean.inject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import config.loader.AppEnvironment;
import config.loader.ConfigException;

final class BeanValueFactory extends ValueSource
{
    private static final Logger LOG=LogManager.getLogger(BeanValueFactory.class);
	/**
	 * Keys that steer construction and are never applied as bean properties; the map is used only
	 * as a set through containsKey.
	 */
	private static final Map RESERVED_KEYS=new HashMap();
    static
    {
        RESERVED_KEYS.put(FactoryBuilder.KEY_VALUE_CLASS,Boolean.TRUE);
        RESERVED_KEYS.put(FactoryBuilder.KEY_VALUE_FACTORY,Boolean.TRUE);
        RESERVED_KEYS.put(FactoryBuilder.KEY_VALUE_SCOPE,Boolean.TRUE);
        RESERVED_KEYS.put(FactoryBuilder.KEY_VALUE_INIT_METHOD,Boolean.TRUE);
    }

    private final ValueSource classFactory;
    /**
     * A LinkedHashMap keeps the spec's order, so properties are applied and described in the order
     * they were configured.
     */
    private final Map properties=new LinkedHashMap();

    private PropertySetter2 classRealm;
    private Map rawProperties;
	private Method initMethod;

    public BeanValueFactory(ConfigPath path,ValueSource classFactory,Map rawProperties)
    {
        super(path);
        assert classFactory!=null;
        assert rawProperties!=null;

        this.classFactory=classFactory;
        this.rawProperties=rawProperties;
    }

	public void resolve(ScopeRegistry scopeRegistry)
    {
        for (Map.Entry entry:(Set<Map.Entry>)this.rawProperties.entrySet())
        {
            final String name=(String)entry.getKey();
            if (!RESERVED_KEYS.containsKey(name))
            {
            	// The child path is "." plus the name under this bean's path, so property "port"
            	// of a bean at "@(server)" gets the path "@(server).port".
            	final ValueSource propFactory=FactoryBuilder.createFactory(new ConfigPath("."+name,path),entry.getValue(),scopeRegistry);
                properties.put(name,propFactory);
            }
        }

        final String methodName=(String)rawProperties.get(FactoryBuilder.KEY_VALUE_INIT_METHOD);
        final Class valueClass=classFactory.getValueClass();
        if (methodName!=null)
        {
        	try
        	{
        		// Configurable beans already receive initialize() in configure, so a separate init
        		// method is rejected for them.
        		if (Configurable.class.isAssignableFrom(valueClass))
        		{
        			throw new ConfigException(FactoryBuilder.KEY_VALUE_INIT_METHOD+" is illegal for "+valueClass.getName()+" as it implements IConfigurable interface");
        		}
        		// getMethod finds only public methods taking no arguments, including inherited
        		// ones; a missing method surfaces as NoSuchMethodException and is wrapped below.
        		this.initMethod=valueClass.getMethod(methodName);
        	}
        	catch(ConfigException ex)
        	{
        		// Rethrown unchanged so the Configurable message is not rewrapped by the generic
        		// handler that follows.
        		throw ex;
        	}
        	catch(Exception ex)
            {
                throw new ConfigException("Invalid "+FactoryBuilder.KEY_VALUE_INIT_METHOD+": "+methodName+" for class "+valueClass.getName(),ex);
            }
        }

        // After the raw map is released, resolve cannot be repeated on this instance.
        this.rawProperties=null;

        classRealm=new PropertySetter2(valueClass);
    }

    public Object createInstance(ResolveContext context)
    {
		if (LOG.isDebugEnabled())
        {
            LOG.debug("createInstance of "+getPath()+" of type "+classFactory.getValueClass().getName()+"...");
        }
        try
        {
            Object ret=classFactory.instantiate(context);
            if (ret instanceof Configurable)
            {
                final Configurable configService=(Configurable)ret;
                // The setting defaults to false. The qualified name joins every element from the
                // root, while toString stops at the nearest absolute element; a link "@(db)"
                // reached from "@(app).pool" gives "@(app).pool@(db)" versus "@(db)".
                if (AppEnvironment.getBooleanOr("AppConfig.useLongInstanceNames",false))
                {
                    configService.setInstanceName(this.path.getQualifiedName());
                }
                else
                {
                    configService.setInstanceName(this.path.toString());
                }
            }
            return ret;
        }
        catch (Exception ex)
        {
            // Every failure, including runtime exceptions from the class factory, is reported with
            // this bean's path.
            throw new RuntimeException(getPath()+" cannot be instantiated using default constructor",ex);
        }
    }

    public void configure(Object obj,ResolveContext context)
	{
		try
        {
			// Properties are applied before initialize or the init method runs, so those callbacks
			// see a populated bean.
			classRealm.applyProperties(obj,this.properties,true,context);

			// A Configurable bean never has an init method as well, because resolve rejects that
			// combination.
			if (obj instanceof Configurable)
			{
				((Configurable)obj).initialize();
			}
			
			if (this.initMethod!=null)
			{
				LOG.debug("invoking "+this.initMethod.getName()+" on "+this.path.toString());
				initMethod.invoke(obj);
			}
        }
        catch (Exception ex)
        {
            throw new RuntimeException(getPath()+": "+ex.getMessage(),ex);
        }
        if (LOG.isDebugEnabled())
        {
            LOG.debug("done createInstance of "+getPath()+" of type "+classFactory.getValueClass().getName());
        }
    }

	public Class getValueClass() { return this.classFactory.getValueClass(); }


    /**
     * The first entry is always written under the valueClass key, even when the delegate came from
     * valueFactory; reserved keys never reach properties, so they are not listed.
     */
    protected void describe(IndentWriter writer)
	{
		writer.write(getPath().getAssignmentPrefix()+"{");
        writer.newLine();
		writer.increaseIndent();
		writer.write(FactoryBuilder.KEY_VALUE_CLASS+" = ");
        this.classFactory.describe(writer);
		writer.write(";");
        writer.newLine();
		for (Map.Entry mapEntry:(Set<Map.Entry>)properties.entrySet())
		{
			final String key=(String)mapEntry.getKey();
			final ValueSource value=(ValueSource)mapEntry.getValue();
			writer.write(key+" = ");
			value.describe(writer);
			writer.write(";");
            writer.newLine();
		}
		writer.decreaseIndent();
		writer.write("}");
	}
}
