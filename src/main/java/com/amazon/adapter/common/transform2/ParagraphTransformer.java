/*
 * Turns a paragraph-like element into text in the pending container and decides whether to wrap
 * it. A wrapped element is hidden and its own style is kept as pending, then finalizeTransform
 * applies it as one span over all the text its children added. prepare walks the subtree to set
 * hasSpacing, which disables wrapping. processAfter records the story root's child count so
 * hasAddedContent can detect new containers. When nothing was added, transformChildren inserts a
 * styled zero-width space so that spacing still takes effect. When wrapping, processDone moves the
 * section items into pendingStyles, and finish restores them.
 */
package com.amazon.adapter.common.transform2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.NodeList;

import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.adapter.common.transform.HtmlTransformer;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.h.constants.ConversionConstants;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.ValueType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.f.stylecache.StyleCacheKey;
import com.amazon.f.stylecache.StyleKind;
import com.amazon.style.YjStyleUtils;
import com.amazon.yjhtmlmapper.color.CssValues;
import com.amazon.yjhtmlmapper.mapping2.StyledProperty;
import com.amazon.yj.style.merger.FontSizeStyleMerger;
import com.amazon.yj.style.merger.key.ComputedStyle;

public class ParagraphTransformer extends AbstractElementTransformer {

    /**
     * Story root child count recorded in processAfter; zero until then.
     */
    private int savedIndex;
    private ViewSource pendingStyle;
    private List<StyledNode> pendingStyles;
    protected boolean hasSpacing;

    protected ViewState styleHolder;
    /**
     * Border and outline widths at or below this amount count as zero in stripZeroMeasures.
     */
    private static final double EPSILON = 0.000001d;

    /**
     * Checked for horizontal-tb writing mode: the left and right margins and borders, plus all
     * paddings.
     */
    private final List<String> HORIZONTAL_SPACING_PROPS = Collections.unmodifiableList(new ArrayList<String>() {
        {
            add("margin-left");
            add("margin-right");
            add("padding-left");
            add("padding-right");
            add("padding-top");
            add("padding-bottom");
            add("border-left-width");
            add("border-right-width");
        }
    });

    /**
     * Checked for every other writing mode: the top and bottom margins and borders, plus all
     * paddings.
     */
    private final List<String> VERTICAL_SPACING_PROPS = Collections.unmodifiableList(new ArrayList<String>() {
        {
            add("margin-top");
            add("margin-bottom");
            add("padding-left");
            add("padding-right");
            add("padding-top");
            add("padding-bottom");
            add("border-top-width");
            add("border-bottom-width");
        }
    });

    /**
     * Width keys that stripZeroMeasures removes when their measure is effectively zero.
     */
    List<PropertyKey> BORDER_WIDTH_KEYS = new ArrayList<PropertyKey>() {
        {
            add(PropertyKey.OUTLINE_WEIGHT);
            add(PropertyKey.BORDER_WIDTH_TOP);
            add(PropertyKey.BORDER_WIDTH_RIGHT);
            add(PropertyKey.BORDER_WIDTH_BOTTOM);
            add(PropertyKey.BORDER_WIDTH_LEFT);
        }
    };

    final Set<String> BIDI_ATTRS = new HashSet<String>() {
        {
            add("unicode-bidi");
            add("dir");
        }
    };

    final Set<String> BIDI_ELEMENTS = new HashSet<String>() {
        {
            add("bdo");
            add("bdi");
        }
    };

    /**
     * Style or attribute keys that force wrapping only when isKF8 is true.
     */
    final Set<String> INLINE_SPACING_ATTRS = new HashSet<String>() {
        {
            add("margin");
            add("margin-left");
            add("margin-right");
            add("margin-top");
            add("margin-bottom");
            add("vspace");
            add("hspace");
            add("padding");
            add("padding-left");
            add("padding-right");
            add("padding-top");
            add("padding-bottom");
            add("border");
            add("border-style");
            add("border-left-style");
            add("border-right-style");
            add("border-top-style");
            add("border-bottom-style");
            add("text-decoration");
            add("align");
            add("vertical-align");
        }
    };

