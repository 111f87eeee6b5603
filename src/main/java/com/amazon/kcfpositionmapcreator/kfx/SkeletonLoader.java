/*
 * load is called with a start fragment. It fetches the skeleton chapter by the fragment's depth
 * and walks the tags of its HTML. Inside body, each start or close tag merges the following run of
 * fragments whose label names the tag's aid. The merged HTML, the last merged fragment and the
 * start position are stored for the getters, which return null or 0 until load has run. SDK and
 * encoding exceptions are rethrown as PositionMapException.
 */
package com.amazon.kcfpositionmapcreator.kfx;

import com.amazon.kcfpositionmapcreator.errors.ErrorCode;
import com.amazon.kcfpositionmapcreator.errors.PositionMapException;
import com.amazon.kcfpositionmapcreator.html.HtmlTag;
import com.amazon.kcfpositionmapcreator.html.TagType;
import com.amazon.kcfpositionmapcreator.util.ConverterSettings;
import com.amazon.kcfpositionmapcreator.util.ContentHelpers;
import com.amazon.mobi.jni.ErrorException;
import com.amazon.p.toc.api.Context;
import com.amazon.p.toc.api.Chapter;
import com.amazon.p.toc.api.Cursor;
import com.amazon.p.toc.api.Label;

import java.io.UnsupportedEncodingException;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;

/**
 * Loads the chapter skeleton and identifies the fragment from where the chapter
 * starts. All fragments must belong to the same skeleton to provide valid
 * values.
 **/

public class SkeletonLoader {

    private Cursor fragment;
    private String html;
    private Context provider;
    /**
     * Either the skeleton start derived from the first merged fragment, or the start fragment's
     * size when nothing was merged.
     */
    private long startPosition;
    private String encoding;
    private static final Logger log = Logger.getLogger(SkeletonLoader.class);

    /**
     * Construct a loader.
     *
     * @param contentProvider Skeleton content provider
     * @param bookEncoding    Book Encoding
     */
    public SkeletonLoader(Context contentProvider, String bookEncoding) {
        Validate.notNull(contentProvider, "Content provider cannot be null.");
        Validate.notBlank(bookEncoding, "Book encoding cannot be blank.");
        provider = contentProvider;
        encoding = bookEncoding;
    }

    /**
     * Load the skeleton and corresponding fragments.
     *
     * @param startFragment start fragment
     * @throws PositionMapException
     */
    public void load(Cursor startFragment) throws PositionMapException {
        Validate.notNull(startFragment, "Start fragment cannot be null.");
        try {
            buildSkeleton(startFragment);
        } catch (ErrorException e) {
            throw new PositionMapException("Mobi8SDK exception while loading next fragment/skeleton.", e);
        } catch (UnsupportedEncodingException e) {
            throw new PositionMapException(ErrorCode.UNSUPPORTED_MOBI8_ENCODING,
                    "Unsupported encoding exception while loading fragment/skeleton or extracting content", e);
        }
    }

