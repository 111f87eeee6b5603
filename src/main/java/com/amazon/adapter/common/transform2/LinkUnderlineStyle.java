package com.amazon.adapter.common.transform2;

import org.apache.commons.io.FilenameUtils;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.ResourceKey;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.lang.LanguageGroups;
import com.amazon.error.CheckedLoggingException;
import com.amazon.style.YjStyleUtils;

/**
 * Style transform for when an anchor element is encountered.
 */
public class LinkUnderlineStyle extends ParagraphTransformer {
    public LinkUnderlineStyle(StyledNode node,
            NodeRendererFactory factory, RenderContext context) {
        super(node, factory, context);
    }

    @Override
    public void processAfter() throws CheckedLoggingException {
        getBookState().getRenderContext().resolveLink(this.context.getResource().getItemId(), this.element);
        if( this.shouldWrap() ) {
            this.context.setLinkActive(true);
        }
        super.processAfter();
    }

    /**
     * Adds a solid underline to a vertical-rl link whose text matches its target, unless the link style
     * already has an underline or overline.
     */
    private void applyVerticalLinkUnderline() throws CheckedLoggingException{
        // Only a link in a language this check accepts, laid out vertical-rl, gets an underline
        // here; all four conditions tested below must hold.
        boolean isAcc = LanguageGroups.isEmptyTagFour(this.context.getBookContext().getReaderSettings().getLanguage());
        boolean isVertical = HtmlStyles.getWritingMode(this.element) == WritingMode.VERTICAL_RL;
        String htmlTxt = this.element.getNode().getTextContent();
        String linkTxt = this.context.getLink().getType();
        String href = FilenameUtils.getName(htmlTxt);
        // The text counts as matching the link when it equals the link target as written, or when
        // the file name taken from the text equals it, so a path in the text can still match.
        boolean sameHrefAndText = (htmlTxt.equals(linkTxt) || (href != null && href.equals(linkTxt)));
        ViewSource viewSource = this.styleHolder.getSource();
        boolean hasTxtDecoration = false;
        // With no style source there is nothing that could already carry a decoration, so the
        // underline is added to a newly created character style instead.
        if( viewSource != null ) {
            hasTxtDecoration = viewSource.getDescriptor().hasProperty(PropertyKey.UNDERLINE);
            hasTxtDecoration = hasTxtDecoration || viewSource.getDescriptor().hasProperty(PropertyKey.OVERLINE);
        }

        if( isAcc && isVertical && sameHrefAndText && !hasTxtDecoration) {
            if( viewSource == null ) {
                viewSource = getBookState().getBookFactory().createStyle(createCharStyle().toString());
            } else {
                // A copy is made under a default name so that the shared source style is not
                // changed for other links that use it.
                viewSource = YjStyleUtils.createStyleWithDefaultName(viewSource, getBookState().getDocumentHandle());
            }
            viewSource.getDescriptor().setProperty(PropertyKey.UNDERLINE, getBookState().getValueFactory().createStringValue("solid"));
            this.styleHolder.setSource(getBookState().lookupStyle(viewSource));
        }
    }
    /**
     * Stores the link style in the resource cache for the current link.
     */
    @Override
    public void finalizeTransform() throws CheckedLoggingException {
        super.finalizeTransform();
        // The style is cached only when shouldWrap allows it, and the underline check runs only
        // for external links that have a cache key.
        if( this.shouldWrap() &&  this.styleHolder != null) {
            ResourceKey key = this.context.getLink();
            if( key != null ) {
                // The style is stored before applyVerticalLinkUnderline runs, so the cache holds the style
                // holder object itself and any anchor set on it later.
                this.getBookState().getAnchorRegistry().putLinkEntry(key, this.styleHolder);
                String href = key.getType();
                if( ConversionUtils.isExternalLink(href)) {
                    this.applyVerticalLinkUnderline();
                }
            }
        }
    }

    @Override
    public void finish() {
        this.getBookState().getRenderContext().clearLink();
        super.finish();
    }

    @Override
    protected boolean shouldWrap() {
        // This is disabled for Kindle device format, and also for spaced content or content inside
        // a list item section.
        boolean enabled = !this.context.getBookContext().isKindleDeviceFormat();
        if (enabled) {
            enabled = !this.hasSpacing
                    && this.context.getStoryContext().peekFrameNode().getContainerType() != ElementType2.LIST_ITEM;
        }
        return enabled;
    }
}
