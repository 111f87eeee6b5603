/*
 * Turns a block-level styled node into a container in the book model, then gives that container a
 * box style and a text stylesheet. The hooks work in pairs around shared story-context state.
 * takeSectionItems in prepare is undone by restoreSection in finish, and the frame that
 * processAfter pushes is popped there as well. processDone builds the text stylesheet in
 * layoutBox, and applyFirstLineStyle then extends that same firstLineBox. The story context holds
 * the item list, pending container, frame stack, drop-cap settings and whitespace tracker, and
 * other handlers read and change them too.
 */
package com.amazon.adapter.common.transform2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import com.amazon.adapter.common.model.IntPair;
import com.amazon.adapter.common.conversion2.StoryContext;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.anchor.Anchor;
import com.amazon.error.CheckedLoggingException;
import com.amazon.f.stylecache.StyleCacheKey;
import com.amazon.f.stylecache.StyleKind;
import com.amazon.h.constants.WhitespaceMode;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.context.factory.SourceMap;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.reflow.ContentFeatureVersion;
import com.amazon.yj.style.merger.shorthand.IdGenerator;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PageLayout;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;

public class BlockElementHandler extends AbstractElementTransformer {
    /**
     * Text stylesheet produced by layoutBox. applyFirstLineStyle extends whatever is left here, so
     * layoutBox has to run before it, as processDone arranges.
     */
    protected ViewSource firstLineBox = null;
    /**
     * Items taken from the section in takeSectionItems. This stays null when a subclass overrides
     * prepare without calling it, and both style builders and restoreSection treat null as having
     * no children.
     */
    protected List<StyledNode> childElements = null;

    /** List of styles which are moved from the style onto the container. */
    protected List<PropertyKey> preservedStyles = null;

    public BlockElementHandler(StyledNode element, NodeRendererFactory registry, RenderContext context) {
        super(element, registry, context);

    }

    /**
     * Takes over the items collected by the section as child elements of this block.
     */
    protected void takeSectionItems() {
        // The section's items become owned by this block here, and the section is emptied;
        // restoreSection hands them back once the block finishes.
        List<StyledNode> items = context.getStoryContext().getItems();
        // Copying into a fresh list keeps childElements intact when clearItems empties the
        // section, whether or not getItems returns the section's own list.
        childElements = new ArrayList<>();
        childElements.addAll(items);
        context.getStoryContext().clearItems();
    }

    @Override
    public void prepare() {
        takeSectionItems();
        final StoryContext section = context.getStoryContext();
        // A container still pending in the section is finished with onFinish before the flush.
        // When nothing is pending, only flushPending runs.
        if (section.getPending() != null) {
            section.onFinish();
        }
        context.getStoryContext().flushPending();
    }

    @Override
    public void handleElement() throws CheckedLoggingException {
        createContainer();
        applyContainerId();
    }

    /**
     * Elements that HtmlStyles reports as container types get a layout container, and all others
     * get a scrollable one. Either is stored at index 0 of containers.
     */
    protected void createContainer() throws CheckedLoggingException {
        Container2 box;
        if (HtmlStyles.isContainerType(element)) {
            box = getBookState().getBookFactory().createLayoutContainer();
        } else {
            box = getBookState().getBookFactory().createScrollableContainer();
        }
        containers.put(box, 0);
    }

    protected void applyContainerId() throws CheckedLoggingException {
        // For any writing mode other than horizontal-tb, a BOX container is cast to
        // LayoutContainer and laid out HORIZONTAL. A null container or any other type is left
        // unchanged.
        WritingMode writingMode = HtmlStyles.getWritingMode(element);
        if(writingMode!= WritingMode.HORIZONTAL_TB){
            Container2 container = getContainer();
            if(container!=null && container.getContainerType()== ElementType2.BOX){
                LayoutContainer box = (LayoutContainer)container;
                box.setLayoutType(PageLayout.HORIZONTAL);
            }
        }
    }

