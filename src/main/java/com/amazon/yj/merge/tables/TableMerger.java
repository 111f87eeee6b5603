/*
 * Merges runs of adjacent tables under a content-list or storyline container into single tables.
 * Adjacent table children are grouped, and each group is walked left to right with one target
 * table. A later table that passes the style comparison (compareTables) and the structural check
 * (canMerge) has its row grid moved into the target's body. A table that fails restarts the walk,
 * either from itself or from the table after it. Absorbed tables go into a list held across calls,
 * are recorded in the container mapping, and are detached from the section only after every group
 * has been processed.
 */
package com.amazon.yj.merge.tables;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.ListContainer;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.MeasureValue;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;
import com.amazon.yj.mapping.ContainerMapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Merges groups of tables so that useless duplicate information and styling is not duplicated and overly extended.
 *
 */
public class TableMerger {
    /**
     * Border-style and shadow keys. A table whose style sheet carries any of these is never
     * merged, because isMergeable rejects it.
     */
    private final List<PropertyKey> MARGIN_STYLES = Collections.unmodifiableList(new ArrayList<PropertyKey>() {{
        add(PropertyKey.BORDER_STYLE);
        add(PropertyKey.BORDER_STYLE_BOTTOM);
        add(PropertyKey.BORDER_STYLE_LEFT);
        add(PropertyKey.BORDER_STYLE_RIGHT);
        add(PropertyKey.BORDER_STYLE_TOP);
        add(PropertyKey.SHADOWS);
        add(PropertyKey.TEXT_SHADOWS);
    }});

    /**
     * Upper bound, inclusive, for a start margin measured in pixels or points that still lets a
     * table join the one before it (see hasSmallBorder).
     */
    private static final double MAX_MARGIN = 5.0;

    private final DocumentModel context;
    private final StyleCacheManager serializer;

    /**
     * Receives a mapping from each absorbed table, and from its body, to the grid container that
     * was moved out of them.
     */
    private final ContainerMapping tracker;

    /**
     * Tables absorbed into another table. Entries build up across mergeTables calls and are
     * removed from the section at the end of each call.
     */
    private final List<ItemHolder> tables;

    /**
     * Initialise the TableMerger with the current context.
     * @param context The current context, storing the style catalogs for the book.
     */
    public TableMerger(final DocumentModel context, 
            final StyleCacheManager serializer,
            final ContainerMapping tracker) {
        this.context = context;
        this.serializer = serializer;
        this.tables = new ArrayList();
        this.tracker = tracker;
    }

    /**
     * Merge connected tables belonging to a section's children into a single table.
     * @param section The parent of the tables.
     */
    public void mergeTables(final Container2 section) {
        // Any other kind of parent is left untouched.
        if (section.getContainerId() != ContentKind.CONTENT_LIST && section.getContainerId() != ContentKind.STORYLINE) return;
        List<Container2> children = section.getChildren2();

        // Builds maximal runs of consecutive TABLE children. Example: children [T1, T2, P, T3]
        // give groups [T1, T2] and [T3]; a non-table child only closes the run open before it.
        List<List> groups = new ArrayList();
        List<ItemHolder> currentGroup = new ArrayList();

        // Initial Grouping
        for (int x = 0; x < children.size(); ++x) {
            Container2 child = children.get(x);

            // The cast assumes every TABLE-typed child is an ItemHolder.
            if (child.getContainerType() == ElementType2.TABLE) {
                currentGroup.add((ItemHolder)child);
                continue;
            }

            // Empty runs are never stored, so consecutive non-table children add no groups.
            if (currentGroup.size() > 0) {
                groups.add(currentGroup);
                currentGroup = new ArrayList();
            }
        }
        // Closes a run that reaches the end of the children list.
        if (currentGroup.size() > 0) groups.add(currentGroup);

        for (List<ItemHolder> group : groups) mergeTableGroup(group);

        // Detaching happens only after grouping and merging are done, so the children list is not
        // changed while it is being read.
        for (Container2 table : tables) section.removeChild(table);
    }

