package com.amazon.q.a.e.opf;

import com.amazon.converter.epub.book.api.Book;
import com.amazon.epub.zip.BookMetadataReader;
import com.amazon.q.b.attributes.GuideField;
import com.amazon.q.b.attributes.ManifestItemField;
import com.amazon.q.b.attributes.SpineItemField;
import com.amazon.publishing.epub.book.manifest.api.ManifestItem;
import com.amazon.publishing.epub.book.reference.api.Item;
import com.amazon.reader.book.navigation.item.api.NavItem;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * Validates the cover section of an OPF.
 */
public class CoverValidator {

    /**
     * Guide types counted as covers; a guide entry of any of these types is a candidate.
     */
    private static final List<String> COVER_TYPES = Arrays.asList(
            "other.ms-coverimage-standard",
            "other.ms-coverimage",
            "other.ms-thumbimage-standard",
            "other.ms-thumbimage",
            "other.ms-titleimage-standard",
            "other.ms-titleimage",
            "cover");

    private Book book;
    /**
     * Set only by validate, so calling removeDuplicateCovers on its own never removes anything.
     */
    private boolean hasCover;

    /**
     * Creates an instance bound to the given book.
     *
     * @param book the book to validate
     */
    public CoverValidator(Book book) {
        Validate.notNull(book);
        this.book = book;
    }

    /**
     * For fixed layout books that have a cover path, removes the first non-linear spine item that
     * references the manifest item of the last cover guide entry.
     */
    public void removeDuplicateCovers() {
        List<NavItem> covers =
                book.getNavigation().findItemsByValues(GuideField.TYPE, COVER_TYPES);

        if (StringUtils.isBlank(book.getCoverPath())) {
            return;
        }

        if (covers == null || covers.size() == 0) {
            return;
        }

        // Only the last matching guide entry is used; its title is matched against manifest
        // absolute paths.
        NavItem last = covers.get(covers.size() - 1);
        String first = last.getTitle();

        List<Item> firstResources =
                book.getItems().find(ManifestItemField.ABSOLUTE_PATH, first);
        if (firstResources == null || firstResources.size() == 0) {
            return;
        }

        // Only the first manifest match counts; its id selects spine entries by idref.
        String firstId = firstResources.get(0).getId();
        List<ManifestItem> allCoverItems =
                book.getSpine().find(SpineItemField.IDREF, firstId);

        for (ManifestItem item : allCoverItems) {
            // isEnabled holds the spine's linear flag, so only non-linear copies are removed.
            if (hasCover && !item.isEnabled()) {
                book.getSpine().getItems().remove(item);
                // Stops after one removal, so linear cover entries and any later duplicates stay.
                break;
            }
        }
    }

    /**
     * Validates the cover section of the associated {@link Book}.
     */
    public void validate() {
        // hasCover must be set before removeDuplicateCovers reads it.
        this.hasCover = new BookMetadataReader(book).isFixedLayout();
        removeDuplicateCovers();
    }

    /**
     * Does nothing.
     */
    public void reset() {

    }

}
