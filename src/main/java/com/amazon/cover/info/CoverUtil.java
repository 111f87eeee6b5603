/*
 * Helpers for cover content: locating a section's page storyline, resolving a path against a YJ
 * file's directory, sorting a list of inline nodes into a ContentKind, picking out the first
 * inline image, and logging an image file's size, dimensions and format. classifyContent and
 * findInlineImage walk the same kind of inline node list but treat non-image inline containers
 * differently: classifyContent gives up with null, while findInlineImage skips them.
 * logImageDetails only reads the file and writes a debug message, and it catches and logs
 * IOExceptions instead of throwing them.
 */
package com.amazon.cover.info;

import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.Section;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.content.node.ContainerNode;
import com.amazon.content.node.Node2;
import com.amazon.content.node.TextNode2;
import com.amazon.content.resource.Resource;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.InlineType;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.yj.container.util.StorylineUtils;

import lombok.NonNull;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.io.FilenameUtils;

/**
 * Utility methods for cover content and cover image details
 */
public class CoverUtil {

    /**
     * Shared logger; every message from this class is written at debug level under the same
     * message code.
     */
    private static final Logger2 logger = MessageLoaderFactory.getInstance();

    /**
     * Returns the page storyline node of the given section
     */
    public static ContentNode getSectionContainer(@NonNull Section section) {
        return StorylineUtils.getPageStoryline(section).getStoryLine();
    }

    /**
     * Given base path and relative path, returns the absolute path.
     * The relative path is resolved against the directory of the base path.
     */
    public static String resolveRelativePath(@NonNull String sourceYJPath, @NonNull String relativePath) {
        // Example: "/books/a/book.yj" gives "/books/a/"; a bare file name gives "", which File
        // turns into the current working directory on the next line.
        String yjFileSrcPathAbs = FilenameUtils.getFullPath(sourceYJPath);

        File sourceFile = new File(yjFileSrcPathAbs);
        String dirOfYJFilePath = sourceFile.getAbsolutePath();

        // Joins the two parts and normalizes the result, so "/books/a" plus "img/c.jpg" gives
        // "/books/a/img/c.jpg".
        return FilenameUtils.concat(dirOfYJFilePath, relativePath);
    }

    /**
     * Classifies the inline content as empty, text, a single image or an image followed by other content.
     * Returns null when an inline container is not an image.
     */
    public static ContentKind classifyContent(@NonNull List<Node2> textIterator) {
        // Set by the first image container; a second image, or any non-blank text after it, means
        // the image is followed by other content.
        boolean foundImageContainer = false;
        // Order matters: text before any image returns TEXT at once, so [text "Title", image] is
        // TEXT while [image, text "Title"] is IMAGE_FOLLOWED_BY_SOME_OTHER_CONTENT.
        for (Iterator it = textIterator.iterator(); it.hasNext(); ) {
            Node2 inlineContentNode = (Node2) it.next();

            final InlineType inlineType = inlineContentNode.getType();

            // Inline types other than TEXT and INLINE_CONTAINER match no case and are passed over.
            switch (inlineType) {
                case TEXT: {
                    TextNode2 textNode = (TextNode2) inlineContentNode;
                    String textContent = textNode.getText().trim();

                    // Whitespace-only text is ignored, so [image, " "] still ends as IMAGE_ONLY.
                    if (textContent.length() <= 0) {
                    } else {
                        if (foundImageContainer) {
                            return ContentKind.IMAGE_FOLLOWED_BY_SOME_OTHER_CONTENT;
                        }

                        return ContentKind.TEXT;
                    }
                }
                break;
                case INLINE_CONTAINER: {
                    ContainerNode containerNode = (ContainerNode) inlineContentNode;

                    if (containerNode.getInlineContainer().getContainerType() == ElementType2.IMAGE) {
                        if (foundImageContainer) {
                            return ContentKind.IMAGE_FOLLOWED_BY_SOME_OTHER_CONTENT;
                        }

                        foundImageContainer = true;
                    } else {
                        return null;
                    }
                }
                break;
            }
        }

        // Reached only when no early return fired: an empty list or only blank text gives EMPTY,
        // and exactly one image with nothing but blank text gives IMAGE_ONLY.
        return foundImageContainer ? ContentKind.IMAGE_ONLY : ContentKind.EMPTY;
    }

