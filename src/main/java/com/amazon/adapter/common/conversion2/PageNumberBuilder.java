/*
 * Builds the PAGE_LIST navigation by trying page sources in a fixed order and stopping at the
 * first that succeeds. The order is the EPUB3 nav document's page list, the Adobe page map, the
 * NCX page list, and finally numbered anchors from the base class when the reader settings allow
 * anchor fallback. Each file source is parsed, validated and handed to buildNavContainer. The
 * has*Nav fields record which sources exist, epub3Succeeded holds the result of the most recent
 * attempt, and pageNumbersKept is cleared once any list fails validation. Metric flags record
 * which source, if any, supplied the page list.
 */
package com.amazon.adapter.common.conversion2;

import com.amazon.adapter.common.app.ReflowSettings;
import com.amazon.adapter.epub2.AdapterHolder;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.adapter.html.style.ContainerSerializer;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.anchor.Anchor;
import com.amazon.context.factory.SourceMap;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.document.model.enums.NavigationType;
import com.amazon.converter.epub.book.api.Book;
import com.amazon.publishing.epub.book.reference.api.Item;
import com.amazon.converter.epub.guide.tree.api.NavNode;
import com.amazon.converter.epub.guide.tree.api.NavNodeList;
import com.amazon.q.a.model.TocNavType;
import com.amazon.epub.toc.parse.PageListParser;
import com.amazon.epub.toc.parse.PageMapParser;
import com.amazon.epub.toc.parse.TocNavigationParser;
import com.amazon.epub.toc.spi.TocSource;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;

import org.apache.commons.lang.StringUtils;

import java.util.List;

/**
 * This class extends NavBuilder class to handle all tasks w.r.t page number
 * building
 * 
 * 
 */
public class PageNumberBuilder extends NavBuilder {
    private final Book navSource;
    /**
     * Each build method sets the flag for its own source; later methods read these flags only to
     * choose fallback warnings.
     */
    private boolean hasEpub3Nav;
    private boolean hasAdobeNav;
    private boolean hasNcxNav;
    /**
     * Holds the outcome of the most recent attempt: each later build method resets it to true
     * before trying its own source.
     */
    private boolean epub3Succeeded;
    /**
     * Cleared by parsePageList when validation rejects a list and never set back, so it stays
     * false for the rest of this builder's use.
     */
    private boolean pageNumbersKept;
    private static final Logger2 log = MessageLoaderFactory.getInstance();
    private final MetricsRecorder metrics;

    public PageNumberBuilder(final ConversionContext context,
            final Book metadataReader, final ReflowSettings session) {
        super(context, NavigationType.PAGE_LIST, metadataReader, session);
        this.hasEpub3Nav = false;
        this.hasAdobeNav = false;
        this.hasNcxNav = false;
        this.epub3Succeeded = true;
        this.pageNumbersKept = true;
        this.navSource = metadataReader;
        this.metrics = AdapterHolder.getAdapter().getMetricsRecorder();
    }

    /**
     * Returns true only when the nav document exists, parses without an exception, contains
     * page-list nodes and isFallbackAllowed agrees; true ends build.
     */
    private boolean buildEpub3PageMap() throws CheckedLoggingException {
        boolean createAllAnchorsForDev = false;
        TocSource toc = null;
        Item navItem;

        navItem = navSource.getNavItem();
        hasEpub3Nav = (navItem != null);

        if (hasEpub3Nav) {
            try {
                toc = new TocNavigationParser(TocNavType.TOC_PAGE_LIST_NAV);
                parsePageList(toc, navItem.getAbsolutePath());
            } catch (CheckedLoggingException e) {
                if (e.getLevel() != null) {
                    Anchor anchor = SourceMap.getInstance().createSource(
                            navItem, 0);
                    log.error(e.getLevel(), anchor.resolve());
                }
                log.debug(MessageCode.YJ_ADAPTER_INFO_DEBUG,
                        ConversionUtils.stackTraceToString(e));
                epub3Succeeded = false;
                metrics.recordError(MetricName.PAGE_NUMBER, e.getClass()
                        .getSimpleName());
            }
        }
        // The short-circuit keeps toc from being read when no nav document exists or its attempt
        // failed.
        if (hasEpub3Nav && epub3Succeeded && (!toc.getToc().getNodes().isEmpty())) {
            createAllAnchorsForDev = isFallbackAllowed();
        }

        return createAllAnchorsForDev;
    }

