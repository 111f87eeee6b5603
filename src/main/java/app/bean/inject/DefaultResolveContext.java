/*
 * A HashMap-backed ResolveContext; callers create a new one for each top-level instantiation, so
 * per-context caches live only for that call tree.
 */
package app.bean.inject;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple default implementation of ResolveContext
 */
final class DefaultResolveContext implements ResolveContext
{
    private Map values=new HashMap();
    public void put(Object key,Object value)
    {
        values.put(key,value);
    }

    public Object get(Object key)
    {
        return values.get(key);
    }
}
