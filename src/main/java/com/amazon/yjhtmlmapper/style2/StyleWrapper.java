/*
 * Picks an output tag for an element's attribute map by finding registered element styles whose
 * attributes the element fully covers. Registered styles are kept in a list and indexed by
 * attribute name. wrap first stamps a display value on the input. It then counts, for each
 * registered style, how many of its attributes the input still lacks, and styles left at zero
 * become candidates. The candidate agreeing on the most values supplies the tag and loses its
 * matched attributes from the input; otherwise a span, div or ul carries them. The per-call counts
 * in remainingCounts must be built by countStyles before decrementCounts and findZeroCounts read
 * them.
 */
package com.amazon.yjhtmlmapper.style2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import com.amazon.kfx.features.Pair;
import com.amazon.yjhtmlmapper.errors.MappingException2;
import com.amazon.yjhtmlmapper.mapping2.ElementType2;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;
import com.amazon.yjhtmlmapper.mapping2.HtmlMapper;

public class StyleWrapper {

    /**
     * Every registered style; countStyles seeds one counter per entry from this list.
     */
    private final List<ElementStyle> elements = new LinkedList<ElementStyle>();
    /**
     * Maps an attribute name to the registered styles that declare it, so decrementCounts visits
     * only styles sharing a key with the wrapped element.
     */
    private final Map<String, List<ElementStyle>> elementsByStyle = new HashMap<String, List<ElementStyle>>();

    /**
     * For each registered style, how many of its attributes the element being wrapped has not
     * matched yet; it is non-null only while wrap runs.
     */
    private Map<ElementStyle, Integer> remainingCounts;

    private static final String divTag = "div";
    private static final String spanTag = "span";

    /**
     * Units for which findBestMatch also compares values as numbers; filled once per instance by
     * the constructor.
     */
    private final Set<String> lengthUnits = new HashSet<String>();

    public StyleWrapper() {

        // CSS length units
        lengthUnits.add("em");
        lengthUnits.add("%");
        lengthUnits.add("in");
        lengthUnits.add("cm");
        lengthUnits.add("mm");
        lengthUnits.add("ex");
        lengthUnits.add("pt");
        lengthUnits.add("pc");
        lengthUnits.add("px");
    }

    private void addElement(final ElementStyle element) {
        elements.add(element);
    }

    /**
     * A style with several attributes is added to several lists, one per attribute name.
     */
    private void indexByStyle(final ElementStyle element) {
        for (String style : element.getAttributes().keySet()) {
            List<ElementStyle> elements = elementsByStyle.get(style);
            if (elements == null) {
                elements = new LinkedList<ElementStyle>();
                elementsByStyle.put(style, elements);
            }
            elements.add(element);
        }
    }

    /**
     * Both steps are needed: elements seeds the counters, and the index drives the decrements.
     */
    public void registerElement(final ElementStyle element) {
        addElement(element);
        indexByStyle(element);
    }

    private void countStyles() {
        remainingCounts = new HashMap<ElementStyle, Integer>();
        for (ElementStyle element : elements) {
            // The count starts at the number of attributes, so it reaches zero only once every one
            // of them is found on the wrapped element.
            remainingCounts.put(element, element.getAttributes().size());
        }
    }

    private void clearCounts() {
        remainingCounts = null;
    }

    private void decrementCounts(final ElementStyle element) {
        for (String k : element.getAttributes().keySet()) {
            List<ElementStyle> members = elementsByStyle.get(k);

            if (members == null) {
                continue;
            }

            Iterator<ElementStyle> iterator = members.iterator();
            // For "display" a member counts only when both values agree, ignoring case, so an
            // inline style does not cover a block element; other keys match on the name alone, and
            // their values are compared later in findBestMatch.
            boolean requiresSameValue = k.equalsIgnoreCase("display");
            while (iterator.hasNext()) {
                ElementStyle member = iterator.next();
                int count = remainingCounts.get(member);
                final boolean isSameVal = requiresSameValue
                                          && member.getAttributes().get("display").equalsIgnoreCase(element.getAttributes().get("display"));
                // Reads as requiresSameValue ? isSameVal : true.
                if (!requiresSameValue || requiresSameValue && isSameVal) {
                    count--;
                }
                remainingCounts.put(member, count);
            }
        }
    }

