/*
 * Holds one indexed value: its entity type, its ID text or null when none was found, and its start
 * and end positions, where an end of -1 marks the last span of a scan.
 */
package com.amazon.E.stream;

import com.amazon.entity.EntityDefinitions.EntityType;

public class TypeSpan
{

    private final EntityType type;
    private final String id;
    private final long start;
    private final long end;

    public TypeSpan(EntityType type, String id, long start, long end)
    {
        this.type = type;
        this.id = id;
        this.start = start;
        this.end = end;
    }

    public EntityType getType()
    {
        return type;
    }

    public String getId()
    {
        return id;
    }

    public long getStart()
    {
        return start;
    }

    public long getEnd()
    {
        return end;
    }

}
