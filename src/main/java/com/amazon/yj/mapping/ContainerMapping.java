/*
 * Wraps one RangeMap that keeps two separate stores. Source-to-target range pairs are read by
 * mapOffset, and standalone ranges from addEmptyRange are read by indicesOf, containsContainer,
 * hasNonZeroRange and hasRangeAt. mapEmptyContainer picks a target for a container from its
 * siblings or parent and stores it as a pair. removeItemsInRange reapplies view states to a text
 * holder within a page window.
 */
package com.amazon.yj.mapping;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.content.node.TextRange;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.view.style.ContainerRange;
import com.amazon.style2.CellSpan;

import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * Maps ranges of containers to ranges of other containers.
 *
 */
public class ContainerMapping
{
    private RangeMap rangeMap = null;

    public ContainerMapping()
    {
        super();

        rangeMap = new RangeMap();
    }

    public void putMapping(ContainerRange source, ContainerRange target)
    {
        rangeMap.putMapping(source, target);
    }

    public void putMapping(
        Container2 srcContainer,
        int srcStart,
        int srcEnd,
        Container2 destContainer,
        int destStart,
        int destEnd)
    {
        ContainerRange source = new ContainerRange(srcContainer, srcStart, srcEnd);
        ContainerRange dest = new ContainerRange(destContainer, destStart, destEnd);

        rangeMap.putMapping(source, dest);
    }

    public void addContainerMapping(Container2 sourceContainer, Container2 destContainer)
    {
        int end = 0;
        if (sourceContainer.getContainerId() == ContentKind.CONTENT)
        {
            // Only a ContentKind.CONTENT container is cast to TextHolder to get a length; any
            // other kind gets an empty 0..0 source. A CONTENT holder of length 42 is stored as
            // 0..42 mapped to dest 0..0.
            end = ((TextHolder)sourceContainer).getLength();
        }
        
        /*
         * The destination start and end are zero.
         */
        putMapping(sourceContainer, 0, end, destContainer, 0, 0);
    }

    public List<Integer> indicesOf(Container2 container)
    {

        return rangeMap.indicesOf(container);
    }

    public ContainerRange mapOffset(Container2 container, int offset)
    {
        return rangeMap.mapOffset(container, offset);
    }

    public boolean containsContainer(Container2 container)
    {
        return rangeMap.containsContainer(container);
    }

    public void addEmptyRange(Container2 container, int offset)
    {
        // End -1 marks a range with no extent. It goes into the range list, not the pair map, so
        // indicesOf and hasRangeAt see it but mapOffset never does.
        ContainerRange range = new ContainerRange(container, offset, -1);
        rangeMap.addRange(range);
    }

    public boolean hasNonZeroRange(Container2 container)
    {
        return rangeMap.hasNonZeroRange(container);
    }

    public boolean hasRangeAt(Container2 container, int i)
    {
        return rangeMap.hasRangeAt(container, i);
    }

    public void mapEmptyContainer(Container2 container)
    {
        Container2 parent = container.getParent();
        List<Container2> children = parent.getChildren2();
        int lastIndex = children.size() - 1;
        int index = children.indexOf(container);
        // The container must have a parent whose child list contains it; otherwise this throws
        // IllegalArgumentException.
        Validate.isTrue(index >= 0, "Empty container should be a child of its own parent");

        // The target is the next sibling when there is one. For the last child it is the end of
        // the previous sibling's last leaf, with the leaf element, row and column used as
        // container, start and end. An only child maps to its parent.
        if (index != lastIndex)
        {
            addContainerMapping(container, children.get(index + 1));
        }
        else if (index != 0)
        {
            Container2 prevContainer = children.get(index - 1);

            CellSpan lastPosition = ContainerUtils.getLastLeafPosition(prevContainer);
            putMapping(container, 0, 0, lastPosition.getElement(), lastPosition.getRow(), lastPosition.getColumn());
        }
        else
        {
            /*
             * The container is the only child. Just map to the parent
             * itself.
             */
            addContainerMapping(container, parent);
        }
    }

    public void removeItemsInRange(TextHolder textHolder, int startPage, int pageCount)
    {
        List<ViewState> viewStates = textHolder.getViewStates();
        TextRange range = new TextRange(startPage, pageCount);

        // The loop runs over a snapshot array, so changes to the view-state list during the loop
        // do not change which states are visited.
        ViewState[] states = viewStates.toArray(new ViewState[viewStates.size()]);

        for (int i = 0; i < states.length; i++)
        {
            ViewState state = states[i];
            int page = state.getPageCount();
            // Stops at the first state whose page count exceeds startPage + pageCount (for
            // startPage 3 and pageCount 2, a count above 5). States after it are not checked.
            if (page > startPage + pageCount)
            {
                break;
            }
            if (range.overlaps(page, state.getPageIndex()))
            {
                textHolder.applyStyle(state);
            }
        }
    }
    
    

}
