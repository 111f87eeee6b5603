/*
 * Cuts a text holder into scrollable containers at a list of positioned breaks. computeSegments
 * first groups the style events between consecutive breaks. split then turns each segment into a
 * page with buildFragment and splitRange. Each page gets the cached parent style, and carries the
 * break that closed the previous segment as break-before. Events are copied onto their page with
 * shifted offsets and without break properties, and each page's range is recorded in the optimiser
 * config mapping.
 */
package com.amazon.yj.container.optimiser;

import com.amazon.document.model.anchor.Anchor;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.content.node.ContainerNode;
import com.amazon.content.node.Node2;
import com.amazon.content.node.TextNode2;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.enums.InlineType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.f.stylecache.StyleCacheKey;
import com.amazon.style.IdGenerator;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.optimiser.ElementCursor;
import com.amazon.yj.optimiser.OptimiserContext;
import com.amazon.yj.view.element.ElementRef;
import com.amazon.yj.view.element.PositionedStyle;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * Splits the given {@link TextHolder} into multiple {@link ScrollableContainer} at the given page breaks, applying the
 * style of the parent element to each part.
 */
public class PageBreakSplitter {

    private final List<ViewState> breakNodes;
    private final int storylineLength;
    private final OptimiserContext pageContext;
    private final ViewSource breakStyle;

    /**
     * Walks the breaks in list order; computeSegments advances it until it yields null.
     */
    private final ElementCursor breakIndex;

    private final TextHolder storyline;

    public PageBreakSplitter(List<PositionedStyle> breaks, List<ViewState> viewState, TextHolder text,
            ViewSource parentStyle, OptimiserContext pageContext) {
        this.breakNodes = viewState;
        this.pageContext = pageContext;
        this.breakStyle = parentStyle;
        this.storyline = text;
        breakIndex = new ElementCursor(breaks);
        storylineLength = text.getLength();
    }

    public List<Container2> split() {

        List<ElementRef> nodes = computeSegments();

        // computeSegments returns null only when there is no first break, so at least one break
        // must be given.
        Validate.notNull(nodes, "Page break Fix node info cannot be null");

        Validate.isTrue(nodes.size() > 0, "Page break Fix node info cannot be empty");

        PropertyValue2 style = null;

        List<Container2> result = new ArrayList<>();

        // Each page gets break-before from the reference before it, and the first page gets none.
        // When a segment yields no page, its value still replaces the pending one, so the earlier
        // break is dropped.
        for (ElementRef ref : nodes) {

            ScrollableContainer page = splitRange(ref.getIndex(), ref.getOffset(), ref.getChildren());

            if (page == null) {

                style = ref.getElementType();

                continue;
            }

            applyBreak(page, style);

            result.add(page);

            style = ref.getElementType();
        }

        return result;

    }

    private void applyBreak(Container2 page,
                            PropertyValue2 style) {

        if (breakStyle != null) {

            page.setStyleSheet(pageContext.getStyleOptions().getCachedStyle(breakStyle));
        }

        if (style == null) {
            return;
        }

        page.getDebugInfo().put(PropertyKey.YJ_BREAK_BEFORE, style);
    }

    /**
     * start is inclusive and end exclusive; end is decremented so both bounds are inclusive in the
     * loop. For example, with nodes of size 5 and 4, start 3 and end 7, end becomes 6. The first
     * node (0–4) keeps its characters 3–4, and the second (5–8) keeps 0–1.
     */
    protected ScrollableContainer buildFragment(int start, int end) {
        if (end - start <= 0) {
            return null;
        }

        end--;

        ScrollableContainer page = pageContext.getDocument().getModelFactory().createScrollableContainer();

        List<Node2> nodes = storyline.getNodes();

        int old = 0;

        for (Node2 node : nodes) {

            // old is the node's first offset and last its final one; f..l is the overlap with
            // start..end, and f > l means the node lies outside the range.
            int last = old + node.getSize() - 1;

            int f = Math.max(old, start);

            int l = Math.min(last, end);

            if (f > l) {

                old += node.getSize();

                continue;
            }

            // An inline container that overlaps the range is appended whole, even when only part
            // of it falls inside.
            if (node.getType().equals(InlineType.INLINE_CONTAINER)) {

                Container2 s = ((ContainerNode) node).getInlineContainer();

                page.appendContainer(s);

                old += node.getSize();

                continue;

            }

            Validate.isTrue(node.getType() == InlineType.TEXT, "Content type supported are inline_container/text");

            String text = ((TextNode2) node).getText();

            int begin_i = 0;

            int end_i = node.getSize();

            if (start > old) {

                begin_i = start - old;

            }

            if (end < last) {

                end_i = end - old + 1;

            }

            // Node sizes count code points, so the slice bounds are converted with
            // offsetByCodePoints before substring.
            text = text.substring(text.offsetByCodePoints(0, begin_i), text.offsetByCodePoints(0, end_i));

            page.setText(text);

            old += node.getSize();
        }

        return page;

    }

