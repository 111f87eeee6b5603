/*
 * Answers layout questions about HTML DOM nodes during conversion: whether an element is a block,
 * inline, list, table, image, SVG, ruby, anchor or other special element, judged from its tag,
 * marker attributes and style maps. Most methods read a StyledNode's declared style map, computed
 * style map or attribute map and turn CSS values into booleans, pixel or em numbers, writing
 * modes, directions or box alignment. A few walk the DOM: they collect nodes, find ancestors,
 * gather anchor ids and insert hidden marker spans. Others parse inline style text, selectors,
 * resource paths and background image URLs. Nearly all members are static and share only the
 * immutable lookup tables built once in the static initializer, apart from the instance whitespace
 * collapsing helpers and the few methods that change a node, its styles or a render context.
 */
package com.amazon.adapter.html.style;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.amazon.adapter.common.conversion.PageData;
import com.amazon.adapter.common.epub.EpubHintDispatcher;
import com.amazon.adapter.common.floatstyle.FloatStyleProcessor;
import com.amazon.adapter.common.conversion2.ReaderSettings;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.font.FontDescriptor;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.adapter.render.StyleProperty;
import com.amazon.anchor.Anchor;
import com.amazon.l.b.a.b.Expression;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.PageLayout;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.ResourceCategory;
import com.amazon.document.model.enums.ValueType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.style.YjStyleUtils;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.context.factory.SourceMap;
import com.amazon.h.constants.ConversionConstants;
import com.amazon.h.constants.WhitespaceMode;
import com.amazon.epub.zip.XmlUtils;
import com.amazon.kfx.features.Pair;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yjhtmlmapper.color.CssValues;
import com.amazon.yjhtmlmapper.color.StyleConstants;

public class HtmlStyles {

	/**
	 * Table structure tags; children of these tags are never treated as inline
	 */
	private static final Set<String> TABLE_TAGS;

	/**
	 * Style properties that decorate the element (borders, background, outline, shadow)
	 */
	private static final Set<String> DECORATION_STYLE_PROPERTIES;

	/**
	 * Holds the default value for each property whose default should be dropped; only text-align
	 * is present, so hasDefaultValue is false for any other key.
	 */
	private static final Map<String, String> TEXT_ALIGN_DEFAULTS;

	/**
	 * Property names kept by retainInheritedStyles; every other key is removed from the map passed
	 * to it. Lookups are exact and case-sensitive.
	 */
	private static final Set<String> INHERITED_STYLE_PROPERTIES;

	/**
	 * Maps a writing-mode string to its enum value, case-sensitively; getWritingMode throws for
	 * any declared string that is not a key here, so adding a value means adding an entry.
	 */
	private static final Map<String, WritingMode> WRITING_MODE_MAP;

	/**
	 * Maps the CSS direction strings to enum values; getDirection throws for any declared
	 * direction outside these two keys.
	 */
	private static final Map<String, Direction> DIRECTION_MAP;

	static {
		// td and th are left out, so inline checks only treat children of table, row and row-group
		// tags as non-inline, not children of cells.
		final Set<String> tagSet = new HashSet<String>();
		tagSet.add("table");
		tagSet.add("thead");
		tagSet.add("tbody");
		tagSet.add("tr");
		tagSet.add("tfoot");
		TABLE_TAGS = Collections.unmodifiableSet(tagSet);

		DECORATION_STYLE_PROPERTIES = Collections.unmodifiableSet(new HashSet<String>() {
			{
				add("border-top-style");
				add("border-bottom-style");
				add("border-right-style");
				add("border-left-style");
				add("background-color");
				add("outline-style");
				add("box-shadow");
				add("-webkit-box-shadow");
				add("background-image");
			}
		});

		TEXT_ALIGN_DEFAULTS = Collections.unmodifiableMap(new HashMap<String, String>() {
			{
				put("text-align", "-webkit-auto");
			}
		});

		INHERITED_STYLE_PROPERTIES = Collections.unmodifiableSet(new HashSet<String>() {
			{
				add("font");
				add("font-family");
				add("font-size");
				add("font-stretch");
				add("font-style");
				add("font-variant");
				add("font-weight");
				add("color");
				add("background-attachment");
				add("background-clip");
				add("-webkit-background-clip");
				add("background-color");
				add("background-image");
				add("background-origin");
				add("background-position");
				add("background-positionx");
				add("background-position-x");
				add("background-positiony");
				add("background-position-y");
				add("word-spacing");
				add("letter-spacing");
				add("text-decoration");
				add("vertical-align");
				add("text-transform");
				add("line-height");
				add("clear");
			}
		});

		WRITING_MODE_MAP = Collections.unmodifiableMap(new HashMap<String, WritingMode>() {
			{
				// Required values
				put("horizontal-tb", WritingMode.HORIZONTAL_TB);
				put("vertical-lr", WritingMode.VERTICAL_LR);
				put("vertical-rl", WritingMode.VERTICAL_RL);

				// Deprecated values
				put("lr", WritingMode.HORIZONTAL_TB);
				put("lr-tb", WritingMode.HORIZONTAL_TB);
				put("rl", WritingMode.HORIZONTAL_TB);
				put("tb", WritingMode.VERTICAL_LR);
				put("tb-rl", WritingMode.VERTICAL_RL);
			}
		});

		DIRECTION_MAP = Collections.unmodifiableMap(new HashMap<String, Direction>() {
			{
				put("ltr", Direction.LEFT_TO_RIGHT);
				put("rtl", Direction.RIGHT_TO_LEFT);
			}
		});
	}

	private static final Logger2 LOGGER = MessageLoaderFactory.getInstance();