    /**
     * Returns styles whose every attribute name, and display value, appears on the wrapped
     * element; a registered style with no attributes starts at zero and is therefore always
     * returned.
     */
    private List<ElementStyle> findZeroCounts() {
        List<ElementStyle> result = new LinkedList<ElementStyle>();
        Set<Map.Entry<ElementStyle, Integer>> entries = remainingCounts.entrySet();
        for (Map.Entry<ElementStyle, Integer> entry : entries) {
            if (entry.getValue().intValue() == 0) {
                result.add(entry.getKey());
            }
        }

        return result;
    }

    /**
     * A null or blank unit gives false; case and surrounding spaces are ignored, so " PX "
     * matches.
     */
    private boolean isLengthUnit(final String unit) {
        if (StringUtils.isBlank(unit)) {
            return false;
        }

        String u = unit.trim().toLowerCase();
        return lengthUnits.contains(u);
    }

    /**
     * Scores each candidate by how many of its attributes agree with element after
     * HtmlStyleInfo.convertValue turns both sides into pairs. The strict greater-than keeps the
     * first of equal scores in iteration order, and a candidate scoring zero is never chosen,
     * which leaves a null first in the result.
     */
    private Pair<ElementStyle, Set<String>> findBestMatch(final List<ElementStyle> candidates, final ElementStyle element) {
        int maxCount = 0;
        ElementStyle bestMatch = null;
        final Map<String, String> _attribs = element.getAttributes();
        Set<String> matchedProperties = new HashSet<String>();
        for (ElementStyle candidate : candidates) {
            final Set<String> tmp = new HashSet<String>();
            int count = 0;
            for (Map.Entry<String, String> attrib : candidate.getAttributes().entrySet()) {
                final String styleKey = attrib.getKey();
                final Pair<String, String> srcAttrib = HtmlStyleInfo.convertValue(styleKey, attrib.getValue());
                final Pair<String, String> dstAttrib = HtmlStyleInfo.convertValue(styleKey, _attribs.get(styleKey));
                // When both second parts are length units, the first parts are compared as
                // doubles, so "12" and "12.0" with the same unit agree; the string check below
                // still runs, so an exact match such as ("12","px") on both sides scores two.
                if (isLengthUnit(srcAttrib.getSecond()) && isLengthUnit(dstAttrib.getSecond())) {
                    final Pair<Double, String> srcAttribRef = Pair.of(Double.parseDouble(srcAttrib.getFirst()), srcAttrib.getSecond());
                    final Pair<Double, String> dstAttribRef = Pair.of(Double.parseDouble(dstAttrib.getFirst()), dstAttrib.getSecond());

                    if (sameValues(srcAttribRef, dstAttribRef)) {
                        ++count;
                        tmp.add(styleKey);
                    }
                }

                if (sameValues(srcAttrib, dstAttrib)) {
                    ++count;
                    tmp.add(styleKey);
                }
            }

            if (count > maxCount) {
                maxCount = count;
                bestMatch = candidate;
                matchedProperties = tmp;
            }

            candidate = null;
        }

        return Pair.of(bestMatch, matchedProperties);
    }

    private static boolean sameValues(final Pair<?, ?> a, final Pair<?, ?> b) {
        return Objects.equals(a.getFirst(), b.getFirst()) && Objects.equals(a.getSecond(), b.getSecond());
    }

    /**
     * Deletes the matched keys from element's own map, not a copy, and returns a new style keyed
     * by match's tag carrying element's styles and its remaining attributes.
     */
    private ElementStyle removeMatchedStyles(final ElementStyle element, final ElementStyle match, final Set<String> attribKeys) {
        final String tag = match.getKey();
        final Map<String, String> src = match.getAttributes();
        final Map<String, String> dest = element.getAttributes();
        for (String key : src.keySet()) {
            if (attribKeys.contains(key)) {
                dest.remove(key);
            }
        }
        return new ElementStyle(tag, element.getStyles(), dest);
    }

