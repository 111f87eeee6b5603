package com.amazon.yj.tables;

import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.yj.constants.enums.TableFeature;
import com.amazon.yj.constants.enums.TableKind;
import com.amazon.yj.table.analysis.TableContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * The buffer of adjacent tables is a field, so one instance is not safe to use from two threads at
 * once.
 */
public class ContinuousTableRule implements ContinuityRule {
    private final List<TableContext> tables;
    private Logger2 logger;

    /**
     * Stateful rule that marks a continuous run of adjacent tables as data tables
     * when one of them is a data table.
     * Note that we process the list in pairs of two elements. so if t1 is adjacent to t2 and t2 is data table, so
     * is t1
     */
    public ContinuousTableRule() {
        this.logger = MessageLoaderFactory.getInstance();
        this.tables = new ArrayList<>();
    }

    @Override
    public void process(List<TableContext> list) {
        // An empty list returns here, because list.get(0) below would throw otherwise.
        if(list.isEmpty()) return;

        tables.add(list.get(0));

        // Check to see if the containers are adjacent to each other
        for (int i = 1; i < list.size(); i++) {
            TableContext prevTable = list.get(i-1);
            TableContext currTable = list.get(i);
            // A gap in adjacency closes the current run: that run is flagged and then cleared
            // before the current table starts the next one.
            if (!isAdjacent(prevTable.getDomNode(), currTable.getDomNode())) {
                // update table types
                flagDataTables();
                // reset
                this.tables.clear();
            }
            // Every table goes into the buffer, so a run of length one is still buffered and later
            // skipped by flagDataTables.
            tables.add(currTable);
        }
        // process the tables that are present in the buffer
        flagDataTables();
    }

    /**
     * flag the information that each element of the list is a data table
     * (if there is atleast one data table).
     */
    private void flagDataTables() {
        // A single table has no neighbour to take the data-table type from, so runs of zero or one
        // are left unchanged.
        if (this.tables.size() <= 1) {
            return;
        }

        boolean dataTableExists = false;

        for (TableContext table: this.tables) {
            if (table.getTableType().equals(TableKind.DATA_TABLE)) {
                dataTableExists = true;
                break;
            }
        }

        if(!dataTableExists) { return; }

        // Every table in the run is marked, even those already typed as data tables, so each one
        // gets the continuity feature.
        for (TableContext table: this.tables) {
            this.logger.info(MessageCode.YJ_TABLE_SEMANTIC_ANALYZER_INFO,
                    "Updating the table semantics to data table "
                            + "since we have a continuous list of tables"
                            + "and found one of them to be a data table ");
            table.addFeature(TableFeature.IS_CONTINUOUS_DATA_TABLE);
            // mark the table as a data table
            table.setTableType(TableKind.DATA_TABLE);
        }
    }

    /**
     * Two nodes are adjacent only when they share the same parent instance and current comes
     * directly after previous among its children.
     */
    private boolean isAdjacent(ItemHolder previous, ItemHolder current) {
        Container2 prevContainer = previous.getParent();
        Container2 currentContainer = current.getParent();
        // A node without a parent cannot be adjacent to anything.
        if (prevContainer == null || currentContainer == null) { return false; }

        if (prevContainer != currentContainer) { return false; }
        int prevIndex = -1;
        int currIndex = -1;

        // Locate both nodes among the children of their shared parent.
        List<Container2> children = currentContainer.getChildren2();
        for (int i = 0; i < children.size(); i++) {
            Container2 child = children.get(i);
            if (child == previous) {
                prevIndex = i;
            }
            if (child == current) {
                currIndex = i;
            }
        }
        // Both nodes are taken from the parent's child list, so a missing index means the tree is
        // inconsistent and Validate throws.
        Validate.isTrue(prevIndex != -1, "Prev container index cannot be -1 as we are looping from the parent container " );
        Validate.isTrue(currIndex != -1, "Current container index cannot be -1 as we are looping from the parent container " );

        // Order matters: previous at index 2 and current at 3 is adjacent, but the reverse order
        // is not.
        if (currIndex == prevIndex + 1) {
            return true;
        }
        return false;
    }



}
