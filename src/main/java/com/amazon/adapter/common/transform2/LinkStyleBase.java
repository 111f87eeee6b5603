package com.amazon.adapter.common.transform2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.error.CheckedLoggingException;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;

/**
 * Abstract base class for link style. Gathers all settings under this element and moves link
 * properties into the link style.
 */
public abstract class LinkStyleBase extends InlineTextTransformer {
    /**
     * Link state properties moved from the container style to the link style.
     */
    private static final Set<PropertyKey> linkProperties = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList(PropertyKey.LINK_VISITED_STYLE, PropertyKey.LINK_UNVISITED_STYLE)));

    protected StyleCollector styler;

    public LinkStyleBase(StyledNode node, NodeRendererFactory factory, RenderContext context) {
        super(node, factory, context);
    }

    @Override
    public void prepare() {
    }

    @Override
    public void processDone() throws CheckedLoggingException {
        // List items are merged into the styler before the base processing and before the link
        // properties are moved, so list properties take precedence over the container's link
        // properties.
        this.consumeListItems();
        super.processDone();
        this.applyInlineSize();
        this.moveLinkProperties();
        // The result is not kept here; it ensures the last text slice gets the collected style.
        this.styler.buildStyle();
    }

    /**
     * Moves the link properties from the container style to the link style.
     */
    private void moveLinkProperties() {
        // The container's style is copied under a default name so that removing link properties
        // does not change the shared source.
        ViewSource baseStyle = YjStyleUtils.createStyleWithDefaultName(this.textContainer.getStyleSheet(),
                getBookState().getDocumentHandle());

        PropertyMap admin = baseStyle.getDescriptor();

        for (PropertyKey key : linkProperties) {
            // A property is removed from the container only when it was copied into the link
            // style, so none is lost.
            if (admin.getKeys().contains(key)) {
                this.styler.putProperty(key, admin.getProperty(key));
                baseStyle.getDescriptor().removeProperty(key);
            }
        }

        ViewSource newStyle = this.getBookState().lookupStyle(baseStyle);
        this.textContainer.setStyle(newStyle);
    }

    /**
     * Flushes pending list item content, and merges list renderings with
     * processed sub elements.
     *
     * @throws CheckedLoggingException
     *             Thrown in the case of any rendering failure.
     */
    private void consumeListItems() throws CheckedLoggingException {
        List<StyledNode> nodes = this.context.getStoryContext().getItems();
        // With no pending list items nothing is transformed and the section is left unchanged.
        if (nodes.size() > 0) {
            StyledNode last = nodes.get(nodes.size() - 1);
            // The hidden flag of the last item applies to the whole batch.
            ViewSource itemStyle = this.transformNodesWithOptions(this.createCharStyle(), nodes, last.isHidden());
            if (itemStyle != null) {
                ViewSource listStyle = this.finishTransform(itemStyle, (ElementType2) null);
                this.styler.mergeProperties(listStyle);
            }
            // The nodes are kept so that restoreState gives them back to the section; the section
            // is then cleared so they are not handled twice.
            this.styler.addPending(nodes);
            this.context.getStoryContext().clearItems();
        }
    }

    /**
     * Marks the container as fit-width unless its style sets the inline size.
     *
     * @throws CheckedLoggingException
     *             Thrown in the case of any rendering failure.
     */
    private void applyInlineSize() throws CheckedLoggingException {

        WritingMode mode = HtmlStyles.getWritingMode(this.element);
        Direction dir = HtmlStyles.getDirection(this.element);
        // Inline size maps to a physical key by writing mode and direction; for example, width in
        // horizontal text or height in vertical text.
        PropertyKey size = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.INLINE_SIZE, mode, dir);

        boolean hasSize = false;
        if (this.textContainer.getStyleSheet() != null) {
            PropertyMap cp = this.textContainer.getStyleSheet().getDescriptor();
            hasSize = cp.getProperty(size) != null;
        }

        if (!hasSize) {
            PropertyValue2 content = this.getBookState().getValueFactory().createBooleanValue(true);
            this.textContainer.getDebugInfo().setProperty(PropertyKey.FIT_WIDTH, content);
        }
    }

    /**
     * Creates the style collector and records the element's source.
     */
    @Override
    public void processAfter() throws CheckedLoggingException {
        // The collector must exist before super.processAfter, because later steps use this.styler.
        this.styler = new StyleCollector((TextHolder) this.defaultContainer, this.getBookState(),
                this.childElements, this.element);
        this.styler.recordItem(this.context, this.element);
        super.processAfter();
    }

    /**
     * Restores the context state and clears the recorded element.
     */
    @Override
    public void restoreSection() {
        // The link and pending nodes are restored before the recorded element is cleared from the
        // processor.
        this.styler.restoreState(this.context);
        this.styler.reset();
        super.restoreSection();
    }
}
