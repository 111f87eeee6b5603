package com.amazon.adapter.epub.cover;

import com.amazon.adapter.common.conversion.ContentFlags;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.font.ImageResourceFactory;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.converter.epub.guide.tree.api.NavNode;
import com.amazon.converter.epub.guide.tree.api.NavNodeList;
import com.amazon.reader.book.navigation.item.api.NavItem;
import com.amazon.converter.epub.book.api.Book;
import com.amazon.publishing.epub.book.reference.api.Item;
import com.amazon.publishing.epub.book.manifest.api.ManifestItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.w3c.dom.Node;

/**
 * Resolves the cover entry of the spine from the guide references and handles dual (HTML and image) covers.
 */
public class CoverGuideResolver {

    private final Book                   document;
    private final String                        sourceName;
    private final ImageResourceFactory          fileMap;
    private final ContentFlags                  dualCoverNotifier;

    private String                              coverGuide;
    private String                              srlGuide;

    private List<org.w3c.dom.Node>              htmlNodes;
    private final static Logger2                LOGGER = MessageLoaderFactory.getInstance();

    public CoverGuideResolver(final Book document, final ImageResourceFactory fileMap, final ContentFlags dualCoverNotifier) {
        this.document = document;
        sourceName = document.getCoverPath();
        this.fileMap = fileMap;
        this.dualCoverNotifier = dualCoverNotifier;

        coverGuide = null;
        srlGuide = null;
        htmlNodes = new ArrayList<Node>();
    }

    /**
     * Processes the cover when the cover path names an existing file.
     */
    public void resolve() throws CheckedLoggingException {
        // A blank or nonexistent cover path leaves the spine untouched.
        if (StringUtils.isBlank(sourceName)) {
            return;
        }
        if (!ConversionUtils.isExistingRegularFile(sourceName)) {

            // if the cover path, specified in the package file document, does not point to an
            // existing file in the container, no need to process
            return;
        }

        // Guides must be scanned first, since the dual and single cover checks read coverGuide and
        // srlGuide.
        scanGuides();
        // Single-cover handling runs only when the dual-cover step did not claim the cover entry.
        if (!handleDualCover()) {
            handleSingleCover();
        }
    }

    /**
     * Handle dual cover case.
     * @return true when the cover guide entry has been handled
     */
    private boolean handleDualCover() throws CheckedLoggingException {

        final ManifestItem coverEntry = findCoverEntry();
        if (null == coverEntry) {
            return false;
        }

        final Item coverRef = coverEntry.getReference();
   
        // The cover guide entry is an HTML page whose image matches the cover path.
        if (isDuplicateOf(coverRef.getPath(), sourceName)) {

            // If the entry is also the SRL guide and is enabled, it stays in the spine as readable
            // content; either way it counts as handled.
            if (!isSrlGuide(coverRef) || !coverEntry.isEnabled()) {
                // use html content as cover page and remove the cover entry from spine
                // since its included in the content
                
                LOGGER.info(MessageCode.YJ_ADAPTER_DUAL_COVER_HTML_DETECTED, coverRef.getPath());
                
                htmlNodes = parseHtml(coverEntry.getReference().getPath());
                // The HTML nodes are kept in htmlNodes for later use after the entry leaves the
                // spine.
                document.getSpine().getItems().remove(coverEntry);

                // label the dual cover with the cover entry name
                dualCoverNotifier.setLabel(coverEntry.getReference().getPath());
            }
            return true;

        }
        else if (!coverEntry.isEnabled()) {
            // disabled items are non-linear items 

            // cover image as non-linear item in spine is not supported
            LOGGER.info(MessageCode.YJ_ADAPTER_COVER_HTML_WITH_NON_LINEAR, coverRef.getPath());
            // A disabled entry that is not a duplicate is excluded instead of removed, and no
            // cover is extracted.
            document.getSpine().moveToEnd(coverEntry);

            // no need to extract cover
            return true;
        }

        return false;
    }

    private List<org.w3c.dom.Node> parseHtml(final String srcName) {
        Validate.notNull(srcName, "Source Input File Path cannot be null");

        // The mapped path is preferred; the source path is used when there is no mapping.
        String inputHtmlFileName = this.fileMap.getPathMappings().get(srcName);

        // fall back to the source path when it has no mapping
        if (inputHtmlFileName == null) {
            inputHtmlFileName = srcName;
        }

        return HtmlStyles.parseNodesOfType(inputHtmlFileName, org.w3c.dom.Node.ELEMENT_NODE);
    }

