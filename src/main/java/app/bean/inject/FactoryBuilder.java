/*
 * Turns configuration values into ValueSource trees and wraps them as InstanceFactory providers.
 * createFactory dispatches on the value's type: lists, plain maps, bean maps carrying valueClass
 * or valueFactory, "@key" references and constants. Each new node is resolved at once, so the
 * whole tree is built eagerly and recursively. Bean maps are registered by scope: singletons in a
 * static map keyed by path, and factory and instantiation scopes in the ScopeRegistry created per
 * provider call. References become absolute "@(key)" paths, which ConfigPath.containsLink uses to
 * detect cycles.
 */
package app.bean.inject;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.loader.AppEnvironment;
import config.loader.ConfigException;

/**
 * Allows us to retrieve property values from configuration file
 * and create objects with default constructors and JavaBean style setter
 * methods
 */
public final class FactoryBuilder
{
    public static final String KEY_VALUE_CLASS="valueClass";
    public static final String KEY_VALUE_FACTORY="valueFactory";
    public static final String KEY_VALUE_SCOPE="valueScope";
    public static final String KEY_VALUE_INIT_METHOD="valueInitMethod";

    /**
     * Keyed by ConfigPath.getPath() and guarded by synchronizing on the map itself; entries
     * outlive individual providers until clearSingletons runs.
     */
    private static final Map scopedSingletons=new HashMap();

    /**
     * Calls reset on each registered singleton but keeps it registered, unlike clearSingletons.
     */
    public static void disposeScopes()
    {
        synchronized(scopedSingletons)
        {
            for (SingletonValue val:(Collection<SingletonValue>)scopedSingletons.values())
            {
                val.reset();
            }
        }
    }

    /**
     * Removes all registered singletons.
     */
    public static void clearSingletons()
    {
        synchronized(scopedSingletons)
        {
            scopedSingletons.clear();
        }
    }

	/**
	 * Get an instance provider from configuration
	 * @param key the key in the configuration
	 * @return a provider for the configured value
	 */
	public static InstanceFactory providerForKey(String key)
	{
        // For example "db.pool" becomes "@(db.pool)", the same form a "@db.pool" reference
        // produces, so a link back to this key is recognized as recursive.
        final String sRef=toConfigReference(key);
        // Each call gets a new ScopeRegistry, so factory and instantiation scopes are not shared
        // between providers.
        final ValueSource vf=createFromConfig(new ConfigPath(sRef),key,new ScopeRegistry());
        return new InstanceFactoryValue(vf);
    }

    /**
     * get a InstanceFactory and confirm that this is the correct type object
     * @param key the key in the configuration
     * @param instanceClass the expected type
     * @return a provider whose value class is assignable to instanceClass
     */
    public static InstanceFactory providerForKeyTyped(String key,Class instanceClass)
    {
        if (instanceClass==null)
        {
            throw new IllegalArgumentException("null instanceClass");
        }
        final InstanceFactory provider=providerForKey(key);
        checkAssignable(key,instanceClass,provider);
        return provider;
    }

    /**
     * Get an instance provider from an already ready value
     * @param o (typically a Map or Collection for configurations)
     * @param instanceName
     */
    public static InstanceFactory providerForValue(Object o,String instanceName)
    {
        ValueSource vf=createFactory(new ConfigPath(instanceName),o,new ScopeRegistry());
        return new InstanceFactoryValue(vf);
    }

    public static InstanceFactory providerForValueTyped(Object o,String instanceName,Class instanceClass)
    {
        InstanceFactory provider=providerForValue(o,instanceName);
        checkAssignable(instanceName,instanceClass,provider);
        return provider;
    }

    private static void checkAssignable(String iName,Class instanceClass,InstanceFactory provider)
    {
        final Class valueClass=provider.getValueClass();
        // getValueClass can supply the class without building an instance.
        if (!instanceClass.isAssignableFrom(valueClass))
        {
            throw new ConfigException("Invalid type of \""+iName+"\" specification. It is expected to "+(instanceClass.isInterface()?"implement ":"extend ")+instanceClass.getName()+(instanceClass.isInterface()?" interface":" class")+".");
        }
    }

    protected static ValueSource createFactory(ConfigPath path,Object value,ScopeRegistry scopeRegistry)
    {
    		ValueSource vf;
            if (value instanceof List)
            {
                vf=new ListValueFactory(path,(List)value);
            }
            else if (value instanceof Map)
            {
            	final Map map=(Map)value;
                // A map with neither key is a plain map; it is resolved and returned here without
                // scope handling.
                if ((map.get(KEY_VALUE_CLASS)==null)  &&  (map.get(KEY_VALUE_FACTORY)==null))
                {
                	vf=new MapValueFactory(path,map);
                	vf.resolve(scopeRegistry);
                	return vf;
                }
                else
                {
                	final ValueScope scope=ValueScope.lookup((String)map.get(KEY_VALUE_SCOPE));
                	if (scope==ValueScope.SINGLETON)
                	{
                		// The lock covers both the lookup and the creation and registration, so
                		// concurrent requests for one path see a single registered singleton.
                		synchronized(scopedSingletons)
                		{
                			final String singletonKey=path.getPath();
                			final ValueSource singleton=(ValueSource)scopedSingletons.get(singletonKey);
                			if (singleton!=null)
                			{
                				return singleton;
                			}
                			else
                			{
                        		// createScopedFactory stores the new singleton under the same key,
                        		// so later requests for this path return it from the branch above.
                        		vf=createScopedFactory(path,map,scope,scopeRegistry);
                        		vf.resolve(scopeRegistry);
                        		return vf;
                			}
                		}
                	}
                	else
	                {
                		// For non-singleton scopes, a factory already registered for this path in
                		// the current registry is reused.
                		vf=findScopedFactory(path,scopeRegistry, scope);
                    	if (vf!=null)
                    		return vf;
	                    // Falls through to the shared resolve call at the end.
	                    vf=createScopedFactory(path,map,scope,scopeRegistry);
	                }
                }
            }
            else if ((value instanceof String)&&((String)value).startsWith("@"))
            {
                // "@db" yields "db", which is rewritten as "@(db)".
                final String sRef=((String)value).substring(1);
                final String resolvedRef=toConfigReference(sRef);
                // containsLink walks the parents up to the first sealed path; a value under key
                // "a" containing "@a" finds "@(a)" as an ancestor and fails here.
                if (path.containsLink(resolvedRef))
                {
                    throw new ConfigException("recursive link found:"+path+value+"="+resolvedRef);
                }
                // The new absolute path keeps the current path as parent, so deeper references are
                // still checked against the whole chain.
                return createFromConfig(new ConfigPath(resolvedRef,path,true),sRef,scopeRegistry);
            }
            else
            {
                // Everything else, including strings not starting with "@", becomes a constant.
                vf=new ConstantValue(path,value);
            }

            vf.resolve(scopeRegistry);
            return vf;
    }