	/**
	 * Only these three text-align values can become a box alignment; getTextAlignValue returns an
	 * empty string for anything else, including justify or a missing value.
	 */
	private static final Set<String> ALIGN_VALUES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
			"left", "right", "center")));

	/**
	 * Tags that stay out of the inline-block path in isInlineBlockNonTable; the check is
	 * case-sensitive, so an upper-case tag name would not match.
	 */
	private static final Set<String> BLOCK_CONTAINER_TAGS = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
			"table", "thead", "tbody", "tr", "tfoot", "td", "th",
			"caption", "col", "colgroup",
			"ol", "ul")));

	/**
	 * True only for display values block, -webkit-flex and table-cell, compared
	 * case-insensitively; a missing display, inline-block or list-item gives false.
	 */
	public static boolean isBlock(StyledNode containerInfo) throws CheckedLoggingException {
		String displayValue = containerInfo.getStyleMap().get("display");

		if (displayValue == null) {
			return false;
		}

		if(displayValue.equalsIgnoreCase("block")) {
			return true;
		}
		if(displayValue.equalsIgnoreCase("-webkit-flex")) {
			return true;
		}
		if(displayValue.equalsIgnoreCase("table-cell")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Control characters from 0x80 to 0x9F and carriage return are dropped; for example 0x0D gives
	 * true and 0x0A (line feed) gives false.
	 */
	public static boolean isIgnorableChar(Integer codePoint) {
		
		boolean ignore = false;
		
		// Filter C1 control characters from adaptation
		if(isC1Control(codePoint)) {
			ignore = true;
		}
		// Filter carriage return from adaptation
		else if (0x0000D == codePoint) {
			ignore = true;
		}	
		return ignore;
	}
	
	/**
	 * The range is inclusive at both ends, so 0x80 and 0x9F both count as C1 controls while 0x7F
	 * and 0xA0 do not.
	 */
	public static boolean isC1Control(Integer codePoint) {
		boolean isC1Control = false;
		
		if((codePoint >= 0x00080) && (codePoint <= 0x0009F)){
			isC1Control = true;
		}		
		
		return isC1Control; 
	}

	/**
	 * The parent tag check comes first, so an element directly inside a table, thead, tbody, tr or
	 * tfoot is never inline even when its display is inline.
	 */
	public static boolean isInlineDisplay(StyledNode containerInfo) throws CheckedLoggingException {
		String parentTagName = "";
		if (containerInfo.getNode() != null && containerInfo.getNode().getParentNode() != null) {
			parentTagName = containerInfo.getNode().getParentNode().getNodeName();
			if (TABLE_TAGS.contains(parentTagName)) {
				return false;
			}
		}
		String displayValue = containerInfo.getStyleMap().get("display");
		if (displayValue != null && displayValue.equalsIgnoreCase("-webkit-inline-flex")) {
			return true;
		}
		return (displayValue != null && displayValue.equalsIgnoreCase("inline"));
	}

	/**
	 * An inline, non-image box counts as empty when its computed map has no pixel value for either
	 * contentLeft or contentRight; a value in another unit counts as absent, because getPxValue
	 * returns null for it.
	 */
	public static boolean isEmptyInlineBox(StyledNode containerInfo) throws CheckedLoggingException {
		if (!isInlineDisplay(containerInfo) || isInlineImage(containerInfo)) {
			return false;
		}
		Map<String, String> styleMap = containerInfo.getComputedStyleMap();
		Double contentLeft = getPxValue(styleMap, "contentLeft");
		Double contentRight = getPxValue(styleMap, "contentRight");
		if (contentLeft == null && contentRight == null) {
			return true;
		}
		return false;
	}

	/**
	 * A block counts as empty only when its direct text is blank and hasBorderWidthOrStyle reports
	 * false for it.
	 */
	public static boolean isEmptyBlock(StyledNode containerInfo) throws CheckedLoggingException {
		if (!isBlankNode(containerInfo.getNode())) {
			return false;
		}
		
		if (hasBorderWidthOrStyle(containerInfo, false)) {
			return false;
		}
		return true;
		
	}

	/**
	 * Element children are skipped and every other child is checked recursively, so the result is
	 * true only if at least one non-element child exists and all of them are blank. An element
	 * with no children, or with only element children, gives false, and a comment child, having no
	 * children of its own, also gives false.
	 */
	public static boolean isBlankNode(Node node) throws CheckedLoggingException {
		boolean isBlank = false;
		if (node.getNodeType() == Node.TEXT_NODE) {
			return ContainerUtils.isBlankString(node.getNodeValue());
		}
		NodeList children = node.getChildNodes();
		
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() != Node.ELEMENT_NODE) {
				isBlank = isBlankNode(child);
				if (!isBlank) {
					return isBlank;
				}
			}
		}
		return isBlank;

	}

	/**
	 * True when the text holds at least one no-break space and every other character is either a
	 * no-break space or, with ignoreWhitespace set, whitespace; for example a no-break space
	 * followed by a space gives true only with the flag set, and an empty text gives false.
	 */
	public static boolean isNbspText(Node node, boolean ignoreWhitespace) throws CheckedLoggingException {
		if (node == null || node.getNodeType() != Node.TEXT_NODE) {
			return false;
		}
		String text = node.getTextContent();
		if (text.isEmpty()) {
			return false;
		}
		boolean foundNbsp = false;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == ConversionConstants.NBSP_CODE) {
				foundNbsp = true;
			} else if (ignoreWhitespace && Character.isWhitespace(ch)) {
				continue;
			} else {
				return false;
			}
		}
		return foundNbsp;
	}

	/**
	 * A null node gives false rather than an exception; the display match is exact apart from
	 * case.
	 */
	public static boolean isInlineBlock(StyledNode containerInfo) throws CheckedLoggingException {
		if (containerInfo == null) {
			return false;
		}
		String displayValue = containerInfo.getStyleMap().get("display");
		return (displayValue != null && displayValue.equalsIgnoreCase("inline-block"));
	}

	/**
	 * Checks whether the element carries the empty-node marker attribute.
	 */
	public static boolean isEmptyMarked(StyledNode containerInfo) throws CheckedLoggingException {
		if (containerInfo.getNode().getNodeType() != Node.ELEMENT_NODE) {
			return false;
		}
		String isEmptyString = containerInfo.getAttributes().get("amzn-isemptynode");

		return (isEmptyString != null && isEmptyString.equalsIgnoreCase("true"));
	}

	/**
	 * Reads the raster marker attribute from the attribute map; only the value true, in any case,
	 * gives true, and non-element nodes give false.
	 */
	public static boolean isRasterMarked(StyledNode containerInfo) throws CheckedLoggingException {
		if (containerInfo.getNode().getNodeType() != Node.ELEMENT_NODE) {
			return false;
		}
		String isRasterString = containerInfo.getAttributes().get("data-amzn-mark-raster");
		return (isRasterString != null && isRasterString.equalsIgnoreCase("true"));
	}

	/**
	 * Only img and embed tags qualify, and only with display inline or inline-block; an img with
	 * no display value gives false.
	 */
	public static boolean isInlineImage(StyledNode containerInfo) throws CheckedLoggingException {
		if (!containerInfo.getTagName().equalsIgnoreCase("img")
				&& !containerInfo.getTagName().equalsIgnoreCase("embed")) {
			return false;
		}

		String displayValue = containerInfo.getStyleMap().get("display");
		return (displayValue != null)
				&& (displayValue.equalsIgnoreCase("inline") || displayValue.equalsIgnoreCase("inline-block"));
	}

	/**
	 * Comment and text nodes give false; any other node is a layout tag when its lower-cased tag
	 * name is in the supported image type set.
	 */
	public static boolean isLayoutTag(StyledNode containerInfo) {
		short nodeType = containerInfo.getNode().getNodeType();

		if ((nodeType == Node.COMMENT_NODE) || (nodeType == Node.TEXT_NODE)) {
			return false;
		} else {
			if (SupportedImageTypes.imageTypes.contains(containerInfo.getTagName().toLowerCase(Locale.ENGLISH))) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * True only for element nodes whose pattern-type attribute equals inline-to-block, ignoring
	 * case.
	 */
	public static boolean isInlineToBlockPattern(StyledNode containerInfo) {
		if (containerInfo.getNode().getNodeType() != Node.ELEMENT_NODE) {
			return false;
		}
		String patternType = containerInfo.getAttributes().get("amzn-pattern-type");
		if (patternType == null) {
			return false;
		}
		if (!patternType.equalsIgnoreCase("inline-to-block")) {
			return false;
		}
		return true;
	}

	/**
	 * Checks for an inline-block element marked with the inline-block-to-block pattern.
	 */
	public static boolean isInlineBlockToBlockPattern(StyledNode containerInfo) throws CheckedLoggingException {
		// Fails fast on a null node; both conditions must hold, display inline-block and the
		// pattern-type attribute inline-block-to-block.
		Validate.notNull(containerInfo, "HtmlTagInfo cannot be null.");

		if (containerInfo.getNode().getNodeType() != Node.ELEMENT_NODE) {
			return false;
		}

		String displayValue = containerInfo.getStyleMap().get("display");
		if (!"inline-block".equalsIgnoreCase(displayValue)) {
			return false;
		}

		String amazonPatternType = containerInfo.getAttributes().get("amzn-pattern-type");
		return "inline-block-to-block".equalsIgnoreCase(amazonPatternType);
	}

	public static boolean isImage(StyledNode containerInfo) {
		return containerInfo.getTagName().equalsIgnoreCase("img");
	}

	/**
	 * The embed's src is resolved against the current resource's item id and the format is judged
	 * from the resulting file name, so an embed without a src gives a null path here.
	 */
	public static boolean isSvgEmbed(StyledNode containerInfo, RenderContext renderContext) {
		if( ! containerInfo.getTagName().equalsIgnoreCase("embed")) {
			return false;
		}

		// Check if it's an "embed" for SVG
		String sourceUri = getImageSrcPath(containerInfo, renderContext.getResource().getItemId());

		if(FontDescriptor.formatFromFileName(sourceUri).getResourceCategory() == ResourceCategory.SVG) {
			return true;
		}

		return false;
	}

	public static boolean isVideo(StyledNode containerInfo) {
		return containerInfo.getTagName().equalsIgnoreCase("video");
	}

	public static boolean isAudio(StyledNode containerInfo) {
		return containerInfo.getTagName().equalsIgnoreCase("audio");
	}

	/**
	 * getSvgInfo returns null for nodes with a prefix other than svg, so only unprefixed or
	 * svg-prefixed svg elements pass.
	 */
	public static boolean isSvgNode(Node node) {
		if(node == null) return false;

		StyledNode info = getSvgInfo(node);  //null if not svg node
		return (info != null && info.getTagName().equalsIgnoreCase("svg"));
	}

	/**
	 * An svg element counts as standalone when it has a parent that is neither a div nor a body; a
	 * parentless svg gives false.
	 */
	public static boolean isStandaloneSvg(Node node) {
		if(node == null) return false;

		StyledNode info = getSvgInfo(node);  //null if not svg node
		if( info != null && info.getTagName().equalsIgnoreCase("svg") ) {
			Node parent = node.getParentNode();
			if( parent == null) return false;
			return ! (parent.getNodeName().equalsIgnoreCase("div") ||
				      parent.getNodeName().equalsIgnoreCase("body") );
		}
		return false;
	}

	/**
	 * Looks at the parent node's class attribute and gives true only when it is exactly the one
	 * fixed class string, compared case-sensitively; other classes alongside it make the match
	 * fail.
	 */
	public static boolean isMathJaxSvg(Node node) {
		if(node == null) return false;

		Node parent = node.getParentNode();
		Node classAttrib = parent.getAttributes().getNamedItem("class");

		boolean classMatchResult = false;

		if( classAttrib != null ) {
			classMatchResult =  "MathJax_SVG".equals(classAttrib.getNodeValue());
		}
		return classMatchResult;
	}

	/**
	 * All four conditions must hold: the tag is html, reader settings exist and use custom layout,
	 * a resource exists and that resource has a blank layout.
	 */
	public static boolean isRootHtmlWithFlag(StyledNode containerInfo, RenderContext renderContext) {
		if( ! containerInfo.getTagName().equalsIgnoreCase("html"))
			return false;

		ReaderSettings settings = renderContext.getBookContext().getReaderSettings();
		if(settings == null) return false;

		if( ! settings.isCustomLayout())
			return false;
		
		PageData resource = renderContext.getResource();
		if( resource == null) return false;
		
		if ( ! resource.isBlankLayout() )
		    return false;
		
		return true;
	}
	
	/**
	 * For an html element under custom layout, a legacy setting with the page-spread-center
	 * property on the resource wins; otherwise the answer comes from the render context's page
	 * layout, which must be facing-page or page-spread.
	 */
	public static boolean isPageSpreadCenter(StyledNode containerInfo, RenderContext renderContext) {
		if( ! containerInfo.getTagName().equalsIgnoreCase("html"))
			return false;

		ReaderSettings settings = renderContext.getBookContext().getReaderSettings();
		if(settings == null) return false;

		if( ! settings.isCustomLayout())
			return false;
		
		PageData resource = renderContext.getResource();
		if(resource != null){
			List<String> properties = resource.getProperties();
			if (settings.isLegacy() && properties!=null && properties.contains("rendition:page-spread-center")){
				return true;
			}
		}
		
		PageLayout pageLayout = renderContext.getPageLayout(); 
		
		if (pageLayout == null) {
			return false; //selection not set
		}
		
		if (pageLayout.compareTo(PageLayout.FACING_PAGE) == 0  || pageLayout.compareTo(PageLayout.PAGE_SPREAD) == 0) {
			return true; 
		}
		
		return false;
	}
	
	/**
	 * Needs both the node-type and ordinal attributes; for example node-type panel with ordinal 3
	 * gives true, while ordinal -1 or x gives false.
	 */
	public static boolean isPanelWithOrdinal(StyledNode containerInfo, RenderContext renderContext) {
		if (containerInfo.getAttributes() == null) {
			return false;
		}
		
		String nodeType = containerInfo.getAttributes().get("node-type");
		String ordinal = containerInfo.getAttributes().get("ordinal");
		
		if(nodeType == null || ordinal == null) {
			return false;
		}
		
		// This side effect runs before the panel check, so a backdrop node sets the content flag
		// on the book context even though the method then returns false for it.
		if (HtmlStyles.isBackdrop(containerInfo))  {
			renderContext.getBookContext().getContentFlags().setFlag(true);
		}
		if (!nodeType.equalsIgnoreCase("panel")) {
			return false;
		}
		
		int ordinalval = -1;
		try{
			ordinalval = Integer.parseInt(ordinal);
		}catch(Exception e){
			return false;
		}
		
		if(ordinalval < 0){
			return false;
		}
		
		return true;
		
	}

	
	public static boolean isAnchor(StyledNode containerInfo) {
		if (containerInfo.getTagName().equals("a")
				&& containerInfo.getAttributes().get("href") != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * The whole href must match: it starts with http or https, and its last character must come
	 * from the narrower end set, so a link ending in a period or a closing parenthesis is
	 * rejected.
	 */
	public static boolean isHttpLink(StyledNode containerInfo) {
		if (containerInfo.getTagName().equals("a")
				&& containerInfo.getAttributes().get("href") != null) {
			final String REGEX = "^(http|https)://[-a-zA-Z0-9+&@#/%?=~_|,!:.;]*[-a-zA-Z0-9+@#/%=&_|]";
			String href = containerInfo.getAttributes().get("href");
			// The pattern is compiled on every call; it is only reached for anchors that have an
			// href.
			Pattern pattern = Pattern.compile(REGEX); 
			if (pattern.matcher(href).matches())
				return true;
		}
		return false;
	 }
	
	/**
	 * Requires an a tag with the magnify attribute present, whatever its value, and an ordinal
	 * that parses as a non-negative integer.
	 */
	public static boolean isMagnifyAnchor(StyledNode containerInfo) {
		
		if (!(containerInfo.getTagName().equals("a"))) return false;
		
		if (containerInfo.getAttributes().get("data-app-amzn-magnify") == null) return false;
		
		String ordinal = containerInfo.getAttributes().get("ordinal");
		if(ordinal == null) return false;
		
		int ordinalval = -1;
		try{
			ordinalval = Integer.parseInt(ordinal);
		}catch(NumberFormatException e){
			return false;
		}
		
		if(ordinalval < 0){
			return false;
		}
		
		return true;
	}

	public static boolean isBreakTag(StyledNode containerInfo) {
		if (containerInfo.getTagName().equals("br")) {
			return true;
		}
		return false;
	}

	/**
	 * Builds a StyledNode for the raw node and reads its declared white-space; without one, only a
	 * pre tag is preformatted. With one, pre, pre-wrap and pre-line count, so a pre tag styled
	 * white-space normal gives false.
	 */
	public static boolean isPreformatted(Node node) throws CheckedLoggingException {
		StyledNode containerInfo = new StyledNode(node);
		String whiteSpaceValue = containerInfo.getStyleMap().get("white-space");

		// If white-space is not defined, then we determine from the semantics of html tags
		if ((whiteSpaceValue == null) || whiteSpaceValue.isEmpty()) {
			if (containerInfo.getTagName().equals("pre")) {
				return true;
			} else {
				return false;
			}
		}

		return whiteSpaceValue.equalsIgnoreCase("pre")
				|| whiteSpaceValue.equalsIgnoreCase("pre-wrap")
				|| whiteSpaceValue.equalsIgnoreCase("pre-line");
	}

	/**
	 * Walks the text one char at a time, so each half of a surrogate pair is looked up on its own
	 * in the whitespace code set; non-text nodes always give false.
	 */
	public static boolean hasSpecialCodePoint(Node node) {
		Validate.notNull(node);

		if (node.getNodeType() == Node.TEXT_NODE) {
			String textValue = node.getTextContent();
			for (int i = 0; i < textValue.length(); i++) {
				String strValue = String.valueOf(textValue.charAt(i));
				int codePoint = strValue.codePointAt(0);
				if(ConversionConstants.WHITESPACE_CODES.contains(codePoint)) {
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * A br always keeps all whitespace. A pre tag starts at collapse-nothing but a recognized
	 * white-space value overrides it, so a pre styled white-space normal gives collapse-all. An
	 * unrecognized value or no value on other tags leaves the result null.
	 */
	public static WhitespaceMode getWhitespaceCollapse(StyledNode containerInfo) throws CheckedLoggingException {
        WhitespaceMode whitespace = null;
        String whitespaceStr = containerInfo.getStyleMap().get("white-space");
        if (containerInfo.getTagName().equalsIgnoreCase("br")){
            whitespace = WhitespaceMode.WHITESPACE_COLLAPSE_NOTHING;
        } else {
            if (containerInfo.getTagName().equalsIgnoreCase("pre"))
                whitespace = WhitespaceMode.WHITESPACE_COLLAPSE_NOTHING;
            if (whitespaceStr != null) {
                if (whitespaceStr.equalsIgnoreCase("normal") || whitespaceStr.equalsIgnoreCase("nowrap")) {
                    whitespace = WhitespaceMode.WHITESPACE_COLLAPSE_ALL;
                } else if (whitespaceStr.equalsIgnoreCase("pre") || whitespaceStr.equalsIgnoreCase("pre-wrap")) {
                    whitespace = WhitespaceMode.WHITESPACE_COLLAPSE_NOTHING;
                } else if (whitespaceStr.equalsIgnoreCase("pre-line")){
                    whitespace = WhitespaceMode.WHITESPACE_COLLAPSE_SPACE_TAB;
                }
            }
        }
        return whitespace;
    }
	
	public static boolean isDisplayNone(StyledNode containerInfo) throws CheckedLoggingException {
		if (containerInfo.getNode().getNodeType() != Node.ELEMENT_NODE) {
			return false;
		}
		String displayValue = containerInfo.getStyleMap().get("display");

		if ((displayValue != null) && displayValue.equalsIgnoreCase("none")) {
			return true;
		}

		return false;
	}

	/**
	 * Opacity is parsed as a number, so 0 or 0.0 counts as invisible while 0.01 does not; after
	 * that, visibility hidden also counts. Non-element nodes and a null style map give false.
	 */
	public static boolean isInvisible(StyledNode containerInfo) throws CheckedLoggingException {
		if (containerInfo.getNode().getNodeType() != Node.ELEMENT_NODE || containerInfo.getStyleMap() == null) {
			return false;
		}

		String visibleVal = containerInfo.getStyleMap().get("opacity");
		if (visibleVal != null) {
			if (Double.parseDouble(visibleVal) == 0.0) {
				return true;
			}
		}
		visibleVal = containerInfo.getStyleMap().get("visibility");
		if ("hidden".equalsIgnoreCase(visibleVal)) {
			return true;
		}

		return false;
	}

	public static boolean isComment(StyledNode containerInfo) throws CheckedLoggingException {
		if (containerInfo.getNode().getNodeType() == Node.COMMENT_NODE) {
			return true;
		}
		return false;
	}

	/**
	 * Counts only present, non-initial properties whose number is zero, so the group matches only
	 * when every listed property is present and zero. For example border-width 0px gives true for
	 * the one-element group, while a group with one property missing gives false.
	 */
	private static boolean allValuesZero(String[] propertyNames, Map<String, String> styles) {
		boolean zeroValue = false;
		int count = 0;
		for (String propertyName : propertyNames) {
            if(styles.get(propertyName) != null){
    			Pair<String, String> values = CssValues.splitNumberAndUnit(styles.get(propertyName));
    			if (!values.getFirst().equalsIgnoreCase("initial")){
    			    double value = Double.valueOf(values.getFirst());
                    if (value == 0.0) {
                        count++;
                    }
    			}
            }
		}
		if (count == propertyNames.length) {
			zeroValue = true;
		}
		return zeroValue;
	}

	/**
	 * Counts properties whose style is none or hidden, plus blank ones when isEmptyBorderVisible
	 * is set, and returns true unless every listed property was counted. With four sides set to
	 * none the result is false; with one side solid it is true.
	 */
	private static boolean hasNonHiddenValue(String[] propertyNames, Map<String, String> styles, boolean isEmptyBorderVisible) {
		int count = 0;
		final String HIDDEN = "hidden";
		final String NONE = "none";
		for (String propertyName : propertyNames) {
			String value = styles.get(propertyName);
			if (StringUtils.isBlank(value)) {
        		if (isEmptyBorderVisible) {
                    count++;
                }
        		continue;
        	}

			String trimmedValue = value.trim().toLowerCase(Locale.ENGLISH);
			if (trimmedValue.equalsIgnoreCase(NONE) || trimmedValue.equalsIgnoreCase(HIDDEN)) {
				count++;
			}
		}
		return !(count == propertyNames.length);
	}

	/**
	 * Combines the width-or-style test with the absence of any background-color or
	 * background-image key; a node with a background never reports a visible border here.
	 */
	public static boolean hasVisibleBorder(StyledNode containerInfo, boolean isEmptyBorderVisible) throws CheckedLoggingException {
		return hasBorderWidthOrStyle(containerInfo, isEmptyBorderVisible) && !hasBackgroundProperty(containerInfo.getStyleMap());
	}

	/**
	 * Returns true as soon as one of the three width groups is entirely zero, checking the four
	 * side widths first, then border-width, then border. Otherwise it returns true only when
	 * hasNonHiddenValue finds every side style none or hidden, or blank when isEmptyBorderVisible
	 * is set.
	 */
	public static boolean hasBorderWidthOrStyle(StyledNode containerInfo, boolean isEmptyBorderVisible) throws CheckedLoggingException {
		String[] borderWidthProperties = { "border-left-width", "border-bottom-width", "border-right-width", "border-top-width" };
		String[] borderWidthWithoutDirectionProperties = { "border-width" };
		String[] borderStyleProperties = { "border-bottom-style", "border-left-style", "border-right-style", "border-top-style" };
		String[] borderProperties = { "border" };

		List<String[]> propertyNamesList = Arrays.asList(borderWidthProperties, borderWidthWithoutDirectionProperties, borderProperties);

		for (String[] propertyNames : propertyNamesList) {
			if (allValuesZero(propertyNames, containerInfo.getStyleMap())) {
				return true;
			}
		}
		// border-style check
		return !hasNonHiddenValue(borderStyleProperties, containerInfo.getStyleMap(), isEmptyBorderVisible);
	}


	private static boolean hasBackgroundProperty(Map<String, String> styles) {
		if (styles.containsKey("background-color") || styles.containsKey("background-image")) {
			return true;
		}
		return false;
	}

	/**
	 * Builds the regex-to-replacement pairs for one whitespace mode; collapse-nothing and any
	 * other mode give an empty map, which makes collapseWhitespace return the text unchanged.
	 */
	private Map<String, String> getWhitespaceReplacements(WhitespaceMode whiteSpaceMode) {
	    Map<String, String> map = new HashMap<String, String>();
		switch(whiteSpaceMode){
		case WHITESPACE_COLLAPSE_ALL:
			map.put("\\s+", " ");
			break;
		case WHITESPACE_COLLAPSE_SPACE_TAB:
			map.put("[ \t]+", " ");
			map.put("\n ", "\n");
			break;
		default:
			break;
		}
		return map;
	}

	/**
	 * Applies the mode's regex replacements, then drops one leading space when the previous text
	 * is empty, ends with a newline, or ends with a space under a collapsing mode. For example,
	 * previous text "a " and text "  b" under collapse-all become " b" and then "b".
	 */
	public String collapseWhitespace(String prevText, WhitespaceMode prevSettings, String text, WhitespaceMode settings) {
		Map<String, String> replacements = getWhitespaceReplacements(settings);
		String modifiedText = text;
		if (replacements.size()>0) {
			for (Map.Entry<String, String> replace : replacements.entrySet()) {
				modifiedText = Pattern.compile(replace.getKey()).matcher(modifiedText).replaceAll(replace.getValue());
			}

			if ( (prevText.isEmpty() || (prevSettings != WhitespaceMode.WHITESPACE_COLLAPSE_NOTHING && prevText.endsWith(" ")) || prevText.endsWith("\n") ) && modifiedText.startsWith(" ")){
				modifiedText = modifiedText.replaceFirst(" ", "");
			}
		}
		return modifiedText;
	}

	/**
	 * Always adds two entries for a non-empty split: the trimmed part before the first # and the
	 * anchor, which is null when missing, blank or when there is more than one #. For example
	 * "ch1.html#top" adds ch1.html and top, while "ch1.html" adds ch1.html and null.
	 */
	public static void parseSelectorPair(String selectorPair, List<String> selectorValues) {
		String[] selectorFileAnchorPair = selectorPair.split("#");
		// A pair made only of # characters splits into an empty array, so nothing is added to the
		// list.
		if (selectorFileAnchorPair.length == 0) {
			return;
		}
		String selector = selectorFileAnchorPair[0].trim();
		String anchor = null;
		if (selectorFileAnchorPair.length == 2) {
			if (!selectorFileAnchorPair[1].trim().isEmpty()) {
				anchor = selectorFileAnchorPair[1].trim();
			}
		}
		selectorValues.add(selector);
		selectorValues.add(anchor);
	}

	/**
	 * The node's base URI must be an absolute file URI; java.io.File rejects other schemes with an
	 * IllegalArgumentException.
	 */
	public static String getBaseFilePath(Node node) {
		return new File(URI.create(node.getBaseURI())).getAbsolutePath();
	}

	/**
	 * Only applies under custom layout and only to block elements; position absolute, relative or
	 * fixed qualifies, while static or sticky does not.
	 */
	public static boolean isPositionedElement(StyledNode containerInfo, RenderContext renderContext) throws CheckedLoggingException {
		if (!renderContext.getBookContext().getReaderSettings().isCustomLayout()) {
			return false;
		}

		if (!isBlock(containerInfo)) {
			return false;
		}

		String displayValue = containerInfo.getStyleMap().get("position");
		return (displayValue != null && (displayValue.equalsIgnoreCase("absolute")
						|| displayValue.equalsIgnoreCase("relative")
						|| displayValue.equalsIgnoreCase("fixed")));
	}

	/**
	 * An ol or ul element qualifies unless its display is inline-block.
	 */
	public static boolean isListItemNotInline(StyledNode containerInfo) throws CheckedLoggingException {
		// List blocks are chosen for rendering only when they are not marked as Inline.
		if (isListElement(containerInfo)) {
			if (isInlineBlock(containerInfo)) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	public static boolean isListElement(StyledNode containerInfo) throws CheckedLoggingException {
		if (containerInfo.getNode().getNodeType() != Node.ELEMENT_NODE) {
			return false;
		}
		String tagName = containerInfo.getTagName();
		return "ol".equals(tagName) || "ul".equals(tagName);
	}

	/**
	 * An li element qualifies unless its display is inline-block; non-element nodes give false
	 * through isListItem.
	 */
	public static boolean isListItemNotInlineElement(StyledNode containerInfo) throws CheckedLoggingException {
		if (isInlineBlock(containerInfo)) {
			return false;
		} else if (isListItem(containerInfo)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isListItem(StyledNode containerInfo) {
		if (containerInfo.getNode().getNodeType() != Node.ELEMENT_NODE) {
			return false;
		}

		return containerInfo.getTagName().equalsIgnoreCase("li");
	}

	/**
	 * An element marked with the container-type attribute always qualifies; otherwise it must be a
	 * block carrying at least one decoration property that is not none.
	 */
	public static boolean isContainerOrBlock(StyledNode containerInfo) throws CheckedLoggingException {
		if (isContainerType(containerInfo)) {
			return true;
		}
		
		if (!isBlock(containerInfo)) {
			return false;
		} else if (hasDecorationStyle(containerInfo)) {
			return true;
		}
		
		return false;
	}

	/**
	 * Only the exact, case-sensitive value container counts; a missing attribute map, a missing
	 * attribute or a blank value gives false.
	 */
	public static boolean isContainerType(StyledNode containerInfo) {
		
		if (containerInfo.getAttributes() == null) {
			return false;
		}

		String containerType = containerInfo.getAttributes().get("amzn-container-type");
		if (StringUtils.isBlank(containerType)) {
			return false;
		}
		
		return  ("container".equals(containerType));
		
	}
	
	
	/**
	 * Any decoration property with a value other than none, for example background-color white,
	 * makes the node decorated; a key present with value none is skipped.
	 */
	public static boolean hasDecorationStyle(StyledNode containerInfo) throws CheckedLoggingException {
		Validate.notNull(containerInfo, "HtmlInfo cannot be null");
		Map<String, String> styleMap = containerInfo.getStyleMap();
		for (String styleProperty : DECORATION_STYLE_PROPERTIES) {
			if (styleMap.containsKey(styleProperty)) {
				if (!(styleMap.get(styleProperty).equalsIgnoreCase("none"))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Unlike hasDecorationStyle, this collects decoration keys that are present even when their
	 * value is none.
	 */
	public static Set<String> getDecorationStyles(StyledNode containerInfo) throws CheckedLoggingException {
		Validate.notNull(containerInfo, "HtmlInfo cannot be null");
		Map<String, String> styleMap = containerInfo.getStyleMap();
		Set<String> decorationStyles = new HashSet<String>();
		for (String styleProperty : DECORATION_STYLE_PROPERTIES) {
			if (styleMap.containsKey(styleProperty)) {
				decorationStyles.add(styleProperty);
			}
		}
		return decorationStyles;
	}

	public static boolean isHorizontalRule(StyledNode containerInfo) throws CheckedLoggingException {
		if (containerInfo.getTagName().equalsIgnoreCase("hr")) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the node itself or its first descendant element with the given tag name.
	 */
	public static Node findDescendantByTagName(Node node, String tagName) {
		// Searches depth first in document order and returns the first match, including the node
		// itself; non-element nodes and their subtrees are never searched, and no match gives
		// null.
		int nodeType = node.getNodeType();
		if (nodeType != Node.ELEMENT_NODE) {
			return null;
		}
		String nodeName = node.getNodeName();
		if (nodeName.equalsIgnoreCase(tagName)) {
			return node;
		}
		Node temp = null;
		if (node.hasChildNodes()) {
			NodeList children = node.getChildNodes();
			int length = children.getLength();
			for (int i = 0; i < length; i++) {
				temp = findDescendantByTagName(children.item(i), tagName);
				if (temp != null) {
					return temp;
				}
			}
		}
		return null;
	}

	/**
	 * External links come back unchanged and an existing file gives its absolute path. Anything
	 * else is URL-decoded as UTF-8, so "a%20b.png" becomes "a b.png", and a decoding failure gives
	 * null.
	 */
	public static String resolveResourcePath(String resourcePath) {
		if (ConversionUtils.isExternalLink(resourcePath)) {
			return resourcePath;
		}
		File resourceFile = new File(resourcePath);
		if (resourceFile.exists()) {
			return resourceFile.getAbsolutePath();
		}

		try {
			return URLDecoder.decode(resourcePath, StandardCharsets.UTF_8.toString());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Judged from display alone: any value outside the listed standard ones, such as inline-block
	 * or flex, counts as floated, while a missing display gives false.
	 */
	public static boolean isFloated(StyledNode containerInfo) throws CheckedLoggingException {
		String displayValue = containerInfo.getStyleMap().get("display");

		if (displayValue == null) {
			return false;
		}

		if (displayValue.equalsIgnoreCase("inline") || displayValue.equalsIgnoreCase("block")
				|| displayValue.equalsIgnoreCase("none") || displayValue.equalsIgnoreCase("list-item")
				|| displayValue.equalsIgnoreCase("table") || displayValue.equalsIgnoreCase("table-caption")
				|| displayValue.equalsIgnoreCase("table-row") || displayValue.equalsIgnoreCase("table-row-group")
				|| displayValue.equalsIgnoreCase("table-cell")) {
			return false;
		} else {
			return true;
		}

	}
	
	/**
	 * Builds the StyledNode with the second constructor argument set to true and returns it only
	 * when the node has no prefix or the svg prefix; any other prefix gives null.
	 */
	public static StyledNode getSvgInfo(Node node){
		StyledNode containerInfo = new StyledNode(node, true);
		
		boolean checkIfSvg = (containerInfo.getPrefix() ==  null || containerInfo.getPrefix().equalsIgnoreCase("svg"))? true: false;
		
		if (!checkIfSvg)
			return null;

		return containerInfo;
	}

	/**
	 * Splits on every colon, so only values with exactly one colon and a non-blank prefix are
	 * split; for example "svg:rect" gives svg and rect, while "a:b:c" and ":x" give a null prefix
	 * with the whole value.
	 */
	public static Pair<String, String> splitPrefixedValue(String value) {
		String[] parts = value.split(":");
		if (parts.length == 2 && StringUtils.isNotBlank(parts[0])) {
			return Pair.of(parts[0], parts[1]);
		}

		return Pair.of(null, value);
	}
	
	/**
	 * A float value other than none or center counts, so left, right and any other string give
	 * true, and a missing float gives false.
	 */
	public static boolean isFloatedStyle(StyledNode containerInfo) throws CheckedLoggingException {
		String floatValue = containerInfo.getStyleMap().get("float");
		return floatValue != null && !"none".equalsIgnoreCase(floatValue) && !"center".equalsIgnoreCase(floatValue);
	}

	/**
	 * Nested means the node resolves to a different writing mode than its parent; a null parent
	 * resolves to horizontal-tb, so a vertical root node counts as nested.
	 */
	public static boolean isInlineBlockNested(StyledNode containerInfo) throws CheckedLoggingException {
		if (containerInfo == null) {
			return false;
		}

		WritingMode containerLayout = HtmlStyles.getWritingMode(containerInfo);
		WritingMode parentLayout = HtmlStyles.getWritingMode(containerInfo.parent());
		return containerLayout != parentLayout;
	}

	/**
	 * Either an inline node whose writing mode differs from its parent's, or an element carrying
	 * the nested-structure pattern attribute, enables combining.
	 */
	public static boolean isCombineUprightEnabled(StyledNode containerInfo) throws CheckedLoggingException {
		if ( isInlineDisplay(containerInfo) && isInlineBlockNested(containerInfo) ) {
			return true;
		}
		if ( containerInfo.getNode().getNodeType() != Node.ELEMENT_NODE ) {
			return false;
		}

		String patternType = containerInfo.getAttributes().get("amzn-pattern-type");
		return "inline-block-to-inline-nested-structure".equalsIgnoreCase(patternType);
	}

	/**
	 * Only vertical-rl text qualifies, and text-combine-upright none, digits or missing gives
	 * false; other values, such as all, depend on the length check, which can also remove the
	 * style.
	 */
	public static boolean isCombineUpright(StyledNode containerInfo) throws CheckedLoggingException {
		//only adapt for vertical-rl
		if (HtmlStyles.getWritingMode(containerInfo) != WritingMode.VERTICAL_RL) {
			return false;
		}

		String textCombineUpright = containerInfo.getStyleMap().get("text-combine-upright");
		if (textCombineUpright == null ||
			"none".equalsIgnoreCase(textCombineUpright) ||
			"digits".equalsIgnoreCase(textCombineUpright)) {
			return false;
		}

		return checkUprightLength(containerInfo);
	}

	/**
	 * Text over six characters after trimming is logged with its source anchor, loses its
	 * text-combine-upright style on the node itself, and gives false; for example twelve digits
	 * are rejected while four pass.
	 */
	private static boolean checkUprightLength(StyledNode containerInfo) throws CheckedLoggingException {
		String textContent = containerInfo.getNode().getTextContent().trim();
		if (textContent.length() > 6) {
			Anchor source = SourceMap.getInstance().createSource(containerInfo, 0);
			LogUtil.log(MessageCode.YJ_ADAPTER_TCY_EXCEEDS_CHARACTER_LIMIT, source.resolve());

			Set<String> removeProps = new HashSet<String>();
			removeProps.add("text-combine-upright");
			containerInfo.removeStyles(removeProps);
			
			return false;
		}
		return true;
	}

	public static boolean isRuby(StyledNode containerInfo) {
		return "ruby".equalsIgnoreCase(containerInfo.getTagName());
	}

	public static boolean isRubyText(StyledNode containerInfo) {
		return "rt".equalsIgnoreCase(containerInfo.getTagName());
	}

	public static boolean isRubyBase(StyledNode containerInfo) {
		return containerInfo != null && "rb".equalsIgnoreCase(containerInfo.getTagName());
	}
	
	public static boolean isBrTag(StyledNode containerInfo) {
		return "br".equalsIgnoreCase(containerInfo.getTagName());
	}

	public static boolean hasTagName(StyledNode containerInfo, String tagName) {
		return containerInfo.getTagName().equalsIgnoreCase(tagName);
	}
	
	/**
	 * Any attribute map is expected here, since it is read without a null check; a blank node-type
	 * gives false.
	 */
	public static boolean isBackdrop(StyledNode containerInfo){
		String nodeType = containerInfo.getAttributes().get("node-type");

		if (StringUtils.isBlank(nodeType)) {
			return false;
		}

		return "backdrop".equalsIgnoreCase(nodeType);
		
	}
	
	public static boolean isSpreadLayout(PageLayout layout) {
		if (layout == PageLayout.FACING_PAGE || layout == PageLayout.PAGE_SPREAD) {
			return true;
		}

		return false;
	}
	
	/**
	 * The result is Arrays.toString of the 16 digest bytes, such as "[12, -5, ...]", not a hex
	 * string; both checked exceptions become a logging exception with the digest error code.
	 */
	public static String md5Digest(String tagContent) throws CheckedLoggingException {
		try {
			final MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(tagContent.getBytes("UTF-8"));
			return Arrays.toString(digest.digest());
		} catch (final NoSuchAlgorithmException | UnsupportedEncodingException e) {
			throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_GETTING_COMPRESSED_MD5_STRING );
		}
	}

	/**
	 * Returns the part after the first slash only when the text before it is image or img, in any
	 * case; for example "img/a.png" gives a.png, while "a.png", with no slash, gives an empty
	 * prefix and so null.
	 */
	public static String extractImagePath(String imageString) {
		if (imageString != null) {
			// indexOf returns -1 when there is no slash, so the prefix becomes substring(0, 0), an
			// empty string.
			String imagePrefix = imageString.substring(0, imageString.indexOf("/") + 1);
			if (imagePrefix.equalsIgnoreCase("image/")
			|| imagePrefix.equalsIgnoreCase("img/")) {
				return imageString.substring(imageString.indexOf("/") + 1);
			}
		}
		return null;
	}

	/**
	 * Splits declarations on semicolons and each one at its first colon, trimming both sides; for
	 * example "color: red; margin:" gives color=red and margin with an empty value. A declaration
	 * starting with a colon or lacking one is logged and stops parsing with an exception, leaving
	 * earlier entries already in the map.
	 */
	public static void parseInlineStyle(String styleAttribute, Map<String, String> styleValue)
			throws CheckedLoggingException {
		String[] stylePairs = styleAttribute.split(";");
		for (String stylePair : stylePairs) {
			stylePair = stylePair.trim();
			if (stylePair.isEmpty()) {
				continue;
			}
			String style = "";
			String value = "";
			int endIndex = stylePair.indexOf(":");
			if (endIndex == -1 || endIndex == 0) {
				LOGGER.info(MessageCode.YJ_ADAPTER_INFO_DEBUG, "Invalid css property in inlined style;" + "CSS Property: " + stylePair);
				LOGGER.logExceptionDetails(MessageCode.YJ_ADAPTER_EXCEPTION_DETAILS, "CSSPropertyInvalid",
						"setStylePropValuePairs");
				throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_INTERNAL);
			}
			if (endIndex == (stylePair.length() - 1)) {
				style = stylePair.substring(0, endIndex);
			} else {
				style = stylePair.substring(0, endIndex);
				value = stylePair.substring(endIndex + 1);
			}
			// Later declarations of the same property overwrite earlier ones, since the map keeps
			// only the last value.
			styleValue.put(style.trim(), value.trim());
		}
	}

	/**
	 * Keeps only the inherited style properties and removes the other properties
	 * from the input */
	public static void retainInheritedStyles(Map<String, String> styles) {
		// Works in place on the caller's map; keys are compared exactly, so an upper-case property
		// name is removed.
		Validate.notNull(styles, "Input style property value pairs cannot be empty");

		// iterating through a copy of the map to avoid concurrent exception
		HashSet<String> iteratorCopy = new HashSet<String>(styles.keySet());
		for (String property : iteratorCopy) {
			if (!INHERITED_STYLE_PROPERTIES.contains(property)) {
				styles.remove(property);
			}
		}
	}

	/**
	 * Records a value of 1.0 for figcaption and footer tags only; every other tag and a null tag
	 * record nothing.
	 */
	public static void recordTagUsage(String tag, MetricsRecorder metricsRecorder) {
		if (tag == null) {
			return;
		}

		switch (tag) {
		case "figcaption":
			metricsRecorder.setValue(MetricName.FIGCAPTION_TAG_USAGE, 1.0);
			break;
		case "footer":
			metricsRecorder.setValue(MetricName.FOOTER_TAG_USAGE, 1.0);
			break;
		default:
			break;
		}
	}

	/**
	 * A null expression or null text leaves the map untouched; otherwise the text is parsed with
	 * the same rules, and the same exceptions, as an inline style attribute.
	 */
	public static void parseStyleAttribute(Expression styleExpression, Map<String, String> styleValue)
			throws CheckedLoggingException {
		String styleAttribute = null;
		if (styleExpression != null) {
			styleAttribute = styleExpression.getText();
		}

		if (styleAttribute != null) {
			parseInlineStyle(styleAttribute, styleValue);
		}
	}

	/**
	 * Parses the file and collects matching nodes in document order starting from the root
	 * element, so the document node itself is never included.
	 */
	public static List<Node> parseNodesOfType(String filepath, short nodeType) {
		List<Node> nodes = new ArrayList<Node>();
		Document document = XmlUtils.parseDocument(filepath, false);
		collectNodesOfType(document.getDocumentElement(), nodeType, nodes);
		return nodes;
	}

	/**
	 * Pre-order recursion: a node is added before any of its descendants, and every child is
	 * visited whatever its type.
	 */
	public static void collectNodesOfType(Node node, short nodeType, List<Node> collection) {
		if (node.getNodeType() == nodeType) {
			collection.add(node);
		}

		// collect nodes recursively
		NodeList childs = node.getChildNodes();
		for (int i = 0; i < childs.getLength(); ++i) {
			collectNodesOfType(childs.item(i), nodeType, collection);
		}
	}
	public static boolean isFullPageElement(StyledNode containerInfo) throws CheckedLoggingException {
	    // The epub type hints are read before the element check, so they are looked up even for
	    // nodes that then give false.
	    List<String> epub2Hints = EpubHintDispatcher.getEpubTypes(containerInfo);

		if (containerInfo.getNode().getNodeType() != Node.ELEMENT_NODE) {
			return false;
		}

		// A display value of none on containers with amzn:full-page should not be rendered as full-page
		String displayValue = containerInfo.getStyleMap().get("display");
		if ((displayValue != null) && displayValue.equalsIgnoreCase("none")) {
			return false;
		}

		// An element with the full-page hint is full-page; otherwise the answer falls back to
		// whether it has float styles.
		if (epub2Hints != null && epub2Hints.size() != 0 && epub2Hints.contains("amzn:full-page")) {
			return true;
		}
		return FloatStyleProcessor.hasFloatStyles(containerInfo);
	}

    /**
     * Any non-empty list of epub type hints gives true, whatever the hints are; with no hints the
     * answer comes from the float styles.
     */
    public static boolean hasPageTypeList(StyledNode containerInfo)
            throws CheckedLoggingException {
        List<String> epub2Hints = EpubHintDispatcher.getEpubTypes(containerInfo);
        if (epub2Hints == null || epub2Hints.size() == 0) {
            return FloatStyleProcessor.hasFloatStyles(containerInfo);
        }

        return true;
    }

	/**
	 * Walks up from the parent and returns the first ancestor whose display is not inline, which
	 * includes ancestors with no display value; reaching the document node gives null.
	 */
	public static Node findNonInlineAncestor(Node node) throws CheckedLoggingException {
		Validate.notNull(node, "Input node cannot be null");

		Node ancestor = node.getParentNode();
		while (ancestor != null && ancestor.getNodeType() != Node.DOCUMENT_NODE) {
			StyledNode ancestorInfo = new StyledNode(ancestor);
			if (!"inline".equalsIgnoreCase(ancestorInfo.getStyleMap().get("display"))) {
				return ancestor;
			}
			ancestor = ancestor.getParentNode();
		}

		return null;
	}

	public static boolean hasDefaultValue(String key, String value) {
		String defaultValue = HtmlStyles.TEXT_ALIGN_DEFAULTS.get(key);
		if (defaultValue != null && defaultValue.equalsIgnoreCase(value)) {
			return true;
		}
		return false;
	}

	/**
	 * Only values ending in px are read: "12.5px" gives 12.5, while "12em" or a missing key gives
	 * null. A value such as "autopx" reaches Double.valueOf and throws NumberFormatException.
	 */
	public static Double getPxValue(Map<String, String> styleMap, String styleProperty) {
		final String PIXEL = "px";
		final int UNITLENGTH = 2;

		String styleValue = styleMap.get(styleProperty);
		if (styleValue == null) {
			return null;
		}

		if (!styleValue.endsWith(PIXEL)) {
			return null;
		}

		String value = styleValue.substring(0, styleValue.length() - UNITLENGTH);
		return Double.valueOf(value);
	}

	/**
	 * Splits the value into number and unit and returns them only for a numerical length unit; for
	 * example "1.5em" gives 1.5 and em, while a blank value or a non-numerical unit gives null.
	 */
	public static Pair<Double, String> parseNumericWithUnit(Map<String, String> styleMap, String styleProperty) {
		String styleValue = styleMap.get(styleProperty);
		if (StringUtils.isBlank(styleValue)) {
			return null;
		}

		Pair<String, String> valueUnitPair = CssValues.splitNumberAndUnit(styleValue);
		if (!StyleConstants.LengthUnit.isNumericalUnit(valueUnitPair.getSecond())) {
			return null;
		}

		Double value = Double.valueOf(valueUnitPair.getFirst());
		return Pair.of(value, valueUnitPair.getSecond());
	}

	/**
	 * The list runs from the parent upward and ends with endNode; when endNode is not an ancestor,
	 * the walk reaches the document node and null is returned instead of a partial list.
	 */
	public static List<Node> getAncestorsUpTo(Node node, Node endNode) {
		List<Node> ancestorsList = new ArrayList<Node>();
		Node parent = node.getParentNode();
		while (parent != null && parent.getNodeType() != Node.DOCUMENT_NODE) {
			ancestorsList.add(parent);
			if (parent == endNode) {
				return ancestorsList;
			}
			parent = parent.getParentNode();
		}
		return null;
	}

	/**
	 * Matches by identity, not equality, and gives -1 when the node is not a direct child.
	 */
	public static int indexOfChild(Node parent, Node child) {
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); ++i) {
			if (children.item(i) == child) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A declared em value is returned as is, for example "2em" gives "2.0em". Otherwise the
	 * computed pixel value is divided by the computed font size: 24px over a 16px font gives
	 * "1.5em".
	 */
	public static String getEmValue(StyledNode containerInfo, String styleProperty) throws CheckedLoggingException {
		Map<String, String> styleMap = containerInfo.getStyleMap();
		Pair<Double, String> numericWithUnit = HtmlStyles.parseNumericWithUnit(styleMap, styleProperty);
		if (numericWithUnit != null && "em".equalsIgnoreCase(numericWithUnit.getSecond())) {
			return numericWithUnit.getFirst() + numericWithUnit.getSecond();
		}

		Map<String, String> computedStyleMap = containerInfo.getComputedStyleMap();
		Double px = HtmlStyles.getPxValue(computedStyleMap, styleProperty);
		if (px == null) {
			return null;
		}

		// A computed zero that was never declared yields null, so properties that merely default
		// to zero are not emitted.
		if (!styleMap.containsKey(styleProperty) && YjStyleUtils.approxEquals(px, 0.0)) {
			return null;
		}

		// When font-size is missing or zero, computeEmRatio returns null and the result becomes
		// the text "nullem".
		return HtmlStyles.computeEmRatio(computedStyleMap, px) + "em";
	}

	/**
	 * Returns px divided by the computed pixel font size, for example 24 over 16px gives 1.5; a
	 * missing, non-pixel or zero font size gives null, which keeps the division from producing an
	 * infinite value.
	 */
	public static Double computeEmRatio(Map<String, String> styleMap, double px) {
		Double fontSize = HtmlStyles.getPxValue(styleMap, "font-size");
		if (fontSize == null) {
			return null;
		}

		if (fontSize == 0D) {
			return null;
		}

		return px / fontSize;
	}

	/**
	 * inline is compared ignoring case, but none must be lower case to match.
	 */
	public static boolean isInlineRendered(StyledNode containerInfo) throws CheckedLoggingException {
		String displayValue = containerInfo.getStyleMap().get("display");
		if ("inline".equalsIgnoreCase(displayValue)
				|| "none".equals(displayValue)) {
			return true;
		}
		return false;
	}

	/**
	 * Inline and display-none nodes give -1.0 as a marker; other nodes give the computed pixel
	 * width, or null when it is missing or not in pixels.
	 */
	public static Double getWidth(StyledNode containerInfo) throws CheckedLoggingException {
		if (HtmlStyles.isInlineRendered(containerInfo)) {
			return -1.0;
		}
		return HtmlStyles.getPxValue(containerInfo.getComputedStyleMap(), "width");
	}

	/**
	 * The block extent is width under horizontal-tb and height under either vertical mode; inline
	 * and display-none nodes give -1.0.
	 */
	public static Double getBlockExtent(StyledNode containerInfo) throws CheckedLoggingException {
		if (HtmlStyles.isInlineRendered(containerInfo)) {
			return -1.0;
		}
		String blockExtentProperty = HtmlStyles.getWritingMode(containerInfo).equals(WritingMode.HORIZONTAL_TB) ? "width"
				: "height";
		return HtmlStyles.getPxValue(containerInfo.getComputedStyleMap(), blockExtentProperty);
	}

	/**
	 * Text counts when it is not blank; an element counts unless it is an empty inline box or has
	 * display none; any other node type gives false.
	 */
	public static boolean hasRenderableContent(StyledNode containerInfo) throws CheckedLoggingException {
		Node node = containerInfo.getNode();
		if (node.getNodeType() == Node.TEXT_NODE && !StringUtils.isBlank(node.getNodeValue())) {
			return true;
		} else if (node.getNodeType() == Node.ELEMENT_NODE
				&& (!isEmptyInlineBox(containerInfo)
				&& !isDisplayNone(containerInfo))) {
			return true;
		}
		return false;
	}

	/**
	 * The child's float left or right wins over the parent's text-align, so a right-floated child
	 * inside centered text aligns right. When neither yields a value, no property is added.
	 */
	public static void addBoxAlignProperty(StyledNode childContainerInfo, StyledNode containerInfo,
			List<StyleProperty> styleList) throws CheckedLoggingException {
		String value = null;
		String floatValue = childContainerInfo.getStyleMap().get("float");
		if (floatValue != null && floatValue.equalsIgnoreCase("left")) {
			value = "left";
		} else if (floatValue != null && floatValue.equalsIgnoreCase("right")) {
			value = "right";
		}

		if (value == null) {
			value = HtmlStyles.getTextAlignValue(containerInfo);
		}

		if (value != null && !value.isEmpty()) {
			styleList.add(new StyleProperty(PropertyKey.BOX_ALIGN.getName(), value,
					ValueType.VALUE_TYPE_STRING));
		}
	}

	/**
	 * Sets box alignment property for container from tag style
	 */
	public static void applyBoxAlignment(StyledNode containerInfo, Container2 containerObject, RenderContext renderContext)
			throws CheckedLoggingException {
		// getTextAlignValue never returns null, so the empty check is enough to skip unsupported
		// or default alignments.
		String value = HtmlStyles.getTextAlignValue(containerInfo);
		if (!value.isEmpty()) {
			PropertyValue2 propertyValue = renderContext.getBookContext().getValueFactory()
					.createStringValue(value);
			containerObject.getProperties().setProperty(PropertyKey.BOX_ALIGN, propertyValue);
		}

		return;
	}

	/**
	 * Reads the computed, not the declared, text-align, so an inherited alignment also counts.
	 */
	public static String getTextAlignValue(StyledNode containerInfo) throws CheckedLoggingException {
		String value = containerInfo.getComputedStyleMap().get("text-align");

		// Skip if it's an unsupported align value
		if (!ALIGN_VALUES.contains(value)) {
			return "";
		}

		// Skip if it's the default value
		if (HtmlStyles.hasDefaultValue("text-align", value)) {
			return "";
		}

		return value;
	}

	/**
	 * A missing attribute map or missing source id attribute gives -1; a value that is not an
	 * integer makes Integer.parseInt throw NumberFormatException.
	 */
	public static int getSourceId(StyledNode containerInfo) {   
	    int sourceId = -1;
	    if (containerInfo.getAttributes() != null && containerInfo.getAttributes().containsKey("amzn-src-id")) {
	        sourceId = Integer.parseInt(containerInfo.getAttributes().get("amzn-src-id"));
        }
	    return sourceId;
	}
	
	public static String getSelector(StyledNode containerInfo) {
	    if (containerInfo.getAttributes() != null) {
	        return containerInfo.getAttributes().get("amzn-selector");
	    }
	    return null;
	}

	/**
	 * Any element child whose display is not inline, including one with no display value, counts
	 * as a block child; text and other non-element children are skipped.
	 */
	public static boolean hasBlockChild(Node container) throws CheckedLoggingException {
		NodeList children = container.getChildNodes();
		for (int i = 0; i < children.getLength(); ++i) {
			if (children.item(i).getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}

			StyledNode styledNode = new StyledNode(children.item(i));
			String styleValue = styledNode.getStyleMap().get("display");
			if (!"inline".equalsIgnoreCase(styleValue)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses a render context of another type than most methods here; the node is unmarked when it
	 * is an element whose node-id attribute value is not reported as a set feature flag by that
	 * context.
	 */
	public static boolean isUnmarkedNode(Node node, com.amazon.adapter.render.RenderContext renderContext) throws CheckedLoggingException {
		if (node.getNodeType() != Node.ELEMENT_NODE) {
			return false;
		}

		Element element = (Element) node;
		String marker = element.getAttribute("amzn-node-id");
		if (renderContext.isFeatureFlagSet(marker)) {
			return false;
		}
		return true;
	}

	/**
	 * Scores a subtree: a sup tag or vertical-align super scores 1, blank text or other
	 * non-element nodes 0, and non-blank text -1. Children are summed and any negative score or
	 * sum above 1 gives -1, so a span holding one sup and blank text scores 1, while a span with
	 * two sups scores -1.
	 */
	public static long getSuperscriptScore(Node node) throws CheckedLoggingException {

		// Blank text scores 0, any other text disqualifies the node
		if (node.getNodeType() == Node.TEXT_NODE) {
			if (StringUtils.isBlank(node.getNodeValue())) {
				return 0L;
			}
			return -1L;
		}

		if (node.getNodeType() != Node.ELEMENT_NODE) {
			return 0L;
		}

		StyledNode styledNode = new StyledNode(node);
		String displayValue = styledNode.getStyleMap().get("vertical-align");

		if ("sup".equalsIgnoreCase(node.getNodeName())
				|| "super".equalsIgnoreCase(displayValue)) {
			return 1L;
		}

		NodeList children = node.getChildNodes();
		long sum = 0;
		for (int i = 0; i < children.getLength(); i++) {
			long score = getSuperscriptScore(children.item(i));
			if (score < 0) {
				return -1;
			} else {
				sum += score;
				if (sum > 1) {
					return -1;
				}
			}
		}
		return sum;
	}

	/**
	 * A null path comes back as null, and an IOException while resolving also gives null instead
	 * of propagating.
	 */
	public static String getCanonicalPath(String path) {

		if (path == null)
			return path;

		String canonicalPath = null;

		File file = new File(path);
		try {
			canonicalPath = file.getCanonicalPath();
		} catch (IOException e) {
			// Ignore failure to get the path; null is returned
		}

		return canonicalPath; // could be null
	}
	
	/**
	 * Only img and embed tags with a non-blank src are resolved; the trimmed src is joined to the
	 * folder of baseFilePath, so "images/a.png" against "/book/ch1.xhtml" gives
	 * "/book/images/a.png".
	 */
	public static String getImageSrcPath(StyledNode containerInfo, String baseFilePath)
	{
		if( ! "img".equalsIgnoreCase(containerInfo.getTagName()) &&
			! "embed".equalsIgnoreCase(containerInfo.getTagName()))
		{
			return null;
		}
		
		String imageAttribPath = containerInfo.getAttributes().get("src");

		if (StringUtils.isBlank(imageAttribPath)) {
			return null;
		}
		
		String baseFolderName = FilenameUtils.getFullPathNoEndSeparator(baseFilePath);
		return FilenameUtils.concat(baseFolderName, imageAttribPath.trim());
	}

	/**
	 * Returns the root element only for non-blank paths whose file name maps to the SVG resource
	 * category and whose parse yields a document; any other case gives null.
	 */
	public static Node loadSvgRoot(String imagePath)
	{
		if(StringUtils.isBlank(imagePath)) return null;

		if(FontDescriptor.formatFromFileName(imagePath).getResourceCategory() != ResourceCategory.SVG) return null;

		Document doc = XmlUtils.parseDocument(imagePath, false);
		if(doc == null) return null;

		return doc.getDocumentElement();
	}

	/**
	 * Walks from the node up through its ancestors and uses the first declared
	 * -webkit-writing-mode; for example tb-rl gives vertical-rl. A declared value missing from the
	 * map throws, and no declaration anywhere gives horizontal-tb.
	 */
	public static WritingMode getWritingMode(StyledNode containerInfo) throws CheckedLoggingException {
		while (containerInfo != null && containerInfo.getNode() != null) {
			String writingModeStr = containerInfo.getStyleMap().get("-webkit-writing-mode");
			if (writingModeStr != null) {
				WritingMode writingMode = WRITING_MODE_MAP.get(writingModeStr);
				if (writingMode == null) {
					throw new CheckedLoggingException(
							MessageCode.YJ_ADAPTER_ERROR_IN_HANDLING_CSS_STYLE, "Invalid writing mode");
				} else {
					return writingMode;
				}
			}
			containerInfo = containerInfo.parent();
		}
		return WritingMode.HORIZONTAL_TB;
	}

	/**
	 * Same upward walk as getWritingMode but for direction: the nearest ltr or rtl wins, any other
	 * declared string throws, and none anywhere gives left-to-right.
	 */
	public static Direction getDirection(StyledNode containerInfo) throws CheckedLoggingException {
		while (containerInfo != null && containerInfo.getNode() != null) {
			String directionStr = containerInfo.getStyleMap().get("direction");
			if (directionStr != null) {
				Direction direction = DIRECTION_MAP.get(directionStr);
				if (direction == null) {
					throw new CheckedLoggingException(
							MessageCode.YJ_ADAPTER_ERROR_IN_HANDLING_CSS_STYLE, "Invalid direction");
				} else {
					return direction;
				}
			}
			containerInfo = containerInfo.parent();
		}
		return Direction.LEFT_TO_RIGHT;
	}
	
	/**
	 * Builds a hidden span carrying the anchor as its id, writing the style and attribute through
	 * applyToElement; a null document, a null anchor or a failure while applying gives null.
	 */
	private static Element createAnchorSpan(Document ownerDocument, String anchor) {
		if (ownerDocument == null || anchor == null)
			return null;
		Element anchorSpan = ownerDocument.createElement("span");

		try {
			StyledNode anchorSpanInfo = new StyledNode(anchorSpan);
			anchorSpanInfo.getStyleMap().put("display", "none");
			anchorSpanInfo.getAttributes().put("id", anchor);
			anchorSpanInfo.applyToElement();
			return anchorSpan;
		} catch (CheckedLoggingException e) {
			return null;
		}
	}
	
	/**
	 * The node's own id comes first. For element children, an id is taken directly only from a
	 * childless child, since a child with children contributes its id through the recursive call;
	 * a names are added at this level, so the root's own a name is not collected.
	 */
	private static List<String> collectAnchorIds(Node node) {
		List<String> anchors = new ArrayList<String>();

		if (node == null || node.getNodeType() != Node.ELEMENT_NODE)
			return anchors;

		StyledNode info = new StyledNode(node);
		if (info.getAttributes().containsKey("id")) {
			anchors.add(info.getAttributes().get("id"));
		}
		if (!node.hasChildNodes()) {
			return anchors;
		}

		NodeList children = node.getChildNodes();
		for (int index = 0; index < children.getLength(); index++) {
			Node child = children.item(index);
			StyledNode childInfo = new StyledNode(child);
			if(child.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			if (childInfo.getAttributes().containsKey("id") && !child.hasChildNodes()) {
				anchors.add(childInfo.getAttributes().get("id"));
			}

			if ("a".equals(childInfo.getTagName().toLowerCase(Locale.ENGLISH))
					&& childInfo.getAttributes().containsKey("name")) {
				anchors.add(childInfo.getAttributes().get("name"));
			}
			
			if(child.getChildNodes() == null || child.getChildNodes().getLength() == 0) {
				continue;
			}
			
			anchors.addAll(collectAnchorIds(child));			
		}

		return anchors;
	}

	/**
	 * Each marker span is inserted right after the node, in front of the span added before it, so
	 * anchors a then b end up as node, b, a: the spans appear in reverse of the collected order.
	 */
	public static void insertAnchorMarkers(Node node) {
		
		if(node == null) return;
		
		List<String> anchors = collectAnchorIds(node);

		if (anchors.isEmpty()) {
			return;
		}

		Document ownerDocument = node.getOwnerDocument();
		Element markerSpan;
		for (int index = 0; index < anchors.size(); index++) {
			markerSpan = HtmlStyles.createAnchorSpan(ownerDocument, anchors.get(index));
			node.getParentNode().insertBefore(markerSpan, node.getNextSibling());
		}
	}
	
	/**
	 * Returns the URL in ASCII form with non-ASCII characters percent-encoded; a malformed URL or
	 * one that is not a valid URI gives null.
	 */
	public static String toAsciiUrl(String url) {
		URL urlObject = null;
		String asciiUrl;

		try {
			urlObject = new URL(url);
		} catch (MalformedURLException e) {
			return null;
		}

		try {
			asciiUrl = urlObject.toURI().toASCIIString();
		} catch (URISyntaxException e) {
			return null;
		}

		return asciiUrl;
	}

	/**
	 * Only img tags qualify, and only when displayed as a block, flex or table cell per isBlock,
	 * or as table.
	 */
	public static boolean isImageBlockOrTable(StyledNode containerInfo) throws CheckedLoggingException {
		if (containerInfo == null) {
			return false;
		}
		
		if (!HtmlStyles.isImage(containerInfo)) {
			return false;
		}
		
		if (HtmlStyles.isBlock(containerInfo)) {
			return true;
		}
		
		String value = containerInfo.getStyleMap().get("display");
		if ("table".equalsIgnoreCase(value)) {
			return true;
		}
		
		return false;
	}

	/**
	 * Despite its name this returns the computed font size in pixels, for example 16.0 for 16px; a
	 * null node, a missing key or a non-pixel value gives null.
	 */
	public static Double getFontSizeEm(StyledNode containerInfo) throws CheckedLoggingException {
		if (containerInfo == null) {
			return null;
		}
		Map<String, String> map = containerInfo.getComputedStyleMap();
		
		if (!map.containsKey("font-size")) {
			return null;
		}
		return HtmlStyles.getPxValue(map, "font-size");
	}
	
	/**
	 * An inline-block element qualifies unless its tag is a table, table part, col, caption or
	 * list tag.
	 */
	public static boolean isInlineBlockNonTable(StyledNode containerInfo) throws CheckedLoggingException {
		if (containerInfo.getNode().getNodeType() != Node.ELEMENT_NODE) {
			return false;
		}

		if (!HtmlStyles.isInlineBlock(containerInfo)) {
			return false;
		}
		
		if (BLOCK_CONTAINER_TAGS.contains(containerInfo.getTagName())) {
			return false;
		}

		return true;
	}

	/**
	 * @param i_pDoc
	 * @param i_sStyle
	 * @return new div element with the given style
	 */
	public static Element createStyledDiv(Document i_pDoc, String i_sStyle) {	    
		// The style text is set as given, without parsing or checks, and the div is created but
		// not attached to the document.
		Element style_elem = i_pDoc.createElement("div");
		style_elem.setAttribute("style", i_sStyle);
		return style_elem; 
	}
	
	/**
	 * Check if the node is an InlineTable based on style attribute.
	 * 
	 * @param containerInfo
	 * @return true for InlineTable
	 * @throws CheckedLoggingException 
	 */
    public static boolean isInlineTable(StyledNode containerInfo) throws CheckedLoggingException {
		// Matches only the exact lower-case value inline-table; non-element nodes give false.
		if (containerInfo.getNode().getNodeType() != Node.ELEMENT_NODE) {
			return false;
		}

		String displayValue = containerInfo.getStyleMap().get("display");
		return "inline-table".equals(displayValue);
	}
    
    public static boolean isTable(StyledNode containerInfo){    
    	if("table".equals(containerInfo.getTagName())){
    		return true;
    	}else{
    		return false;
    	}    	
    }
	
	/**
	 * Matches only lower-case td or th; a null node or blank tag gives false.
	 */
	public static boolean isTableCellTag(StyledNode containerInfo) {
		if (containerInfo == null) {
			return false;
		}

		String tagName = containerInfo.getTagName();
		if (StringUtils.isNotBlank(tagName)
				&& ("td".equals(tagName) || "th".equals(tagName))) {
			return true;
		}
		return false;
	}

	/**
	 * Gives null for null inputs or when background-image has no url; otherwise every url() entry
	 * is resolved against resourcePath, and references that fail to resolve are logged and
	 * skipped, so the list can be empty.
	 */
	public static List<String> getBackgroundImageUrls(StyledNode styledNode, String resourcePath)
			throws CheckedLoggingException {
		if (styledNode == null || resourcePath == null) {
			return null;
		}
		List<String> backgroundImagesUrls = new ArrayList<>();
		Map<String, String> styleMap = styledNode.getStyleMap();
		String value = styleMap.get("background-image");
		if (value == null || !value.contains("url")) {
			return null;
		}

		// Splitting at each url( marker leaves one piece per image, with an empty first piece when
		// the value starts with url(; pieces that are empty or start with a gradient are skipped.
		String[] urlMatches = value.split("url\\(");
		for (String urlMatch : urlMatches) {
			if (urlMatch.startsWith("linear-gradient")) {
				continue;
			}
			if (urlMatch.length() == 0) {
				continue;
			}
			// The split removed the marker, so it is prepended again before extraction; any
			// gradient text that follows the url in the same piece is cut off first.
			urlMatch = "url\\(" + urlMatch;
			if (urlMatch.contains("linear-gradient")) {
				urlMatch = urlMatch.split("linear-gradient")[0];
				urlMatch = urlMatch.trim();
			}
			String resourceRef = ConversionUtils.extractCssUrl(urlMatch);
			if (resourceRef != null) {
				String resolvedImgPath = null;
				try {
					// A resolution failure is only logged as a warning, so one bad reference does
					// not stop the remaining images from being collected.
					resolvedImgPath = ConversionUtils.resolveLinkPath(resourcePath, resourceRef);
				} catch (CheckedLoggingException e) {
					LOGGER.warn(MessageCode.YJ_ADAPTER_INVALID_RESOURCE_URL, resourceRef);
				}
				if (resolvedImgPath != null) {
					backgroundImagesUrls.add(resolvedImgPath);
				}
			}
		}
		return backgroundImagesUrls;
	}
}
