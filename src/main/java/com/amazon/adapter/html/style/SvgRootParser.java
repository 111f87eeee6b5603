/*
 * Decides whether an SVG element can be handled as one bitmap image shown through a viewBox, and
 * records the numbers later steps need for that. The constructor only sets defaults; parse() does
 * all the work, and every accessor reports defaults until it has run. parse() finds the SVG root
 * through HtmlStyles.getSvgInfo, checks its width and height, preserveAspectRatio and viewBox,
 * then walks the root's children, which also fills the image href, position and size fields. valid
 * is set only when every one of these checks passes, while hasContent is recorded separately from
 * the original element. Metric lengths are converted with SvgImageSizer's static helpers.
 */
package com.amazon.adapter.html.style;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import annotation.Accessor;
import com.amazon.adapter.font.FontDescriptor;
import com.amazon.document.model.enums.ResourceCategory;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.anchor.Anchor;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.context.factory.SourceMap;

public class SvgRootParser {

    /**
     * Lowercase forms of the single-word preserveAspectRatio values; parseAspectRatio lowercases
     * its input with the English locale before checking membership.
     */
    private static final Set<String> ALLOWED_ASPECT_VALUES = Collections.unmodifiableSet(new HashSet<String>() {
        {
            add("xminymin");
            add("xminymid");
            add("xminymax");
            add("xmidymin");
            add("xmidymid");
            add("xmidymax");
            add("xmaxymin");
            add("xmaxymid");
            add("xmaxymax");
            add("none");
        }
    });
     /**
      * The only transform an image may carry; commas are turned into spaces before comparing, so
      * "translate(0,0)" also matches.
      */
     private static final String TRANSLATE_IDENTITY = "translate(0 0)";

    private final StyledNode styledNode;
    /**
     * Flag to check if the SVG is valid or not
     */
    private boolean valid;
    private String imageHref;
    private int imageWidth;
    private int imageHeight;
    private long imageX;
    private long imageY;
    /**
     * Taken from the third and fourth viewBox tokens; zero means missing or unparsable, and
     * isSingleImageRoot rejects it.
     */
    private double viewBoxWidth;
    private double viewBoxHeight;
    private String aspectRatio;
    private boolean aspectRatioEnabled;
    /**
     * Set true once isValidDimensions accepts the root's width and height, then cleared by
     * parseDimension for auto, percent, unparsable or non-positive metric values.
     */
    private boolean dimensionsValid;
    private Map<String, String> attributes;
    private StyledNode rootNode;
    /**
     * The root's width in whole CSS pixels, truncated, e.g. "10mm" gives 10 * 96 / 25.4 = 37.79,
     * stored as 37.
     */
    private int svgWidth;
    private int svgHeight;
    private static final Logger2 LOGGER = MessageLoaderFactory.getInstance();
    private boolean hasContent;

    /**
     * Parses nothing; every flag starts false and every number zero until parse() runs.
     */
    public SvgRootParser(StyledNode styledNode) {
        this.styledNode = styledNode;
        this.valid = false;
        rootNode = null;
        this.aspectRatio = null;
        this.dimensionsValid = false;
        this.imageHref = null;
        this.imageHeight = 0;
        this.imageWidth = 0;
        this.imageY = 0;
        this.imageX = 0;
        this.viewBoxHeight = 0;
        this.viewBoxWidth = 0;
        this.svgWidth = 0;
        this.svgHeight = 0;
        this.aspectRatioEnabled = false;
        this.hasContent = false;

    }