	/**
	 * The bean is registered before its properties are resolved, so a reference back to the same
	 * path finds the registered wrapper instead of recursing. When no wrapper was added, ret is
	 * the bean itself and the caller resolves it.
	 */
	private static ValueSource createScopedFactory(ConfigPath path, Map map,ValueScope scope,ScopeRegistry scopeRegistry)
	{
		final ValueSource delegateFactory=createDelegateFactory(path,map,scopeRegistry);
		ValueSource beanFactory=new BeanValueFactory(path,delegateFactory,map);
		final ValueSource ret=registerScopedFactory(path,scopeRegistry,beanFactory,scope);
		if (ret!=beanFactory)
		{
			beanFactory.resolve(scopeRegistry);
		}
		// The class or factory delegate is resolved last.
		delegateFactory.resolve(scopeRegistry);
		return ret;
	}

	private static ValueSource createDelegateFactory(ConfigPath path,Map props, ScopeRegistry scopeRegistry)
	{
		ValueSource vf;
		String className=null;
		Object factorySpec=null;
		
		className=(String)props.get(KEY_VALUE_CLASS);
		factorySpec=props.get(KEY_VALUE_FACTORY);
		
		if (className!=null)
		{
			// The class name is resolved under "valueClass." below the bean's path, so it may
			// itself be a reference.
			final ConfigPath classPath=new ConfigPath(KEY_VALUE_CLASS+".",path);
			vf=new ClassNameValueFactory(classPath,createFactory(classPath,className,scopeRegistry));
		}
		else if (factorySpec!=null)
		{
			// The factory spec goes through createFactory too, so it may be a map, a list or a
			// reference.
			vf=new FactoryValue(path,createFactory(new ConfigPath(KEY_VALUE_FACTORY+".",path),factorySpec,scopeRegistry));
		}
		else
		{
			// Only reached when neither valueClass nor valueFactory is set.
			throw new IllegalArgumentException("Not an object specification: "+props);
		}
		return vf;
	}

	private static ValueSource findScopedFactory(ConfigPath path, ScopeRegistry scopeRegistry,ValueScope scope)
	{
		ValueSource ret=null;
        if (scope==ValueScope.FACTORY)
        {
        	ret=scopeRegistry.getSharedScope(path.getPath());
        }
        else if (scope==ValueScope.INSTANTIATION)
        {
        	ret=scopeRegistry.getInstanceScope(path.getPath());
        }
        else if (scope==ValueScope.SINGLETON)
        {
        	// Singletons live in the static map, not in the registry.
        	throw new IllegalArgumentException("scope "+scope+" is not supported by this method");
        }
		// Stays null for other scopes, so the caller creates a new factory.
		return ret;
	}

	private static ValueSource registerScopedFactory(ConfigPath path, ScopeRegistry scopeRegistry, ValueSource delegateFactory,ValueScope scope)
	{
		// An unscoped bean is returned unwrapped.
		ValueSource ret=delegateFactory;
        if (scope==ValueScope.SINGLETON)
        {
            // Sealing stops cycle detection at this path, so links through a scoped bean resolve
            // to its registered wrapper instead of failing as recursive.
            path.seal();
        	final String singletonKey=path.getPath();
        	ret=new SingletonValue(delegateFactory,scope);
            scopedSingletons.put(singletonKey,ret);
        }
        else if (scope==ValueScope.FACTORY)
        {
        	path.seal();
        	ret=scopeRegistry.addSharedScope(path.getPath(),delegateFactory);
        }
        else if (scope==ValueScope.INSTANTIATION)
        {
        	path.seal();
        	ret=scopeRegistry.addInstanceScope(path.getPath(),delegateFactory);
        }
		return ret;
	}

	private static ValueSource createFromConfig(ConfigPath path,String key,ScopeRegistry scopeRegistry)
    {
        Object oSpec=AppEnvironment.getObject(key);
        if (null==oSpec)
        {
            // A null from AppEnvironment.getObject is treated as a missing key.
            throw new ConfigException(path+": Required config value "+key+" is missing");
        }
        return createFactory(path,oSpec,scopeRegistry);
	}

	private static String toConfigReference(String key)
	{
		return "@("+key+")";
	}

	private FactoryBuilder() { }
}
