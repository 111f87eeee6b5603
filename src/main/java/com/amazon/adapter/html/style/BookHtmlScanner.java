/*
 * Walks the analyzed HTML pages of a book and records one ContentState per page, then uses those
 * states to decide the reader settings' enhanced flag and popup experience. processDocument is the
 * entry point. It returns unless the layout is custom. For fixed-layout-only or export-only
 * configs it forces enhanced on and marks cached page states nested. Otherwise
 * parseResourceDocuments parses each mapped page file and walks it through visitNode,
 * processElement and visitChildren, which all mutate that page's single ContentState.
 * addStyleResources gathers image paths into the context's path set once enhanced is on, and
 * reprocessPending repeats the nested marking later unless the scanner was disabled while a popup
 * experience is set.
 */
package com.amazon.adapter.html.style;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.adapter.common.conversion2.ReaderSettings;
import com.amazon.adapter.common.conversion.PageData;
import com.amazon.adapter.common.model.BookType;
import com.amazon.adapter.common.model.PopupExperience;
import com.amazon.adapter.common.transform2.SvgImageAdapter;
import com.amazon.adapter.font.FontDescriptor;
import com.amazon.validation3.HandlerFactory;
import com.amazon.validation3.ValidationMessage;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.html.analysis.AnalyzerResult;
import com.amazon.html.analysis.PageAnalysis;
import com.amazon.logging.ConversionMessage;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.conversion.errors.StringConstants.BrailleGrade;
import com.amazon.conversion.errors.StringConstants.PublisherType;
import com.amazon.conversion.errors.StringConstants.ReflowType;
import com.amazon.document.model.enums.ResourceCategory;
import com.amazon.yjhtmlmapper.color.CssColors;
import com.amazon.yjhtmlmapper.errors.MappingException;

/**
 * A nested resources collector
 *
 */
public class BookHtmlScanner 
{
	/**
	 * Shared conversion context: it supplies reader settings, app config, page path mappings and
	 * the render context, and holds the per-page state map this scanner reads and writes.
	 */
	private final ConversionContext context;
	private static final Logger2 LOG = MessageLoaderFactory.getInstance();
	/**
	 * Set to true by the constructor and changed only by setEnabled(false) in
	 * parseResourceDocuments, so it is never null here despite being boxed.
	 */
	private Boolean enabled;
	
	public BookHtmlScanner(final ConversionContext context)
	{
		super();
		this.enabled = true;
		this.context = context;
	}
	
	private void setEnabled(final boolean enable) {
		this.enabled = enable;
	}
	
	public boolean isEnabled() {
		return this.enabled;
	}
	
	/**
	 * For each analyzed page, the page id is looked up in the image resource factory's path
	 * mappings. Pages without a file path are skipped, and so is every page when enhanced is off.
	 * Image paths collected from each page file are added to the context's path set, and a null
	 * result adds nothing. A null result object or page map returns without work.
	 */
	public void addStyleResources(final AnalyzerResult analyzerResult) throws CheckedLoggingException, IOException {
		if(analyzerResult == null || analyzerResult.getPageInfos() == null) { return;  }
		for(final Entry<String, PageAnalysis> page : analyzerResult.getPageInfos().entrySet()) {
			final String pageName = page.getValue().getPageId();
			final String filePath = this.context.getImageResourceFactory().getPathMappings().get(pageName);
			if(filePath == null || !this.context.getReaderSettings().isEnhanced()) {
				continue;
			}
			final ImageReferenceCollector collector = new ImageReferenceCollector(filePath, pageName);
			final Set<String> paths = collector.collectImagePaths();
			if(paths != null) {
				this.context.getPathSet().addAll(paths);
			}
		}
	}
	
