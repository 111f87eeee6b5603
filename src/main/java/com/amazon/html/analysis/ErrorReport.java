/*
 * Pairs a page id with the errors found for it; both fields are final, but the list is stored and
 * returned as given.
 */
package com.amazon.html.analysis;

import java.util.List;

public class ErrorReport {
    private final String pageId;
    private final List<ErrorInfo> errors;
    
    public ErrorReport(String pageId, List<ErrorInfo> errors) {
        this.pageId = pageId;
        this.errors = errors;
    }
    
    public String getPageId() {
        return this.pageId;
    }
    
    public List<ErrorInfo> getErrors() {
        return this.errors;
    }
}
