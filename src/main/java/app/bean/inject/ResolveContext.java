/*
 * A per-instantiation key-value store passed down a ValueSource tree; SingletonValueFactory uses
 * its own instance as the key to cache one object per context.
 */
package app.bean.inject;

interface ResolveContext
{
    void put(Object key,Object value);
    Object get(Object key);
}
