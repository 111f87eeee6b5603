/*
 * Gathers an element's text into its own reading-order container with no whitespace collapsing,
 * then splits its style in processDone: text-combine keys stay on the container style, with
 * CHARACTER_WIDTH defaulting to auto, and other keys move into a StyleCollector that also merges
 * pending list-item style and is applied to the context. processAfter creates that collector, so
 * it must run before processDone and restoreSection; finalizeTransform logs unsupported content
 * kinds and text over four characters.
 */
package com.amazon.adapter.common.transform2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.h.constants.WhitespaceMode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.anchor.Anchor;
import com.amazon.context.factory.SourceMap;
import com.amazon.style.YjStyleUtils;

/**
 * Style transform for when an element contains text that should be combined with the elements left/right neighbors.
 */
public class TextCombineStyle extends InlineTextTransformer {

    /**
     * These are the keys of the style passed to the second constructor; null means every non-tcy
     * key is copied to the collector.
     */
    private final List<PropertyKey> inheritedProperties;

    private StyleCollector styler;

    /**
     * These keys stay on the container style; every other key is removed from it in processDone.
     */
    public final static Set<PropertyKey> tcyProperties = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            PropertyKey.TEXT_COMBINE,
            PropertyKey.WRITING_MODE,
            PropertyKey.CHARACTER_WIDTH,
            PropertyKey.RENDER
            )));

    public TextCombineStyle(StyledNode node, NodeRendererFactory factory, RenderContext context) {
        super(node, factory, context);
        this.inheritedProperties = null;
    }

    public TextCombineStyle(StyledNode node, NodeRendererFactory factory, RenderContext context, ViewSource existingStyle) {
        super(node, factory, context);
        this.inheritedProperties = existingStyle == null ? null : existingStyle.getDescriptor().getKeys();
    }

    @Override
    public void prepare() {
        this.takeSectionItems();
    }

    @Override
    protected void initWhitespaceMode() throws CheckedLoggingException {
        // Collapse-nothing is also handed to the section tracker, so it uses the same mode for the
        // text gathered here.
        this.whitespaceMode = WhitespaceMode.WHITESPACE_COLLAPSE_NOTHING;
        this.getSection().getTracker().setCurrentStyle(this.whitespaceMode);
    }

    @Override
    public void processDone() throws CheckedLoggingException {
        super.processDone();
        ViewSource baseStyle = this.textContainer.getStyleSheet();
        if (baseStyle == null) {
            // Without a container style a fresh char style is made; otherwise the result of
            // createStyleWithDefaultName is edited, looked up and set back on the container.
            baseStyle = this.getBookState().getBookFactory().createStyle(createCharStyle().toString());
        } else {
            baseStyle = YjStyleUtils.createStyleWithDefaultName(baseStyle, this.getBookState().getDocumentHandle());
        }
        PropertyMap admin = baseStyle.getDescriptor();

        // CHARACTER_WIDTH is added only when absent, and as a tcy key it stays on the container
        // style.
        if (!admin.hasProperty(PropertyKey.CHARACTER_WIDTH)) {
            baseStyle.getDescriptor().setProperty(PropertyKey.CHARACTER_WIDTH,
                    this.getBookState().getValueFactory().createStringValue("auto"));
        }

        // Properties other than the tcy ones move from the container style to the link style
        for (PropertyKey key : admin.getKeys()) {
            if(tcyProperties.contains(key)) {
                continue;
            }

            // Every non-tcy key is removed below whether copied or not; e.g. with TEXT_COMBINE,
            // color and an inherited font, the container keeps TEXT_COMBINE and CHARACTER_WIDTH,
            // the collector gets color, and font is dropped.
            if(this.inheritedProperties == null || !this.inheritedProperties.contains(key)) {
                // 상속 속성과 중복되는 경우는 복사를 하지 않음.
                this.styler.putProperty(key, admin.getProperty(key));
            }
            baseStyle.getDescriptor().removeProperty(key);
        }

        ViewSource style = this.getBookState().lookupStyle(baseStyle ) ;
        this.textContainer.setStyle(style);

        // The last pending item's hidden flag is passed on, and mergeProperties keeps values
        // already present, so properties moved above win over list-item ones.
        if (this.context.getStoryContext().getItems().size() > 0) {
            List<StyledNode> nodes = this.context.getStoryContext().getItems();
            ViewSource listStyle = this.transformWithOptions(nodes.get(nodes.size() - 1).isHidden());
            this.styler.mergeProperties(listStyle);
        }

        this.styler.buildStyle();
        // applyTo registers the collector's style for the link only when a link is set and the
        // output is device format or the element is an anchor.
        this.styler.applyTo(this.context);
    }

    @Override
    public void processAfter() throws CheckedLoggingException {
        this.styler = new StyleCollector((TextHolder) this.defaultContainer, this.getBookState(), this.childElements, this.element);
        this.styler.recordItem(this.context, this.element);
        // The text container is added to the section so that child text is gathered into it until
        // restoreSection clears it.
        this.context.getStoryContext().setPending(this.textContainer);
    }

    @Override
    public void finalizeTransform() throws CheckedLoggingException {
        super.finalizeTransform();
        Anchor source = SourceMap.getInstance().createSource(this.textContainer);
        if (this.textContainer.getContainerId() != ContentKind.CONTENT && this.textContainer.getContainerId() != ContentKind.EMPTY) {
            LogUtil.log(MessageCode.YJ_ADAPTER_UNSUPPORTED_TCY_CONTENT, source.resolve());
        }

        // The length limit is checked separately from the content kind, so both can log; e.g. five
        // characters logs and four does not.
        if(((ScrollableContainer)this.textContainer).getLength() > 4) {
            LogUtil.log(MessageCode.YJ_ADAPTER_TCY_EXCEEDS_CHARACTER_LIMIT, source.resolve());
        }
    }

    @Override
    public void restoreSection() {
        // Pending text is flushed first, then link and pending nodes are restored and the default
        // container becomes pending again, ending the collection begun in processAfter.
        this.context.getStoryContext().flushPending();
        this.styler.restoreState(this.context);
        this.styler.reset();
        this.context.getStoryContext().setPending(this.defaultContainer);
    }

    @Override
    protected void createTextContainer()  {
        this.textContainer = this.getBookState().getBookFactory().createReadingOrder();
    }
}
