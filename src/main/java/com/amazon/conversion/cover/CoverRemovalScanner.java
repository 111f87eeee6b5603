package com.amazon.conversion.cover;

import com.amazon.document.model.visitor.Visitor;

/** Visitor used to scan a section for duplicate cover images. */
public interface CoverRemovalScanner extends Visitor {

    /** Returns the result from the scan of the section for duplicate cover image.
     * @return result from the scan of the section for duplicate cover image.
     */
    public CoverRemovalResult buildResult();

}
