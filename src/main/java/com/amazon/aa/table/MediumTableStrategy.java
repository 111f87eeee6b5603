/*
 * Treats tables that meet the medium thresholds as regular tables. Rendering leaves the document
 * model and parent unchanged, and the limit check raises no validation message.
 */
package com.amazon.aa.table;

import com.amazon.aa.validation.ValidationMessage;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.yj.constants.enums.TableFeature;

public class MediumTableStrategy implements TableStrategy {


    @Override
    public TableFeature getType() {
        return TableFeature.MEDIUM_TABLE;
    }

    @Override
    public void render(final int sss, final DocumentModel document, ItemHolder parent, final StyleCacheManager stylePool) {
        // This is a regular TABLE, MQM should not do anything
    }

    @Override
    public ValidationMessage checkLimits(final int sss, final int rowscol, final boolean spanningCells, final boolean complexTable) {
        // No limit applies, whatever the sizes or flags.
        return null;
    }

}
