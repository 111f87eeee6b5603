/*
 * Keeps two independent collections of container ranges. A HashMap of source to target ranges is
 * written by putMapping and read only by mapOffset. A list of standalone ranges is written by
 * addRange and scanned linearly by the other queries. Every lookup matches containers by
 * reference, not by equals.
 */
package com.amazon.yj.mapping;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.yj.view.style.ContainerRange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class RangeMap
{
    /**
     * Keys follow ContainerRange's equals and hashCode, so putting an equal source again replaces
     * its target.
     */
    protected final Map<ContainerRange, ContainerRange> mappings;

    protected final List<ContainerRange> ranges;

    public RangeMap()
    {
        super();
        mappings = new HashMap<ContainerRange, ContainerRange>();
        ranges = new ArrayList<ContainerRange>();
    }

    public void addRange(ContainerRange range)
    {
        this.ranges.add(range);
    }
    /**
     * Starts are returned in insertion order with duplicates included; an unknown container gives
     * an empty list.
     */
    public List<Integer> indicesOf(Container2 container)
    {
        List<Integer> indices = new ArrayList<Integer>();

        for (ContainerRange range : ranges)
        {
            if (range.getContainer() == container)
            {
                indices.add(range.getStart());
            }
        }

        return indices;
    }

    public boolean containsContainer(Container2 container)
    {
        for (ContainerRange range : ranges)
        {
            if (range.getContainer() == container)
            {
                return true;
            }
        }
        return false;
    }

    public boolean hasNonZeroRange(Container2 container)
    {
        for (ContainerRange range : ranges)
        {
            if (range.getContainer() == container && range.getStart() != 0)
            {
                return true;
            }
        }
        return false;
    }

    public boolean hasRangeAt(Container2 container, int i)
    {
        for (ContainerRange range : ranges)
        {
            if (range.getContainer() == container && range.getStart() == i)
            {
                return true;
            }
        }
        return false;
    }

    public void putMapping(ContainerRange source, ContainerRange target)
    {
        mappings.put(source, target);
    }

    /**
     * Returns the first pair, in the HashMap's unspecified iteration order, whose source container
     * is this one and which either starts at offset or satisfies sourceStart <= offset <
     * sourceStart + sourceEnd. Returns null if no pair matches.
     */
    public ContainerRange mapOffset(Container2 container, int offset)
    {
        Iterator<Entry<ContainerRange, ContainerRange>> it = mappings.entrySet().iterator();

        while (it.hasNext())
        {
            Entry<ContainerRange, ContainerRange> entry = it.next();
            ContainerRange source = entry.getKey();
            ContainerRange target = entry.getValue();

            if (source.getContainer() != container)
            {
                continue;
            }
            int sourceStart = source.getStart();
            int targetStart = target.getStart();
            int sourceEnd = source.getEnd();
            int targetEnd = target.getEnd();

            // An exact start match returns the stored target object itself; a covered offset gets
            // a new range with end 0.
            if (sourceStart == offset)
            {
                return target;
            }
            else if (offset >= sourceStart && offset < sourceStart + sourceEnd)
            {
                int mapToPage = (offset - sourceStart) + targetStart;
                mapToPage = Math.min(mapToPage, targetStart + targetEnd);
                return new ContainerRange(target.getContainer(), mapToPage, 0);

            }
        }

        return null;
    }
}