    /**
     * The order matters: the aspect ratio and viewBox must be parsed before isSingleImageRoot,
     * which reads viewBoxWidth, viewBoxHeight and aspectRatio.
     */
    public void parse() throws CheckedLoggingException {

         // Computed on the original element before the root lookup, so it is available even when
         // parse returns early below.
         hasContent = containsRenderableContent(styledNode.getNode(), false, false);
         rootNode = HtmlStyles.getSvgInfo(styledNode.getNode());
         // With no root, valid stays false and attributes stays null.
         if (rootNode == null) {
            LOGGER.debug(MessageCode.YJ_ADAPTER_SVG_DEBUG,"SVG tags does not have a valid namespace.");
            return;
         }

         attributes = rootNode.getAttributes();

         String widthAttribute = attributes.get("width");
         String heightAttribute = attributes.get("height");
         // Collects failures so that all three checks still run and log their own problems.
         boolean hasError = false;

         if (isValidDimensions(widthAttribute, heightAttribute)) {
            dimensionsValid = true;
            svgWidth = parseDimension(widthAttribute);
            svgHeight = parseDimension(heightAttribute);
         } else {
            hasError = true;
            LOGGER.debug(MessageCode.YJ_ADAPTER_SVG_DEBUG,
                     "SVG tag has unsupported dimension value " +
                      ":: Width : " + widthAttribute + " Height : " + heightAttribute);
         }

         String preserveAspectRatio = attributes.get("preserveaspectratio");

         if (!parseAspectRatio(preserveAspectRatio)) {
            hasError = true;
            LOGGER.debug(MessageCode.YJ_ADAPTER_SVG_DEBUG, "Unable to parse the aspect ratio value : " + preserveAspectRatio);
         }

         String viewBox = attributes.get("viewbox");

         if (!parseViewBox(viewBox)) {
            hasError = true;
            LOGGER.debug(MessageCode.YJ_ADAPTER_SVG_DEBUG,"Unable to parse the viewBoxValue : " + viewBox);
         }

         // isSingleImageRoot is evaluated first, so the image fields are filled even when an
         // earlier check failed.
         if (isSingleImageRoot() && !hasError) {
            valid = true;
         }
    }

    /**
     * Non-whitespace text counts as content only when it lies inside a link or a text element.
     */
    private boolean containsRenderableContent(Node node, boolean hatElement, boolean hatText) {
        // Only elements are searched; text is judged by the loop of its parent element.
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return false;
        }

        String mName;
        Node pNode;
        boolean hasContent = false;
        int len = node.getChildNodes().getLength();

