/*
 * Finishes a reflowable section after ContentProcessor has rendered its documents. applyLayout
 * does nothing, so no layout container is created. finishLayout first applies the page template
 * named by the first document's layout CSS. It then wraps the story root in a scrollable
 * container, styled with the section writing mode when known, and adds it to the section. Finally,
 * when the section writing mode differs from the book's layout direction, that mode is set on each
 * section item.
 */
package com.amazon.adapter.common.layout;

import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.adapter.common.conversion2.StoryContext;
import com.amazon.adapter.common.conversion.PageData;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.common.floatlayout.PageTemplateApplier;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.book.model.SectionItem;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.f.stylecache.StyleCacheKey;
import com.amazon.f.stylecache.StyleKind;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.style.IdGenerator;
import com.amazon.yjhtmlmapper.features.Features;

import java.util.Optional;

/**
 * Processes the documents of a reflowable section.
 *
 *
 */
public class ReflowProcessor extends ContentProcessor {

    /**
     * Create a new ReflowProcessor that can process reflow documents.
     *
     * @param context
     *            the context information about each document rendered.
     */
    public ReflowProcessor(final RenderContext context) {
        super(context);
    }

    @Override
    protected void finishLayout() throws CheckedLoggingException {
        // The order matters: applyWritingMode adds the scrollable item to the section before
        // applyVerticalReflow loops over the section contents, so the new item is among those that
        // receive the writing mode.
        processSourceNames();
        applyWritingMode();
        applyVerticalReflow();
    }


    /**
     * Applies the writing mode of the section through a view source and adds the
     * story as a scrollable section item.
     * @throws CheckedLoggingException
     */
    private void applyWritingMode() throws CheckedLoggingException {
        final StoryContext section = context.getStoryContext();
        final ConversionContext book = context.getBookContext();
        final ContentNode contentNode = section.getStory().getRoot();
        final ScrollableContainer scrollContent = book.getBookFactory().createScrollableContainer();
        final Optional<WritingMode> writingMode = section.getWritingMode();
        // The writing mode comes from the story context. When it is absent, the stylesheet is
        // skipped but the container is still built and added.
        if (writingMode.isPresent() ) {
            final PropertyValue2 value = book.getValueFactory().createStringValue(writingMode.get().getWritingModeString());
            // Each call generates a fresh id, so every section gets its own writing mode style.
            final StyleCacheKey writingModeKey = new StyleCacheKey(StyleKind.UNKNOWN,"",IdGenerator.generateId());
            final ViewSource viewSource = book.getBookFactory().createStyle(writingModeKey.toString());
            viewSource.getDescriptor().setProperty(PropertyKey.WRITING_MODE,value);
            contentNode.setStyleSheet(viewSource);
        } else {
        	// The item id of the first document identifies the section in the log. This assumes
        	// the document list is not empty.
        	LogUtil.log(MessageCode.YJ_ADAPTER_ERROR_BODY_TAG_MISSING,
                    new String[]{documents.get(0).getItemId()});
        }
        // The story root becomes the scrollable container's storyline whether or not a writing
        // mode was found.
        scrollContent.setStoryLine(contentNode);

        final SectionItem sectionItem = book.getBookFactory().createContainer(scrollContent);
        section.getSection().addContent(sectionItem);
    }

    private void applyVerticalReflow() throws CheckedLoggingException {
        final ConversionContext book = context.getBookContext();
        final StoryContext section = context.getStoryContext();
        final com.amazon.yj.constants.enums.WritingMode documentWritingModeType = book.getReaderSettings().getLayoutDirection();
        final Optional<WritingMode> sectionWritingModeType = section.getWritingMode();
        // With no section writing mode, nothing is set on any item; only the message is logged.
        if (sectionWritingModeType.isPresent() ) {
        	//no need to apply any writing mode if section and document writing modes are same
        	boolean isWmSame = (documentWritingModeType == com.amazon.yj.constants.enums.WritingMode.LAYOUT_HORIZANTAL_TB && sectionWritingModeType.get() ==  WritingMode.HORIZONTAL_TB )
        			|| (documentWritingModeType == com.amazon.yj.constants.enums.WritingMode.LAYOUT_VERTICAL_RL && sectionWritingModeType.get() ==  WritingMode.VERTICAL_RL )
        			|| (documentWritingModeType == com.amazon.yj.constants.enums.WritingMode.LAYOUT_VERTICAL_LR && sectionWritingModeType.get() ==  WritingMode.VERTICAL_LR );


        	// The modes count as the same only for the matching pairs horizontal top-to-bottom,
        	// vertical right-to-left, and vertical left-to-right. For example, a horizontal book
        	// with a vertical right-to-left section gets that section mode on every item.
        	if(!isWmSame) {
	            for (final SectionItem sectionItem : section.getSection().getContents()) {
	            	final PropertyValue2 value = book.getValueFactory().createStringValue(sectionWritingModeType.get().getWritingModeString());
	                sectionItem.getContainer().getProperties().setProperty(PropertyKey.WRITING_MODE,value);
	                // The feature is added once per item, so a section with several items adds the
	                // same key repeatedly.
	                if (book.getReaderSettings().isVerticalRtl() || book.getReaderSettings().isVerticalLtr()) {
	                	book.addFeature("jpvertical-reflow-language", Features.VerticalReflowLanguage.getVersion(), null);
	                }
	            }
        	}
        } else {
        	LogUtil.log(MessageCode.YJ_ADAPTER_ERROR_BODY_TAG_MISSING,
                    new String[]{documents.get(0).getItemId()});
        }
    }

    @Override
    protected void applyLayout() {
    }

    private void processSourceNames() throws CheckedLoggingException {
        // Only the first document's layout CSS reference is used for the whole section. With no
        // reference, no template or metric is applied.
        final PageData spine = documents.get(0);
        final String path = spine.getLayoutCssHref();
        if (path != null) {
            // The metric name recorded depends on whether the reader settings report a fixed
            // layout.
            if(context.getBookContext().getReaderSettings().hasFixedLayout()){
            	context.getBookContext().putTimestamp(MetricName.MASTER_PAGES_IN_KI_BOOKS.getValue(), 1L, false);
            }else {
            	context.getBookContext().putTimestamp(MetricName.MASTER_PAGES_IN_YJLR_BOOKS.getValue(), 1L, false);
            }
            // The CSS reference is resolved relative to the first document's item id before the
            // template is applied.
            final String resolvedPath = ConversionUtils.resolveLinkPath(spine.getItemId(), path);
            final PageTemplateApplier applier = new PageTemplateApplier(context, resolvedPath);
            applier.apply();
        }
    }

}
