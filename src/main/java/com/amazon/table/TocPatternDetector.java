package com.amazon.table;

import com.amazon.validation4.ValidationRule;
import com.amazon.validation.ValidationContext;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSystem;
import com.amazon.ion.system.IonSystemBuilder;
import com.amazon.ion.IonInt;

/**
 * State is held in instance fields, so each detector keeps its own table and context.
 */
public class TocPatternDetector {
    /**
     * TableModel for storing table details
     */
    private TableModel table;

    /**
     * Repository
     */
    private ValidationContext repository;

    /**
     * BookContentContext
     */
    private ValidationRule context;

    /**
     * Allowed visible content ratio of table
     */
    private static final double RATIO_LIMIT=0.05;

    /**
     * row bound of a toc table
     */
    private static final int MAX_TABLE_ROWS=3;

    /**
     * column bound of a toc table
     */
    private static final int MIN_TABLE_COLUMNS=3;

    /**
     * cells longer than this count as long
     */
    private static final int LONG_CELL_LENGTH=5;

    /**
     * maximum size of toc table
     */
    private static final long MAX_TABLE_SIZE=200000L;

    TocPatternDetector(TableModel TableModel, ValidationContext Repository, ValidationRule BookContentContext)
    {
        table = TableModel;
        context = BookContentContext;
        repository = Repository;
    }

    /**
     * Verifies if the given table closely holds a toc/toe pattern
     */
    public void detectTocPattern() {
        //check for ratios not above 0.05
        if(!hasLowEmptyRatio()){
            return;
        }
        //ensure no rowspan and colspan
        if(table.hasFlag(TableFlag.HAS_ROWSPAN)||table.hasFlag(TableFlag.HAS_COLSPAN)) {
            return;
        }

        //ensure columns<=3 and rows>=3
        if (!(table.getColumnCount() <= MIN_TABLE_COLUMNS && table.getRowCount() >= MAX_TABLE_ROWS)) {
            // The names are swapped relative to use: a table passes with at most 3 columns and at
            // least 3 rows, for example 2 columns by 5 rows.
            return;
        }
        // verifying the toc pattern is present in table
        if (hasSingleLongRow()) {
            table.addFlag(TableFlag.HAS_TOC_PATTERN);
            //increase toc count in the book metadata
            incrementTocCount();
        }
    }
    
    /**
     * verifies Toc pattern for table
     * 
     * @return true if exactly one column has long cells after its first one, else false
     */
    private boolean hasSingleLongRow() {

        // Any content hash of 200000 or more rules out the pattern before scanning columns.
        if(table.getContentHash()>=MAX_TABLE_SIZE)
        {
                return false;
        }

        int rowFoundCount =0;
        int columnCount=table.getColumnCount();
        for(int columnIdx=0;columnIdx<columnCount;columnIdx++){
            int longCellCount = 0;
            TableRow column = table.getColumn(columnIdx);
            int colSize = column.getItems().size();
            // Starts at index 1 so the first cell of each column, such as a heading, is not
            // counted.
            for(int rowIdx=1; rowIdx<colSize; rowIdx++){
                ContentItem cell = column.getItem(rowIdx);
                // Long means more than 5 characters; a 5-character cell is short.
                if(cell.getLength()>LONG_CELL_LENGTH){
                    longCellCount++;
                }
            }
            if(longCellCount==0){
                continue;
            }
            // A second column with any long cell rejects the table, so exactly one column may hold
            // long text.
            if((rowFoundCount!=0)){
                return false;
            }
            rowFoundCount = 1;
        }
        if(rowFoundCount != 0){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Return true if both ratios are at most 5%
     */
    private boolean hasLowEmptyRatio() {
        long contentHash = table.getMaxPid();
        long positionId = table.getPositionId();
        long value = positionId + table.getContentHash();
        // Both ratios divide by the max pid; with a max pid of 1000, position 40 passes the first
        // check only if position plus content hash stays at or below 50.
        if ((double) positionId / contentHash > RATIO_LIMIT || (double) value / contentHash > RATIO_LIMIT) {
            return false;
        }
        return true;
    }

    /**
     * This method updates the toc count for this book
     */
    private void incrementTocCount() {
        IonSystem system = IonSystemBuilder.a().k();
        IonStruct record = repository.getCache(context);
        int existingTocCount;
        int newTocCount=1;
        // A missing count starts at 1; otherwise the stored value is read and increased by one
        // before being written back.
        if(record.b("toc_count")!=null) {
            existingTocCount = ((IonInt) record.e("toc_count")).a();
            newTocCount+=existingTocCount;
        }
        record.b("toc_count",system.a(newTocCount));
    }
}
