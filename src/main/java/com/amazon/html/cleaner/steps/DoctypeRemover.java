/*
 * Removes the doctype stored on the HtmlDocument, but only when that document was parsed in quirks
 * mode and setDoctype supplied one.
 */
package com.amazon.html.cleaner.steps;

import org.jsoup.nodes.DocumentType;

public class DoctypeRemover implements CleanupStep {
    @Override
    public void clean(HtmlDocument htmlDocument) {
        Boolean needsQuirksMode = htmlDocument.needsQuirks();
        DocumentType documentType = htmlDocument.getDoctype();
        if (needsQuirksMode && documentType != null) {
            documentType.remove();
        }
    }
}