    /**
     * Gets the first inline image in the given content, or null if there is none.
     */
    public static ImageContainer findInlineImage(@NonNull List<Node2> textIterator) {
        for (Iterator it = textIterator.iterator(); it.hasNext(); ) {
            Node2 inlineContentNode = (Node2) it.next();

            final InlineType inlineType = inlineContentNode.getType();

            switch (inlineType) {
                case INLINE_CONTAINER: {
                    ContainerNode containerNode = (ContainerNode) inlineContentNode;
                    Container2 inlineContainer =
                            containerNode.getInlineContainer();
                    // Non-image inline containers and all other node types are skipped here,
                    // unlike classifyContent, which returns null for a non-image container; the
                    // cast relies on image containers being ImageContainer instances.
                    if (inlineContainer.getContainerType() == ElementType2.IMAGE) {
                        return (ImageContainer) inlineContainer;
                    }
                }
            }
        }

        return null;
    }

    public enum ContentKind {
        EMPTY, TEXT, IMAGE_ONLY, IMAGE_FOLLOWED_BY_SOME_OTHER_CONTENT
    }

    @SuppressWarnings({"resource"})
    public static void logImageDetails(Resource resourceOfCover, String coverImageAbsolutePath, String msg) {
        File imageFile = new File(coverImageAbsolutePath);
        // The value -1 stays in the log for any dimension that could not be read, for example when
        // ImageIO has no reader for the file and read returns null.
        int width = -1;
        int height = -1;
        long imageFileSize = -1;
        try {
            // File.length returns 0 rather than throwing when the file does not exist.
            imageFileSize = imageFile.length();
            BufferedImage bimg = ImageIO.read(imageFile);
            if (bimg != null) {
                width = bimg.getWidth();
                height = bimg.getHeight();
            }
        } catch (IOException e) {
            logger.debug(MessageCode.YJ_DUAL_COVER_REMOVER_GENERIC_MESSAGE,
                    "Some problem in getting image dimensions for " + coverImageAbsolutePath);
        }
        // "NONE" is logged when no ImageIO reader recognizes the stream.
        String format = "NONE";
        try {
            ImageInputStream iis = ImageIO.createImageInputStream(imageFile);
            Iterator readers = ImageIO.getImageReaders(iis);
            if (!readers.hasNext()) {
                logger.debug(MessageCode.YJ_DUAL_COVER_REMOVER_GENERIC_MESSAGE,
                        "Some problem in getting image format for " + coverImageAbsolutePath);
            } else {
                // Only the first matching reader's format name is used.
                format = ((ImageReader) readers.next()).getFormatName();
            }
        } catch (IOException e) {
            logger.debug(MessageCode.YJ_DUAL_COVER_REMOVER_GENERIC_MESSAGE,
                    "IOException" + " :: " + "Some problem in getting image format for " + coverImageAbsolutePath);
        }
        // The message layout is msg :: Image Details :: id:fileName:width:height:format:size, for
        // example COVER :: Image Details :: <id>:cover.jpg:600:800:<format>:52341.
        String buffer = msg + " :: ";
        buffer += "Image Details :: ";
        buffer += resourceOfCover.getId() + ":";
        buffer += FilenameUtils.getName(coverImageAbsolutePath) + ":";
        buffer += width + ":";
        buffer += height + ":";
        buffer += format + ":";
        buffer += imageFileSize;

        logger.debug(MessageCode.YJ_DUAL_COVER_REMOVER_GENERIC_MESSAGE, buffer);
    }
}
