/*
 * Gathers StyledKey values into one set, so keys equal by property and value are kept once;
 * getKeys hands back that same set.
 */
package com.amazon.table;

import java.util.HashSet;
import java.util.Set;

public class BaseKeyHolder
{
    private final Set<StyledKey> keys = new HashSet<StyledKey>();

    public void addKey (StyledKey key)
    {
        keys.add(key);
    }

    public Set<StyledKey> getKeys()
    {
        return keys;
    }

    public void addKeys(final Set<StyledKey> styledKeys)
    {
        keys.addAll(styledKeys);
    }
}
