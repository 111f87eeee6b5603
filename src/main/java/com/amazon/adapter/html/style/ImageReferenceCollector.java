/*
 * Collects the canonical paths of images referenced by one HTML file. Each element is checked for
 * an img src or an image xlink:href, and elements with neither, or with a data URI, contribute
 * their CSS background-image URLs instead.
 */
package com.amazon.adapter.html.style;

import com.amazon.error.CheckedLoggingException;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Node;

public class ImageReferenceCollector {

    private String filePath;

    private String basePath;

    /**
     * Never cleared, so calling collectImagePaths again adds to the same set and returns it.
     */
    private Set<String> references; // A value set ensures we get unique image paths

    public ImageReferenceCollector(final String filePath, final String basePath) {
        this.filePath = filePath;
        this.basePath = basePath;
        this.references = new HashSet<String>();
    }

    public Set<String> collectImagePaths() throws CheckedLoggingException, IOException {
        final File htmlFile = new File(this.filePath);

        // A missing file yields null, not an empty set.
        if (!htmlFile.exists()) {
            return null;
        }

        List<Node> elements = null;
        elements = HtmlStyles.parseNodesOfType(this.filePath, Node.ELEMENT_NODE);

        for (int i = 0; i < elements.size(); i++) {
            final Node currentNode = elements.get(i);
            collectFromNode(currentNode);
        }

        return references;
    }

    private void collectFromNode(final Node currentNode)
            throws CheckedLoggingException, IOException {
        final StyledNode styledNode = new StyledNode(currentNode);
        String src = null;
        if ("img".equalsIgnoreCase(currentNode.getNodeName())) {
            src = styledNode.getAttributes().get("src");
        }
        else if ("image".equalsIgnoreCase(currentNode.getNodeName())) {
            src = styledNode.getAttributes().get("xlink:href");
        }
        // Elements that have a usable image source do not have their background images collected.
        if (StringUtils.isBlank(src) || DataUris.isDataUri(src)) {
            final List<String> srcs = HtmlStyles.getBackgroundImageUrls(styledNode, this.basePath);
            if (srcs != null) {
                references.addAll(srcs);
            }
            return;
        }
        // Sources resolve against the directory that contains basePath: with basePath
        // "/book/OEBPS/ch1.xhtml" and src "../img/a.png", the canonical path is "/book/img/a.png".
        final String parent = new File(this.basePath).getParent();
        final File imgFile = new File(parent + File.separator + src);
        final String imgPath = imgFile.getCanonicalPath();
        if (imgPath != null) {
            references.add(imgPath);
        }
    }
}