    /**
     * Picks the first mergeable table in the group as the target. Tables before it are skipped and
     * never merged.
     */
    private void mergeTableGroup(List<ItemHolder> tables) {
        int startIndex = 0;

        while (startIndex < tables.size() && !isMergeable(tables.get(startIndex))) ++startIndex;

        // No mergeable table in the group means nothing to do, and this also covers an empty list.
        if (startIndex == tables.size()) return;

        // Starts merging with the table right after the target.
        mergeFrom(tables, startIndex + 1, tables.get(startIndex));
    }

    /**
     * Recursive walk: tables[index] is tried against target. On success the walk moves on to index
     * + 1 with the same target; on failure it hands off to mergeFromIndex, which picks a new
     * target.
     */
    private void mergeFrom(List<ItemHolder> tables, final int index, final ItemHolder target) {
        if (index == tables.size()) return;

        ItemHolder current = tables.get(index);

        // An unmergeable table cannot join and cannot become the target, so the walk restarts past
        // it. Example: [A, X, B] with X unmergeable restarts on [B].
        if (!isMergeable(current)) {
            mergeFromIndex(tables, index + 1);
            return;
        }

        MarginSpec specs = new MarginSpec(current, context);

        TableMerger.MergeResult result = compareTables(target, current, specs);

        // A table that is style-compatible but structurally different restarts the walk at itself,
        // so it becomes the next target. Example: [A, B, C, D] where B fails against A gives a new
        // walk over [B, C, D].
        if (!result.isMerged() || !canMerge(target, current)) {
            mergeFromIndex(tables, index);
            return;
        }

        // sameBlock means the absorbed table has a block-end margin, which compareTables ignored.
        // That margin is copied onto the target so spacing after the merged table is kept.
        if (result.isSameBlock()) {
            // Transfer the ending margins!
            PropertyMap descriptor = current.getStyleSheet().getDescriptor();

            // A fresh style copy is made so the target's existing cached style sheet is not edited
            // in place; the result goes back through the style cache.
            ViewSource newStyle = YjStyleUtils.createStyleWithDefaultName(target.getStyleSheet(), context);

            // If anything was removed, put it back...
            for (PropertyKey key : specs.endKeys) {
                PropertyValue2 prop = descriptor.getProperty(key);
                if (prop != null) newStyle.getDescriptor().setProperty(key, prop);
            }

            target.setStyleSheet(serializer.getCachedStyle(newStyle));
        }

        /*
         * The div that needs to be transferred
         */
        Container2 body = current.getChildren2().get(0);
        // canMerge has already checked a single table body and a single row grid, so these
        // first-child lookups hold.
        Container2 container = body.getChildren2().get(0);

        // Adopt the node and transfer its rows.
        body.removeChild(container);
        // The target's single child is its table body; the moved grid is appended after the
        // target's existing rows.
        target.getChildren2().get(0).addChild(container);

        // Remove the table and mark it as removed
        this.tables.add(current);
        // Both the removed table and its emptied body now map to the grid that carries their rows.
        tracker.addContainerMapping(current, container);
        tracker.addContainerMapping(body, container);

        // The target's style may have changed above, and later tables are compared against that
        // updated style.
        mergeFrom(tables, index + 1, target);
    }

    private void mergeFromIndex(List<ItemHolder> tables, final int index) {
        if (index == tables.size()) return;

        // The sublist is copied into a new list so the restarted walk has its own list. An index
        // equal to the size means the group is finished.
        mergeTableGroup(new ArrayList(tables.subList(index, tables.size())));
    }

