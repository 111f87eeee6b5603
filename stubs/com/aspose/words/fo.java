/* Stand-in for Aspose.Words: FontSavingArgs under its short name. */
package com.aspose.words;

public class fo {

    boolean keepStreamOpen;
    boolean export = true;

    public void a(boolean keepFontStreamOpen) {
        keepStreamOpen = keepFontStreamOpen;
    }

    public void b(boolean exportFont) {
        export = exportFont;
    }
}
