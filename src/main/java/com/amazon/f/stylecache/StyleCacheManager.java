/*
 * Front end over one StyleCache. getCachedStyle returns the shared instance for a style, and
 * addStyles feeds a list through the cache in order. getCachedStyles and clear pass straight
 * through to the cache, and the DocumentModel is only held and returned.
 */
package com.amazon.f.stylecache;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.book.document.model.view.ViewSource;

import lombok.NonNull;

import java.util.Iterator;
import java.util.List;

public final class StyleCacheManager {
    private final DocumentModel document;
    private final StyleCache cache;

    public StyleCacheManager() {
        // This form holds no document, so getDocument returns null.
        this.document = null;
        this.cache = new StyleCache(this);
    }

    public StyleCacheManager(@NonNull DocumentModel aYJDocument) {
        if (aYJDocument == null) {
            throw new NullPointerException("aYJDocument is marked non-null but is null");
        } else {
            this.document = aYJDocument;
            this.cache = new StyleCache(this);
        }
    }

    public ViewSource getCachedStyle(@NonNull ViewSource aStyle) {
        if (aStyle == null) {
            throw new NullPointerException("aStyle is marked non-null but is null");
        } else {
            return this.cache.getOrCacheStyle(aStyle);
        }
    }

    public List<ViewSource> getCachedStyles() {
        return this.cache.getStyles();
    }

    public void addStyles(@NonNull List<ViewSource> aStylesList) {
        if (aStylesList == null) {
            throw new NullPointerException("aStylesList is marked non-null but is null");
        } else {
            Iterator iterator = aStylesList.iterator();

            // Styles are processed in list order, so of several equal styles the first one added
            // is the one kept.
            while(iterator.hasNext()) {
                ViewSource style = (ViewSource)iterator.next();
                this.cache.addStyle(style);
            }

        }
    }

    public void clear() {
        this.cache.clear();
    }

    public DocumentModel getDocument() {
        return this.document;
    }
}