    /**
     * Construct the styling to be applied to YJ text belonging to this HTML box.
     *
     * @return StyleCacheKey containing the style parameters
     */
    @Override
    protected StyleCacheKey createCharStyle() {
        // A missing class attribute leaves the class name null. layoutBox and applyFirstLineStyle
        // use this key's toString as the style name when they create a style from scratch.
        String styleClass = element.getAttributes().get("class");
        StyleCacheKey charStyleKey = new StyleCacheKey();
        charStyleKey.setKind(StyleKind.PARA);
        charStyleKey.setClassName(styleClass);
        return charStyleKey;
    }

    /**
     * Builds the style of this HTML box from its child elements and the element itself.
     *
     * @return ViewSource
     * @throws CheckedLoggingException
     */
    protected ViewSource buildBoxStyle() throws CheckedLoggingException {

        // Children are listed first and the element last. Their computed style maps are changed in
        // place, and those changes stay after this returns.
        List<StyledNode> nodes = new ArrayList<>();
        if (childElements != null) {
            for (StyledNode node : childElements) {
                setZeroWidth(node);
            }
            nodes.addAll(childElements);
        }
        clearWidth(element);

        nodes.add(element);

        return transformNodesDefaultWith(createCharStyle(), nodes);
    }

    /**
     * The test trims and lowercases with Locale.ENGLISH, so " AUTO " counts as auto and becomes
     * "0px". A value such as "50%" is kept.
     */
    private void setZeroWidth(StyledNode node) throws CheckedLoggingException {
        String widthCss = node.getComputedStyleMap().get("width");
        if (StringUtils.isBlank(widthCss) || widthCss.trim().toLowerCase(Locale.ENGLISH).equals("auto")) {
            node.getComputedStyleMap().put("width", "0px");
        }
    }

    /**
     * Do not generate width for this node
     * 
     * @param node
     * @throws CheckedLoggingException
     */
    private void clearWidth(StyledNode node) throws CheckedLoggingException {
        // Uses the same blank-or-auto test as setZeroWidth, but removes the key instead, so no
        // width is generated for the element itself.
        String widthCss = node.getComputedStyleMap().get("width");
        if (StringUtils.isBlank(widthCss) || widthCss.trim().toLowerCase(Locale.ENGLISH).equals("auto")) {
            node.getComputedStyleMap().remove("width");
        }
    }

    /**
     * Applies only when the style has BASELINE_STYLE, the node is a block, and its declared (not
     * computed) display is not table-cell. Otherwise the input is returned unchanged, including
     * null.
     */
    protected ViewSource applyBaselineStyle(ViewSource viewSource, StyledNode node) throws CheckedLoggingException  {
        if (viewSource != null &&
                viewSource.getDescriptor().hasProperty(PropertyKey.BASELINE_STYLE) && HtmlStyles.isBlock(node) &&
                !"table-cell".equals(node.getStyleMap().get("display")) ) {
            // The property is removed from the result of createStyleWithDefaultName, and the
            // cached version of that style is returned.
            ViewSource combined = YjStyleUtils.createStyleWithDefaultName(viewSource, getBookState().getDocumentHandle());
            combined.getDescriptor().removeProperty(PropertyKey.BASELINE_STYLE);
            return getBookState().getStyleCacheManager().getCachedStyle(combined);
        }
        return viewSource;
    }

