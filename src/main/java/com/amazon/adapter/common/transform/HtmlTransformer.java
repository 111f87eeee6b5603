package com.amazon.adapter.common.transform;

import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.error.CheckedLoggingException;

import org.w3c.dom.Node;

/**
 * A tool to reduce the mark-up written into the source document to more vague items that translate into better
 * representations when rendering down into structure.
 */
public class HtmlTransformer {

    /** Interpret some known positioning styles that might apply to the element */
    private static StyledNode applyStyleFix(RenderContext context, StyledNode element) throws CheckedLoggingException {
        StyleNormalizer actual = new StyleNormalizer(context.getResource(), context.getBookContext().getReaderSettings(), element, context.getStoryContext(), context.getBookContext().getContentFlags());
        actual.apply();

        return element;
    }

    private static StyledNode applyTableFix(StyledNode element) throws CheckedLoggingException {
        TableWhitespaceRemover remover = new TableWhitespaceRemover(element);
        remover.run();

        return element;
    }

    // Wraps loose <li> elements with <ul></ul>, which adds contents to the underlying DOM.
    private static void wrapListItems(StyledNode element) {
        ListWrapper wrapper = new ListWrapper(element);
        wrapper.run();
    }

    public static StyledNode transform(Node node, RenderContext context) throws CheckedLoggingException {
        StyledNode element = new StyledNode(node);

        // List wrapping runs for every node before any table or fixed-layout handling.
        wrapListItems(element);
        // Tables return early, so a table never gets the fixed-layout style normalisation.
        if (HtmlStyles.hasTagName(element, "table")) {
            return applyTableFix(element);
        }

        // Style normalisation only applies to fixed-layout books.
        if (context.getBookContext().getReaderSettings().isFixedLayout()) {
            return applyStyleFix(context, element);
        }

        return element;
    }
}
