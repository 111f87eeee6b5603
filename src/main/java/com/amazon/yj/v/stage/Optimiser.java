package com.amazon.yj.v.stage;

import com.amazon.error.CheckedLoggingException;
import com.amazon.reflow.layout.DocumentModel;

/**
 * Implemented by optimisers.
 */
public interface Optimiser
{

    /**
     * Sets an option of this optimiser.
     *
     * @param key the option name
     * @param value the option value
     * @throws CheckedLoggingException if the option cannot be set
     */
    public void setOption(String key, String value) throws CheckedLoggingException;

    /**
     * Opens the given document and optimises it.
     * @param documentModel the document to optimise
     * @throws CheckedLoggingException if the document cannot be processed
     */
    public void open(DocumentModel documentModel) throws CheckedLoggingException;

}
