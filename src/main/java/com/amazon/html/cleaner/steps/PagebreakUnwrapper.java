package com.amazon.html.cleaner.steps;

import com.amazon.epub.clean.JsoupUtils;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Moves the content of <mbp:pagebreak> elements out and leaves an empty pagebreak in front of it.
 */
public class PagebreakUnwrapper implements CleanupStep{

    @Override
    public void clean(HtmlDocument doc) {
        Document document = doc.getDocument();
        Elements elements = document.select("mbp|pagebreak");
        for (Element el : elements) {
            replacePagebreak(el);
        }
    }

    private void replacePagebreak(Element el) {
        // Self-closing pagebreaks are always rebuilt, even with no children; open ones only when
        // they hold at least one child element.
        boolean replaceOnly = el.tag().isSelfClosing();
        // a pagebreak that is neither self-closing nor has child elements stays as it is
        if (!replaceOnly && el.children().isEmpty()) {
            return;
        }
        // the children take the pagebreak's place in the parent,
        // and an empty copy of the pagebreak is inserted before them
        int siblingIndex = el.siblingIndex();
        Element parent = el.parent();

        el.unwrap(); //unwrap first, this promotes the inner children

        // The copy is taken after unwrap, so it has the tag and attributes but none of the moved
        // children.
        Element newMbpNode = JsoupUtils.shallowCopy(el);
        parent.insertChildren(siblingIndex, newMbpNode);
    }
}
