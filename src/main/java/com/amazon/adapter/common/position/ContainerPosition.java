/*
 * Pairs a container with a page template binding and stores the container's index, read once at
 * construction. Ordering, equality and hashing all use only that index. Two positions whose
 * containers share an index are therefore equal, whatever their containers or contexts.
 */
package com.amazon.adapter.common.position;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.adapter.common.floatlayout.PageTemplateBinding;
import com.amazon.yj.container.util.ContainerUtils;

import org.apache.commons.lang.Validate;

/**
 * Pairs a container with its context. Instances are ordered by the
 * index of their container.
 */

public class ContainerPosition implements Comparable {
    
    private final Container2 container;
    private final long position;
    private final PageTemplateBinding context;

    public ContainerPosition(Container2 container, PageTemplateBinding context) {
        Validate.notNull(container, "Input Container cannot be null");
        Validate.notNull(context, "Input Context Info cannot be null");
        this.container = container;
        this.position = ContainerUtils.getContainerIndex(container);
        this.context = context;
    }
    
    public long getPosition() {
        return this.position;
    }
    
    public PageTemplateBinding getContext() {
        return this.context;
    }
    
    public Container2 getContainer() {
        return this.container;
    }
    
    /**
     * This compares with relational operators instead of subtracting, so large long positions
     * cannot overflow. For example, positions 3 and 7 give -1.
     */
    public int comparePosition( ContainerPosition target ) {
        long p1 = this.getPosition();
        long p2 = target.getPosition();
        if( p1 < p2 ) {
            return -1;
        } else if(p1 > p2 ) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits together the way Long.hashCode does, so positions that
        // are equal always have equal hashes.
        return (int) (this.position ^ (this.position >>> 32));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ContainerPosition == false ) {
            return false;
        }
        ContainerPosition target = (ContainerPosition)obj;
        if ( comparePosition( target ) == 0 ) {
            return true;
        }
        return false;
    }

    @Override
    public int compareTo(Object obj) {
        // Any argument that is not a ContainerPosition causes a ClassCastException.
        return comparePosition( (ContainerPosition)obj );
    }

}