	/**
	 * Skips everything for non-custom layouts. The fixed-layout-only or export-only branch never
	 * parses pages; it only forces enhanced on. Otherwise parsing may switch enhanced on, and the
	 * children-book message is logged only when enhanced stayed off, the format is not legacy, the
	 * book type is CHILDREN and the content cache is enabled.
	 */
	public void processDocument(AnalyzerResult analyzerResult) throws CheckedLoggingException,
            IOException, SAXException, ParserConfigurationException {
	    
	    ReaderSettings readerSettings = this.context.getReaderSettings();
        if(!readerSettings.isCustomLayout()) { return;  }	    
	    if(this.context.getAppConfig().isFixedLayoutOnly() || this.context.getAppConfig().isExportOnly()) {
	    	// TODO: determine a criteria for setting enhanced based on FL profile and presence of pdf conversion failure
	        readerSettings.setEnhanced(true);
	        // Uses the context's HTML flows rather than the analyzerResult argument, so pages of
	        // every flow are marked nested.
	        this.applyCachedPageStates(this.context.getHtmlFlows());
	        return;
	    }
	    parseResourceDocuments(analyzerResult);
        if (!readerSettings.isEnhanced() && !this.context.getAppConfig().isLegacyFormat() && this.context.getReaderSettings().getBookType() == BookType.CHILDREN && this.context.getContentFlags().isCacheEnabled()) {
        	LogUtil.log(MessageCode.YJ_ADAPTER_BOOK_TYPE_CHILDREN_NOT_SUPPORTED);
        }
	}

	/**
	 * Does nothing until enhanced is on; after that, it is blocked only when the scanner is
	 * disabled and a popup experience has been chosen.
	 */
	public void reprocessPending() {
		if (!this.context.getReaderSettings().isEnhanced()) { return; }
		if(!isEnabled() && this.context.getReaderSettings().getPopupExperience() != null) { return; }
		this.applyCachedPageStates(this.context.getHtmlFlows());
	}

	/**
	 * Each page's file is parsed as XML and normalized, which merges adjacent text nodes. Every
	 * top-level node is then walked with depth reset to 0, but only element nodes are processed.
	 * Afterwards the page's ContentState drives the enhanced flag and the popup experience and is
	 * stored under the page id.
	 */
	private void parseResourceDocuments(AnalyzerResult analyzerResult) throws ParserConfigurationException,
			IOException, SAXException, CheckedLoggingException {
		for (final Entry<String, PageAnalysis> page : analyzerResult.getPageInfos().entrySet()) {
            final String pageName = page.getValue().getPageId();
            String filePath = this.context.getImageResourceFactory().getPathMappings().get(pageName);
            String fileName = pageName;		
			ContentState contentState = new ContentState(fileName);
			if(filePath == null) { continue; }

			final Document doc = com.amazon.epub.zip.XmlUtils.parseDocument(filePath, false);
			doc.getDocumentElement().normalize();
			NodeList rootChildren = doc.getChildNodes();
			for (int i = 0; i < rootChildren.getLength(); i++) {
				final Node child = rootChildren.item(i);
				// Depth works as a visible-text counter: the body sets it to its text length and
				// hidden subtrees subtract theirs. For example, a body whose text is "Hello world"
				// sets 11, and a display:none span holding "world" subtracts 5, leaving 6, so the
				// page counts as having text.
				contentState.setDepth(0);
				this.visitNode(child, contentState);
			}

			// A positive remainder after the walk means visible text is left, which is recorded
			// through setImage(true).
			if (contentState.getDepth() > 0) {
				contentState.setImage(true);
				LOG.debug(MessageCode.YJ_ADAPTER_INFO_DEBUG, "The html page has text content" + page.getValue().getPageId());
			}

			
			// Enhanced is only ever switched on here, never off, so once one page's evaluate()
			// returns true, every later page also takes the popup branch below.
			if (contentState.evaluate()) { this.context.getReaderSettings().setEnhanced(true); }
			
			if (this.context.getReaderSettings().isEnhanced()) {
				// The popup experience is derived from the book type, this page's link, tag and
				// annotation flags, and the current setting; a null result keeps the existing
				// setting.
				PopupExperience popupExperienceOverHelperConfiguration = PopupExperience.getPopupExperienceForPDFBackedBook(this.context.getReaderSettings().getBookType(), contentState.isLink(), contentState.isTag(),
						this.context.getReaderSettings().getPopupExperience(), contentState.isAnnotation());
				if (popupExperienceOverHelperConfiguration != null) {
					this.context.getReaderSettings().setPopupExperience(popupExperienceOverHelperConfiguration);
				}
				// Any enhanced page whose state is not unmarked disables the scanner, which later
				// stops reprocessPending when a popup experience is set.
				if (!contentState.isUnmarked()) {
					this.setEnabled(false);
				}
			}
			// Stored whether or not enhanced is on; applyCachedPageStates later reuses this object
			// instead of creating a new one.
			this.context.putPageState(page.getValue().getPageId(), contentState);
		}
	}
	
