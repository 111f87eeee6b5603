package com.amazon.aa.table;

import com.amazon.aa.validation.ValidationMessage;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.yj.constants.enums.TableFeature;

/**
 * TableStrategy represents a Table Alternate Assets specialization.  This
 * interface defines behavior to perform conversion and rendering of Table enhancement of a specific type
 * as well as independent validation and metadata generation.
 */
public interface TableStrategy  {

    /**
     * Identifies the table feature this strategy handles.
     */
    public TableFeature getType();

    /**
     * Returns null when the table is acceptable. Otherwise it returns the message that blocks it.
     */
    public ValidationMessage checkLimits(int size, int rowscol, boolean spanningCells, boolean singleCol);

     /**
      * The first argument is the table's total cell count in the implementations that render.
      */
     public void render(int size, DocumentModel document, ItemHolder parent, StyleCacheManager stylePool);

}
