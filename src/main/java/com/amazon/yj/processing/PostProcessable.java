package com.amazon.yj.processing;

import com.amazon.document.model.visitor.Visitor;
import com.amazon.error.CheckedLoggingException;

/**
 * 
 * Implemented by visitors that need a processing step after the whole tree has been traversed.
 *
 */
public interface PostProcessable extends Visitor {

    /**
     * Called once after the whole tree has been visited, in the order of the processor list.
     */
    public void process() throws CheckedLoggingException;

}