	/**
	 * For every page of every flow, the stored state is fetched (or a new one made when absent),
	 * marked nested and put back, so after this call every listed page has a state entry.
	 */
	private void applyCachedPageStates(List<AnalyzerResult> htmlFlows) {
		
		for(final AnalyzerResult analyzerResult : htmlFlows) {
			Map<String, ContentState> fonts = this.context.getPageStates();
			for (final Entry<String, PageAnalysis> page : analyzerResult.getPageInfos().entrySet()) {
				final String pageName = page.getValue().getPageId();
				ContentState contentState = fonts.get(pageName);
				if(contentState == null) contentState = new ContentState(pageName);
				contentState.setNested(true);
				this.context.putPageState(pageName, contentState);
			}
		}
	}

	/**
	 * Non-element nodes such as text and comments are ignored, because text is measured through
	 * getTextContent on the enclosing element instead.
	 */
	private void visitNode(Node node, ContentState contentState) throws CheckedLoggingException {
		if (Node.ELEMENT_NODE == node.getNodeType()) {
			this.processElement(node, contentState);
		}
	}

	/**
	 * Steps run in a fixed order: text length, the hidden check, popup and anchor detection,
	 * Grade3 rules, body depth, SVG rendering, the crop check, tag/link/anchor classification, and
	 * finally recursion. A hidden element returns before recursion, so its descendants are never
	 * examined.
	 */
	private void processElement(Node node, ContentState contentState) throws CheckedLoggingException {
		final StyledNode childStyledNode = new StyledNode(node);
        String text = node.getTextContent().replaceAll("\u00A0", "").trim();
        int childrenTextLength = text.length();
        // Subtraction only starts once depth is positive, that is after a body with text has been
        // seen, so hidden elements in the head change nothing.
        if (HtmlStyles.isDisplayNone(childStyledNode) && contentState.getDepth() > 0) {
            contentState.setDepth(contentState.getDepth() - childrenTextLength); 
            return;
        }
        final boolean isMagnifyAnchor = HtmlStyles.isMagnifyAnchor(childStyledNode);
        final boolean isGeneralizedPopup = HtmlStyles.isPanelWithOrdinal(childStyledNode, this.context.getRenderContext());
        final boolean isAnchor = HtmlStyles.isAnchor(childStyledNode);
        checkGrade3Errors(childStyledNode, contentState);
            
        // The body overwrites depth with its full trimmed text length, discarding anything
        // recorded before it.
        if (node.getNodeName().equalsIgnoreCase("body") && childrenTextLength > 0) {
            contentState.setDepth(childrenTextLength);
        }

        // When an SVG source is found and its root parses as valid, the page is loaded as PageData
        // and set as the render context's resource before rendering. A CheckedLoggingException
        // from rendering is caught and recorded as setBlock(true) instead of ending the scan.
        String svgPath = this.findSvgResource(childStyledNode, contentState);
        if (svgPath != null) {
            // Parse the svg root.
            SvgRootParser svgRootLoader = new SvgRootParser(childStyledNode);
            svgRootLoader.parse();
            if (svgRootLoader.isValid()) {
                // The PageData name is the last path component of the page name, and its path is
                // the full page name.
                PageData pageData = new PageData(new File(contentState.getName()).getName(), contentState.getName());
                pageData.loadDocument();
                this.context.getRenderContext().setResource(pageData);
                SvgImageAdapter adapter = new SvgImageAdapter(childStyledNode, null, this.context.getRenderContext());
                try {
                    adapter.renderTemplate(svgPath);
                } catch (CheckedLoggingException e) {
                    contentState.setBlock(true);
                }
            }
        }
            
        this.checkCropPercentage(node, contentState);
            
        // Tag images
        if(childrenTextLength > 0 && isGeneralizedPopup) {
            contentState.setTag(true);
            this.checkPdfBackgroundColor(node);
        // Popup images
        } else if (childrenTextLength == 0 && isGeneralizedPopup) {
            // A panel with child nodes needs an image somewhere in its descendants; a panel with
            // no children counts only when it is itself an img.
            if(node.getChildNodes().getLength() > 0) {
                if(this.containsImageContent(node.getChildNodes()))
                {
                    contentState.setLink(true);
                }
            } else if(childStyledNode.getTagName().equalsIgnoreCase("img")) {
                contentState.setLink(true);
            }
        } else if (contentState.getDepth() > 0 && isAnchor && !isMagnifyAnchor && !isGeneralizedPopup) {
            if (HtmlStyles.isHttpLink(childStyledNode)) {
                contentState.setVisible(true);
                LOG.debug(MessageCode.YJ_ADAPTER_INFO_DEBUG, "The html page has external link" + childStyledNode.getTagName());
            } else {
                contentState.setInline(true);
                LOG.debug(MessageCode.YJ_ADAPTER_INFO_DEBUG, "The html page has internal link" + childStyledNode.getTagName());
            }
        } 
		// Recursion continues even after a tag or link is recorded, so nested elements are
		// classified too. Each child recomputes its own text length.
		this.visitChildren(node.getChildNodes(), contentState);
	}