    private TableMerger.MergeResult compareTables(ItemHolder first, ItemHolder second, MarginSpec specs) {
        // Start and end margin keys come from the second table's writing mode and direction.
        // enterSameBlock and exitSameBlock tell whether the second table has those margins.
        boolean enterSameBlock = YjStyleUtils.hasAnyKey(second.getStyleSheet(), new ArrayList(specs.startKeys));
        boolean exitSameBlock = YjStyleUtils.hasAnyKey(second.getStyleSheet(), new ArrayList(specs.endKeys));
        // Default "not merged" result. sameBlock is still reported so the caller knows about the
        // end margin.
        TableMerger.MergeResult result = new TableMerger.MergeResult(false, exitSameBlock);

        /* Check the table node*/
        if (!sameNodeStyle(second, first)) return result;

        /* Ensure they don't start in the same block */
        if (enterSameBlock && !hasSmallBorder(second, specs.primaryKey)) return result;

        // The first table's block-start margin is dropped before comparing, so a leading margin on
        // the target does not block a merge.
        ViewSource firstStyle = null;
        if (first.getStyleSheet() != null) {
            firstStyle = YjStyleUtils.createStyleWithDefaultNameExcluding(first.getStyleSheet(), context, specs.startKeys);
        }

        ViewSource secondStyle = second.getStyleSheet();
        // The second table's block-end margin is dropped only when present; mergeFrom later moves
        // it onto the target.
        if (exitSameBlock) {
            secondStyle = YjStyleUtils.createStyleWithDefaultNameExcluding(second.getStyleSheet(), context, specs.endKeys);
        }
        boolean firstMissing = YjStyleUtils.isStyleEmpty(firstStyle);
        boolean secondMissing = YjStyleUtils.isStyleEmpty(secondStyle);

        // Both styles empty after the exclusions count as a match.
        if (firstMissing && secondMissing) {
            return new TableMerger.MergeResult(true, exitSameBlock);
        }

        // Exactly one empty style means the tables differ.
        if (firstMissing || secondMissing) return result;

        /* Compare the remaining properties */
        List<PropertyKey> firstKeys = new ArrayList(firstStyle.getDescriptor().getKeys());
        List<PropertyKey> secondKeys = new ArrayList(secondStyle.getDescriptor().getKeys());

        // Different key counts fall back to the looser propertiesSimilar test, while equal counts
        // need propertiesEqual.
        if (firstKeys.size() != secondKeys.size()) {
            if (!YjStyleUtils.propertiesSimilar(firstStyle.getDescriptor(), secondStyle.getDescriptor())) {
                return result;
            }
        }
        else if (!YjStyleUtils.propertiesEqual(firstStyle.getDescriptor(), secondStyle.getDescriptor())) {
            return result;
        }

        return new TableMerger.MergeResult(true, exitSameBlock);
    }

    /**
     * Both tables must hold exactly one TABLE_BODY; the bodies are then compared, down to their
     * row grids.
     */
    private boolean canMerge(ItemHolder first, ItemHolder second) {
        List<Container2> firstSections = first.getChildren2();
        List<Container2> secondSections = second.getChildren2();

        if (firstSections.size() != 1 || secondSections.size() != 1) return false;
        if ((firstSections.get(0)).getContainerType() != ElementType2.TABLE_BODY || (secondSections.get(0)).getContainerType() != ElementType2.TABLE_BODY) return false;

        return matchBodies((ListContainer)firstSections.get(0), (ListContainer)secondSections.get(0));
    }

    private boolean isSameLayout(Container2 b1, Container2 b2) {
        if (!isCompatible(b1, b2)) return false;

        List<Container2> children1 = b1.getChildren2();
        List<Container2> children2 = b2.getChildren2();
        if (children1.size() != children2.size()) return false;

        return true;
    }

    /**
     * Only the second body must have exactly one child, because mergeFrom moves just that first
     * child. The first body's first child is cast to a GridContainer.
     */
    private boolean matchBodies(ListContainer l1, ListContainer l2) {
        if (!isCompatible(l1, l2)) return false;

        if (l2.getChildren2().size() != 1) return false;

        return matchRows((GridContainer)l1.getChildren2().get(0), (GridContainer)l2.getChildren2().get(0));
    }

    /**
     * isSameLayout ensures both grids have the same number of rows, so the index loop stays in
     * range for rows2.
     */
    private boolean matchRows(GridContainer g1, GridContainer g2) {
        if (!isSameLayout(g1, g2)) return false;

        List<Container2> rows1 = g1.getChildren2();
        List<Container2> rows2 = g2.getChildren2();
        // Rows are paired by position, and each pair must match in node style and style map.
        for (int x = 0; x < g1.getChildCount(); ++x) {
            if (!isCompatible(rows1.get(x), rows2.get(x))) return false;
        }

        return true;
    }

    private boolean isMergeable(final Container2 node) {
        // Only nodes carrying this attribute can take part; its value is not checked.
        if (node.getAttributes().getProperty("isAmznTableNode") == null) return false;

        if (YjStyleUtils.hasAnyKey(node.getStyleSheet(), MARGIN_STYLES)) return false;

        return true;
    }

