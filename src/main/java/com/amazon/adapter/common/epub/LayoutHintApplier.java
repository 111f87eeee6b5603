package com.amazon.adapter.common.epub;

import com.amazon.style.YjStyleUtils;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.factory.ValueFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Applies layout hints to an element described by the styled node, based on
 * its tag name, epub:type and class annotations.
 *
 */
public class LayoutHintApplier
{
    private static final String TITLE_HINT = "treat_as_title";
    private static final String CAPTION_HINT = "caption";
    private static final String FIGURE_HINT = "figure";

    /**
     * Tag name to hint lookup map.
     */
    private static final Map<String, String> hintByTagName;

    /**
     * Static initializer that fills the tag to hint map.
     */
    static
    {
        // Keys are matched exactly as given, with no lowercasing, so figure captions are listed
        // in lowercase as well; epub:type tokens are lowercased first.
        List<String> titleHints = Arrays.asList(new String[] { "h1", "h2", "h3", "h4", "h5", "h6", "title", "fulltitle", "subtitle", "covertitle", "halftitle" });
        List<String> figureHints = Arrays.asList(new String[] { "figure" });
        List<String> captionHints = Arrays.asList(new String[] { "caption", "figcaption", "figCaption" });

        Map<String, String> map = new HashMap<String, String>();
        for (String tagName : titleHints)
        {
            map.put(tagName, TITLE_HINT);
        }

        for (String tagName : figureHints)
        {
            map.put(tagName, FIGURE_HINT);
        }

        for (String tagName : captionHints)
        {
            map.put(tagName, CAPTION_HINT);
        }

        hintByTagName = Collections.unmodifiableMap(map);
    }

    /**
     * Applies layout hints to the specified element.
     *
     * @param source - View source associated with an element the specified styled node.
     * @param element - Reflow element.
     * @param node - Styled node.
     * @param context - Render context.
     */
    public static void apply(ViewSource source, Container2 element, StyledNode node, RenderContext context)
    {
        // A set, so a hint arrived at through the tag, epub:type and class only appears once in
        // the list.
        Set<String> hints = new HashSet<String>();
        ValueFactory valueFactory = context.getBookContext().getValueFactory();
        addHintFor(node.getTagName(), hints);

        Map<String, String> annotations = node.getAttributes();
        if (annotations != null && annotations.size() > 0)
        {
            String epubType = annotations.get("epub:type");
            if (epubType != null)
            {
                // Each epub:type token is looked up in the same map as the tag name, so
                // epub:type="title" gives the title hint.
                List<String> epubHintList = Arrays.asList(epubType.toLowerCase(Locale.ENGLISH).split(" "));
                if (epubHintList != null)
                {
                    for (String epubHint : epubHintList)
                    {
                        addHintFor(epubHint.trim(), hints);
                    }
                }
            }

            String classHint = annotations.get("class");
            // Substring match: a class such as "nocaptions" also gives the caption hint.
            if (classHint != null && classHint.toLowerCase(Locale.ENGLISH).contains("caption"))
            {
                hints.add(CAPTION_HINT);
            }
        }

        if (hints.isEmpty() == false)
        {
            // The list order follows the set's iteration order, not the order the hints were
            // found.
            List layoutHints = new ArrayList<>();
            for (String hint : hints)
            {
                layoutHints.add(valueFactory.createStringValue(hint));
            }
            source.getDescriptor().setProperty(PropertyKey.LAYOUT_HINTS, valueFactory.createListValue(layoutHints));
        }

        // A new view source will be created for the element
        // It will replace the existing view source to be used during event resolution.
        source = YjStyleUtils.createStyleWithDefaultName(source, context.getBookContext().getDocumentHandle());
        element.setStyleSheet(source);
    }

    /**
     * Adds a hint if it corresponds to a tag name and the hint map contains this tag name.
     *
     * @param tagName - Tag name.
     * @param hints - Hint set to be appended.
     */
    private static void addHintFor(String tagName, Set<String> hints)
    {
        // Null tag names are skipped; a name not in the map adds nothing.
        if (tagName == null)
        {
            return;
        }
        if (hintByTagName.containsKey(tagName))
        {
            hints.add(hintByTagName.get(tagName));
        }
    }
}