	/**
	 * Visit to all children of the parent level node.
	 *
	 * @param children Nodes to visit.
	 */
	private void visitChildren(final NodeList children, ContentState contentState) throws CheckedLoggingException {
		for (int i = 0; i < children.getLength(); i++) {
			final Node child = children.item(i);
			this.visitNode(child, contentState);
		}
	}
	
    /**
     * Depth-first search that returns true at the first element that is an img or has
     * background-image in its inline or computed style. Otherwise it searches that element's
     * children before moving to the next sibling. Non-element nodes are skipped, and an empty list
     * yields false.
     */
    private boolean containsImageContent(final NodeList children) throws CheckedLoggingException
    {
    	boolean hasImageContent = false;
    	for (int i = 0; i < children.getLength(); i++)
        {
            if (Node.ELEMENT_NODE == children.item(i).getNodeType()) {
            	final StyledNode childStyledNode = new StyledNode(children.item(i));
            	if(childStyledNode.getStyleMap().containsKey("background-image")
            			|| childStyledNode.getComputedStyleMap().containsKey("background-image")) {
            		hasImageContent = true;
            	}
            	if (childStyledNode.getTagName().equalsIgnoreCase("img")) {
            		hasImageContent = true;
            	}
            	if (hasImageContent) {
            		return hasImageContent;            	}
            	else {
            		hasImageContent = this.containsImageContent((NodeList) children.item(i));
            		if (hasImageContent) {
            			return hasImageContent;
            		}
            	}
            }    
        }
    	return hasImageContent;
    }
    
