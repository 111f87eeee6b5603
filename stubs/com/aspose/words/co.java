/* Stand-in for Aspose.Words: DocumentVisitor under its short name. Each visit returns 0 to go on. */
package com.aspose.words;

public abstract class co {

    /** Visits a shape. */
    public int a(lx shape) throws Exception {
        return 0;
    }

    /** Visits a paragraph. */
    public int a(jJ paragraph) throws Exception {
        return 0;
    }
}
