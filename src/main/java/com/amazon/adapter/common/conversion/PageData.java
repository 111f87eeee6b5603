/*
 * Holds one content page: its source paths, spine properties, parsed DOM, text, navigation path
 * and per-node render features. It also derives the viewport size, the layout stylesheet href and
 * the root font size from the DOM on first use. loadDocument fills the document field. The first
 * call to getViewport, getViewportSize or getLayoutCssHref runs parseDocument, which builds a
 * ViewportParser from the head's meta and link elements and reads the html element's computed font
 * size. If one of those getters is called before loadDocument, an empty parser is created and
 * kept, so loadDocument must run first.
 */
package com.amazon.adapter.common.conversion;

import com.amazon.adapter.common.model.IntRange;
import com.amazon.adapter.html.style.DocumentLoader;
import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.AdapterLogger;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.aa.render.RenderSettingFeatures;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Contains the pre-processed page information.
 */
public class PageData {
	private final String itemId;
	private final String path; 
	private String preprocessedPath;
	private List<String> properties;
	private boolean visible = true;
	private Document document;
	/**
	 * Starts as an empty string, not null, so getText is non-null until setText(null) is called.
	 */
	private String text = "";
	private ViewportParser viewport = null;
	/**
	 * Starts as an empty map, so getFeature returns null and hasFeature returns false for any id
	 * before setFeatures is called.
	 */
	private Map<String, RenderSettingFeatures> features;
	private String navigationPath = null;
	private Double fontSize = null;
	
	public PageData(String path, String itemId) {
		this.path = path;
		this.itemId = itemId;
		this.preprocessedPath = null;
		this.features = new HashMap<String, RenderSettingFeatures>();
		this.fontSize = null;
	}
	
	public void setVisible(boolean value) {
		visible = value;
	}
	
	/**
	 * This is an exact, case-sensitive membership check. For example, a page with
	 * ["page-spread-left"] is a spread page, and a page whose properties were never set is not.
	 */
	public boolean isSpreadPage() {
		if (properties == null) return false;
		if (properties.contains("page-spread-left")) return true;
		if (properties.contains("page-spread-right")) return true;
		if (properties.contains("facing-page-left")) return true;
		if (properties.contains("facing-page-right")) return true;
		return false;
	}
	
	public boolean isBlankLayout() {
		if (this.properties != null && this.properties.contains("layout-blank")) return true;
		return false;
	}
	
	public void setProperties(List<String> props) {
		properties = props;
	}
	
	public List<String> getProperties() {
		return properties;
	}
	