    private void applyFirstLineStyle() throws CheckedLoggingException {
        String styleText = element.getAttributes().get("data-first-line-style");
        // A missing or empty data-first-line-style attribute leaves the container's stylesheet
        // exactly as layoutBox set it.
        if (StringUtils.isEmpty(styleText)) {
            return;
        }
        // A freshly generated id gives every first-line style its own cache key.
        StyleCacheKey firstLineKey = new StyleCacheKey(StyleKind.PARA, "first_line", IdGenerator.nextId());
        Map<String, String> cssStyle = new HashMap<>();
        // Only inherited properties are kept, and display is forced to inline, so the style is
        // converted as if it came from an inline span.
        HtmlStyles.parseInlineStyle(styleText, cssStyle);
        HtmlStyles.retainInheritedStyles(cssStyle);
        cssStyle.put("display", "inline");
        StyledNode styledNode = new StyledNode("span", cssStyle);
        ViewSource firstLineStyle = transformNodesWith(firstLineKey, Arrays.asList(styledNode));

        // If the conversion yields no style or no keys, nothing is attached.
        if (firstLineStyle == null || firstLineStyle.getDescriptor().getKeys().size() == 0) {
            return;
        }

        // When layoutBox produced no stylesheet, a new style named after the char style key is
        // created to carry the first-line entry.
        if (firstLineBox == null) {
            StyleCacheKey charStyleKey = createCharStyle();
            firstLineBox = getBookState().getBookFactory().createStyle(charStyleKey.toString());
        }
        else {
            firstLineBox = ConversionUtils.styleWithGeneratedId(firstLineBox, getBookState());
        }
        ValueFactory valueFactory = context.getBookContext().getValueFactory();

        // Builds the value {YJ_FIRST_LINE_STYLE_TYPE: {YJ_NUMBER_OF_LINES: 1}, STYLE_NAME:
        // firstLineStyle} and stores it under YJ_FIRST_LINE_STYLE.
        PropertyValue2 val = valueFactory.createEmptyValue();
        PropertyMap map = val.getComposite();
        PropertyValue2 mapVal = valueFactory.createEmptyValue();
        PropertyMap properties = mapVal.getComposite();
        PropertyValue2 longVal = valueFactory.createLongValue(1L);
        properties.setProperty(PropertyKey.YJ_NUMBER_OF_LINES, longVal);

        map.setProperty(PropertyKey.YJ_FIRST_LINE_STYLE_TYPE, mapVal);
        PropertyValue2 view = valueFactory.createValueFromItem(firstLineStyle);
        map.setProperty(PropertyKey.STYLE_NAME, view);
        firstLineBox.getDescriptor().setProperty(PropertyKey.YJ_FIRST_LINE_STYLE, val);
        // Registers the "reflow-style" feature at version 4.0 against the anchor at offset 0 of
        // this container.
        Anchor dummyAnchor = SourceMap.getInstance().createSource(getContainer(), 0) ;
        context.getBookContext().addFeature(
                "reflow-style",
                new ContentFeatureVersion(4, 0),
                dummyAnchor.resolve());
        // The cached style replaces the stylesheet that layoutBox set on the container.
        firstLineBox = context.getBookContext().getStyleCacheManager().getCachedStyle(firstLineBox);
        this.getContainer().setStyleSheet(firstLineBox);
        return;
    }

    @Override
    public void processDone() throws CheckedLoggingException {
        // layoutBox must come first, because applyFirstLineStyle builds on the firstLineBox it
        // leaves behind.
        layoutBox();
        applyFirstLineStyle();
    }

