/*
 * Holds one stretch of list rows that share a marker type: the inclusive first and last row
 * indexes, the marker type, and the parsed value of the run's first marker. Equality and hashing
 * both use all four fields, so they stay consistent with each other.
 */
package com.amazon.yj.list.numbering;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ListRun
{
    private int start = -1;
    private int end = -1;
    private ListMarker type;
    /**
     * ListRunBuilder fills this with the value of the run's first marker, which is -1 for custom
     * markers and unparseable text.
     */
    private int value = -1;

    public ListRun(int start, int end, ListMarker type, int value)
    {
        super();
        this.start = start;
        this.end = end;
        this.type = type;
        this.value = value;
    }

    public void setStart(int start)
    {
        this.start = start;
    }

    public int getStart()
    {
        return start;
    }

    public void setEnd(int end)
    {
        this.end = end;
    }

    public int getEnd()
    {
        return end;
    }

    public void setType(ListMarker type)
    {
        this.type = type;
    }

    public ListMarker getType()
    {
        return type;
    }

    public void setValue(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof ListRun))
        {
            return false;
        }

        return sameAs((ListRun) obj);
    }

    public boolean sameAs(ListRun listRun)
    {
        if (getStart() == listRun.getStart() && getEnd() == listRun.getEnd()
                && getType() == listRun.getType() && getValue() == listRun.getValue())
        {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(getStart());
        builder.append(getEnd());
        builder.append(getType());
        builder.append(getValue());
        return builder.toHashCode();
    }

    @Override
    public String toString()
    {
        // The type must be non-null here, since name() is called on it.
        return getStart() + " , " + getEnd() + " , " + getType().name() + " , " + getValue();
    }
}