	public String getItemId() {
		return itemId;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public String getPath() {
		return path;
	}
	
	public void setPreprocessedPath(String path) {
		preprocessedPath = path;
	}
	
	public String getPreprocessedPath() {
		return preprocessedPath;
	}
	
	public void loadDocument() throws CheckedLoggingException {
		DocumentLoader loader = new DocumentLoader();
		String sourcePath = null;
		// The preprocessed path takes priority; when it is unset, the item id is used as the
		// location to parse.
		if (preprocessedPath != null ) {
			sourcePath = preprocessedPath;
		} else {
			sourcePath = itemId;
		}
		try {
		    document = loader.parseDocument(sourcePath, false);
		} catch (CheckedLoggingException e) {
		    // Only file-not-found is rewrapped, naming which intermediate file was missing
		    // ("Preprocessed" or "Extracted") and the path that was tried. Every other failure is
		    // rethrown unchanged, and document keeps its earlier value.
		    if ( e.getLevel().equals(MessageCode.YJ_ADAPTER_ERROR_FILE_NOT_FOUND)) {
		        if ( preprocessedPath != null ) {
		            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_INTERMEDIATE_HTML_FILE_NOT_FOUND, "Preprocessed", sourcePath);
		        } else {
		            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_INTERMEDIATE_HTML_FILE_NOT_FOUND, "Extracted", sourcePath);
		        }
		    } else {
		        throw e;
		    }
		}
	}
	
	public Document getDocument() {
		return document;
	}
	
	public IntRange getViewportSize() {
		// This returns null when the document was absent at parse time, or when no viewport meta
		// gave both a width and a height that parsed.
		if ( viewport == null ) {
	        parseDocument();
	    }
	    return viewport.getViewportSize();
	}

	public String getLayoutCssHref() {
		if ( viewport == null ) {
	        parseDocument();
	    }
	    return this.viewport.getLayoutCssHref();
	}
    public ViewportParser getViewport() {
        if ( viewport == null ) {
            parseDocument();
        }
        return this.viewport;
    }
    
    private void parseDocument() {
        // A fresh parser replaces any earlier one, so the meta and link data always come from this
        // pass alone.
        viewport = new ViewportParser();
        // With no document loaded, the viewport stays empty and fontSize is left unchanged.
        if ( document == null ) {
            return;
        }
        Element root = document.getDocumentElement();
        Node htmlTag = HtmlStyles.findDescendantByTagName(root,"html");
        Node headTag = HtmlStyles.findDescendantByTagName(root,"head");
        if ( htmlTag != null ) {
            try {
                parseRootFontSize(htmlTag);
            } catch (CheckedLoggingException e) {
                // A failure while computing the font size is only logged at debug level; meta and
                // link collection below still runs.
                AdapterLogger.getInstance().log(MessageCode.YJ_ADAPTER_INFO_DEBUG, e.getLevel() + " : " + e.getMessage());
            }
        } 
        if ( headTag != null ) {
            // search the head children for meta and link elements
            collectMetaAndLinks(headTag);
        }
    }

    
    private void collectMetaAndLinks( Node parentNode ) {
        if (parentNode == null) {
            return;
        }
        // Text, comment and other non-element nodes stop the recursion here.
        if ( parentNode.getNodeType() != Node.ELEMENT_NODE ) {
            return;
        }
        NodeList childNodes = parentNode.getChildNodes();
        // check the parent node;
        if ( parentNode.getNodeName().equalsIgnoreCase("meta")) {
            viewport.parseMeta(parentNode);
        }
        if ( parentNode.getNodeName().equalsIgnoreCase("link")) {
            viewport.parseLink(parentNode);
        }
        if (!parentNode.hasChildNodes()) {
            return;
        }
        // check the children
        int len = childNodes.getLength();
        // The walk is depth-first in document order. Because parseLink overwrites the stored href,
        // the last layout-css link in the head wins.
        for(int i=0; i < len; ++i) {
            collectMetaAndLinks(childNodes.item(i));
        }
    }

	public void setNavigationPath(String navigationPath) {
		this.navigationPath = navigationPath;

	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public String getText() {
		return this.text;
	}

	public String getNavigationPath() {
		return this.navigationPath;
	}

    public void setFeatures(Map<String, RenderSettingFeatures> features) {
        Validate.notNull(features, "Input Feature data map cannot be null");
        this.features = features;
    }
    
    public RenderSettingFeatures getFeature(String nodeId) {
        Validate.notNull(nodeId, "Input Node Id cannot be null");
        return features.get(nodeId);
    }
    
    public boolean hasFeature(String nodeId) {
        Validate.notNull(nodeId, "Input Node Id cannot be null");
        return features.containsKey(nodeId);
    }
    
    /**
     * get root level font-size, or null if it is not defined.
     */
    public Double getFontSize() {
    	// Each call made while fontSize is still null runs parseDocument again, which also
    	// rebuilds the viewport. If the html element has no usable font size, this repeats on
    	// every call.
    	if (fontSize == null) {
    		parseDocument();
    	}
    	return fontSize;
    }
    
    /**
     * find root level font-size from the computed style of the html element.
     * @param node the html element
     */
    private void parseRootFontSize(Node node) throws CheckedLoggingException {
    	if ( node.getNodeType() != Node.ELEMENT_NODE ||
    			!node.getNodeName().equalsIgnoreCase("html")) {
    		return;
    	}
    	StyledNode styledNode = new StyledNode( node );
    	// The value comes from the html element's computed style map, converted to pixels.
    	fontSize = HtmlStyles.getPxValue(styledNode.getComputedStyleMap(), "font-size");
    }
}