    private boolean isCompatible(Container2 n1, Container2 n2) {
        return sameNodeStyle(n1, n2) && sameStyleMap(n1, n2);
    }

    /**
     * Compares the containers' debug-info property maps, not their style sheets.
     */
    private boolean sameNodeStyle(Container2 node1, Container2 node2) {
        return YjStyleUtils.propertiesEqual(node1.getDebugInfo(), node2.getDebugInfo());
    }

    /**
     * Always passes an empty exclusion set, so matchStyles takes its equality or similarity
     * branch.
     */
    private boolean sameStyleMap(Container2 n1, Container2 n2) {
        return matchStyles(n1.getStyleSheet(), n2.getStyleSheet(), (DocumentModel)null, Collections.EMPTY_SET);
    }

    /**
     * Two null styles match, and exactly one null does not.
     */
    private boolean matchStyles(final ViewSource style1, final ViewSource style2, final DocumentModel context, Set<PropertyKey> without) {
        if (style1 == null && style2 == null) return true;

        if (style1 == null || style2 == null) return false;

        // With nothing to exclude, the same reference, equal properties or similar properties all
        // count as a match.
        if (without.size() == 0) {
            if (style1 == style2) return true;
            if (YjStyleUtils.propertiesEqual(style1.getDescriptor(), style2.getDescriptor())) return true;
            if (YjStyleUtils.propertiesSimilar(style1.getDescriptor(),style2.getDescriptor())) return true;
            return false;
        }

        // Only style2 has the excluded keys removed before it is compared for strict equality with
        // style1.
        ViewSource dStyle2 = YjStyleUtils.createStyleWithDefaultNameExcluding(style2, context, without);

        boolean equal = YjStyleUtils.propertiesEqual(style1.getDescriptor(),dStyle2.getDescriptor());
        if (equal) return true;

        return false;
    }

    /**
     * Checks the value under the given margin key on the container's own style sheet.
     */
    private boolean hasSmallBorder(final Container2 container, final PropertyKey direction) {
        final ViewSource style = container.getStyleSheet();
        if (style == null) return false;

        PropertyValue2 property = style.getDescriptor().getProperty(direction);
        final MeasureValue measure = property.getMeasure();

        // Only pixel and point units qualify, so a margin in any other unit fails here.
        if (!(measure.getUnit().equals(UnitType.UNIT_PIXEL) || measure.getUnit().equals(UnitType.UNIT_POINT))) return false;

        // Example: 3 pt or exactly 5 px pass; 6 px fails.
        if (!(measure.getAmount() <= MAX_MARGIN)) return false;

        return true;
    }

    /**
     * merged says whether the tables may be joined. sameBlock says whether the second table has a
     * block-end margin to carry over.
     */
    static class MergeResult {
        public MergeResult(boolean merged, boolean sameBlock) {
            this.merged = merged;
            this.sameBlock = sameBlock;
        }

        public boolean isMerged() {
            return merged;
        }

        public boolean isSameBlock() {
            return sameBlock;
        }

        public boolean merged;
        public boolean sameBlock;
    }

    /**
     * Holds the physical margin keys for the container's writing mode and direction, each in a
     * one-element set ready for the key-exclusion helpers.
     */
    static class MarginSpec {
        public MarginSpec(final Container2 container, final DocumentModel model) {
            final WritingMode writingMode = ContainerUtils.getWritingMode(container, model);
            final Direction direction = ContainerUtils.getDirection(container, model);
            final PropertyKey startKey = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_BLOCK_START, writingMode, direction);
            final PropertyKey endKey = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_BLOCK_END, writingMode, direction);

            startKeys = Collections.unmodifiableSet(new HashSet<PropertyKey>() {{
                add(startKey);
            }});

            endKeys = Collections.unmodifiableSet(new HashSet<PropertyKey>() {{
                add(endKey);
            }});

            // The block-start key is the one hasSmallBorder checks.
            primaryKey = startKey;
        }

        public Set<PropertyKey> startKeys;
        public Set<PropertyKey> endKeys;
        public PropertyKey primaryKey;
    }
}