    /**
     * Tag names that are always wrapped when isKF8 is true.
     */
    final Set<String> BLOCK_ELEMENTS = new HashSet<String>() {
        {
            add("hr");
            add("ul");
            add("ol");
            add("h1");
            add("h2");
            add("h3");
            add("h4");
            add("h5");
            add("h6");
            add("p");
            add("dl");
            add("blockquote");
            add("pre");
            add("xmp");
            add("plaintext");
            add("listing");
            add("figure");
        }
    };

    public ParagraphTransformer(StyledNode element, NodeRendererFactory rendererFactory,
            RenderContext context) {
        super(element, rendererFactory, context);
        savedIndex = 0;
        hasSpacing = false;
        pendingStyles = new ArrayList<>();
    }

    @Override
    public void prepare() throws CheckedLoggingException {
        // Computed once before the children are transformed; a true value disables wrapping in
        // shouldWrap.
        hasSpacing = hasSpacingInChildren(element, this.context);
    }

    @Override
    public void handleElement() {
        ensureContainer();
    }

    private void setPendingStyle(ViewSource style) {
        pendingStyle = style;
    }

    private ViewSource getPendingStyle() {
        return pendingStyle;
    }

    @Override
    public void processDone() throws CheckedLoggingException {
        // The element is added to the section items before all items are moved into pendingStyles
        // and the section is cleared; finish restores the whole list.
        if (shouldWrap()) {
            element.setHidden(true);
            setPendingStyle(transformContents());
            getSection().addItem(element);
            pendingStyles.addAll(getSection().getItems());
            getSection().clearItems();
        }
    }

    @Override
    public void processPreamble() throws CheckedLoggingException {
    }

    @Override
    public void transformChildren() throws CheckedLoggingException {
        super.transformChildren();
        if (!hasAddedContent()) {
            applyContainerId();
        }
    }

    /**
     * Acts only when the style map has non-zero spacing for the element's writing mode. When
     * wrapping, it uses the style that processDone stored. Zero border widths are removed, and if
     * no property remains nothing is inserted. Otherwise the zero-width space gets the cached
     * style and the element is unhidden, so finalizeTransform does not restyle the range.
     */
    private void applyContainerId() throws CheckedLoggingException {
        if (!hasNonZeroSpacing(element.getStyleMap(), HtmlStyles.getWritingMode(this.element))) {
            return;
        }

        ViewSource style;
        if (shouldWrap()) {
            style = getPendingStyle();
        } else {
            style = transformContents();
        }
        style = stripZeroMeasures(style);
        if (style.getDescriptor().getKeys().size() == 0) {
            return;
        }

        ScrollableContainer container = (ScrollableContainer) this.getFirstContainerEntry().getKey();
        int startIndex = container.getLength();
        container.setText(ConversionConstants.ZERO_WIDTH_SPACE);
        ViewState span = container.getStyleRange(startIndex, 1);
        span.setSource(getBookState().getStyleCacheManager().getCachedStyle(style));
        element.setHidden(false);
    }

    /**
     * Parses the numeric part of each listed property. Any non-zero amount means spacing. A value
     * whose numeric part fails to parse also counts as spacing and ends the check at once.
     */
    boolean hasNonZeroSpacing(Map<String, String> stylemap, WritingMode mode) {

        List<String> propsToCheck = WritingMode.HORIZONTAL_TB.equals(mode) ? HORIZONTAL_SPACING_PROPS : VERTICAL_SPACING_PROPS;
        for (String prop : propsToCheck) {
            try {
                if (stylemap.containsKey(prop)) {
                    String val = stylemap.get(prop);
                    if (Double.parseDouble(CssValues.splitNumberAndUnit(val).getFirst()) != 0.0) {
                        return true;
                    }
                }
            } catch (NumberFormatException e) {
                return true;
            }
        }

        return false;
    }

