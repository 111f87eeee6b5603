package com.amazon.yj.rules.api;

import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.error.CheckedLoggingException;
import com.amazon.yj.rules.FlagHolder;

import java.util.Set;

/**
 * A check run over the whole document; its inputs and outputs are the tables it sorted.
 */
public interface RuleCheck {
    /**
     * Receives the shared flags; failures surface as CheckedLoggingException, which callers must
     * handle.
     */
    void check(FlagHolder flagHolder) throws CheckedLoggingException;

    int getPriority();

    Set<ItemHolder> getOutputs();

    Set<ItemHolder> getInputs();
}