    /**
     * Rule keys are split on ';' into element, attribute and value, so every Grade3 key must have
     * at least three parts. A style or computed-style match accepts "*" as the element and as the
     * value. For example, a key "div;float;*" flags any div with a float style. A plain-attribute
     * match needs the exact tag and ignores the value part.
     */
    private void checkGrade3Errors(final StyledNode childStyledNode, ContentState contentState) throws CheckedLoggingException {
    	final Map<String, ValidationMessage> grade3Map = new HandlerFactory().createHandler(ReflowType.FixedLayout, PublisherType.Default).getHandlersByName();
    	for(final Entry<String, ValidationMessage> mapEntry : grade3Map.entrySet() ) {
    		// Only Grade3 rules are checked; entries of other grades are skipped.
    		if(!mapEntry.getValue().getGrade().equals(BrailleGrade.Grade3)) continue;
    		final String grade3Element = mapEntry.getKey().split(";")[0];
	    	final String grade3Attribute = mapEntry.getKey().split(";")[1];
	    	final String grade3Value = mapEntry.getKey().split(";")[2];
	    	final boolean grade3StyleMapCheck = childStyledNode.getStyleMap().containsKey(grade3Attribute);
	    	final boolean grade3ComputedStyleCheck =  childStyledNode.getComputedStyleMap().containsKey(grade3Attribute);
	    	// The tag is lowercased with Locale.ENGLISH, so it matches a rule's element part only
	    	// when that part is lowercase.
	    	final String nodeName = childStyledNode.getTagName().toLowerCase(Locale.ENGLISH);
	    	// check style and computed style
	    	if((grade3StyleMapCheck || grade3ComputedStyleCheck) && (nodeName.equals(grade3Element) || grade3Element.equals("*"))) {
	    		final String attributeStyle = childStyledNode.getStyleMap().get(grade3Attribute);
	    		final String attributeComputedStyle = childStyledNode.getComputedStyleMap().get(grade3Attribute);
	    		if(grade3Value.equals("*") || grade3Value.equals(attributeStyle)|| grade3Value.equals(attributeComputedStyle)) {
	    			contentState.setText(true);
    				LOG.debug(MessageCode.YJ_ADAPTER_INFO_DEBUG,
    						"The html page has Grade3 Error " + grade3Element + " and " + grade3Attribute);
		    	}
	    	// check attribute
	    	} else if (childStyledNode.getAttributes().containsKey(grade3Attribute)) {
	    		if(nodeName.equals(grade3Element)) {
		    		contentState.setText(true);
			    	LOG.debug(MessageCode.YJ_ADAPTER_INFO_DEBUG,
	    						"The html page has Grade3 Error " + grade3Element + " and " + grade3Attribute);
		    	}
	    	}
    	}
    }
    
    /**
     * Only logs, naming the node's amzn-src-id; it neither changes the page state nor throws.
     */
    private void checkPdfBackgroundColor(Node node) throws CheckedLoggingException {
    	boolean isValidBackground = isTransparentBackground(node, "");
    	if(!isValidBackground) {
    		final StyledNode stylednode = new StyledNode(node);
    		final String srcId = stylednode.getAttributes().get("amzn-src-id");
    		LogUtil.log(new ConversionMessage(MessageCode.YJ_ADAPTER_PDF_BACKED_FL_WITH_TEXT_POPUP_INVALID_BACKGROUND_COLOR).setArgs(new String[]
                    {
    					"Src id : " + srcId
                    }));
    	}
    }
    
