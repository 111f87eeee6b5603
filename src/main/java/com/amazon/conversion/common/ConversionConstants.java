/*
 * Shared string keys for the HTML post-processing: element and attribute names, CSS property and
 * value fragments, writing-mode strings, metric names passed to MetricsWriter.addMetric, and error
 * texts. The processors compare node names and style text against these with exact, case-sensitive
 * String methods. A value here must therefore match the markup character for character, for
 * example "-webkit-writing-mode:" with no space after the colon.
 */
package com.amazon.conversion.common;

/**
 * Constants required by the HTML processing class
 *
 */
public class ConversionConstants {
	/**
	 * Element names as jsoup's nodeName() reports them for parsed HTML, which is lower-case. The
	 * processors compare them with equals, so only those lower-case names match.
	 */
	public static final String TAG_P = "p";
	public static final String TAG_A = "a";
	public static final String TAG_DIV = "div";
	public static final String TAG_BODY = "body";
	public static final String TAG_LINK = "link";
	public static final String TAG_SPAN = "span";
	public static final String TAG_BR = "br";
	public static final String TAG_HTML = "html";
	
	/**
	 * List element names and the content attribute key, compared against node names and attribute
	 * keys in the same way as the tags above.
	 */
	public static final String TAG_LI = "li";
	public static final String TAG_UL = "ul";
	public static final String TAG_OL = "ol";
	public static final String ATTR_CONTENT = "content";
	
    public static final String TAG_TABLE = "table";
    public static final String TAG_TR	 = "tr";
    public static final String TAG_TD	 = "td";
    public static final String TAG_IMG	 = "img";

    /**
     * Attribute keys. ATTR_NAME is the key TocMarginProcessor reads from a elements to index
     * anchor targets, and it also names the toc anchor that processor inserts.
     */
    public static final String ATTR_HEIGHT				  	  = "height";
    public static final String ATTR_WIDTH					  = "width";
    public static final String ATTR_NAME					  = "name";

	/**
	 * ATTR_HREF values beginning with #_Toc mark table-of-contents links in TocMarginProcessor.
	 * ATTR_STYLE holds the inline declarations the processors read and rewrite.
	 */
	public static final String ATTR_DIR = "dir";    
	public static final String ATTR_HREF = "href";
	public static final String ATTR_STYLE = "style";
	public static final String ATTR_CLASS = "class";

	/**
	 * The key includes its namespace prefix, so it matches the attribute only when written with
	 * that prefix.
	 */
	public static final String ATTR_EPUB_TYPE = "epub:type";
	public static final String STYLE_FONT_FAMILY = "font-family";
	
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_REL = "rel";
	public static final String REL_STYLESHEET = "stylesheet";
	public static final String MIME_TYPE_CSS = "text/css";
	public static final String STYLE_PAGE_BREAK_BEFORE = "page-break-before";
	public static final String VALUE_ALWAYS = "always";
	
	public static final String CLASS_DROPCAP = "dropcap";
	
	public static final String ATTR_ID = "id";
	public static final String ATTR_SRC = "src";
	

	/**
	 * Name given to the empty anchor that TocMarginProcessor inserts before the first #_Toc link
	 * when the NCX is built from those links.
	 */
	public static final String VALUE_TOC = "toc";
	
	public static final String ATTR_DEFAULT_FONTSIZE_PT = "data-default-fontsize-pt";
	public static final String DIRECTION_RTL = "rtl";
	public static final String DIRECTION_LTR = "ltr";
	
	/**
	 * SEMICOLON separates a newly appended declaration from existing ones when
	 * UnderlineToOverlineConverter extends a style.
	 */
	public static final String EMPTY = "";
	public static final String COLON = ":";
	public static final String SEMICOLON = ";";
	
	public static final String NCX_ENTRY_PREFIX = "ncx_entry_";
	
    public static final String ERROR_EMPTY_DOC = "Exception: Empty doc not supported";
    public static final String ERROR_PASSWORD_PROTECTED = "Exception: Password Protected Document";
    public static final String ASPOSE_LOWER = "aspose";
	public static final String WORD_FORMAT_NAME = "Word";

    /**
     * These values are compared with equals against the task's writingMode. In WritingModeUpdater
     * only vertical-lr and vertical-rl map to one of the two full -webkit-writing-mode
     * declarations below.
     */
    public static final String WRITING_MODE_VERTICAL = "vertical";
	public static final String WRITING_MODE_VERTICAL_LR = "vertical-lr";
	public static final String WRITING_MODE_VERTICAL_RL = "vertical-rl";
	public static final String WRITING_MODE_HORIZONTAL_LR = "horizontal-lr";
	/**
	 * The prefix has no space after the colon, so WritingModeUpdater detects and strips a div
	 * declaration only when it is written exactly in that form.
	 */
	public static final String WEBKIT_WRITING_MODE_PREFIX = "-webkit-writing-mode:";
	public static final String WEBKIT_WRITING_MODE_VERTICAL_RL = "-webkit-writing-mode:vertical-rl";
	public static final String WEBKIT_WRITING_MODE_VERTICAL_LR = "-webkit-writing-mode:vertical-lr";

	/**
	 * WritingModeUpdater passes METRIC_UPDATE_WRITING_MODE as the metric name, with
	 * METRIC_CHANGE_WRITING_MODE or METRIC_NO_WRITING_MODE_CHANGE as the second argument.
	 */
	public static final String METRIC_UPDATE_WRITING_MODE = "UpdateWritingMode";
	public static final String METRIC_REMOVE_LAST_EMPTY_PARAGRAPH = "RemoveLastEmptyParagraph";
	public static final String METRIC_UPDATE_LETTER_SPACING = "UpdateLetterSpacing";

