package com.amazon.table;

import annotations.Accessor;
import com.amazon.conversion.ElementFinder;
import com.amazon.conversion.NodeCollector;
import com.amazon.validation4.ValidationRule;
import com.amazon.validation.ValidationContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TableStyleApplier
{
    @Accessor
    private static final Logger logger = LogManager.getLogger(TableStyleApplier.class);
    private static final ElementFinder finder = new ElementFinder();
    private static final NodeCollector collector = new NodeCollector();
    /**
     * Both fields belong to the instance, so each applier's apply uses the context and rule it was
     * constructed with.
     */
    private ValidationContext state; 

    private ValidationRule updateTarget;

    TableStyleApplier(ValidationContext table, ValidationRule includeSelf)
    {
        state = table;
        updateTarget = includeSelf;
    }

    public void apply()
    {
        state.getCache(updateTarget);
    }

}
