/*
 * Adds an SRL landmark entry to the document's landmark container unless one is already present.
 * The constructor looks up existing landmarks. computeSrl returns early when an SRL unit is found;
 * otherwise it obtains an anchor, falling back to the first spine document resolved through the
 * hyperlink resolver when computeExistingAnchor gives none. stampSrl then creates the landmarks
 * container if it is absent and appends a nav unit labeled "text" with landmark type SRL.
 */
package com.amazon.adapter.html.style;

import java.util.List;

import org.apache.commons.lang.Validate;

import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.converter.epub.book.api.Book;
import com.amazon.publishing.epub.book.manifest.api.ManifestItem;
import com.amazon.error.CheckedLoggingException;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.content.nav.NavContainer;
import com.amazon.content.nav.NavUnit;
import com.amazon.document.model.enums.LandmarkType;

public class SrlComputer {

    private final ConversionContext context;
    /**
     * May be null after construction; stampSrl creates it on first use.
     */
    private NavContainer landmarks;
    private final Book book;

    public SrlComputer(ConversionContext context, Book book) {
        this.context = context;
        this.book = book;
        landmarks = ConversionUtils.findLandmarks(context.getDocumentHandle(), context.getOrder(), context);
    }

    public void computeSrl() throws CheckedLoggingException {
        if (hasComputedSrl()) { return; }
        Anchor convertedAnchor = computeExistingAnchor();
        if (convertedAnchor == null) {
            convertedAnchor = resolveLinkAnchor();
        }

        stampSrl(convertedAnchor);
    }

    private void stampSrl(Anchor srlAnchor) {
        // A null anchor makes Validate.notNull throw IllegalArgumentException before any landmark
        // is touched.
        Validate.notNull(srlAnchor, "Anchor stamped for computed SRL cannot be null");

        if (landmarks == null) {
            landmarks = ConversionUtils.createLandmarks(context.getDocumentHandle(), context.getOrder(), context);
        }

        // The nav unit comes from the book factory's getStyleSheet and is filled with the anchor,
        // the label and the SRL type.
        final NavUnit srl = this.context.getBookFactory().getStyleSheet();
        srl.setAnchor(srlAnchor);
        srl.setLabel("text");
        srl.setLandmark(LandmarkType.SRL);

        landmarks.addEntry(srl);
    }

    /**
     * Retrieve a link to the first resource listed in the spine.
     *
     * @return Link to the first document.
     * @throws CheckedLoggingException
     */
    Anchor resolveLinkAnchor() throws CheckedLoggingException {
        // Locate the first logical page.
        final String firstResource = findFirstPageUrl();
        // A missing book, a null spine list or a null first item all lead here to
        // IllegalArgumentException.
        Validate.notNull(firstResource, "SRLComputer: Link to first HTML cannot be null");

        return context.getHyperlinkResolver().resolveResourceByPath(firstResource);
    }

    private Anchor computeExistingAnchor() {
        // TODO: finish logic to find the last overflowed page from page previously consumed by this resource
        return null;
    }

    private boolean hasComputedSrl() {
        if (ConversionUtils.findSrlNavUnit(landmarks) != null) {
            return true;
        }

        return false;
    }

    /**
     * Locate the first resource in the spine and return its path.
     */
    private String findFirstPageUrl() {
        // Returns the path of the first spine item's reference, or null when the book, the spine
        // list or that item is missing.
        if (this.book == null) { return null; }
        final List<ManifestItem> spineItems = this.book.getSpine().getItems();
        if (spineItems == null) { return null; }
        final ManifestItem item = spineItems.get(0);

        if (item == null) { return null; }

        return item.getReference().getPath();
    }
}
