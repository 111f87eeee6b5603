/*
 * Decides whether an XHTML file can serve as the cover page by loading it and walking its element
 * tree depth-first from the root. For each element it takes at most one image reference: an img
 * src, an image xlink:href found through HtmlStyles.getSvgInfo, or a CSS background-image URL. The
 * page fails if a second reference appears, if a reference does not resolve to the cover name, or
 * if non-blank text appears once a body element has been entered. The four flags are state shared
 * by the recursive calls and are reset at the start of isCoverValid, so an instance can be checked
 * again.
 */
package com.amazon.adapter.epub.cover;

import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.epub.zip.XmlUtils;
import com.amazon.error.CheckedLoggingException;
import com.amazon.conversion.errors.MessageCode;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CoverImageChecker {
    private final String filePath;
    private final String baseDir;
    private final String coverName;
    /**
     * Set by the first image reference seen; any later reference marks the page invalid.
     */
    private boolean imageSeen;
    /**
     * Once true, each later checkElement call returns after its own image check, without visiting
     * its children.
     */
    private boolean invalid;
    private boolean coverFound;
    /**
     * Becomes true at the first element named body, in any letter case, and is never cleared, so
     * text in later siblings of body is also checked.
     */
    private boolean inBody;

    public CoverImageChecker(String file, String baseDir, String coverName) {
        this.coverName = coverName;
        filePath = file;
        this.baseDir = baseDir;
    }
    
    /**
     * Returns true if the cover image is the only image of the document and its body holds no text.
     */
    public boolean isCoverValid() throws CheckedLoggingException {
        imageSeen = false;
        invalid = false;
        coverFound = false;
        inBody = false;
        Document doc = XmlUtils.loadDocument(filePath, false);
        if(doc==null) {
            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_IN_HANDLING_INPUT_FILE,
                    filePath);
        }
        Element root = doc.getDocumentElement();
        checkElement(root);
        
        // A page with no image fails because coverFound stays false. An image whose link cannot be
        // resolved counts as seen, but it neither finds the cover nor invalidates the page.
        return coverFound && !invalid;
    }

    private void checkElement(Element root) throws CheckedLoggingException {
        StyledNode styledImage = new StyledNode(root);
        checkImageRef(getImageSource(styledImage));
        if(invalid) {
            return;
        }
        NodeList childNodes = root.getChildNodes();
        for(int i = 0; i < childNodes.getLength(); i++) {
            Node currentNode = childNodes.item(i);
            if(currentNode.getNodeType() == Node.ELEMENT_NODE) {
                if(currentNode.getNodeName().equalsIgnoreCase("body")) {
                    inBody = true;
                }
                checkElement((Element)currentNode);
            }
            else if(currentNode.getNodeType() == Node.TEXT_NODE && inBody) {
                checkText(currentNode);
            }
        }
    }

    private void checkText(Node textNode) {
        if(!textNode.getNodeValue().trim().isEmpty()) {
            invalid = true;
        }
    }

    private void checkImageRef(String imageRef) throws CheckedLoggingException {
        if(imageRef == null) {
            return;
        }
        if(imageSeen) {
            invalid = true;
        }
        imageSeen = true;
        String referencedName = null;
        // Data URIs are not resolved, so referencedName stays null and the else branch marks the
        // page invalid.
        if(!imageRef.startsWith("data:")) {
            try {
                referencedName = ConversionUtils.resolveLinkPath(baseDir, imageRef);
            }
            catch(CheckedLoggingException e) {
                // Unresolvable references are skipped.
                return;
            }
        }
        if(!StringUtils.isBlank(referencedName) && referencedName.equalsIgnoreCase(coverName)) {
            coverFound = true;
        }
        else {
            invalid = true;
        }
    }

    private String getImageSource(StyledNode styledImage) throws CheckedLoggingException {
        String result = null;
        if(styledImage.getTagName().equalsIgnoreCase("img")) {
            result = styledImage.getAttributes().get("src");
        }
        StyledNode svgInfo = HtmlStyles.getSvgInfo(styledImage.getNode());
        if(svgInfo != null && svgInfo.getTagName().equalsIgnoreCase("image")) {
            result = svgInfo.getAttributes().get("xlink:href");
        }
        if(result != null) {
            return result;
        }
        return getBackgroundImage(styledImage);
    }
    
    private String getBackgroundImage(StyledNode styledImage) throws CheckedLoggingException {
        String styleBg = styledImage.getStyleMap().get("background-image");
        if(styleBg == null) {
            return null;
        }
        return ConversionUtils.extractCssUrl(styleBg);
    }
}
