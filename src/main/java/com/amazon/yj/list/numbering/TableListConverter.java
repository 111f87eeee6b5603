/*
 * Replaces a table whose rows each hold a marker cell and a content cell with list containers, and
 * with smaller tables for rows that do not form a list. convertToList first checks the table's
 * shape and collects each row's marker text through collectTexts; any unsuitable row leaves the
 * table unchanged. ListRunBuilder then groups the rows into runs, and each run becomes a list
 * through buildListItem or a cloned table through mergeRows. Both of these move rows out of the
 * single body and share columnIndex, so runs must be handled in ascending row order, which is the
 * order build produces.
 */
package com.amazon.yj.list.numbering;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.content.node.Node2;
import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.InlineType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.constant.TableUtils;
import com.amazon.yj.container.util.ContainerCloner;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.mapping.ContainerMapping;
import com.amazon.yj.model.convert.ContainerTraversal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TableListConverter
{
    private final ItemHolder table;
    private final DocumentModel documentContext;
    /**
     * Counts the rows already moved out of the table body; subtracting it from a row's original
     * index gives that row's current position. For example, after a run of rows 0 to 2 is moved,
     * row 3 sits at index 0.
     */
    private int columnIndex;
    private StyleCacheManager converter;
    private final ContainerMapping listMerger;
    private final boolean preserveWidth;
    /**
     * Style keys whose presence on a marker cell or its text marks the marker as styled, which
     * rules the table out of conversion.
     */
    private final List<PropertyKey> textStyles = Collections
            .unmodifiableList(new ArrayList<PropertyKey>()
            {
                {
                    add(PropertyKey.BORDER_STYLE);
                    add(PropertyKey.BORDER_STYLE_BOTTOM);
                    add(PropertyKey.BORDER_STYLE_LEFT);
                    add(PropertyKey.BORDER_STYLE_RIGHT);
                    add(PropertyKey.BORDER_STYLE_TOP);
                    add(PropertyKey.SHADOWS);
                    add(PropertyKey.FONT_FAMILY);
                    add(PropertyKey.FONT_SIZE);
                    add(PropertyKey.FONT_STRETCH);
                    add(PropertyKey.FONT_STYLE);
                    add(PropertyKey.FONT_WEIGHT);
                    add(PropertyKey.TEXT_COLOR);
                    add(PropertyKey.TEXT_SHADOWS);
                    add(PropertyKey.OUTLINE_STYLE);
                    add(PropertyKey.UNDERLINE);
                    add(PropertyKey.OVERLINE);
                    add(PropertyKey.STRIKETHROUGH);
                }
            });

    /**
     * Table-only keys that are dropped from the style when the table is cloned into a list.
     */
    private final Set<PropertyKey> tableStyles = new HashSet<PropertyKey>()
    {
        {
            add(PropertyKey.TABLE_BORDER_COLLAPSE);
            add(PropertyKey.TABLE_COLUMN_SPAN);
            add(PropertyKey.TABLE_ROW_SPAN);
        }
    };

    public TableListConverter(final DocumentModel documentContext,
                              final ItemHolder table,
                              final StyleCacheManager converter,
                              final ContainerMapping listMerger,
                              final boolean preserveWidth)
    {
        this.documentContext = documentContext;
        this.table = table;
        this.columnIndex = 0;
        this.converter = converter;
        this.listMerger = listMerger;
        this.preserveWidth = preserveWidth;
    }

    public List<Container2> convertToList()
    {
        // The unchanged table, returned whenever conversion is abandoned.
        List<Container2> answer = Arrays.asList((Container2) table);

        // Only a table whose single child is a table body is considered.
        if (table.getChildren2().size() != 1)
        {
            return answer;
        }

        Container2 table_body = table.getChildren2().get(0);
        if (table_body.getContainerType() != ElementType2.TABLE_BODY)
        {
            return answer;
        }
        List<String> collectTexts = collectTexts(table_body.getChildren2());

        // Null means some row failed the shape or style checks.
        if (collectTexts == null)
        {
            return answer;
        }
        List<ListRun> runs = new ListRunBuilder(collectTexts).build();

        List<Container2> actualListRuns = new ArrayList<>();
        for (ListRun listRun : runs)
        {
            if (listRun.getType() == ListMarker.CUSTOM)
            {
                // A single custom run means no row had a recognised marker, so the table is kept;
                // this return happens before any row has been moved.
                if (runs.size() == 1)
                {
                    return answer;
                }
                actualListRuns.add(mergeRows(listRun));
            }
            else
            {
                actualListRuns.add(buildListItem(listRun));
            }
        }
        // This is empty only when the body had no rows.
        if (actualListRuns.size() == 0)
        {
            return answer;
        }

        Container2 parent = table.getParent();
        int index = parent.getChildren2().indexOf(table);
        // Inserting from last to first at the table's index leaves the new containers in run order
        // ahead of the table. With runs A and B, B goes in first and A is then placed before it.
        for (int i = actualListRuns.size() - 1; i >= 0; --i)
        {
            Container2 run = actualListRuns.get(i);
            parent.insertChild(run, index);
        }

        // The table is mapped to its first replacement before it is detached from its parent.
        listMerger.addContainerMapping(table, actualListRuns.get(0));

        parent.removeChild(table);
        return actualListRuns;
    }

    private Container2 buildListItem(ListRun listRun)
    {
        ButtonContainer list = createList(table);
        Container2 listBody = table.getChildren2().get(0);

        ListMarker listType = listRun.getType();

        list.getDebugInfo().setProperty(PropertyKey.LIST_STYLE,
                                        documentContext.getValueFactory().createStringValue(listType.getListTypeString()));
        int value = listRun.getValue();
        // An ordered run that does not begin at 1 records its start value; for example, a run
        // beginning with "3." gets offset 3.
        if (listType.isOrdered() && value != 1)
        {
            list.getDebugInfo().setProperty(PropertyKey.LIST_START_OFFSET,
                                            documentContext.getValueFactory().createLongValue(value));
        }
        for (int i = listRun.getStart(); i <= listRun.getEnd(); i++)
        {
            TextGroupContainer itemContainer = documentContext.getModelFactory().createNonTextSpan();
            // Removing the row and then bumping columnIndex keeps later lookups in this run and
            // the following runs aligned.
            Container2 child = listBody.getChildren2().get(i - columnIndex);
            listBody.removeChild(child);
            columnIndex += 1;
            // Taking the content cell at index 1 out first leaves the marker cell at index 0 for
            // the lookup below.
            Container2 contentCell = child.getChildren2().get(1);
            child.removeChild(contentCell);
            itemContainer.addChild(contentCell);
            list.addChild(itemContainer);

            Container2 markerCell = child.getChildren2().get(0);
            // The marker cell is passed with the item to ContainerTraversal.convert rather than
            // added as a child, and the whole row is then mapped to the item.
            ContainerTraversal.convert(listMerger, markerCell, itemContainer);
            listMerger.addContainerMapping(child, itemContainer);
        }

        // When preserveWidth is set, TableUtils.clearProperties is applied to the list for the
        // WIDTH key.
        if (preserveWidth)
        {
            TableUtils.clearProperties(Arrays.asList(PropertyKey.WIDTH), list, documentContext, converter);
        }

        return list;
    }

    private ItemHolder mergeRows(ListRun listRun)
    {
        Container2 listBody = table.getChildren2().get(0);
        // Rows of a custom run move, in order, into a body cloned from the original body and
        // placed under a clone of the table.
        Container2 newTable = ContainerCloner.cloneContainer(table, documentContext);
        Container2 newTableBody = ContainerCloner.cloneContainer(listBody, documentContext);
        newTable.addChild(newTableBody);

        for (int i = listRun.getStart(); i <= listRun.getEnd(); i++)
        {
            Container2 child = listBody.getChildren2().get(i - columnIndex);
            listBody.removeChild(child);
            newTableBody.addChild(child);
            columnIndex += 1;
        }
        // The cast assumes that a clone of an ItemHolder is itself an ItemHolder.
        return (ItemHolder) newTable;
    }

    private List<String> collectTexts(List<Container2> children)
    {
        List<String> collected = new ArrayList<>();
        for (int i = 0; i < children.size(); i++)
        {
            List<Container2> cells = children.get(i).getChildren2();
            // Each row must have exactly two cells, marker then content; otherwise the whole table
            // is rejected.
            if (cells.size() != 2)
            {
                return null;
            }
            else if (hasComplexContent(cells))
            {
                return null;
            }
            else
            {
                String text = extractText(cells.get(0));
                if (text == null)
                {
                    return null;
                }
                // The text is trimmed so that surrounding spaces don't stop the whole-string
                // marker patterns from matching.
                collected.add(text.trim());
            }
        }
        return collected;
    }

    private boolean hasComplexContent(List<Container2> cells)
    {
        boolean spanReached = false;
        for (Container2 cell : cells)
        {
            ViewSource styleSheet = cell.getStyleSheet();
            // A cell without a style sheet has no spans or alignment to check.
            if (styleSheet == null)
            {
                continue;
            }
            spanReached = spanReached || hasSpan(cell);
            if (spanReached)
            {
                return true;
            }
            PropertyValue2 vertical = styleSheet.getDescriptor().getProperty(PropertyKey.VERTICAL_ALIGN);
            // Any vertical alignment other than top, compared ignoring case, counts as complex
            // unless preserveWidth is set.
            if (vertical != null && !vertical.getString().equalsIgnoreCase("top")
                    && !preserveWidth)
            {
                return true;
            }
        }
        return false;
    }

    private boolean hasSpan(Container2 cell)
    {
        long rowSpan = getSpanValue(cell, PropertyKey.TABLE_ROW_SPAN);
        long colSpan = getSpanValue(cell, PropertyKey.TABLE_COLUMN_SPAN);

        // Missing spans count as 1, so only an explicit span other than 1 on either axis counts.
        if (rowSpan == 1 && colSpan == 1)
        {
            return false;
        }

        return true;
    }

    private long getSpanValue(Container2 cell, PropertyKey tableRowSpan)
    {
        ViewSource styleSheet = cell.getStyleSheet();
        if (styleSheet == null)
        {
            return 1;
        }
        PropertyValue2 value = styleSheet.getDescriptor().getProperty(tableRowSpan);
        if (value == null)
        {
            return 1;
        }
        return value.getLong();
    }

    private ButtonContainer createList(ItemHolder table)
    {
        // The list is a clone of the table retyped as LIST; its style is rebuilt without the
        // table-only keys and looked up through the style cache.
        ButtonContainer listContainer = (ButtonContainer) ContainerCloner.cloneContainerAs(table,
                                                                                           documentContext,
                                                                                           true,
                                                                                           false,
                                                                                           ElementType2.LIST);

        listContainer.setStyleSheet(converter.getCachedStyle(YjStyleUtils
                .createStyleWithDefaultNameExcluding(listContainer.getStyleSheet(),
                                                     documentContext,
                                                     tableStyles)));

        return listContainer;
    }

    private String extractText(Container2 container)
    {
        // A visible background or any text style on the cell disqualifies the marker, and so does
        // a container already mapped by listMerger.
        if (ContainerUtils.hasVisibleBackground(container, container.getStyleSheet())
                || YjStyleUtils.hasAnyKey(container.getStyleSheet(), textStyles))
        {
            return null;
        }

        if (listMerger.containsContainer(container))
        {
            // already mapped
            return null;
        }
        else if (container.getContainerId() == ContentKind.CONTENT)
        {
            TextHolder textHolder = (TextHolder) container;
            // Anchored or styled view states inside the holder also disqualify it.
            for (ViewState viewState : textHolder.getViewStates())
            {
                if (viewState.getAnchor() != null)
                {
                    return null;
                }
                else if (YjStyleUtils.hasAnyKey(viewState.getSource(), textStyles))
                {
                    return null;
                }
            }

            List<Node2> children = textHolder.getNodes();

            // Only a holder with exactly one plain text node yields its text.
            if (children.size() == 1 && children.get(0).getType() == InlineType.TEXT)
            {
                return textHolder.getText('$');
            }
            else
            {
                return null;
            }

        }
        else if (container.getContainerId() == ContentKind.CONTENT_LIST)
        {
            // A content list is accepted only when it has a single child, and that child is
            // checked recursively.
            if (container.getChildCount() != 1)
            {
                return null;
            }
            return extractText(container.getChildren2().get(0));
        }
        else
        {
            return null;
        }
    }
}