    private ScrollableContainer splitRange(int start, int end, List<ViewState> nodes) {

        // -1 stands for the end of the storyline.
        if (end == -1) {

            end = storylineLength;

        }

        ScrollableContainer page = buildFragment(start, end);

        if (page == null) {

            return null;
        }

        // A zero-length range and a page that reports empty both give null, which split skips.
        if (page.isEmpty()) {

            return null;
        }

        for (ViewState state : nodes) {

            // Each event is re-created on the page with its start shifted back by start, since the
            // page text begins at offset 0.
            ViewState pageState = page.getStyleRange(state.getPageCount() - start, state.getPageIndex(), true);

            ViewSource source = state.getSource();

            if (source != null) {

                // The copy is named from the parsed source name with setFontFamily given a
                // generated id. It loses both break properties, since applyBreak sets the break on
                // the page itself.
                StyleCacheKey key = StyleCacheKey.parse(source.getName());
                key.setFontFamily(IdGenerator.generateId());

                ViewSource pageStyle = YjStyleUtils.createStyleNamed(key.toString(), source, pageContext.getDocument());

                pageStyle.getDescriptor().remove(PropertyKey.YJ_BREAK_BEFORE);
                pageStyle.getDescriptor().remove(PropertyKey.YJ_BREAK_AFTER);

                pageState.setSource(pageContext.getStyleOptions().getCachedStyle(pageStyle));
            }

            Anchor anchor = state.getAnchor();

            if (anchor != null) {

                pageState.setAnchor(anchor);
            }

        }

        // Records that storyline offsets start..end map onto the page from offset 0 with the same
        // length.
        pageContext.getOptimiserConfig().putMapping(this.storyline, start, end - start, page, 0, end - start);

        return page;
    }

    /**
     * For example, take breaks at 4 and 10, events starting at 0, 5 and 12, and length 15. This
     * gives the segments (break 4, from 0, [e0]), (break 10, from 4, [e5]) and (no break, from 10,
     * [e12]).
     */
    private List<ElementRef> computeSegments() {

        int startIndex = 0;

        PositionedStyle next = breakIndex.getCurrent();

        List<ElementRef> segments = new ArrayList<>();

        if (next == null) {
            return null;
        }

        List<ViewState> elements = new ArrayList<>();

        for (ViewState element : breakNodes) {

            // An event that starts before the next break stays in the current segment; otherwise
            // every break at or before it closes a segment and the event starts the next one. Once
            // the breaks run out, every later event goes into the current segment.
            while (next != null && element.getPageCount() >= next.getOffset()) {

                ElementRef ref = new ElementRef(next, startIndex, elements);

                segments.add(ref);

                elements = new ArrayList<>();

                startIndex = next.getOffset();

                next = breakIndex.next();
            }

            elements.add(element);

        }

        // Breaks beyond the last event still close segments, each with no events.
        while (next != null) {

            ElementRef ref = new ElementRef(next, startIndex, elements);

            segments.add(ref);

            elements = new ArrayList<>();

            startIndex = next.getOffset();

            next = breakIndex.next();

        }

        // A final break-free segment is added only when text remains after the last break; a break
        // at the very end leaves none.
        if (startIndex < storylineLength) {

            ElementRef ref = new ElementRef(null, startIndex, elements);

            segments.add(ref);

        }

        return segments;
    }

}