        for (int indx = 0; indx < len; indx = indx + 1) {

            pNode = node.getChildNodes().item(indx);

            if (pNode.getNodeType() == Node.ELEMENT_NODE) {

                mName = pNode.getNodeName();

                // The flags are inherited downward, so in <a><g>label</g></a> the text "label"
                // counts because an ancestor is a link.
                boolean isLinkElement = hatElement || mName.equalsIgnoreCase("a");
                boolean isTextElement = hatText || mName.equalsIgnoreCase("text");

                hasContent = hasContent || containsRenderableContent(pNode, isLinkElement, isTextElement);

            } else if (pNode.getNodeType() == Node.TEXT_NODE) {
                if (!isWhitespaceText(pNode) && (hatElement || hatText)) {
                    hasContent = true;
                }
            }

            // Stops at the first renderable text found.
            if (hasContent) {
                return hasContent;
            }
        }
        return false;
    }

   /**
    * Element children must be supported images or links; any non-blank text fails the check, and
    * other node types such as comments are ignored. The &= keeps visiting every child, and each
    * image child overwrites the image fields, so the last one wins.
    */
   private boolean isSingleImageRoot()  throws CheckedLoggingException {

     int len = rootNode.getNode().getChildNodes().getLength();
     boolean hasValidChilds = true;

     for (int indx = 0; indx < len; indx = indx + 1) {

       Node childNode = rootNode.getNode().getChildNodes().item(indx);
       if(childNode.getNodeType() == Node.ELEMENT_NODE) {
            hasValidChilds &= isSupportedNode(childNode);
       } else if (childNode.getNodeType() == Node.TEXT_NODE) {
            hasValidChilds &= isWhitespaceText(childNode);
       }
     }

     if (!hasValidChilds) {
         return false;
     }

     if (viewBoxWidth == 0 || viewBoxHeight == 0) {
         return false;
     }

     // A "none" preserveAspectRatio leaves aspectRatio null, which passes this check just as
     // "xmidymid" does.
     if (StringUtils.isNotBlank(aspectRatio)
             && !aspectRatio.equalsIgnoreCase("xmidymid")) {
         return false;
     }

     if (StringUtils.isBlank(this.imageHref)) {
         return false;
     }

     // An image that points at another SVG file, judged from its file name, is not accepted.
     if (FontDescriptor.formatFromFileName(this.imageHref).getResourceCategory() == ResourceCategory.SVG) {
         return false;
     }
     return true;
   }

  private boolean isWhitespaceText(Node text) {
     return text.getNodeValue().trim().isEmpty();
  }

  /**
   * Only image and a children can return true; any other tag, or a node getSvgInfo cannot resolve,
   * makes the root unsupported.
   */
  private boolean isSupportedNode(Node childNode) throws CheckedLoggingException {
    StyledNode childstyledNode = HtmlStyles.getSvgInfo(childNode);

    if (childstyledNode == null) {
      return false;
    }
    boolean result = false;
    if (childstyledNode.getTagName().equalsIgnoreCase("image")) {
       this.imageHref = childstyledNode.getAttributes().get("xlink:href");

       // A data URI is logged with its source location but is not rejected here.
       if (this.imageHref != null && DataUris.isDataUri(this.imageHref)) {
           Anchor source = SourceMap.getInstance().createSource(childstyledNode);
           LogUtil.log(MessageCode.YJ_ADAPTER_SVG_UNSUP_BASE64_URL, source.resolve(), new String[]{});
       }

       this.imageX = parseOptionalIntAttribute(childstyledNode, "x");
       this.imageY = parseOptionalIntAttribute(childstyledNode, "y");
       this.imageWidth = parseRequiredIntAttribute(childstyledNode, "width");
       this.imageHeight = parseRequiredIntAttribute(childstyledNode, "height");

       // Zero width or height means missing or non-digit, and -1 marks a non-digit x or y; e.g.
       // x="1.5" gives -1 and fails.
       result = imageWidth == 0
               || imageHeight == 0 || imageX == -1 || imageY == -1 ? false : true;
       result = hasNoTransformOrVisibility(childNode) ? result : false;

    } else if (childstyledNode.getTagName().equalsIgnoreCase("a")) {
       result = isLinkWithRects(childNode);
    }

    return result;
  }

  /**
   * A link passes only when each element child is a fully transparent rect and each text child is
   * whitespace; an empty link passes.
   */
  private boolean isLinkWithRects(Node childNode) {
    NodeList children = childNode.getChildNodes();

    if (children == null) {
        return true;
    }

    for (int indx = 0; indx < children.getLength(); indx++) {

         Node child = children.item(indx);

         if (child.getNodeType() == Node.ELEMENT_NODE) {
            if (!isRectWithZeroOpacity((Element) child)) {
                return false;
            }
         } else if (child.getNodeType() == Node.TEXT_NODE){
            if (!isWhitespaceText(child)) {
                return false;
            }
         }
     }

    return true;
  }

   private boolean isRectWithZeroOpacity(Element element) {
        if (!"rect".equalsIgnoreCase(element.getNodeName())) {
            return false;
        }

        // The DOM returns an empty string for a missing attribute, so an absent fill-opacity is
        // rejected.
        String fillOpacity = element.getAttribute("fill-opacity");
        if (StringUtils.isBlank(fillOpacity)) {
            return false;
        }

        try {
            double fillOpacity_double = Double.parseDouble(fillOpacity);
            // "0" and "0.00" pass; "0.01" or a non-number fails.
            return 0.0 == fillOpacity_double;
        } catch (Exception e) {
            return false;
        }
   }

    /**
     * Builds a fresh StyledNode from the DOM node to read its attributes; a blank visibility or
     * "visible" passes, while "hidden" fails.
     */
    private boolean hasNoTransformOrVisibility(Node childNode) {
     StyledNode styledNode = new StyledNode(childNode);
     Map<String, String> attributes = styledNode.getAttributes();

     String transform = attributes.get("transform");

     if (!StringUtils.isBlank(transform)) {
         transform = transform.trim().replace(',', ' ');
         if (!transform.equals(TRANSLATE_IDENTITY)) {
            return false;
         }
     }

     String visibility = attributes.get("visibility");
     return StringUtils.isBlank(visibility) ||
            visibility.equalsIgnoreCase("visible");
  }

    /**
     * Returns whole pixels and may clear dimensionsValid, e.g. "50%" returns 50 but marks the
     * dimensions invalid, and "auto" or an empty value returns 0.
     */
    private int parseDimension(String value) {
        int dimension = 0;
        if (StringUtils.isEmpty(value)) {
            dimensionsValid = false;
            return dimension;
        }
        value = value.replace('"', '\0');
        try {
            if (value.equalsIgnoreCase("auto")) {
                dimensionsValid = false;
            } else if (value.contains("%")) {
                dimensionsValid = false;
                dimension = (int) Double.parseDouble(value.trim().substring(0, value.trim().length() - 1));
            } else {
                if (isNumeric(value)) {
                    // A plain digit string such as "300" is read directly as 300 pixels.
                    dimension = (int) Double.parseDouble(value);
                } else if (SvgImageSizer.isMetricLength(value)) {
                    double px = SvgImageSizer.parseMetricToPixels(value);
                    if (px > 0) {
                        dimension = (int) px;
                    } else {
                        dimensionsValid = false;
                    }
                } else {
                    // Any other value has its last two characters dropped as a unit suffix, e.g.
                    // "120px" gives 120.
                    dimension = (int) Double.parseDouble(value.trim().substring(0, value.length() - 2));
                }
            }
        } catch (NumberFormatException e) {
            dimensionsValid = false;
        }

        return dimension;
    }

   /**
    * An empty value defaults to "xmidymid" and is enabled; "none" disables the aspect ratio and
    * leaves aspectRatio as it was.
    */
   private boolean parseAspectRatio(String value) {
        if (StringUtils.isEmpty(value)) {
            aspectRatioEnabled = true;
            this.aspectRatio = "xmidymid";
            return true;
        }

        if (value.equalsIgnoreCase("none")) {
            aspectRatioEnabled = false;

            return true;
        }

        String[] splitValue = value.split(" ");

        // Rejects a value unless it splits on single spaces into exactly two tokens or is one of
        // the allowed words.
        if (splitValue.length != 2 && !ALLOWED_ASPECT_VALUES.contains(value.toLowerCase(Locale.ENGLISH))) {
            return false;
        }

        value = splitValue[0].trim().toLowerCase(Locale.ENGLISH);

        String optional = null;

        if (splitValue.length == 2) {
            optional = splitValue[1];
        }

        // The second token may only be "meet", so "xMidYMid meet" is accepted as "xmidymid" and
        // "xMidYMid slice" fails.
        if (!StringUtils.isBlank(optional) && !optional.equalsIgnoreCase("meet")) {
            return false;
        }

        aspectRatioEnabled = true;
        aspectRatio = value;

        return true;
    }

    /**
     * Needs exactly four whitespace-separated tokens whose first two are literally "0", e.g. "0 0
     * 600 800" sets 600 by 800; with "0.0 0 600 800" the size is still stored but the method
     * returns false.
     */
    private boolean parseViewBox(String value) {
        if (StringUtils.isBlank(value)) {
            return false;
        }

        String[] splitValue = value.trim().split("\\s+");

        if (splitValue.length != 4) {
            return false;
        }

        try {
            this.viewBoxWidth = Double.parseDouble(splitValue[2]);
            this.viewBoxHeight = Double.parseDouble(splitValue[3]);
        } catch (Exception e) {
            this.viewBoxWidth = 0;
            this.viewBoxHeight = 0;
            return false;
        }

        return splitValue[0].equalsIgnoreCase("0") && splitValue[1].equalsIgnoreCase("0");
    }

    /**
     * If both values are absent, or both are percentages, they are accepted. A non-percent value
     * needs the other one present and also non-percent, and it must be digits or digits with mm,
     * cm or in; e.g. width "600" with height "100%" fails, as does "600px".
     */
    private boolean isValidDimensions(String width, String height) {
        if (StringUtils.isEmpty(height) == false) {
            boolean heightPercentValue = height.trim().endsWith("%");
            if (heightPercentValue == false && (StringUtils.isEmpty(width) || width.trim().endsWith("%"))) {
                return false;
            }
            // Check for unit suffixes (mm, cm, in) in addition to plain numbers
            if (heightPercentValue == false && !isValidLength(height.trim()))
            {
                return false;
            }
        }

        if (StringUtils.isEmpty(width) == false) {
            boolean weightPercentValue = width.trim().endsWith("%");
            if (weightPercentValue == false && (StringUtils.isEmpty(height) || height.trim().endsWith("%"))) {
                return false;
            }
            // Check for unit suffixes (mm, cm, in) in addition to plain numbers
            if (weightPercentValue == false && !isValidLength(width.trim()))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Validates if a string is a valid SVG length value.
     * Accepts: plain numbers (px) or numbers with metric units (mm, cm, in).
     * Rejects any other unit names.
     */
    private boolean isValidLength(String value)
    {
        // Plain number = pixels
        if (value.matches("^[\\d]+$"))
        {
            return true;
        }
        // Number with metric unit suffix, optionally fractional
        if (value.matches("^[\\d]+(\\.[\\d]+)?(mm|cm|in)$"))
        {
            // E.g. "2.5in" passes, while "2.5" or ".5cm" fails both patterns.
            return true;
        }
        return false;
    }

    /**
     * Accepts Unicode digits only, so signs, decimal points and spaces make a value non-numeric;
     * callers check for blank values first.
     */
    private boolean isNumeric(String value)
    {
        return StringUtils.isNumeric(value);
    }

     /**
      * An absent value means 0, while a value that is not all digits returns -1, which
      * isSupportedNode rejects.
      */
     private int parseOptionalIntAttribute(StyledNode childstyledNode, String key) {
        String value = childstyledNode.getAttributes().get(key);
        if (StringUtils.isBlank(value)) {
            return 0;
        }

        if (!isNumeric(value)) {
            return -1;
        }

     return Integer.parseInt(value);
  }

  /**
   * A missing value is logged with the node's source location, and a non-digit value returns 0
   * without a log; either way the image is rejected.
   */
  private int parseRequiredIntAttribute(StyledNode node, String key)
          throws CheckedLoggingException {
    String value = node.getAttributes().get(key);

    if (StringUtils.isBlank(value)) {
      Anchor source = SourceMap.getInstance().createSource(node);

      LogUtil.log(MessageCode.YJ_ADAPTER_SVG_IMG_NO_WIDTH_HEIGHT, source.resolve(), new String[0]);
      return 0;
    }

    if (!isNumeric(value)) {
      return 0;
    }

    Double num = Double.valueOf(value);
    return num.intValue();
   }

    /**
     * Each accessor returns constructor defaults until parse() has run.
     */
    @Accessor
    public boolean isValid() {
        return valid;
    }

    @Accessor
    public String getAspectRatio() {
        return aspectRatio;
    }

    @Accessor
    public boolean isDimensionsValid() {
        return dimensionsValid;
    }

    @Accessor
    public String getImageHref() {
        return imageHref;
    }

    @Accessor
    public int getImageWidth() {
        return imageWidth;
    }

    @Accessor
    public int getImageHeight() {
        return imageHeight;
    }

    @Accessor
    public long getImageX() {
        return imageX;
    }

    @Accessor
    public long getImageY() {
        return imageY;
    }

    @Accessor
    public double getViewBoxWidth() {
        return viewBoxWidth;
    }

    @Accessor
    public double getViewBoxHeight() {
        return viewBoxHeight;
    }

    @Accessor
    public int getSvgWidth() {
        return svgWidth;
    }

    @Accessor
    public int getSvgHeight() {
        return svgHeight;
    }

    @Accessor
    public boolean isAspectRatioEnabled() {
        return aspectRatioEnabled;
    }

    @Accessor
    public StyledNode getRootNode() {
        return rootNode;
    }

    /**
     * Set by parse() independently of valid, so it may be true for an SVG that failed validation.
     */
    @Accessor
    public boolean hasContent() {
        return hasContent;
    }
}
