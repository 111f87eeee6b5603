package com.amazon.html.cleaner.steps;

import com.amazon.epub.clean.EpubConstants;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Unwraps the elements matched by the listed selectors, keeping their content in place.
 */
public class ListedTagUnwrapper implements CleanupStep{

    @Override
    public void clean(HtmlDocument doc) {
       Document document = doc.getDocument();
       // Each selector is unwrapped in list order, so a later selector sees the content that
       // earlier ones promoted.
       for (String querySelector: EpubConstants.BLOCKED_CONTAINERS) {
         Elements elements = document.select(querySelector);
         // Unwrapping keeps the children in place and drops only the matched element and its
         // attributes.
         elements.unwrap();
       }
    }
}