    public List<Node> getNodes() {
        return htmlNodes;
    }

    private void handleSingleCover() throws CheckedLoggingException {
        // Assumes a non-empty spine; the first entry is treated as the cover candidate.
        final ManifestItem coverEntry = document.getSpine().getItems().get(0);
        final Item coverRef = coverEntry.getReference();
        // The first entry is left alone when it is the SRL or cover guide target.
        if (isSrlGuide(coverRef)) {
            return;
        }
        if (isCoverGuide(coverRef)) {
            return;
        }

        if ((isDuplicateOf(coverRef.getPath(), sourceName))) {
            LOGGER.info(MessageCode.YJ_ADAPTER_DUAL_COVER_HTML_DETECTED, coverRef.getPath());

            htmlNodes = parseHtml(coverEntry.getReference().getPath());
            document.getSpine().getItems().remove(coverEntry);

            // label the dual cover with the cover entry name
            dualCoverNotifier.setLabel(coverEntry.getReference().getPath());
        } else if (ConversionUtils.isResolvableFile(coverRef.getPath())
                && coverRef.getPath().equalsIgnoreCase(sourceName)) {
            // the first spine entry is the cover file itself, so remove it from spine
            LOGGER.info(MessageCode.YJ_ADAPTER_DUAL_COVER_HTML_DETECTED, coverRef.getPath());
            document.getSpine().getItems().remove(coverEntry);
        }
    }

    /**
     * Parses out the navigation guide information. Sets the cover and srl
     * guides to always relate to the latest guide scanned. This does mean if
     * there are duplicates the last one seen wins.
     */
    private void scanGuides() {
        final NavNodeList guides = document.getNavigation().getTree();
        if (null == guides) {
            return;
        }
        // Nodes without an item or type are skipped; guide type matching ignores case.
        for (final NavNode node : guides.getNodes()) {
            final NavItem item = node.getItem();
            if ((null == item) || (null == item.getType())) {
                continue;
            }
            if (item.getType().equalsIgnoreCase("cover")) {
                final String title = node.getItem().getTitle();
                if (coverGuide != null) {
                    LOGGER.debug(MessageCode.YJ_ADAPTER_STACKTRACE, "Cover Guide is updated from " + coverGuide + " to " + title);
                }
                coverGuide = title;
            }
            else if (item.getType().equalsIgnoreCase("text")) {
                final String title = node.getItem().getTitle();
                if (srlGuide != null) {
                    LOGGER.debug(MessageCode.YJ_ADAPTER_STACKTRACE, "SRL Guide is updated from " + srlGuide + " to " + title);
                }
                srlGuide = title;
            }
        }
    }


    /**
     * @return null if guideTitle not in the spine, else spine entry
     */
    private ManifestItem findCoverEntry() {
        if (null == coverGuide) {
            return null;
        }
        for (final ManifestItem i : document.getSpine().getItems()) {
            // Path matching ignores case; the first matching spine entry wins.
            if (i.getReference().getPath().equalsIgnoreCase(coverGuide)) {
                return i;
            }
        }
        return null;
    }

    public boolean isSrlGuide(final Item coverRef) {
        // if there is no SRL guide, it doesn't matter
        if (null == srlGuide) {
            return false;
        }

        return coverRef.getPath().equalsIgnoreCase(srlGuide);
    }

    @SuppressWarnings("boxing")
    private boolean isCoverGuide(final Item coverRef) {
        // if there is no Cover guide, it doesn't matter
        if (null == coverGuide) {
            return false;
        }

        return coverRef.getPath().equalsIgnoreCase(coverGuide);
    }

    /**
     * Tells whether the source from manifest and the cover image in guide are same. 
     */
    private boolean isDuplicateOf(String srlPath, String coverPath) throws CheckedLoggingException {
        // The checker reads the mapped file when one exists but also gets the original path for
        // comparison.
        final String imagePath = this.fileMap.getPathMappings().get(srlPath);

        String inputImagePath = imagePath != null ? imagePath : srlPath;

        final CoverImageChecker checker = new CoverImageChecker(inputImagePath, srlPath, coverPath);
        return checker.isCoverValid();

    }
}
