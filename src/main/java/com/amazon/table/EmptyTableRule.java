/*
 * Flags a table as EMPTY_TABLE when every cell in every row is hidden; a table with no rows, or
 * only rows without cells, also gets the flag, because the search for a visible cell finds none.
 */
package com.amazon.table;

import java.util.Iterator;

/**
 * Marks tables where all cells are empty as EMPTY_TABLE
 *
 */
public class EmptyTableRule {
    public void apply(TableModel tableModel) {
        if(allRowsEmpty(tableModel)){
            tableModel.addFlag(TableFlag.EMPTY_TABLE);
        }
    }

    private boolean allRowsEmpty(TableModel tableModel) {

        Iterator iterator = tableModel.getRows().iterator();
        while(iterator.hasNext()){
            for(ContentItem property: ((CellStyle) iterator.next()).getProperties()) {
                if(!property.getHidden()){
                    return false;
                }
            }
        }
        return true;
    }
}