    /**
     * Completes the translation of the box to its final form
     * @throws CheckedLoggingException
     */
    protected void layoutBox() throws CheckedLoggingException {
        Container2 outerBox = getContainer();
        List<StyledNode> nodes = new ArrayList<>();
        if (childElements != null) {
            nodes.addAll(childElements);
        }

        nodes.add(element);

        StyleCacheKey charStyleKey = createCharStyle();
        // Builds the text stylesheet from the children and the element with the PARA key. The
        // result may be null.
        firstLineBox = transformNodesWith(charStyleKey, nodes);
        applySourceInfo(firstLineBox);
        // Drop-cap settings stay active from a block's processAfter until some block's finish
        // clears them. For example, dropcap_lines="3" and dropcap_chars="1" give DROPCAP_LINES 3
        // and DROPCAP_CHARS 1, and a style is created if there was none.
        final IntPair dropcapSettings = context.getStoryContext().getActiveSettings();
        if (dropcapSettings != null) {
            if (firstLineBox == null) {
                firstLineBox = getBookState().getBookFactory().createStyle(charStyleKey.toString());
            }
            firstLineBox.getDescriptor().setProperty(PropertyKey.DROPCAP_LINES, getBookState().getValueFactory().createLongValue(dropcapSettings.getFirst()));
            firstLineBox.getDescriptor().setProperty(PropertyKey.DROPCAP_CHARS, getBookState().getValueFactory().createLongValue(dropcapSettings.getSecond()));
        }

        // This runs after transformNodesWith, so the width changes buildBoxStyle makes to the
        // computed maps never reach the text stylesheet.
        ViewSource style = buildBoxStyle();
        if (style != null) {
            outerBox.setStyle(style);
        }

        // Without a text stylesheet, the container keeps only its box style.
        if (firstLineBox == null) {
            return;
        }

        // Each key listed in preservedStyles moves from the text stylesheet to the container's
        // debug info. A null or empty list skips this step.
        if (preservedStyles != null && preservedStyles.size() != 0) {
            firstLineBox = ConversionUtils.styleWithGeneratedId(firstLineBox, getBookState());
             // Looping over a copy of the key set lets removeProperty run inside the loop without
             // changing the collection being iterated.
             for (PropertyKey key : new ArrayList<>(firstLineBox.getDescriptor().getKeys())) {
                if (preservedStyles.contains(key)) {
                    PropertyValue2 value = firstLineBox.getDescriptor().getProperty(key);
                    firstLineBox.getDescriptor().removeProperty(key);
                    outerBox.getDebugInfo().setProperty(key, value);
                }
            }
        }

        // finishTransform is given the container's type, and BASELINE_STYLE is then dropped for
        // block elements before the stylesheet is set.
        firstLineBox = finishTransform(firstLineBox, outerBox.getContainerType());
        firstLineBox = applyBaselineStyle(firstLineBox, element);
        outerBox.setStyleSheet(firstLineBox);
    }

    @Override
    public void processPreamble() throws CheckedLoggingException {

    }

    @Override
    public void processAfter() throws CheckedLoggingException {
        // The container becomes pending on the parent frame and is then pushed as the current
        // frame; restoreSection pops it in finish.
        Map.Entry<Container2, Integer> entry = getFirstContainerEntry();
        // The key is the container created in handleElement.
        Container2 value = entry.getKey();
        context.getStoryContext().peekFrameNode().addChild(value);
        // With a block child, each text run gets a container of its own (ensureContainer), which the
        // block child's prepare finishes.
        if (!HtmlStyles.hasBlockChild(element.getNode())) {
            context.getStoryContext().setPending(value);
        }

        context.getStoryContext().pushFrame(value);
        Map<String, String> attributes = element.getAttributes();
        // Both attributes must be present. Integer.parseInt throws NumberFormatException on a
        // non-numeric value. Either way the DROP_CAP metric is recorded, as 1 with true or 0 with
        // false.
        if (attributes.get("dropcap_lines") != null && attributes.get("dropcap_chars") != null) {
            int lines = Integer.parseInt(attributes.get("dropcap_lines"));
            int chars = Integer.parseInt(attributes.get("dropcap_chars"));
            context.getStoryContext().setActiveSettings(new IntPair(lines, chars));
            context.getBookContext().putTimestamp(MetricName.DROP_CAP.getValue(), 1L, true);
        } else{
            context.getBookContext().putTimestamp(MetricName.DROP_CAP.getValue(), 0L, false);
        }

        // Only a body element changes the story's writing mode.
        applyWritingMode();
    }

