/*
 * Holds the parts of one book in memory and answers lookups over them. The item list, content
 * index, landmarks and spine are created here, and callers fill them through the getters. The
 * cover path is resolved on first request by a chain of fallbacks, from metadata references
 * through manifest properties to a scan of landmark images, and is cached once found.
 * insertCoverItem relies on that resolution and can trigger it. The nav, toc, page-map and
 * data-nav lookups search the item list and reject or report multiple matches.
 */
package com.amazon.converter.epub.book.impl;

import com.amazon.adapter.common.image.ImageInfo2;
import com.amazon.adapter.common.image.ImageUtils;
import com.amazon.converter.epub.book.api.Book;
import com.amazon.publishing.epub.book.reference.api.Item;
import com.amazon.publishing.epub.book.reference.api.ReferenceQuery;
import com.amazon.converter.epub.book.manifest.impl.ItemImpl;
import com.amazon.converter.epub.book.manifest.impl.ItemList;
import com.amazon.publishing.epub.book.manifest.api.Manifest;
import com.amazon.publishing.epub.book.manifest.api.ManifestItem;
import com.amazon.publishing.epub.book.manifest.impl.ManifestImpl;
import com.amazon.publishing.epub.book.manifest.impl.ManifestItemImpl;
import com.amazon.q.b.values.api.TextValue;
import com.amazon.q.b.values.TextHolder;
import com.amazon.q.b.attributes.GuideField;
import com.amazon.q.b.attributes.ManifestItemField;
import com.amazon.q.b.attributes.SpineItemField;
import com.amazon.reader.book.navigation.item.api.NavItem;
import com.amazon.reader.book.navigation.landmark.api.LandmarkSource;
import com.amazon.reader.book.navigation.landmark.impl.Landmarks;
import com.amazon.converter.epub.guide.tree.api.NavNode;
import com.amazon.reader.book.content.index.ContentIndex;
import com.amazon.reader.book.content.index.ContentNode;
import com.amazon.q.b.model.collection.ItemCollectionImpl;
import com.amazon.q.b.model.Role;
import com.amazon.publishing.epub.util.TextUtils;
import com.amazon.error.CheckedLoggingException;
import com.amazon.conversion.errors.MessageCode;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.Validate;

public class EpubBook implements Book {
    private static final String JPG_EXT = "jpg";
    private static final String JPEG_EXT = "jpeg";
    private static final String DATA_NAV_PROPERTY = "data-nav";
    private static final List<String> COVER_TYPES = Arrays.asList("cover");
    /**
     * Final instances handed out as they are by the getters, so changes made through a getter's
     * result are seen by every later lookup in this class.
     */
    private final ContentIndex contentIndex = new ItemCollectionImpl();
    private final ReferenceQuery items;
    private final LandmarkSource navigation = new Landmarks();
    private final Manifest spine = new ManifestImpl();
    private final TextValue auxData;
    /**
     * Null until it is set or first resolved; getCoverPath treats null as not yet resolved and
     * fills it.
     */
    private String coverPath;

    public EpubBook() {
        this.items = new ItemList();
        this.auxData = new TextHolder();
        this.coverPath = null;
    }

    @Override
    public ContentIndex getResources() {
        return this.contentIndex;
    }

    @Override
    public ReferenceQuery getItems() {
        return this.items;
    }

    @Override
    public LandmarkSource getNavigation() {
        return this.navigation;
    }

    @Override
    public Manifest getSpine() {
        return this.spine;
    }

    @Override
    public TextValue getAuxData() {
        return this.auxData;
    }

    @Override
    public String getNavId() {
        // The nav id is read from the spine's title value, not from the item list.
        return this.spine.getTitle();
    }