    /**
     * Second source, tried only when the EPUB3 attempt returned false. Failures are logged as in
     * the EPUB3 case, but no error metric is recorded.
     */
    private boolean buildEpub2AdobePageMap() throws CheckedLoggingException {
        boolean createAllAnchorsForDev = false;
        PageMapParser toc = null;
        Item navItm;
        navItm = navSource.getPageMapItem();
        hasAdobeNav = (navItm != null);
        if (hasAdobeNav) {
            /* Check if epub3 failed and fallback is possible */
            if (hasEpub3Nav == true) {
                if (epub3Succeeded == false) {
                    log.warn(MessageCode.YJ_ADAPTER_NAV_HTML_TO_PAGE_MAP_FALLBACK_FOR_PAGENUMBER_BUILDING);
                }
            }

            epub3Succeeded = true;
            try {
                toc = new PageMapParser();
                parsePageList(toc, navItm.getAbsolutePath());

            } catch (CheckedLoggingException e) {
                if (e.getLevel() != null) {
                    Anchor anchor = SourceMap.getInstance().createSource(
                            navItm, 0);
                    log.error(e.getLevel(), anchor.resolve());
                }
                log.debug(MessageCode.YJ_ADAPTER_INFO_DEBUG,
                        ConversionUtils.stackTraceToString(e));
                epub3Succeeded = false;
            }
        }
        if (hasAdobeNav && epub3Succeeded && (!toc.getToc().getNodes().isEmpty())) {
            createAllAnchorsForDev = isFallbackAllowed();
        }

        return createAllAnchorsForDev;

    }

    /**
     * Last file-based source. Its fallback warning depends only on an Adobe page map having
     * existed and failed, and it includes the NCX href.
     */
    private boolean buildEpub2PageMap() throws CheckedLoggingException {
        boolean createAllAnchorsForDev = false;
        PageListParser toc = null;
        Item navItm;
        navItm = navSource.getTocItem();
        hasNcxNav = (null != navItm);
        if (hasNcxNav) {

            /* Check if previous navigation resolution failed */
            if (hasAdobeNav == true) {
                if (epub3Succeeded == false) {
                    log.warn(
                            MessageCode.YJ_ADAPTER_PAGE_MAP_TO_NCX_FALLBACK_FOR_PAGENUMBER_BUILDING,
                            navItm.getHref());
                }
            }

            epub3Succeeded = true;

            try {
                toc = new PageListParser();
                parsePageList(toc, navItm.getAbsolutePath());
            } catch (CheckedLoggingException e) {
                if (e.getLevel() != null) {
                    Anchor anchor = SourceMap.getInstance().createSource(
                            navItm, 0);
                    log.error(e.getLevel(), anchor.resolve());
                }
                log.debug(MessageCode.YJ_ADAPTER_INFO_DEBUG,
                        ConversionUtils.stackTraceToString(e));
                epub3Succeeded = false;
            }
        }

        if (hasNcxNav && epub3Succeeded && (!toc.getToc().getNodes().isEmpty())) {
            createAllAnchorsForDev = isFallbackAllowed();
        }
        return createAllAnchorsForDev;
    }

    /**
     * This method is called from build() method to add anchors as page
     * entries
     * 
     * @return whether the anchors were added
     * @throws CheckedLoggingException
     */
    private boolean tryAddAnchors() throws CheckedLoggingException {
        // A failure is only warned about, so build ends normally without page numbers; build does
        // not read the returned value.
        boolean result = false;
        try {
            super.addAnchors();
            result = true;
        } catch (CheckedLoggingException e) {
            log.warn(MessageCode.YJ_ADAPTER_SKIPPING_PAGE_NUMBER_INFO_IN_YJ);
        }
        return result;
    }

    /**
     * call this method to start building the page-lists of a document
     * 
     * @throws CheckedLoggingException
     */
    public void build() throws CheckedLoggingException {
        // All four flags are cleared first, so only flags set during this run end up true.
        // PAGE_NUMBER itself is set by buildNavContainer when a list is attached.
        metrics.setFlag(MetricName.PAGE_NUMBER, false);
        metrics.setFlag(MetricName.PAGE_NUMBER_EPUB3_PAGEMAP, false);
        metrics.setFlag(MetricName.PAGE_NUMBER_EPUB2_PAGEMAP, false);
        metrics.setFlag(MetricName.PAGE_NUMBER_EPUB2_ADOBE_PAGEMAP, false);
        /* Try to parse EPUB3 NAV with navtype = pagelist */
        if (buildEpub3PageMap()) {
            metrics.setFlag(MetricName.PAGE_NUMBER_EPUB3_PAGEMAP, true);
            return;
        }
        /*
         * Try to get page-number from EPUB2 Adobe page-map and save them as
         * Pagelist
         */
        if (buildEpub2AdobePageMap()) {
            metrics.setFlag(MetricName.PAGE_NUMBER_EPUB2_ADOBE_PAGEMAP, true);
            return;
        }

        /*
         * Try to get page-number from EPUB2 NCX(page -list) and save them as
         * Pagelist
         */
        if (buildEpub2PageMap()) {
            metrics.setFlag(MetricName.PAGE_NUMBER_EPUB2_PAGEMAP, true);
            return;
        }

        // Reached when every file source was missing, failed, empty or refused by
        // isFallbackAllowed.
        if (context.getReaderSettings().isAnchorFallbackEnabled()) {
            tryAddAnchors();
        }
        return;
    }