    protected void applyWritingMode() throws CheckedLoggingException {
        // The node name is trimmed and lowercased, so "BODY" also matches.
        boolean isBodyElement = element.getNode().getNodeName()
                .trim().toLowerCase(Locale.ENGLISH).equals("body");

        if (!isBodyElement) {
            return;
        }

        // Any exception thrown while reading the writing mode is wrapped as an internal-error
        // CheckedLoggingException.
        try {
            WritingMode writingMode = HtmlStyles.getWritingMode(element);
            context.getStoryContext().setWritingMode(writingMode);
        } catch (Exception ex) {
            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_INTERNAL, ex);
        }
    }

    @Override
    public void finish() throws CheckedLoggingException {
        Container2 root = getContainer();
        // Tabs are expanded while this container is still reachable, before restoreSection pops
        // its frame. Drop-cap settings and the whitespace tracker are then switched off for later
        // elements.
        expandListTabs(root);

        restoreSection();
        context.getStoryContext().clearActiveSettings();
        context.getStoryContext().getTracker().setEnabled(false);
    }

    /**
     * Only a CONTENT_LIST container is handled, and only its direct children get their tabs
     * expanded. A null container does nothing.
     */
    private void expandListTabs(Container2 parent) {
        if (parent == null) {
            return;
        }

        if (parent.getContainerId() == ContentKind.CONTENT_LIST) {
            List<Container2> children = parent.getChildren2();
            for (Container2 child : children) {
                expandTabs(child);
            }
        }
   }

    private void expandTabs(Container2 child) {
        ConversionUtils.expandTabs(child);
    }

    private void trimTrailingSpace() {
        // Nothing is trimmed when the tracker is disabled, when the top whitespace mode is
        // WHITESPACE_COLLAPSE_NOTHING, or when the container is missing or not TEXT.
        if (!context.getStoryContext().getTracker().isEnabled()) {
            return;
        }
        if (context.getStoryContext().getTracker().peekStyle() == WhitespaceMode.WHITESPACE_COLLAPSE_NOTHING) {
            return;
        }
        Container2 parent = getContainer();
        if (parent == null) {
            return;
        }
        if (parent.getContainerType() != ElementType2.TEXT) {
            return;
        }

        List<Container2> contentNodes = new ArrayList<>();
        // A CONTENT_LIST is trimmed only when exactly one child is CONTENT. Two content children,
        // for example, leave everything as it is.
        if (parent.getContainerId() == ContentKind.CONTENT_LIST) {
            List<Container2> children = parent.getChildren2();
            for (Container2 child : children) {
                if (child.getContainerId() != ContentKind.CONTENT) {
                    continue;
                }
                contentNodes.add(child);
            }
            if (contentNodes.size() != 1) {
                // only process a single content node
                return;
            }
        } else if (parent.getContainerId() == ContentKind.CONTENT) {
            contentNodes.add(parent);
        }

        for (Container2 contentNode : contentNodes) {
            TextHolder text = (TextHolder)contentNode;
            // When the text ends in a space, the style range of that last single character is
            // cleared, and the text itself stays as it is.
            if (!text.getText('$').endsWith(" ")) {
                return;
            }
            text.clearStyleRange(text.getLength() - 1, 1);
        }
    }

    @Override
    public void finalizeTransform() throws CheckedLoggingException {
        // The trailing space is handled before the superclass finalizes the transform.
        trimTrailingSpace();
        super.finalizeTransform();
    }

    @Override
    public void transformChildren() throws CheckedLoggingException {
        // Nesting is pushed only around the children of a fit-width container, and popped again
        // after they are transformed.
        boolean pushNesting = ContainerUtils.isFitWidth(getContainer());

        // nest the context while transforming the children of a fit-width container
        if (pushNesting) {
            context.pushNesting();
        }
        super.transformChildren();

        if (pushNesting) {
            context.popNesting();
        }


    }

    /**
     * Closes the current frame and hands the child elements back to the section.
     */
    protected void restoreSection() {
        // onFinish, flushPending and popFrame close out the frame pushed in processAfter. Items go
        // back to the section only when prepare took them, so a null childElements leaves the
        // section's items alone.
        StoryContext section = context.getStoryContext();
        section.onFinish();
        section.flushPending();
        section.popFrame();

        if (childElements != null) {
            context.getStoryContext().setItems(childElements);
        }
    }

}