    @Override
    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    @Override
    public String getCoverPath() {
        // An explicitly set or previously resolved path skips the whole search.
        if (this.coverPath != null) {
            return this.coverPath;
        } else {
            // First fallback: the cover meta node's properties hold a manifest id, which is looked
            // up ignoring case; more than one match makes Validate throw IllegalArgumentException.
            Role coverRole = TextUtils.parseProperty("html-meta:cover");
            List<ContentNode> matches = this.contentIndex.findNodes(coverRole);
            String resultPath = null;
            if (matches.size() > 0) {
                String coverId = matches.get(0).getProperties();
                List<Item> items = this.items.find(ManifestItemField.ID, coverId);
                Validate.isTrue(items.size() <= 1, "Atmost 1 cover should be present", new Object[0]);
                if (items.size() == 1) {
                    resultPath = items.get(0).getAbsolutePath();
                }
            }

            // Second fallback: the first item carrying the cover-image property token; unlike the
            // id lookup above, extra matches are ignored.
            if (resultPath == null) {
                List<Item> items = this.items.find(ManifestItemField.PROPERTIES, "cover-image");
                if (items.size() > 0) {
                    resultPath = items.get(0).getAbsolutePath();
                }
            }

            // Third fallback: the embedded-cover metadata node's properties are used directly as
            // the path, with no manifest lookup.
            if (resultPath == null) {
                Role tagRole = TextUtils.parseProperty("x-metadata:EmbeddedCover");
                List<ContentNode> tagMatches = this.contentIndex.findNodes(tagRole);
                if (tagMatches.size() > 0) {
                    resultPath = tagMatches.get(0).getProperties();
                }
            }

            // Last resort: pick an image from the landmark entries.
            if (resultPath == null) {
                resultPath = this.findCoverImage();
            }

            // A null result is stored too, which leaves coverPath null, so the next call repeats
            // the whole search.
            this.coverPath = resultPath;
            return this.coverPath;
        }
    }

    /**
     * Scans landmark entries whose type is a candidate type, treats each entry's title as an image
     * file path and keeps the best one; returns null when there is no landmark tree or no readable
     * candidate.
     */
    private String findCoverImage() {
        if (this.getNavigation().getTree() == null) {
            return null;
        } else {
            String coverPath = null;
            long maxSize = 0L;
            boolean foundJpg = false;
            Set<String> candidateTypes = new HashSet<>();
            candidateTypes.add("other.ms-coverimage-standard");
            candidateTypes.add("other.ms-coverimage");
            candidateTypes.add("other.ms-thumbimage-standard");
            candidateTypes.add("other.ms-thumbimage");
            candidateTypes.add("other.ms-titleimage-standard");
            candidateTypes.add("other.ms-titleimage");
            candidateTypes.add("cover");

            for (NavNode section : this.getNavigation().getTree().getNodes()) {
                NavItem item = section.getItem();
                // The type is lower-cased and trimmed, so " Cover " still matches.
                if (candidateTypes.contains(item.getType().toLowerCase().trim())) {
                    String filePath = item.getTitle();

                    ImageInfo2 imageInfo;
                    try {
                        // Unreadable files are skipped instead of ending the scan.
                        imageInfo = ImageUtils.readImageInfo(filePath);
                    } catch (IOException ex) {
                        continue;
                    }

                    if (imageInfo != null) {
                        boolean isJpg = imageInfo.getFormat().equalsIgnoreCase("jpg")
                                || imageInfo.getFormat().equalsIgnoreCase("jpeg");
                        // File.length() gives 0 for a missing file, so a zero-length non-JPEG can
                        // never beat the starting maxSize of 0.
                        long fileSize = (new File(filePath)).length();
                        boolean isBigger = fileSize > maxSize;
                        // JPEG images win over other formats; within the same kind the larger file wins
                        boolean updated = false;
                        // Example: a png of 500 bytes is taken because no JPEG is held and 500 >
                        // 0. A later jpg of 200 bytes replaces it because no JPEG was found yet. A
                        // png of 900 bytes is then refused because a JPEG is held. A jpg of 300
                        // bytes replaces the first jpg because 300 > 200.
                        if (isJpg) {
                            if (isBigger || !foundJpg) {
                                updated = true;
                            }
                        } else if (isBigger && !foundJpg) {
                            updated = true;
                        }

                        if (updated) {
                            coverPath = filePath;
                            maxSize = fileSize;
                            foundJpg = isJpg;
                        }
                    }
                }
            }

            return coverPath;
        }
    }

