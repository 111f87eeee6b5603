/*
 * Turns navigation data into a navigation bundle of one fixed NavigationType and attaches it to
 * the reading order. buildNavContainer walks a parsed node list, resolves each entry's path to an
 * anchor, applies landmark rules when the type is LANDMARKS, and nests child entries recursively.
 * addAnchors instead makes one numbered entry per storyline child of every section. Both paths
 * share the protected navContainer: it is created lazily, may come pre-filled from the landmark
 * finder, and subclasses may reset it between attempts. Error metrics are recorded only when the
 * type is PAGE_LIST.
 */
package com.amazon.adapter.common.conversion2;

import com.amazon.adapter.common.app.ReflowSettings;
import com.amazon.adapter.epub2.AdapterHolder;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.reflow.layout.Section;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.document.model.enums.LandmarkType;
import com.amazon.document.model.enums.NavigationType;
import com.amazon.content.nav.NavContainer;
import com.amazon.content.nav.NavUnit;
import com.amazon.converter.epub.book.api.Book;
import com.amazon.reader.book.navigation.item.api.NavItem;
import com.amazon.converter.epub.guide.tree.api.NavNode;
import com.amazon.converter.epub.guide.tree.api.NavNodeList;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.h.constants.GuideType;
import com.amazon.style.IdGenerator;

import java.util.List;

public abstract class NavBuilder {

    /**
     * Fixed per builder; it decides landmark handling, the TOC-present flag and whether
     * page-number metrics are recorded.
     */
    private final NavigationType navType;
    /**
     * Bundle being filled; it is null until first needed, and subclasses may set it back to null
     * to discard a failed build.
     */
    protected NavContainer navContainer;
    protected ConversionContext context;
    protected ReflowSettings session;
    private static final Logger2 log = MessageLoaderFactory.getInstance();
    /**
     * Supplies the cover path that checkCover compares against.
     */
    private final Book navSource;
    private final MetricsRecorder metrics;

    public NavBuilder(final ConversionContext context,
            final NavigationType navType, final Book metadataReader, final ReflowSettings session) {
        this.context = context;
        this.navType = navType;
        this.navSource = metadataReader;
        this.session = session;
        metrics = AdapterHolder.getAdapter().getMetricsRecorder();
    }

    /**
     * Numbers content positions instead of reading a navigation file. Labels count up across all
     * sections without restarting: two sections with 3 and 2 storyline children give labels 1 to
     * 5. Each section is read through its first content's container, which must be a
     * LayoutContainer.
     */
    protected void addAnchors() throws CheckedLoggingException {
        ReadingOrder order = context.getOrder();
        List<Section> sections = order.getSections();
        String anchor = null;
        int anchorInt = 1;
        for (int i = 0; i < sections.size(); i++) {
            Container2 section = sections.get(i).getContents().get(0)
                    .getContainer();
            List<Container2> containers = ((LayoutContainer) section)
                    .getStoryLine().getChildren2();
            for (int j = 0; j < containers.size(); j++) {
                Container2 cont = containers.get(j);
                NavUnit navUnit = context.getBookFactory().getStyleSheet();
                Anchor anchr = null;
                anchor = "anchor-" + IdGenerator.generateId();
                anchr = context.getBookFactory().createAnnotation(anchor, cont);
                navUnit.setAnchor(anchr);
                navUnit.setLabel(Integer.toString(anchorInt++));
                // The bundle is created on the first child, or the one already in navContainer is
                // kept, so entries may be appended to an existing bundle.
                if (navContainer == null) {
                    navContainer = context.getBookFactory().createNavigationBundle(
                            "navContainer" + IdGenerator.generateId(), navType);
                }
                navContainer.addEntry(navUnit);
            }
        }
        order.addNavigationBundle(navContainer);
    }

