package com.amazon.yj.style.rules;

import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.yj.constants.enums.TableKind;
import com.amazon.yj.container.util.ContainerUtils;

/**
 * Classifies a table container as a data table or a layout table.
 */
public class TableTypeDetector
{
    private final ItemHolder table;
    private final TableKind tableType;

    /*
     * Constructor for TableTypeDetector
     * 
     * @param table the table container
     */
    public TableTypeDetector(final ItemHolder table)
        
    {
        this.table = table;
        
        if (ContainerUtils.isDataTable(table)) {
            tableType = TableKind.DATA_TABLE;
        } else {
            tableType = TableKind.LAYOUT_TABLE;
        }
    }
    
    public TableKind getTableType() {
        return this.tableType;
    }
}