    /*
     * This method loads the navigation file, validates its page list and calls
     * buildNavContainer in order to build the pagelist from it
     */
    private void parsePageList(TocSource tocObj, String uri)
            throws CheckedLoggingException {

        // load parses the file, and its exceptions go straight to the calling build method.
        tocObj.load(uri);

        // An empty list returns normally; the caller then reports false from its own emptiness
        // check.
        if (tocObj.getToc().getNodes().isEmpty()) {
            return;
        }
        // A rejected list is not built and no exception is raised. The caller moves on to the next
        // source only if isFallbackAllowed then returns false.
        if (false == validatePageList(tocObj.getToc())) {
            log.warn(MessageCode.YJ_ADAPTER_SKIPPING_PAGE_NUMBER_INFO_IN_YJ);
            pageNumbersKept = false;
            return;
        } else {
            try {
                // A build failure, for example a list with no resolvable entries, is logged and
                // passed on, so the caller treats this source as failed.
                super.buildNavContainer(tocObj.getToc(),uri);
            } catch (CheckedLoggingException e) {
                log.warn(MessageCode.YJ_ADAPTER_SKIPPING_PAGE_NUMBER_INFO_IN_YJ);
                // The failed list's container is dropped, so the next source or the anchors start
                // afresh.
                navContainer = null;
                throw e;
            }
        }
    }

    /**
     * Checks only top-level nodes, in order, and rejects the whole list at the first failure,
     * recording a PAGE_NUMBER_ERROR metric. Duplicates are compared, ignoring case, with the
     * previous entry only: labels 1, 2, 2 fail at the third, while 1, 2, 1 passes that check. The
     * empty starting values keep the first entry from counting as a duplicate.
     */
    private boolean validatePageList(NavNodeList toc) {
        List<NavNode> navNodes = toc.getNodes();
        String prevNavLabel = "";
        String prevNavUrl = "";
        for (NavNode navNode : navNodes) {
            String navLabel = navNode.getItem().getLabel();
            String navUrl = navNode.getItem().getTitle();

            if (null != navLabel && navLabel.isEmpty()) {
                log.warn(
                        MessageCode.YJ_ADAPTER_NAV_PAGENUMBER_EMPTY_NAV_LABEL,
                        navLabel);
                metrics.recordError(MetricName.PAGE_NUMBER_ERROR,
                                     MessageCode.YJ_ADAPTER_NAV_PAGENUMBER_EMPTY_NAV_LABEL.getStringCode());
                return false;
            } else if (null != navUrl && navUrl.isEmpty()) {
                log.warn(
                        MessageCode.YJ_ADAPTER_NAV_PAGENUMBER_EMPTY_NAV_ANCHOR,
                        navLabel);
                metrics.recordError(MetricName.PAGE_NUMBER_ERROR,
                                     MessageCode.YJ_ADAPTER_NAV_PAGENUMBER_EMPTY_NAV_ANCHOR.getStringCode());
                return false;
            } else if (!(StringUtils.isNumeric(navLabel) || ContainerSerializer
                    .isValidPageLabel(navLabel))) {
                log.warn(
                        MessageCode.YJ_ADAPTER_NAV_PAGENUMBER_INVALID_NAV_LABEL,
                        navLabel);
                metrics.recordError(MetricName.PAGE_NUMBER_ERROR,
                                     MessageCode.YJ_ADAPTER_NAV_PAGENUMBER_INVALID_NAV_LABEL.getStringCode());
                return false;
            } else if (!(prevNavLabel.isEmpty())
                    && (prevNavLabel.equalsIgnoreCase(navLabel))) {
                log.warn(
                        MessageCode.YJ_ADAPTER_NAV_PAGENUMBER_DUPLICATE_NAV_LABEL,
                        navLabel);
                metrics.recordError(MetricName.PAGE_NUMBER_ERROR,
                                     MessageCode.YJ_ADAPTER_NAV_PAGENUMBER_DUPLICATE_NAV_LABEL.getStringCode());
                return false;
            } else if (null != prevNavUrl && !(prevNavUrl.isEmpty())
                    && (prevNavUrl.equalsIgnoreCase(navUrl))) {
                log.warn(
                        MessageCode.YJ_ADAPTER_NAV_PAGENUMBER_DUPLICATE_NAV_URL,
                        navUrl);
                metrics.recordError(MetricName.PAGE_NUMBER_ERROR,
                                     MessageCode.YJ_ADAPTER_NAV_PAGENUMBER_DUPLICATE_NAV_URL.getStringCode());
                return false;

            }
            prevNavLabel = navLabel;
            prevNavUrl = navUrl;
        }
        return true;
    }

    /**
     * Returns false only when a list was rejected by validation and anchor fallback is on, which
     * sends build on to the next source and finally to anchors. Because pageNumbersKept is never
     * restored, a rejection in one source also makes later sources return false here. With
     * fallback off, a rejected but non-empty list still yields true and stops build with no page
     * list attached.
     */
    private boolean isFallbackAllowed() {
        boolean returnValue = true;
        if (pageNumbersKept == false && (context.getReaderSettings().isAnchorFallbackEnabled())) {
            // page numbers were dropped; anchors are added instead
            returnValue = false;
        }
        return returnValue;
    }
}
