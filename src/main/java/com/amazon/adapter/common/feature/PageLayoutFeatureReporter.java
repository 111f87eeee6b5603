/*
 * Records capability metadata for custom-layout books, which FeatureReporter.create routes here
 * when isCustomLayout is true. The report method runs eight checks in a fixed sequence. Each check
 * reads the book's content flags or reader settings and, when its feature applies, sets an integer
 * or string CAPABILITY property. Most checks also write a publisher pair value under
 * "com.amazon.yjconversion" with minor version 0.
 */
package com.amazon.adapter.common.feature;

import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.adapter.common.model.BookType;
import com.amazon.adapter.common.model.PopupExperience;
import com.amazon.adapter.common.model.RenditionFlow;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.document.model.enums.MetadataType;
import com.amazon.style.DocumentValueWriter;

public class PageLayoutFeatureReporter extends FeatureReporter
{

    public PageLayoutFeatureReporter(final ConversionContext book)
    {
        super(book);
    }

    @Override
    protected void report()
    {
        // reportFixedLayout is the only step that writes something for every book, whether fixed
        // layout or not.
        reportFixedLayout();
        reportContinuousPopupProgression();
        reportPopups();
        reportPublisherPanels();
        reportDoublePageSpread();
        reportFacingPages();
        reportGuidedView();
        reportForcedContinuousScroll();
    }

    /**
     * Facing pages and double-page spread follow the same pattern: capability 1 plus pair value
     * 1.0, and nothing at all when the flag is false.
     */
    private void reportFacingPages() {
        if (!book.getContentFlags().hasFacingPages())
            return;
        ConversionUtils.setIntProperty(book, MetadataType.CAPABILITY, "yj_facing_page", 0x1);
        DocumentValueWriter.putPairValue(book.getBookFactory(), book.getDocumentHandle(), "com.amazon.yjconversion", "yj_facing_page", 0x1, 0);
    }

    private void reportDoublePageSpread() {
        if (!book.getContentFlags().isDoublePage())
            return;
        ConversionUtils.setIntProperty(book, MetadataType.CAPABILITY, "yj_double_page_spread", 0x1);
        DocumentValueWriter.putPairValue(book.getBookFactory(), book.getDocumentHandle(), "com.amazon.yjconversion", "yj_double_page_spread", 0x1, 0);
    }
        
    private void reportFixedLayout() {
        if (book.getReaderSettings().isFixedLayout()) {
            // Fixed-layout books get capability 3 instead of 1. The pair's major version is 1 when
            // the app config says pdf-backed, else 2. For example, a fixed-layout book without PDF
            // backing records yj_fixed_layout=3 and yj_pdf_backed_fixed_layout 2.0.
            ConversionUtils.setIntProperty(book, MetadataType.CAPABILITY, "yj_fixed_layout", 0x3);
            if (book.getAppConfig().isPdfBacked())
                DocumentValueWriter.putPairValue(book.getBookFactory(), book.getDocumentHandle(), "com.amazon.yjconversion", "yj_pdf_backed_fixed_layout", 1, 0);
            else
                DocumentValueWriter.putPairValue(book.getBookFactory(), book.getDocumentHandle(), "com.amazon.yjconversion", "yj_pdf_backed_fixed_layout", 2, 0);
        } else {
            // Non-fixed books write a differently named pair, yj_non_pdf_fixed_layout, rather than
            // yj_pdf_backed_fixed_layout.
            ConversionUtils.setIntProperty(book, MetadataType.CAPABILITY, "yj_fixed_layout", 0x1);
            DocumentValueWriter.putPairValue(book.getBookFactory(), book.getDocumentHandle(), "com.amazon.yjconversion", "yj_non_pdf_fixed_layout", 2, 0);
        }
    }

    private void reportPopups() {
        if (!book.getContentFlags().hasPopups())
            return;
        
        ConversionUtils.setIntProperty(book, MetadataType.CAPABILITY, "yj_has_text_popups", 0x01);
        DocumentValueWriter.putPairValue(book.getBookFactory(), book.getDocumentHandle(), "com.amazon.yjconversion", "yj_has_text_popups", 1, 0);
    }

    private void reportPublisherPanels() {
        /*
         * yj_publisher_panels is 4 for a fixed layout book with the guided view experience, otherwise 3.
         */
        if (!book.getContentFlags().hasPublisherPanels())
            return;

        ConversionUtils.setIntProperty(book, MetadataType.CAPABILITY, "yj_publisher_panels", 0x01);
        // Guided view here means the popup experience setting, not isGuidedView as used by
        // reportGuidedView. A non-fixed book with guided-view popups still gets 3.
        if (book.getReaderSettings().isFixedLayout() && book.getReaderSettings().getPopupExperience() == PopupExperience.GUIDED_VIEW_EXPERIENCE)
            DocumentValueWriter.putPairValue(book.getBookFactory(), book.getDocumentHandle(), "com.amazon.yjconversion", "yj_publisher_panels", 4, 0);
        else
            DocumentValueWriter.putPairValue(book.getBookFactory(), book.getDocumentHandle(), "com.amazon.yjconversion", "yj_publisher_panels", 3, 0);
    }
    
    private void reportGuidedView() {
        if (!book.getReaderSettings().isGuidedView())
            return;

        ConversionUtils.setIntProperty(book, MetadataType.CAPABILITY, "yj_guided_view_native", 0x01);
        DocumentValueWriter.putPairValue(book.getBookFactory(), book.getDocumentHandle(), "com.amazon.yjconversion", "yj_guided_view_native", 1, 0);
    }

    private void reportContinuousPopupProgression() {
        // Only children's (1) and comic (0) books get continuous_popup_progression
        int val = 0;
        // Children's books record 1, while comics record 0 explicitly and still write the
        // property. Any other book type returns before writing, so it records nothing.
        if (book.getReaderSettings().getBookType() == BookType.CHILDREN) {
            val = 1;
        }

        else if (book.getReaderSettings().getBookType() == BookType.COMIC){
            val = 0;
        }

        else {
            return;
        }

        ConversionUtils.setIntProperty(book, MetadataType.CAPABILITY, "continuous_popup_progression", val);
    }

    private void reportForcedContinuousScroll() {
        RenditionFlow flow = book.getReaderSettings().getRenditionFlow();
        // Calling equals on the constant means a null flow simply returns instead of throwing.
        if (!RenditionFlow.SCROLLED_CONTINUOUS.equals(flow))
            return;

        // This capability is the string "vertical" rather than an integer, while the pair value
        // still uses major version 1.
        ConversionUtils.setStringProperty(book, MetadataType.CAPABILITY, "yj_forced_continuous_scroll", "vertical");
        DocumentValueWriter.putPairValue(book.getBookFactory(), book.getDocumentHandle(), "com.amazon.yjconversion", "yj_forced_continuous_scroll", 1, 0);
    }
}