	public static final String STATUS_SUCCESS = "Success";
	public static final String STATUS_FAILURE = "Failure";
	public static final String METRIC_ASPOSE = "Aspose";
	public static final String METRIC_WORD_CONVERSION  = "wordConversion";
    public static final String METRIC_DROP_CAPS = "DropCaps";
	public static final String METRIC_INVALID_DROP_CAPS_USECASE = "InvalidDropCapsUsecase";

	public static final String METRIC_TOC_PRESENT_IN_WORD = "TOCPresentInWord";
	public static final String METRIC_TOC_CREATION_SUCCESS = "TOCcreation.success";
	public static final String METRIC_WORD_FILE_LEADING_TRAILING_SPACE = "wordFileWithLeadingOrTrailingSpaceText";
	public static final String METRIC_CHANGE_WRITING_MODE = "ChangeWritingMode";
	public static final String METRIC_NO_WRITING_MODE_CHANGE = "NoWritingModeChange";
	public static final String METRIC_MOST_OCCURING_FONT = "MostOccuringFont";
	
	public static final String METRIC_NO_MOST_OCCURING_FONT = "NoMostOccuringFont";
    public static final String METRIC_WORD_FILE_INDENT_UPDATES = "wordFileWithIndentUpdates";	
    public static final String METRIC_WORD_FILE_LETTER_SPACING_UPDATES = "wordFileWithLetterSpacingUpdates";
    public static final String METRIC_WORD_FILE_NEGATIVE_INDENTS = "wordFileWithNegativeIndents";
	public static final String METRIC_ASPOSE_POST_PROCESSING = "AsposePostProcessing";
	public static final String METRIC_MARGIN_PROPERTY_NOT_UPDATE = "InternalMetrics.MarginPropertyNotUpdate";
	public static final String METRIC_MARGIN_UPDATE_FAILED = "InternalMetrics.MarginUpdateFailed";
	public static final String METRIC_IMAGE_PROCESS_FAILED = "InternalMetrics.ImageProcessFailed";
	public static final String METRIC_MARGIN_UPDATED = "MarginUpdated";
	public static final String METRIC_ZERO_VALUE_STYLE_PRESENT = "zeroValueStylePresent";

	public static final String METRIC_INLINE_BLOCK_OCCURRENCE = "inlineBlockOccurrence";
	public static final String METRIC_LIST_ITEM_SPECIAL_CHAR_EXTRA_SPACE = "listItemSpecialCharacterWithExtraSpace";
	public static final String METRIC_INLINE_BLOCK_NOT_HANDLED = "inlineBlockOccurrenceNotHandled";
	public static final String METRIC_REMOVED_EMPTY_TAGS = "RemovedEmptyTags";

	public static final String METRIC_WORD_FUSION = "WordFusion";
	public static final String METRIC_TOC = "TOC";
	/**
	 * TocMarginProcessor records METRIC_LINK_REFERENCES_NOT_IN_ORDER under METRIC_TOC when a TOC
	 * entry's target anchor comes before the previous entry's target. It records
	 * METRIC_P_TAG_NOT_FOUND_FOR_A_TAG when a #_Toc link has no enclosing p.
	 */
	public static final String METRIC_LINK_REFERENCES_NOT_IN_ORDER = "linkReferencesNotInOrder";
	public static final String METRIC_LEFT_MARGIN_NOT_FOUND_P_TAG = "leftMarginNotFoundForPTag";
	public static final String METRIC_P_TAG_NOT_FOUND_FOR_A_TAG = "pTagNotFoundForCorrespondingATag";

	public static final String METRIC_BLOCK_IMAGE_FOUND = "BlockImageFound";
	public static final String METRIC_INLINE_IMAGE_FOUND = "InlineImageFound";
	public static final String METRIC_IMAGE_LAYOUT_UNKNOWN = "ImageLayoutUnknown";
	public static final String METRIC_BLOCK_IMAGE_DIM_TO_PERCENT = "BlockImageDimConvertedToPercentage";
	public static final String METRIC_INLINE_IMAGE_DIM_TO_EM = "InlinImageDimConvertedToEm";
	public static final String METRIC_IMAGE_DIM_TO_PT = "ImageDimConvertedToPt";
	public static final String METRIC_IMAGE_INSIDE_LIST = "ImageFoundInsideList";
	public static final String METRIC_IMAGE_INSIDE_TABLE = "ImageFoundInsideTable";

	public static final String  METRIC_NON_ZERO_STYLE_REMOVED = "NonZeroStyleRemoved";	

	public static final String METRIC_STYLE_REMOVED = "StyleRemoved";
	/**
	 * A jsoup selector that matches elements whose style attribute contains the substring
	 * display:none. A declaration written with a space after the colon does not match it.
	 */
	public static final String SELECTOR_DISPLAY_NONE = "*[style*=display:none]";
	public static final String PATH_SEPARATOR = "/";
	/**
	 * Default font size in points, held as a string rather than a number.
	 */
	public static final String FONT_SIZE_DEFAULT_PT = "12";
	
	public static final String STYLE_DISPLAY = "display";
	public static final String DISPLAY_BLOCK = "block";
	public static final String DISPLAY_INLINE = "inline";
	public static final String VALUE_NONE = "none";
	public static final String DISPLAY_INLINE_BLOCK = "inline-block";
	public static final String STYLE_POSITION = "position";
	public static final String POSITION_ABSOLUTE = "absolute";
	public static final String PERCENT_SIGN = "%";
	
	public static final float EPSILON = 0.000001f;
}