    @Override
    public Item getNavItem() {
        // The property must be a whole token in the item's property list. Two or more nav items
        // make Validate throw IllegalArgumentException, and none gives null.
        List<Item> matches = this.items.find(ManifestItemField.PROPERTIES, "nav");
        Validate.isTrue(matches.size() <= 1, "Atmost 1 nav html should be present", new Object[0]);
        return matches.size() == 1 ? matches.get(0) : null;
    }

    @Override
    public Item getPageMapItem() {
        // The page-map id is taken from the spine's href value, where the OPF parser keeps it.
        List<Item> matches = this.items.find(ManifestItemField.ID, this.spine.getHref());
        // Same contract as getNavItem: zero matches give null, and several throw.
        Validate.isTrue(matches.size() <= 1, "Atmost 1 page-map should be present", new Object[0]);
        return matches.size() == 1 ? matches.get(0) : null;
    }

    @Override
    public Item getTocItem() {
        // The toc id is taken from the spine's id value, where the OPF parser keeps it.
        List<Item> matches = this.items.find(ManifestItemField.ID, this.spine.getId());
        Validate.isTrue(matches.size() <= 1, "Atmost 1 toc should be present", new Object[0]);
        return matches.size() == 1 ? matches.get(0) : null;
    }

    @Override
    public ManifestItem getCoverItem() {
        // Of several cover landmarks the last one is used. Its title is matched against item
        // absolute paths, which are normalized when read, and the first matching item's id is then
        // looked up as a spine idref.
        List<NavItem> navigationMatches = this.getNavigation().findItemsByValues(GuideField.TYPE, COVER_TYPES);
        if (navigationMatches != null && navigationMatches.size() != 0) {
            String href = navigationMatches.get(navigationMatches.size() - 1).getTitle();
            List<Item> reference = this.getItems().find(ManifestItemField.ABSOLUTE_PATH, href);
            if (reference != null && reference.size() != 0) {
                String coverId = reference.get(0).getId();
                List<ManifestItem> coverItems = this.getSpine().find(SpineItemField.IDREF, coverId);
                return coverItems == null || coverItems.isEmpty() ? null : coverItems.get(0);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public void insertCoverItem(int index) {
        // Resolves and caches the cover path if that has not been done yet; when no cover is
        // found, nothing is inserted.
        String coverPath = this.getCoverPath();
        if (coverPath != null) {
            Item coverReference = new ItemImpl();
            coverReference.setHref(coverPath);
            // The href keeps the path as given, while the absolute path is resolved against the
            // working directory through java.io.File.
            coverReference.setAbsolutePath((new File(coverPath)).getAbsolutePath());
            coverReference.setMediaType("image/default");
            // The reference goes only into the new spine entry, not into the item list, so item
            // lookups will not find it.
            ManifestItem coverItem = new ManifestItemImpl(this);
            coverItem.setReference(coverReference);
            coverItem.setMediaOverlay("cover-image");
            // Places the cover at the given position, ahead of the entries that were there.
            this.spine.getItems().add(index, coverItem);
        }
    }

    @Override
    public Item getDataNavItem() throws CheckedLoggingException {
        List<Item> navMatches = this.items.find(ManifestItemField.PROPERTIES, "data-nav");
        if (navMatches.size() == 1) {
            return navMatches.get(0);
        } else if (navMatches.size() > 1) {
            StringBuilder b = new StringBuilder();

            for (Item nav : navMatches) {
                b.append(nav.getHref());
            }

            throw new CheckedLoggingException(MessageCode.EPUB_OBJECT_MODEL_MULTIPLE_DATA_NAV, navMatches.size() + " items: " + b.toString());
        } else {
            return null;
        }
    }
}
