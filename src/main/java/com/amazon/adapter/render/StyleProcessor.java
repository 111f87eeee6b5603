package com.amazon.adapter.render;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.error.CheckedLoggingException;

/**
 * Style processor called for each element while the document is walked
 */

public interface StyleProcessor
{
    /**
     * Called for a node before its children are visited
     *
     * @param styledNode current node
     * @throws CheckedLoggingException
     */
    void beforeChildren(StyledNode styledNode) throws CheckedLoggingException;

    /**
     * Called for a node after its children are visited
     *
     * @param styledNode current node
     * @throws CheckedLoggingException
     */
    void afterChildren(StyledNode styledNode) throws CheckedLoggingException;

    /**
     * Applies this processor to the current node
     *
     * @param styledNode current node
     * @throws CheckedLoggingException
     */
    void apply(StyledNode styledNode) throws CheckedLoggingException;
}