    /**
     * Works on a copy of the style and removes only measure values at or below EPSILON;
     * non-measure values are kept. For example, a top border width of 0.0000005 is removed and 0.5
     * is kept.
     */
    private ViewSource stripZeroMeasures(ViewSource style) {

        ViewSource result = YjStyleUtils.createStyleWithDefaultName(style, getBookState().getDocumentHandle());

        PropertyMap properties = result.getDescriptor();
        for (PropertyKey key : BORDER_WIDTH_KEYS) {
            if (properties.hasProperty(key)) {
                PropertyValue2 val = properties.getProperty(key);
                if (!val.getType().equals(ValueType.VALUE_TYPE_MEASURE)) {
                    continue;
                }
                if (val.getMeasure().getAmount() > EPSILON) {
                    continue;
                }

                properties.removeProperty(key);
            }
        }
        return result;
    }

    @Override
    public void processAfter() throws CheckedLoggingException {
        getSection().setCurrentNode(element);
        // Storyline container count at this point; hasAddedContent compares against it to detect
        // containers added by the children.
        savedIndex = context.getStoryContext().getStory().getRoot().getChildCount();
        // The mere presence of a dropcap attribute suppresses output through the context until
        // finish clears it.
        if (element.getAttributes().get("dropcap") != null) {
            context.setSuppressed(true);
        }
    }

    @Override
    public void finish() {
        context.setSuppressed(false);
        // When processDone moved the items, the whole saved list replaces the section items;
        // otherwise only this element is added.
        if (!pendingStyles.isEmpty()) {
            getSection().setItems(pendingStyles);
        } else {
            getSection().addItem(element);
        }
    }

    /**
     * Checks if we added any text or containers. Subclasses may override
     * this method.
     * 
     * @return <code>true</code> if we added text or containers,
     *         <code>false</code> otherwise.
     */
    protected boolean hasAddedContent() {
        TextHolder container = (TextHolder) this.getFirstContainerEntry().getKey();
        int startIndex = this.getFirstContainerEntry().getValue();
        // Text counts as added only past the offset stored with the container. For example, a
        // start of 12 and a length of 12 mean no text was added.
        if (container.getLength() - startIndex > 0) {
            return true;
        }
        if (savedIndex < this.context.getStoryContext().getStory().getRoot().getChildCount()) {
            // containers have been added since processAfter
            return true;
        }
        // No text was added and no container added either
        return false;
    }

    protected void setStyleProperty(Container2 container, PropertyKey propertyKey, PropertyValue2 value) {
        container.getDebugInfo().setProperty(propertyKey, value);
    }

    @Override
    public void finalizeTransform() throws CheckedLoggingException {
        // Only hidden elements, which are wrapped ones, are restyled here. The range runs from the
        // stored start offset to the end of the container. If the range has no source, it takes
        // the cached pending style. Otherwise the existing properties are merged into a copy of
        // the pending style with FontSizeStyleMerger, using the element's font size from
        // getFontSizeEm when there is one. The element is unhidden before the base
        // finalizeTransform runs.
        if (element.isHidden()) {
            ScrollableContainer cont = (ScrollableContainer) getFirstContainerEntry().getKey();
            int startIdx = getFirstContainerEntry().getValue();
            int length = cont.getLength() - startIdx;
            // Nothing was added after the start offset, so there is no range to style and the
            // element stays hidden.
            if (length <= 0) {
                super.finalizeTransform();
                return;
            }

            styleHolder = cont.getStyleRange(startIdx, length, true);
            ViewSource wholeStyle = styleHolder.getSource();

            if (getPendingStyle() != null) {
                ConversionContext bookContext = context.getBookContext();

                if (wholeStyle == null) {
                    styleHolder.setSource(bookContext.getStyleCacheManager().getCachedStyle(getPendingStyle()));
                } else {
                    ViewSource intermediate = ConversionUtils.styleWithGeneratedId(getPendingStyle(), bookContext);

                    FontSizeStyleMerger merger = new FontSizeStyleMerger(bookContext.getDocumentHandle());
                    List<StyledProperty> props = StyledProperty.fromYjProperties(wholeStyle.getDescriptor());

                    Double fontSizeEm = HtmlStyles.getFontSizeEm(element);
                    PropertyValue2 fontSize = null;
                    if (fontSizeEm != null) {
                        fontSize = bookContext.getValueFactory().createMeasure(fontSizeEm.doubleValue(),
                                UnitType.UNIT_PIXEL);
                    }
                    ComputedStyle computedStyle = new ComputedStyle(fontSize, null, null, null,
                            bookContext.getDocumentHandle().getCurrentProperties());
                    merger.mergeWithFontSize(intermediate.getDescriptor(), props, computedStyle);

                    styleHolder.setSource(bookContext.getStyleCacheManager().getCachedStyle(intermediate));
                }
            }
            element.setHidden(false);
        }
        super.finalizeTransform();
    }