    private void buildSkeleton(Cursor currentFragment) throws ErrorException, PositionMapException, UnsupportedEncodingException {
        Cursor startFragment = currentFragment;
        int fragmentsProcessed = 0;
        long skeletonStartGlobalOffset = 0;
        StringBuilder mergedHtmlBuilder = new StringBuilder();
        // The start fragment's depth selects the skeleton chapter, and that chapter's title is the
        // skeleton HTML walked below.
        long skeletonIndex = currentFragment.getDepth();
        Chapter skeletonNode = provider.getChapter(skeletonIndex);
        int nextOffset = 0;
        boolean inBodyTag = false;
        String skeletonHtml = skeletonNode.getTitle();
        java.util.Stack<HtmlTag> mobi8OpenTags = new Stack<>();
        // The walk stops at the end of the skeleton, or once as many fragments as the chapter's
        // first offset have been merged. Any remaining skeleton text is appended unchanged after
        // the loop.
        while (nextOffset < skeletonHtml.length() &&
                (fragmentsProcessed < skeletonNode.getFirstOffset())) {
            HtmlTag nextTag = ContentHelpers.parseTagAt(skeletonHtml, nextOffset);
            // Outside body, text that is not a tag is copied one char at a time. Inside body every
            // spot must start a tag, so an unparsable spot means the skeleton is incomplete.
            if (nextTag == null) {
                if (inBodyTag) {
                    throw new PositionMapException(ErrorCode.BAD_MOBI8_FILE,
                            "Skeleton(" + skeletonIndex + ") is not complete/proper");
                } else {
                    mergedHtmlBuilder.append(skeletonHtml.charAt(nextOffset++));
                    continue;
                }
            }
            TagType type = nextTag.getType();
            mergedHtmlBuilder.append(skeletonHtml.substring(nextOffset, nextOffset + nextTag.getLength()));
            nextOffset = nextOffset + nextTag.getLength();
            inBodyTag = updateBodyState(nextTag, type, inBodyTag);
            // Start tags and close tags inside the body both reach this block; close tags take the
            // else branch below.
            if (inBodyTag && (type.equals(TagType.START) || type.equals(TagType.CLOSE))) {
                int nextLabelValue = 0;
                String aid = "";
                if (type.equals(TagType.START)) {
                    // Start and close tags inside body must carry an aid, because appendFragments
                    // rejects a blank one.
                    aid = extractAid(nextTag.getAttributes());
                    mobi8OpenTags.push(nextTag);
                } else {
                    // A close tag takes its aid from the matching start tag on the stack, so tags
                    // must nest. Its fragments must have label number 1 instead of 0.
                    aid = extractAid((mobi8OpenTags.peek()).getAttributes());
                    nextLabelValue = 1;
                    mobi8OpenTags.pop();
                }
                int recordsProcessed = appendFragments(mergedHtmlBuilder, aid, currentFragment, nextLabelValue);
                // Only the first merge fixes the skeleton start: the fragment's size minus the
                // encoded length of the skeleton up to and including this tag. For example, a size
                // of 5000 and 120 skeleton bytes give 4880.
                if (recordsProcessed > 0 && fragmentsProcessed == 0) {
                    if (ConverterSettings.isEnabled()) {
                        log.info("Skeleton's first fragment is being added, hence deciding the skeleton start position with fragStartPosition(" +
                                currentFragment.getSize() + ") " + "and skeleton offset(" + (nextOffset - 1) + ").");
                    }
                    skeletonStartGlobalOffset = currentFragment.getSize() - skeletonHtml.substring(0, nextOffset).getBytes(encoding).length;
                }
                fragmentsProcessed += recordsProcessed;
                // Stepping back recordsProcessed - 1 times leaves currentFragment on the last
                // merged fragment, and the next tag continues from there. With one record it does
                // not move.
                for (int i = 1; i < recordsProcessed; i++) {
                    currentFragment = currentFragment.getPrevious();
                }
            }
        }
        if (nextOffset < skeletonHtml.length()) {
            mergedHtmlBuilder.append(skeletonHtml.substring(nextOffset, skeletonHtml.length()));
        }

        // When no fragment matched, the start fragment stands alone: its name becomes the HTML and
        // its size the start position.
        if (fragmentsProcessed == 0) {
            fragment = startFragment;
            html = startFragment.getName();
            startPosition = startFragment.getSize();
        } else {
            fragment = currentFragment;
            html = mergedHtmlBuilder.toString();
            startPosition = skeletonStartGlobalOffset;
        }
        if (ConverterSettings.isEnabled()) {
            log.info("Loaded Skeleton's Start position as:" + startPosition);
        }
    }

    /**
     * Only a body tag changes the state. A start tag enters body, a close tag leaves it, and any
     * other tag type keeps the current state.
     */
    private boolean updateBodyState(HtmlTag nextTag, TagType type, boolean inBodyTag) {
        Validate.notNull(nextTag, "Html tag cannot be null");
        Validate.notNull(type, "Tag Type cannot be null");
        String tagName = nextTag.getName();
        boolean bodyTag = tagName.equalsIgnoreCase("body");
        if (!bodyTag) {
            return inBodyTag;
        }

        if (type.equals(TagType.START)) {
            return true;
        }
        if (type.equals(TagType.CLOSE)) {
            return false;
        }
        return inBodyTag;
    }

