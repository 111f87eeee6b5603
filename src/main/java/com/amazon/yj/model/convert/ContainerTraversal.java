package com.amazon.yj.model.convert;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.m.b.table.CellPosition;
import com.amazon.yj.m.b.table.TableContext;
import com.amazon.yj.mapping.ContainerMapping;

import java.util.HashMap;

/**
 * Static helpers for copying container mappings and locating table cells and captions among
 * children.
 */
public class ContainerTraversal {

    public static void convert(ContainerMapping converter, Container2 pContainer, Container2 pCloned) {
        convertRecursive(converter, pContainer, pCloned, 0, 0);
    }

    /**
     * Maps pContainer, and for a content list each of its children, onto pCloned
     *
     * @param pContainer
     *            the container to map
     * @param pCloned
     *            the container to map onto
     * @param pRow
     *            the row index to paste the content into
     * @param pColumn
     *            the column index to add the content into
     */
    public static void convertRecursive(ContainerMapping converter, Container2 pContainer,
            Container2 pCloned, int pRow, int pColumn) {

        // The source span is fixed at row 0 and runs to the column of its last leaf; the target
        // keeps the given row and column.
        converter.putMapping(pContainer, 0, ContainerUtils.getLastLeafPosition(pContainer).getColumn(), pCloned, pRow,
                pColumn);

        // Only a content list is descended into; any other container is mapped as a single unit.
        if (!pContainer.getContainerId().equals(ContentKind.CONTENT_LIST)) {
            return;
        }

        for (Container2 child : pContainer.getChildren2()) {
            // Every child is mapped onto the same target position, so children of a list land in
            // the same place as the list.
            convertRecursive(converter, child, pCloned, pRow, pColumn);
        }
    }

    /**
     * Returns the child at the index given by getFirstVisibleIndex
     *
     * @param pRow
     *            The Container2 to search the child from
     * @return reference to that child, or null when there is none
     */
    public static Container2 getFirstVisibleChild(Container2 pRow) {
        int index = getFirstVisibleIndex(pRow);
        // An index equal to the child count means no child matched, so null is returned instead of
        // reading past the end.
        if (index < pRow.getChildCount()) {
            return pRow.getChildren2().get(index);
        } else {
            return null;
        }
    }

    /**
     * Returns the index of the first child accepted by ContainerUtils.isTableCaption
     *
     * @param pRow
     *            The Container2 to search the child from
     * @return the index of that child, or the number of children when no child is accepted
     */
    public static int getFirstVisibleIndex(Container2 pRow) {
        int index = 0;
        for (Container2 child : pRow.getChildren2()) {
            if (ContainerUtils.isTableCaption(child)) {
                return index;
            }
            index++;
        }

        return index;
    }

    /**
     * Returns the real index for a cell, the index takes into account the column spans of the previous cells and the
     * spanned positions recorded in the context.
     *
     * @param pContainer
     *            the cell
     * @param pContext
     *            the table context
     * @return the column index, or -1 when the cell has no parent
     */
    public static int getColumnIndex(Container2 pContainer, TableContext pContext) {
        Container2 parent = pContainer.getParent();
        // A cell missing from its parent's children gets -1 just like a cell with no parent.
        int index = parent == null ? -1 : parent.getChildren2().indexOf(pContainer);
        if (index == -1) {
            return index;
        }

        for (Container2 child : parent.getChildren2()) {
            if (child == pContainer) {
                break;
            }

            ViewSource source = child.getStyleSheet();
            PropertyMap map = source == null ? null : source.getDescriptor();
            if (map != null && map.hasProperty(PropertyKey.TABLE_COLUMN_SPAN)) {
                // Each earlier cell with span n pushes this cell right by n - 1; for example spans
                // 2 and 3 before the third cell give 2 + 1 + 2 = 5.
                index = index + ((int) map.getProperty(PropertyKey.TABLE_COLUMN_SPAN).getLong() - 1);
            }
        }

        HashMap cellSpans = pContext.getCellSpans();
        int rowIndex = pContext.getRowIndex();
        // The bound is re-read each pass, so every spanned position found also widens the range
        // searched; for example index 1 with positions 0 and 1 already spanned ends at 3.
        for (int i = 0; i <= index; i++) {
            if (cellSpans.containsKey(new CellPosition(rowIndex, i))) {
                index++;
            }
        }

        return index;
    }
}