    /**
     * Checks run in this order: spacing in the subtree, a list-item frame, bidi or block tag
     * names, then style keys, then attribute keys. For example, a span with unicode-bidi in its
     * style wraps in either format, while a span with only margin-left wraps only when isKF8 is
     * true.
     */
    protected boolean shouldWrap() throws CheckedLoggingException {
        if (hasSpacing) { // a block-like node in this subtree: do nothing
            return false;
        }

        // isKF8 is true whenever the book context is not in Kindle device format.
        boolean isKF8 = !context.getBookContext().isKindleDeviceFormat();

        // no wrapping inside a list item
        if (context.getStoryContext().peekFrameNode().getContainerType() == ElementType2.LIST_ITEM) {
            return false;
        }

        // bidi elements, and block elements for KF8, are always wrapped
        if (BIDI_ELEMENTS.contains(element.getTagName()) || (isKF8 && BLOCK_ELEMENTS.contains(element.getTagName()))) {
            return true;
        }

        Map<String, String> styleMap = element.getStyleMap();

        Set<String> keys = styleMap.keySet();
        for (String key : keys) {
            if (!BIDI_ATTRS.contains(key) && !(isKF8 && INLINE_SPACING_ATTRS.contains(key))) {
                continue;
            }
            return true;
        }

        Map<String, String> attrs = element.getAttributes();
        keys = attrs.keySet();
        for (String key : keys) {
            if (!BIDI_ATTRS.contains(key) && !(isKF8 && INLINE_SPACING_ATTRS.contains(key))) {
                continue;
            }
            return true;
        }

        return false;
    }

    @Override
    protected StyleCacheKey createCharStyle() {
        boolean isKF8 = !context.getBookContext().isKindleDeviceFormat();
        String className = isKF8 ? element.getAttributes().get("class") : null;
        if (isKF8) {
            StyleCacheKey charStyle = new StyleCacheKey();
            charStyle.setKind(StyleKind.PARA);
            charStyle.setClassName(className);
            return charStyle;
        } else {
            return super.createCharStyle();
        }
    }

    /**
     * Depth-first search that checks the node itself before its children, so a block root returns
     * true immediately. Every DOM child is converted with HtmlTransformer.transform before it is
     * tested, and the search stops at the first block, empty-marked, container or inline-block
     * node.
     */
    protected boolean hasSpacingInChildren(StyledNode node, RenderContext context)
            throws CheckedLoggingException {
        if (HtmlStyles.isBlock(node) || HtmlStyles.isEmptyMarked(node) || HtmlStyles.isContainerOrBlock(node)
                || HtmlStyles.isInlineBlock(node)) {
            return true;
        }

        NodeList nodeList = node.getNode().getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            StyledNode child = HtmlTransformer.transform(nodeList.item(i), context);
            if (hasSpacingInChildren(child, context)) {
                return true;
            }
        }
        return false;
    }

}
