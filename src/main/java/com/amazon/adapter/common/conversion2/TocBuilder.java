/*
 * Builds the TOC navigation bundle from the book's EPUB3 nav document. It falls back to the NCX
 * when there is no nav document, when the nav parse failed without a level, or when the nav
 * yielded no nodes. parseNavigation loads a source and passes a non-empty node list to
 * buildNavContainer, while an empty list returns quietly. A nav failure that carries a level is
 * rethrown at once with the nav href, so the NCX is not tried in that case.
 */
package com.amazon.adapter.common.conversion2;

import com.amazon.adapter.common.app.ReflowSettings;
import com.amazon.adapter.epub2.AdapterHolder;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.document.model.enums.NavigationType;
import com.amazon.converter.epub.book.api.Book;
import com.amazon.publishing.epub.book.reference.api.Item;
import com.amazon.q.a.model.TocNavType;
import com.amazon.epub.toc.parse.NcxParser;
import com.amazon.epub.toc.parse.TocNavigationParser;
import com.amazon.epub.toc.spi.TocSource;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;

/**
 * This class builds the TOC navigation of the book
 * 
 * 
 */
public class TocBuilder extends NavBuilder {
    private static final Logger2 log = MessageLoaderFactory.getInstance();
    private final Book navSource;
    private final MetricsRecorder metrics;

    public TocBuilder(final ConversionContext context,
            final Book metadataReader, final ReflowSettings session) {
        super(context, NavigationType.TOC, metadataReader, session);
        this.navSource = metadataReader;
        this.metrics = AdapterHolder.getAdapter().getMetricsRecorder();
    }

    /**
     * Empty sources return without building, so the caller can test the node list and fall back;
     * any load or build failure propagates.
     */
    private void parseNavigation(TocSource tocObj, String uri)
            throws CheckedLoggingException {
        tocObj.load(uri);
        if (tocObj.getToc().getNodes().isEmpty())
            return;
        super.buildNavContainer(tocObj.getToc(),uri);
    }

    /**
     * Public method to initialize the building of the toc
     * 
     * @throws CheckedLoggingException
     */
    public void buildToc() throws CheckedLoggingException {
        boolean isEpub3Data = false;
        boolean epub3Parsed = true;
        TocSource epub3Source = null;
        Item navItm = null;
        if ((navItm = navSource.getNavItem()) != null) {
            isEpub3Data = true;
            try {
                // parse the nav file
                epub3Source = new TocNavigationParser(TocNavType.TOC_NAV);
                parseNavigation(epub3Source, navItm.getAbsolutePath());
            } catch (CheckedLoggingException e) {
                // Failures with a level end buildToc here, reported against the nav file's href.
                // Only level-less failures are logged and lead to the NCX fallback, recorded under
                // the NCX metric with the exception class name.
                if (e.getLevel() != null)
                    throw new CheckedLoggingException(e.getLevel(),
                            navItm.getHref());
                else {
                    log.debug(MessageCode.YJ_ADAPTER_INFO_DEBUG,
                            ConversionUtils.stackTraceToString(e));
                }
                epub3Parsed = false;
                metrics.recordError(MetricName.NCX, e.getClass()
                        .getSimpleName());
            }
        }

        // Proceed unless the epub3 nav was parsed and resulted in a non-empty
        // toc; fallback to the NCX
        if (isEpub3Data == false || epub3Parsed == false
                || epub3Source.getToc().getNodes().isEmpty()) {
            // A nav document whose entries all failed to resolve still counts as non-empty in the
            // test above, so the NCX is not consulted in that case.
            Item ncxItm;
            if ((ncxItm = navSource.getTocItem()) != null) {
                // The fallback warning appears only when a nav document existed and failed, not
                // when it was absent or empty.
                if (isEpub3Data == true && epub3Parsed == false) {
                    log.warn(MessageCode.YJ_ADAPTER_WARNING_NAV_HTML_TO_NCX_FALLBACK_FOR_TOC_BUILDING);
                }

                try {
                    parseNavigation(new NcxParser(), ncxItm.getAbsolutePath());
                } catch (CheckedLoggingException e) {
                    // NCX failures whose level mentions the SDK marker are only logged; any other
                    // failure propagates, including one without a level.
                    if (e.getLevel() != null && e.getLevel().toString().contains(
                            "YJEPUBEDITINGSDK"))
                        LogUtil.log(MessageCode.YJ_ADAPTER_BUILDING_NAV_TOC_FAILED);
                    else {
                        throw e;
                    }
                }

            } else {
                // Without an NCX, a failed nav attempt is logged with its href. An absent or empty
                // nav leaves the book without a TOC, and nothing is logged here.
                if (isEpub3Data == true && epub3Parsed == false) {
                    LogUtil.log(MessageCode.YJ_ADAPTER_BUILDING_NAV_TOC_FROM_NAV_HTML_FAILED,
                            navItm.getHref());
                }
            }
        }
    }

}
