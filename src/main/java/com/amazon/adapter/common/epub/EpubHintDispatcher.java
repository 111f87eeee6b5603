package com.amazon.adapter.common.epub;

import com.amazon.style.YjStyleUtils;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.book.document.model.view.ViewSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Relays epub:type hints to particular action handlers.
 *
 */
public class EpubHintDispatcher
{
    /**
     * Maps tag names to the epub:type hints that can apply to them.
     */
    private static final Map<String, List<String>> actionsByType;

    /**
     * Only img and video carry hints; both keys share one mutable list instance, which is never
     * changed after this block.
     */
    static
    {
        Map<String, List<String>> map = new HashMap<String, List<String>>();

        // amzn:decorative hint
        // amzn:full-page hint
        // amzn:kindle-illustrated hint
        List<String> imageActions = new ArrayList<String>();
        imageActions.add("amzn:decorative");
        imageActions.add("amzn:full-page");
        imageActions.add("amzn:kindle-illustrated");

        map.put("img", imageActions);
        map.put("video", imageActions);

        actionsByType = Collections.unmodifiableMap(map);
    }

    /**
     * Applies the hint.
     *
     * @param source - View source associated with an element of the specified styled node.
     * @param element - Reflow element.
     * @param node - Styled node.
     * @param context - Render context.
     */
    public static void applyHints(ViewSource source, Container2 element, StyledNode node, RenderContext context)
    {
        // A node without epub:type is left untouched, view source included.
        List<String> epubTypes = getEpubTypes(node);
        if (epubTypes == null)
        {
            return;
        }

        String tagName = node.getTagName();
        List<String> tagActions = actionsByType.get(tagName);

        // The tag is not on the list
        if (tagActions == null || tagActions.size() == 0)
        {
            return;
        }

        for (String epubType : epubTypes)
        {
            // Tokens are compared lowercased and trimmed, so "AMZN:Decorative" matches; the split
            // on single spaces can leave empty tokens, and these match nothing.
            epubType = epubType.toLowerCase(Locale.ENGLISH).trim();
            if (tagActions.contains(epubType))
            {
                // The handler is never null here because every entry in the tag's list has a
                // branch in createHandler.
                HintHandler handler = createHandler(epubType, context, node);
                handler.apply(epubType, element, source);
            }
        }

        // No action was applied
        if (source.getDescriptor().getKeys().size() == 0)
        {
            return;
        }

        // A new view source will be created for the element
        // It will replace the existing view source to be used during event resolution.
        source = YjStyleUtils.createStyleWithDefaultName(source, context.getBookContext().getDocumentHandle());

        // The element keeps the new view source, so later event resolution uses it in place of the
        // one passed in.
        element.setStyleSheet(source);
    }

    /**
     * Returns a list of tokenized epub:type properties or null if
     * the styled node has no epub:type property.
     *
     * @param node - Styled node of the element in question.
     * @return List of tokenized epub:type properties or null of there are no such properties
     */
    public static List<String> getEpubTypes(StyledNode node)
    {
        if (node.getAttributes() == null)
        {
            return null;
        }

        // get epub:type as annotation, it applies to any element
        String epubType = node.getAttributes().get("epub:type");
        if (epubType == null)
        {
            return null;
        }

        // Splits on single spaces, so "a  b" yields "a", "", "b"; case is lowered here and again
        // by the caller.
        return Arrays.asList(epubType.toLowerCase(Locale.ENGLISH).split(" "));
    }

    /**
     * Creates a handler matching the epub type. Returns null if a corresponding
     * handler cannot be found.
     *
     * @param type - epub:type token
     * @param context - Render context.
     * @param node - Styled node of the element in question.
     * @return The matching handler or null.
     */
    private static HintHandler createHandler(String type, RenderContext context, StyledNode node)
    {
        // Matching ignores case, so callers may pass tokens in either case.
        if (type.equalsIgnoreCase("amzn:decorative"))
        {
            return new DecorativeHintHandler(context);
        }

        if (type.equalsIgnoreCase("amzn:full-page"))
        {
            return new FullPageHintHandler(context, node);
        }

        if (type.equalsIgnoreCase("amzn:kindle-illustrated"))
        {
            return new IllustratedHintHandler(context);
        }

        // Reached for any token outside the three known hints.
        return null;
    }
}
