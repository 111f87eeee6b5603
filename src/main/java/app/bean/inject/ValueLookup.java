package app.bean.inject;

import java.util.HashMap;
import java.util.Map;

/**
 * Lookup of configured instances by configuration key.
 * The instance factory for each key is created once and cached.
 */
public final class ValueLookup
{
    /**
     * Shared across threads; every access is guarded by synchronizing on the map itself.
     */
    private static Map cache=new HashMap();
    private static InstanceFactory getProvider(String name) {
        synchronized(cache) {
            InstanceFactory ret=(InstanceFactory) cache.get(name);
            if (ret==null) {
                // The provider is built while the lock is held, so each key is built at most once.
                ret=FactoryBuilder.providerForKey(name);
                cache.put(name,ret);
            }
            return ret;
        }
    }
    public static Object lookup(String name) {
        return getProvider(name).getValue();
    }

    private ValueLookup() { }
}