    /**
     * path names the navigation file and is used only in log and error messages. A null or empty
     * list throws. A list whose entries all fail to resolve returns without an exception, without
     * registering the bundle and without setting the PAGE_NUMBER flag.
     */
    protected void buildNavContainer(final NavNodeList navList,String path )
            throws CheckedLoggingException {
        // bookToc becomes true once any top-level entry is added. containerRebuild marks a bundle
        // supplied by findLandmarks, which this method does not add to the reading order.
        boolean bookToc = false;
        boolean containerRebuild = false;
        boolean anchorFound = false;
        boolean srlAdded = false;
        if ((navList == null) || (navList.getNodes().isEmpty())) {
            log.debug(MessageCode.YJ_ADAPTER_INFO_DEBUG, "NavStore validation failed");
            if (NavigationType.PAGE_LIST == navType) {
                metrics.recordError(MetricName.PAGE_NUMBER_ERROR,
                        MessageCode.YJ_ADAPTER_ERROR_EMPTY_NAV_STORE.getStringCode());
            }
            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_EMPTY_NAV_STORE, path);
        }
        else {
            List<NavNode> listNode = navList.getNodes();
            if (listNode.isEmpty()) {
                if (NavigationType.PAGE_LIST == navType) {
                    metrics.recordError(MetricName.PAGE_NUMBER_ERROR,
                            MessageCode.YJ_ADAPTER_ERROR_EMPTY_NAV_STORE.getStringCode());
                }
                throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_EMPTY_NAV_STORE, path);
            } else {
                // For LANDMARKS the bundle starts from what findLandmarks returns; if that is
                // null, a new bundle is created below.
                if (navType == NavigationType.LANDMARKS) {
                    navContainer = ConversionUtils.findLandmarks(
                            context.getDocumentHandle(), context.getOrder(),
                            context);
                }
                // Set as soon as a non-empty list is seen, before any entry is known to resolve.
                if (navType == NavigationType.TOC) {
                    context.getContentFlags().setTocPresent(true);
                }
                if (navContainer == null) {
                    navContainer = context.getBookFactory().createNavigationBundle(
                            "navContainer" + IdGenerator.generateId(), navType);
                } else {
                    containerRebuild = true;
                }

                String conUrl = null;
                for (NavNode navNd : listNode) {

                    NavItem navItem = navNd.getItem();
                    // The item's title holds the link path here. It is canonicalised before
                    // lookup, and an unresolved path skips the entry with a warning.
                    conUrl = HtmlStyles.getCanonicalPath(navItem.getTitle());
                    Anchor anchor = context.getHyperlinkResolver().resolveResourceByPath(conUrl);
                    if (anchor != null) {// if an anchor is resolvable
                        // A null label passes this test and is replaced by an empty string in
                        // checkNavLabel. Only a label that is already empty takes the warning
                        // branch below.
                        if (navItem.getLabel() == null
                                || (!navItem.getLabel().isEmpty())) {// if a
                                                                     // valid
                                                                     // label is
                                                                     // found
                            NavUnit navUnit = context.getBookFactory().getStyleSheet();
                            navUnit.setAnchor(anchor);
                            checkNavLabel(navItem,path);
                            navUnit.setLabel(navItem.getLabel());
                            if (navItem.getType() != null
                                    && NavigationType.LANDMARKS == navType) {
                                if (navItem.getType().equals(
                                        GuideType.COVER.getValue())) {
                                    // Cover entries are dropped entirely when the reader setting
                                    // disables them. Otherwise their label is forced to
                                    // cover-nav-unit, whatever the source label was.
                                    if (context.getReaderSettings().isCoverLandmarkEnabled()) {
                                        checkCover(navItem);
                                        navUnit.setLabel("cover-nav-unit");
                                        navUnit.setLandmark(LandmarkType.COVER_PAGE);
                                    } else {
                                        continue;
                                    }
                                } else if (navItem.getType().equals(
                                        GuideType.SRL.getValue())) {
                                    // When SRL landmarks are disabled, the SRL entry is still
                                    // added, as a plain entry without a landmark type.
                                    if (session.isSrlLandmarkEnabled()) {
                                        if (srlAdded == false) {
                                            navUnit.setLandmark(LandmarkType.SRL);
                                            srlAdded = true;
                                        } else {
                                            // only the first srl landmark is kept
                                            continue;
                                        }
                                    }
                                } else if (navItem.getType().equals(GuideType.TOC.getValue())) {
                                    navUnit.setLandmark(LandmarkType.TOC);
                                }
                            }
                            // Top-level entries are passed as depth 1, and buildChildren counts up
                            // from here for its nesting check.
                            buildChildren(navNd, navUnit,path, 1);
                            navContainer.addEntry(navUnit);
                            bookToc = true;
                        } else {
                            // Only the part after the last slash is logged: a title of
                            // text/ch1.xhtml#p3 is reported as ch1.xhtml#p3.
                            String fileName = navItem.getTitle().substring(
                                    navItem.getTitle().lastIndexOf("/") + 1);
                            log.warn(MessageCode.YJ_ADAPTER_BUILDING_NAV_TOC_EMPTY_NAV_LABEL, fileName);
                            if (NavigationType.PAGE_LIST == navType) {
                                metrics.recordError(MetricName.PAGE_NUMBER_ERROR,
                                        MessageCode.YJ_ADAPTER_BUILDING_NAV_TOC_EMPTY_NAV_LABEL.getStringCode());
                            }
                        }
                    } else {
                        log.warn(MessageCode.YJ_ADAPTER_BUILDING_NAV_TOC_INVALID_ANCHOR, navItem.getLabel());
                        if (NavigationType.PAGE_LIST == navType) {
                            metrics.recordError(MetricName.PAGE_NUMBER_ERROR,
                                    MessageCode.YJ_ADAPTER_BUILDING_NAV_TOC_INVALID_ANCHOR.getStringCode());
                        }
                    }
                }
                anchorFound = bookToc;
            }
            // Nothing was added, so return without registering the bundle, setting the page-number
            // flag or throwing.
            if (anchorFound == false) {
                return;
            }
            // A bundle from findLandmarks is not added again here; any other bundle is registered
            // at this point.
            if (!containerRebuild) {
                context.getOrder().addNavigationBundle(navContainer);
            }
            // Set only after a page list with at least one entry has been attached.
            if(NavigationType.PAGE_LIST == navType) {
                metrics.setFlag(MetricName.PAGE_NUMBER, true);
            }
        }
    }

    /**
     * Only logs, and the entry is kept either way. A title that differs, ignoring case, from the
     * book's cover path is reported as a second cover. With no cover path, nothing is checked.
     */
    private void checkCover(NavItem item) throws CheckedLoggingException {
        if (navSource.getCoverPath() == null) {
        } else if (!item.getTitle().equalsIgnoreCase(navSource.getCoverPath())) {
            LogUtil.log(MessageCode.YJ_ADAPTER_MULTIPLE_COVER_PRESENT);
        }

    }

    /**
     * Copies a node's children under navUnit depth-first, where count is navNode's depth. Reaching
     * depth 30 with children logs a nesting message, but the recursion goes on and deeper children
     * are still added.
     */
    private void buildChildren(final NavNode navNode, final NavUnit navUnit,final String path,
            final int count) throws CheckedLoggingException {
        List<NavNode> children = navNode.getChildren();
        Anchor linkandFragment = null;
        
        if (children.size() > 0 && count == 30) {
            LogUtil.log(MessageCode.YJ_ADAPTER_BUILDING_NAV_CONTAINER_NESTING_LIMIT_EXCEEDED);
        }

        // A child that is skipped for any reason also drops its whole subtree, because recursion
        // happens only after the child is attached.
        for (NavNode nNode : children) {
            NavUnit internalUnit = context.getBookFactory().getStyleSheet();
            NavItem navItem = nNode.getItem();
            // The anchor is resolved after the null-title check and from the canonical path, as for
            // top-level entries.
            Anchor resolvableAnchor=null;
            if (navItem.getTitle() != null) {
                resolvableAnchor=context.getHyperlinkResolver().resolveResourceByPath(HtmlStyles.getCanonicalPath(navItem.getTitle()));
                // A null URL passes like a non-empty one; only an empty URL is rejected, in the
                // else branch.
                if (navItem.getUrl() == null || (!navItem.getUrl().isEmpty())) {
                    linkandFragment = resolvableAnchor;
                    if (linkandFragment == null) {
                        LogUtil.log(MessageCode.YJ_ADAPTER_BUILDING_NAV_TOC_ANCHOR_NOT_RESOLVED, navItem.getUrl());
                        continue;
                    } else {
                        internalUnit.setAnchor(linkandFragment);
                        checkNavLabel(navItem,path);
                        internalUnit.setLabel(navItem.getLabel());
                        navUnit.addChild(internalUnit);
                        buildChildren(nNode, internalUnit,path, count + 1);
                    }
                } else {
                    log.warn(MessageCode.YJ_ADAPTER_EMPTY_ANCHOR_NAV_URL);
                    continue;
                }
            } else {
                // A child without a title is logged and left out, and the loop moves to the next
                // sibling.
                LogUtil.log(MessageCode.YJ_ADAPTER_MISSING_ANCHOR_NAV_URL);
            }
        }

    }



    /**
     * Replaces a missing label with an empty string on the item itself, so the following setLabel
     * call in both callers gets a non-null value and later readers of this NavItem see the empty
     * label too.
     */
    private void checkNavLabel(NavItem navItm,String path) throws CheckedLoggingException {
        if (navItm.getLabel() == null) { 
            LogUtil.log(MessageCode.YJ_ADAPTER_BUILDING_NAV_TOC_NAVLABEL_NOT_FOUND, navItm.getTitle(),path);
            navItm.setLabel(""); 
        }

    }
}