    private void applyDisplay(final ElementStyle element, final ElementType2 type) {
        element.getAttributes().put("display", type.getDisplayType());
    }

    private void removeDisplay(final ElementStyle element) {
        element.getAttributes().remove("display");
    }

    /**
     * A null or empty list gives null; only the first candidate is wrapped.
     */
    public ElementStyle wrapFirst(final List<ElementStyle> candidates, final ElementType2 type) {
        if (candidates == null || candidates.isEmpty()) {
            return null;
        } else {
            return wrap(candidates.get(0), type);
        }
    }

    /**
     * Example: with a registered style x declaring {font-weight: bold}, wrapping {font-weight:
     * bold, text-align: center} drops x's count from 1 to 0. When the values convert equally, x
     * scores 1 and font-weight is stripped, giving tag x with {text-align: center}.
     */
    public ElementStyle wrap(final ElementStyle elementStyle, final ElementType2 type) {
        // Display is set before counting, so registered styles that declare display become
        // candidates only when the type's display value matches it.
        applyDisplay(elementStyle, type);
        countStyles();
        decrementCounts(elementStyle);
        List<ElementStyle> zeroCountStyles = findZeroCounts();
        clearCounts();

        // The fallback tag is taken before display is removed; any value other than inline gives
        // div.
        final String display = elementStyle.getAttributes().get("display");
        String tag = display.equalsIgnoreCase("inline") ? spanTag : divTag;

        // List containers skip matching entirely: the result keeps the display attribute, and it
        // gets zero margins unless margins are already set.
        if (ElementType2.LIST_CONTAINER.equals(type)) {
            ElementStyle page = new ElementStyle("ul", elementStyle.getStyles(), elementStyle.getAttributes());
            addListMargins(page);
            return page;
        } else if (zeroCountStyles.isEmpty()) {
            removeDisplay(elementStyle);
            return new ElementStyle(tag, elementStyle.getStyles(), elementStyle.getAttributes());
        } else {
            // findBestMatch never returns null itself; its first part is null when no candidate
            // agreed on any value.
            Pair<ElementStyle, Set<String>> rv = findBestMatch(zeroCountStyles, elementStyle);
            if (rv == null || rv.getFirst() == null) {
                removeDisplay(elementStyle);
                return new ElementStyle(tag, elementStyle.getStyles(), elementStyle.getAttributes());
            } else {
                // Display is removed before stripping so it never reaches the output, though it
                // still counted while scoring.
                removeDisplay(elementStyle);
                return removeMatchedStyles(elementStyle, rv.getFirst(), rv.getSecond());
            }
        }
    }

    /**
     * Only ul and ol are touched, and margins already present are kept.
     */
    private void addListMargins(final ElementStyle element) {
        if ("ul".equals(element.getKey()) || "ol".equals(element.getKey())) {
            if (!element.getAttributes().containsKey("margin-bottom")) {
                element.getAttributes().put("margin-bottom", "0px");
            }

            if (!element.getAttributes().containsKey("margin-top")) {
                element.getAttributes().put("margin-top", "0px");
            }
        }
    }

    /**
     * Wraps a bold, centred text container once through the shared mapper's converter and prints
     * the resulting attributes.
     */
    public static void main(String[] args) throws MappingException2 {
        final StyleWrapper sw = HtmlMapper.getInstance().getConverter();

        Map<String, String> attr = new HashMap<String, String>();
        attr.put("font-weight", "bold");
        attr.put("text-align", "center");

        for (int i = 0; i < 1; i++) {
            final ElementStyle style = new ElementStyle("", null, attr);
            ElementStyle wrapped = sw.wrap(style, ElementType2.TEXT_CONTAINER);
            Map<String, String> _attr = wrapped.getAttributes();
            for (Map.Entry<String, String> a : _attr.entrySet()) {
                System.out.println(a.getKey() + " : " + a.getValue());
            }
        }
    }

}