    /**
     * Get the last merged fragment, or the start fragment if none was merged.
     *
     * @return Fragment
     */
    public Cursor getFragment() {
        return fragment;
    }

    /**
     * Get HTML with the skeleton and its contents.
     *
     * @return skeleton HTML
     */
    public String getHtml() {
        return html;
    }

    /**
     * Get skeleton's start position.
     *
     * @return start position
     */
    public long getStartPosition() {
        return startPosition;
    }

    /**
     * Helper to identify if a fragment belongs to the passed skeleton.
     *
     * @param skeletonAid  skeleton AID
     * @param fragAidXpath fragment XPath containing an @aid predicate
     * @return true/false
     */
    private static boolean aidMatches(String skeletonAid, String fragAidXpath) {
        Validate.notBlank(skeletonAid, "Skeleton AID cannot be blank");
        Validate.notBlank(fragAidXpath, "Fragment Skeleton Xpath cannot be blank");
        // The leading .* is greedy, so the last @aid='...'] in the XPath is used. For example,
        // "//div[@aid='A1']" gives A1, which must equal the skeleton aid exactly. An XPath without
        // that form gives false.
        Pattern pattern = Pattern.compile(".*@aid='(.*)']");
        Matcher matcher = pattern.matcher(fragAidXpath);

        if (matcher.find()) {
            String fragAid = matcher.group(1);
            if (ConverterSettings.isEnabled()) {
                log.info("Skeleton AID in XPath of Fragment is " + fragAid);

            }
            return skeletonAid.equals(fragAid);
        }
        return false;

    }

    /**
     * Extract the "aid" attribute.
     *
     * @param attributes attribute string
     * @return AID or null if no "aid" attribute found
     */
    private static String extractAid(String attributes) {
        Validate.notNull(attributes, "Attributes cannot be null");
        // For example, attributes id="p" aid="A1" give A1. The pattern is compiled again on every
        // call.
        Pattern pattern = Pattern.compile(".*aid=\"(.*)\"");
        Matcher matcher = pattern.matcher(attributes);
        if (matcher.find()) {
            if (ConverterSettings.isEnabled()) {
                log.info("Skeleton has aid to be linked:" + matcher.group(0));
            }
            return matcher.group(1);
        }
        return null;
    }

    /**
     * Appends fragment HTML while the fragment's label names this aid and its label number equals
     * labelNumber, stepping back through getPrevious. It stops after a fragment that is not
     * writable. The count is 0 when the first fragment does not match.
     */
    private static int appendFragments(StringBuilder mergedHtml, String aid, Cursor fragment, int labelNumber) throws PositionMapException {
        Validate.notNull(mergedHtml, "Merged html string builder cannot be null");
        Validate.notBlank(aid, "Skeleton AID cannot be blank");
        Validate.notNull(fragment, "fragment cannot be null");
        try {
            int noOfRecords = 0;
            Label label = fragment.getLabel();
            final Cursor startFragment = fragment;
            Cursor currentFragment = fragment;
            while (aidMatches(aid, label.getString()) && label.getNumber() == labelNumber) {
                noOfRecords++;
                mergedHtml.append(currentFragment.getName());
                if (currentFragment.isWritable()) {
                    currentFragment = currentFragment.getPrevious();
                    label = currentFragment.getLabel();
                } else {
                    return noOfRecords;
                }
            }
            return noOfRecords;
        } catch (ErrorException exception) {
            throw new PositionMapException("Mobi8SDK exception while merging fragments in skeleton.", exception);
        } catch (UnsupportedEncodingException e) {
            throw new PositionMapException(ErrorCode.UNSUPPORTED_MOBI8_ENCODING,
                    "Unsupported encoding exception while merging fragments in skeleton", e);
        }
    }
}