    /**
     * The first call passes "", so the node's own background-color is read, and that color is
     * handed down to children unchanged; a child reads its own color only when the inherited one
     * is empty. A node with text and a color is valid only if the color parses and is not
     * TRANSLUCENT. A node with non-blank text but no color is invalid. Otherwise children are
     * checked in order, stopping at the first invalid one.
     */
    private Boolean isTransparentBackground(final Node node, String backgroundColor) throws CheckedLoggingException {
    	Boolean isValid = true;
    	final StyledNode stylednode = new StyledNode(node);
    	if(backgroundColor.isEmpty()) {
    		backgroundColor = stylednode.getStyle("background-color");
    	}
    	// if there is text in the node check if the bg is transparent. Otherwise test for nested nodes.
    	if(stylednode.getText() != null && !backgroundColor.isEmpty()) {
    		Color color = null;
    		try {
				color = CssColors.parseColor(backgroundColor, ",");
			} catch (MappingException e) {
				LogUtil.log(MessageCode.YJ_ADAPTER_ERROR_UNSUPPORTED_PROPERTY_VALUE, e);
			}
    		// A parse failure is logged and leaves color null, which counts as invalid.
    		// java.awt.Color reports TRANSLUCENT for alpha strictly between 0 and 255, so fully
    		// opaque and fully transparent colors both pass.
    		isValid = color != null && color.getTransparency() != Color.TRANSLUCENT;
    	} else if(stylednode.getText() != null && !stylednode.getText().trim().isEmpty()) {
    		isValid = false;
    	} else {
    		for(int i = 0; i < node.getChildNodes().getLength() && isValid; i++) {
        		isValid = isTransparentBackground(node.getChildNodes().item(i), backgroundColor);
        	}
    	}
    	return isValid;
    }
    
    /**
     * Flags text when an element has a background-image but no height or width style and its
     * background size is contain or cover; other sizes and null leave the state unchanged.
     */
    private void checkCropPercentage(Node node, ContentState contentState) throws CheckedLoggingException {
    	final StyledNode childStyledNode = new StyledNode(node);

        if (childStyledNode.getStyle("height").isEmpty() && childStyledNode.getStyle("width").isEmpty() && !childStyledNode.getStyle("background-image").isEmpty()) {
        	String bgSize = childStyledNode.getBackgroundSize();
        	if(bgSize != null && (bgSize.equalsIgnoreCase("contain") || bgSize.equalsIgnoreCase("cover"))) {
        		 contentState.setText(true);
                 LOG.debug(MessageCode.YJ_ADAPTER_INFO_DEBUG, "The html page has Grade3 Error -amzn-max-crop-percentage");
        	}
        }
    }

	/**
	 * An svg element returns the page name itself. An img or embed resolves its src against the
	 * page name and returns it if the file format is SVG; otherwise the background-image check
	 * still runs. There the inline style wins over the computed one, url( ) is stripped, and the
	 * name is returned only if it is SVG. Everything else yields null.
	 */
	private String findSvgResource(final StyledNode styledNode, ContentState contentState) throws CheckedLoggingException {
        String svgResource = null;

        if (styledNode.getTagName().equalsIgnoreCase("svg")) {
            return contentState.getName();
        } else if (styledNode.getTagName().equalsIgnoreCase("img") || styledNode.getTagName().equalsIgnoreCase("embed")) {
            // TODO: There is a slim possibility that the "embed" node could have image content that is not .svg - need to check into it
            svgResource = HtmlStyles.getImageSrcPath(styledNode, contentState.getName());
            if (FontDescriptor.formatFromFileName(svgResource).getResourceCategory() == ResourceCategory.SVG) {
                return svgResource;
            }
        }

        if (styledNode.getStyleMap().containsKey("background-image")
                || styledNode.getComputedStyleMap().containsKey("background-image")) {
            svgResource = "";
            if (styledNode.getStyleMap().get("background-image") != null) {
                svgResource = styledNode.getStyleMap().get("background-image");
            } else if (styledNode.getComputedStyleMap().get("background-image") != null) {
                svgResource = styledNode.getComputedStyleMap().get("background-image");
            }
            svgResource = ConversionUtils.extractCssUrl(svgResource); // strip off url( and ) to get the resource name
            if (FontDescriptor.formatFromFileName(svgResource).getResourceCategory() == ResourceCategory.SVG) {
                return svgResource;
            }
        }

        return null;
    }
}
