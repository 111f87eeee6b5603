/*
 * Binds a span of containers, from a start container to an end container, to a list of stylesheet
 * entries. Both container indices are read in the constructor, and the start must be strictly
 * below the end. Comparison, overlap, equality and hashing use only the two indices; the
 * containers and the entries take no part in them.
 */
package com.amazon.adapter.common.position;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.l.b.a.b.Stylesheet;
import com.amazon.yj.container.util.ContainerUtils;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * Binds a range of containers, from a start container to an end
 * container, to a list of style sheet entries.
 */

public class ContainerRange implements Comparable {
    private final long startIndex;
    private final long endIndex;
    private final Container2 startContainer; 
    private final Container2 endContainer;
    private final List<Stylesheet> entries;

    public ContainerRange(Container2 startContainer, Container2 endContainer, Stylesheet entry) {
        // Arrays.asList wraps the single entry in a fixed-size list, so adding to the list
        // returned by getEntries throws UnsupportedOperationException.
        this(startContainer, endContainer, Arrays.asList(entry));
    }

    public ContainerRange(Container2 startContainer, Container2 endContainer, List<Stylesheet> entries) {
        Validate.notNull(startContainer, "Start Container cannot be null");
        Validate.notNull(endContainer, "End Container cannot be null");
        this.startContainer = startContainer;
        this.startIndex = ContainerUtils.getContainerIndex(this.startContainer);
        this.endContainer = endContainer;
        this.endIndex = ContainerUtils.getContainerIndex(this.endContainer);
        // The check is strict, so a range whose start and end share an index is rejected too; for
        // example, 4..4 throws IllegalArgumentException.
        Validate.isTrue(this.startIndex < this.endIndex, "Start Index cannot be greater than the end Index");
        // Entries are stored as given, with no null check, so later changes to the caller's list
        // show through getEntries.
        this.entries = entries;
    }
    
    public Container2 getStartContainer() {
        return this.startContainer;
    }

    public Container2 getEndContainer() {
        return this.endContainer;
    }
    
    public long getStartIndex() {
        return this.startIndex;
    }
    
    public long getEndIndex() {
        return this.endIndex;
    }

    public List<Stylesheet> getEntries() {
        return this.entries;
    }

    /**
     * Ranges are ordered by start index, then by end index. For example, (2,5) comes before (2,7),
     * which comes before (3,4).
     */
    public int compareRange(ContainerRange target) {
        long s1 = this.getStartIndex();
        long e1 = this.getEndIndex();
        long s2 = target.getStartIndex();
        long e2 = target.getEndIndex();
        if( s1 < s2 ) {
            return -1;
        } else if( s1 > s2 ) {
            return 1;
        } else if( e1 < e2 ) {
            return -1;
        } else if (e1 > e2 ) {
            return 1;
        } else {
            return 0;
        }        
    }
    /**
     * check if this range is intersecting with the target range.
     * @param target another ContainerRange
     * @return true if two ranges overlap. Otherwise false.
     */
    public boolean overlaps(ContainerRange target) {
        long start = Math.max(getStartIndex(), target.getStartIndex());
        long end = Math.min(getEndIndex(), target.getEndIndex());
        // Ranges that only touch do not overlap. For (2,5) and (5,8), the start is 5 and the end
        // is 5, giving false; for (2,5) and (4,8), 4 < 5 gives true.
        return start < end;
    }

    @Override
    public int hashCode() {
        int result = (int) (this.startIndex ^ (this.startIndex >>> 32));
        // Combines the folded hashes of the start and end indices as 31 times the start hash plus
        // the end hash, which keeps it consistent with equals.
        return 31 * result + (int) (this.endIndex ^ (this.endIndex >>> 32));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ContainerRange == false) {
            return false;
        }
        ContainerRange target = (ContainerRange)obj;
        if (compareRange(target) == 0) {
            return true;
        }
        return false;
    }

    @Override
    public int compareTo(Object obj) {
        // Any argument that is not a ContainerRange causes a ClassCastException.
        return compareRange((ContainerRange)obj);
    }

}
