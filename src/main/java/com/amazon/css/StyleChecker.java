package com.amazon.css;

import com.amazon.analysis.css.SerializerContext;
import com.steadystate.css.dom.CSSStyleDeclarationImpl;
import com.steadystate.css.dom.Property;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.Logger;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;
import org.w3c.dom.css.CSSStyleDeclaration;

/**
 * check style of epub, report problems.
 */
public class StyleChecker {

    /**
     * These levels are public, static and mutable, so a change made through any instance applies
     * to every StyleChecker in the process.
     */
    public static Severity siblingDiffLevel = Severity.DISTRACTING_2;
    public static Severity siblingMarginRightLevel = Severity.DISTRACTING;
    public static Severity inlineLinebreakLevel = Severity.DISTRACTING_2;
    public static Severity backgroundColorLevel = Severity.DISTRACTING;
    public static Severity invisibleLevel = Severity.DISTRACTING;
    public static Severity bulletMarginTopLevel = Severity.DISTRACTING;
    public static Severity bulletMarginLeftLevel = Severity.DISTRACTING_2;
    public static Severity linebreakLevel = Severity.DISTRACTING_2;
    public static Severity listItemBlockLevel = Severity.DISTRACTING_2;
    public static Severity nbspLevel = Severity.DISTRACTING;
    public static Severity softHyphenLevel = Severity.SUSPICIOUS;
    public static Severity negativeTextIndentLevel = Severity.DISTRACTING;
    public static Severity negativeLeftIndentLevel = Severity.DISTRACTING_2;
    public static Severity marginTopLeftLevel = Severity.DISTRACTING;
    public static Severity borderStyleLevel = Severity.DISTRACTING;
    public static Severity fullBorderLevel = Severity.DISTRACTING;
    public static Severity marginLeftParentLevel = Severity.DISTRACTING_2;
    public static Severity smallLineHeightLevel = Severity.DISTRACTING_2;
    public static Severity coverImageLevel = Severity.DISTRACTING;
    public static Severity multipleTextRefLevel = Severity.SUSPICIOUS;

    public static Severity opfInfoLevel = Severity.INFORMATIVE;
    public static Severity ibookInfoLevel = Severity.INFORMATIVE;
    public static Severity emMarginLevel = Severity.INFORMATIVE;
    public static Severity percentSizeLevel = Severity.DISTRACTING_2;
    public static Severity ibookXmlLevel = Severity.CRITICAL;
    public static Severity noContentLevel = Severity.SUSPICIOUS;
    public static Severity animateSvgLevel = Severity.CRITICAL;
    public static Severity externalLinkLevel = Severity.INFORMATIVE;
    public static Severity pixelCssLevel = Severity.SUSPICIOUS;
    public static Severity linkLevel = Severity.INFORMATIVE;
    public static Severity imgSizeLevel = Severity.INFORMATIVE;
    public static Severity fontEmLevel = Severity.INFORMATIVE;
    public static Severity unequalMarginLevel = Severity.INFORMATIVE;

    public static final String marginInlineProperty = "margin-inline";
    public static final String marginTopLeftProperty = "margin-top-left";
    public static final String marginLeftParentProperty = "margin-left-parent";
    public static final String marginLrEmProperty = "margin-lr-em";
    public static final String unequalMarginKey = "unequal_margin";

    public static final String stylesheetRel = "stylesheet";
    public static final String cssMimeType = "text/css";

    public static final String pageTemplateType = "vnd.adobe-page-template";
    public static final String pageType = "page";
    public static final String regMagMissKey = "reg_mag_miss";

    private static Pattern indexNamePattern = Pattern.compile(
        "[^a-zA-Z]((ind|toc|TOC|bib|coll|copyright)[^a-zA-Z]|[i|I]ndex|title|bibli)");
    private static final String indexName = "index";

    /**
     * Exactly 25 no-break spaces in a row. A text node only counts as nbsp padding if it holds a
     * run at least this long.
     */
    private static final String nbspRun = StringUtils.repeat("\u00A0", 25);

    private static final String softHyphenChar = "\u00AD";

    private static final String hrefAttr = "href";

    private static final String animateTag = "animate";
    private static final String svgTag = "svg";

    // for embedded svg
    private static final String svgElementTag = "svg";
    private static final String embedTag = "embed";
    private static final String objectTag = "object";
    private static final String typeAttr = "type";
    private static final String srcAttr = "src";
    private static final String dataAttr = "data";

    private static final String heightAttr = "height";
    private static final String widthAttr = "width";

    /**
     * Order matters: checkRegMag writes these sides into its report in this order.
     */
    private static final String[] boxSides = {"top", "right", "bottom", "left"};

    private String ruleDate;
    private boolean epubMode;
    private boolean inFrontMatter;
    private boolean indexFound;
    private boolean childrenBook;
    private long textLength;
    private HashMap<String, Boolean> indexFileCache;
    private SerializerContext reporter;
    private Logger logger;

    /**
     * constructor.
     *
     * @param reporter  the reporter
     * @param epubMode  whether to check in epub mode
     * @param logger    the logger
     */
    public StyleChecker(SerializerContext reporter, boolean epubMode, Logger logger) {
        this.reporter = reporter;
        this.epubMode = epubMode;
        this.logger = logger;
        this.textLength = 0;
        // Starts each instance in front-matter state with no index seen, the same state a new
        // document root restores.
        resetFlags();
        childrenBook = false;
        indexFileCache = new HashMap<String, Boolean>();
        // Held only so callers can read it back through getEmvVersion; no check here depends on it.
        ruleDate = "2012-10-15";
    }

    /**
     * for element.
     *
     * @param ele the input node for element type.
     * @return the set of severe level
     */
    public EnumSet<Severity> checkElement(Element ele) {
        // Each check adds its result, GOOD included, so the set also records that a check ran and
        // passed. Duplicate levels collapse into one entry.
        EnumSet<Severity> severityLevels = EnumSet.noneOf(Severity.class);
        String styleAttr = "style";
        if (SerializerContext.useNewStyles) {
            styleAttr = "cssnewstyle";
        }

        // A new document root starts a new file. Resetting here keeps indexFound and inFrontMatter
        // from leaking from one file into the next.
        if (ele.parent() instanceof Document || ele.tagName().equals("html")) {
            resetFlags();
        }

        // These four checks run for every element in both modes, before the index state is looked
        // at.
        severityLevels.add(checkBackgroundColor(ele, styleAttr));
        severityLevels.add(checkNoContent(ele));
        severityLevels.add(checkExternalLink(ele));
        severityLevels.add(checkEmbeddedFont(ele, styleAttr));

        // regmag info
        if (epubMode) {
            severityLevels.add(checkFontPt(ele, styleAttr));
            severityLevels.add(checkFontEm(ele, styleAttr));
            severityLevels.add(checkUnequalMargins(ele, styleAttr));
            checkRegMag(ele, styleAttr);
            return severityLevels;
        }

        // The OR makes indexFound sticky. Once a file's base URI looks like an index or table of
        // contents, it stays true until the next resetFlags. checkTextNode can also set it when it
        // finds "index" text.
        indexFound |= isIndexFile(ele.baseUri());

        // Layout checks are skipped for the whole rest of a file after it is judged to be an
        // index, since such files are laid out differently on purpose.
        if (!indexFound) {
            severityLevels.add(checkInvisible(ele, styleAttr));
            severityLevels.add(checkBulletMarginLeft(ele, styleAttr));
            severityLevels.add(checkLinebreak(ele, styleAttr));
            severityLevels.add(checkListItemLinebreak(ele, styleAttr));
            severityLevels.add(checkNegativeTextIndent(ele, styleAttr));

            severityLevels.add(checkMarginTopLeft(ele, styleAttr));

            severityLevels.add(checkBorderStyle(ele, styleAttr));

            severityLevels.add(checkMarginLeftParent(ele, styleAttr));
            // Left margins are compared as given. Right margins are compared as floats, so values
            // such as "1" and "1.0" count as equal.
            severityLevels.add(checkSiblingMargin(ele, "margin-left", styleAttr, false));
            severityLevels.add(checkSiblingMargin(ele, "margin-right", styleAttr, true));

        }

        // Runs whether or not an index was found, so animation is reported even in index files.
        severityLevels.add(checkAnimateSvg(ele));

        return severityLevels;
    }

    /**
     * check non-white background-color of elements.
     *
     * @param ele          the input node
     * @param styleAttrKey the key of style CSS declaration
     * @return the severity level
     */
    public Severity checkBackgroundColor(Element ele, String styleAttrKey) {
        Severity severityLevel = Severity.GOOD;

        String backgroundColorStyle = CssParserSupport.getBackgroundColor(ele, styleAttrKey);
        // Only elements that hold text are flagged, and hr is skipped. A coloured background on an
        // empty element or a rule line is not reported.
        if (!backgroundColorStyle.equals("white") && !ele.tagName().equals("hr")
                && !ele.text().isEmpty()) {
            String name = ele.tagName();
            logger.warn(String.format("Found %s tag <%s> with not white background color: %s ",
                    backgroundColorLevel, nodePath(ele), backgroundColorStyle));
            this.reportMetricValue(name, "background-color", backgroundColorStyle + " nw",
                    backgroundColorLevel);
            severityLevel = backgroundColorLevel;
        }
        return severityLevel;
    }

    /**
     * check the invisible.
     *
     * @param ele          the input node
     * @param styleAttrKey the key of style CSS declaration
     * @return the severity level
     */
    public Severity checkInvisible(Element ele, String styleAttrKey) {
        Severity severityLevel = Severity.GOOD;

        if (CssParserSupport.isInvisible(ele, styleAttrKey)) {
            String name = ele.tagName();
            logger.warn(String.format("Found %s tag <%s> with white color and white background color", invisibleLevel, nodePath(ele)));
            this.reportMetricValue(name, "invisible", "white", invisibleLevel);
            severityLevel = invisibleLevel;
        }
        return severityLevel;
    }

    /**
     * check the bullet margin top.
     *
     * @param ele          the input node
     * @param styleAttrKey the key of style CSS declaration
     * @return the severity level
     */
    public Severity checkBulletMarginTop(Element ele, String styleAttrKey) {
        Severity severityLevel = Severity.GOOD;
        if (CssParserSupport.hasBulletMarginTop(ele, styleAttrKey)) {
            String name = ele.tagName();
            logger.warn(String.format("Found %s tag <%s> with %s attribute. attr{%s}", bulletMarginTopLevel, nodePath(ele), "margin-top", describeAttributes(ele)));
            this.reportMetricValue(name, "margin-top", "bullet list", bulletMarginTopLevel);
            severityLevel = bulletMarginTopLevel;
        }
        return severityLevel;
    }

    /**
     * check the bullet margin left.
     *
     * @param ele          the input node
     * @param styleAttrKey the style CSS declaration key
     * @return the severity level
     */
    public Severity checkBulletMarginLeft(Element ele, String styleAttrKey) {
        Severity severityLevel = Severity.GOOD;
        if (CssParserSupport.hasBulletMarginLeft(ele, styleAttrKey)) {
            String name = ele.tagName();
            logger.warn(String.format("Found %s tag <%s> with %s attribute. attr{%s}", bulletMarginLeftLevel, nodePath(ele), "margin-left", describeAttributes(ele)));
            this.reportMetricValue(name, "margin-left", "bullet list", bulletMarginLeftLevel);
            severityLevel = bulletMarginLeftLevel;
        }
        return severityLevel;
    }

    /**
     * check the linebreak.
     *
     * @param ele          the input node
     * @param styleAttrKey the style CSS declaration key
     * @return the severity level
     */
    public Severity checkLinebreak(Element ele, String styleAttrKey) {
        Severity severityLevel = Severity.GOOD;
        if (CssParserSupport.hasLinebreakMarginLeft(ele, styleAttrKey)) {
            String name = ele.tagName();
            logger.warn(String.format("Found %s tag <%s> with linebreak %s attribute. attr{%s}", linebreakLevel, nodePath(ele), "margin-left", describeAttributes(ele)));
            this.reportMetricValue(name, "margin-left", "bullet list", linebreakLevel);
            severityLevel = linebreakLevel;
        }
        return severityLevel;
    }

    /**
     * check the list item break.
     *
     * @param ele          the input node
     * @param styleAttrKey the style CSS declaration key
     * @return the severity level
     */
    public Severity checkListItemLinebreak(Element ele, String styleAttrKey) {
        Severity severityLevel = Severity.GOOD;
        if (CssParserSupport.hasListItemLinebreak(ele, styleAttrKey)) {
            String name = ele.tagName();
            logger.warn(String.format("Found %s tag <%s> under list <li> cause linebreak ", listItemBlockLevel, nodePath(ele)));
            this.reportMetricValue(name, "blockitem", "bullet list", listItemBlockLevel);
            severityLevel = listItemBlockLevel;
        }
        return severityLevel;
    }

    /**
     * check the sibling margin.
     *
     * @param ele            the input node
     * @param property       property key of style CSS declaration
     * @param styleAttrKey   the style CSS declaration key
     * @param compareAsFloat if compare given value as float.
     * @return the severity level
     */
    public Severity checkSiblingMargin(Element ele, String property, String styleAttrKey, boolean compareAsFloat) {
        Severity severityLevel = Severity.GOOD;
        if (!CssParserSupport.hasSameSiblingValue(ele, property, styleAttrKey, compareAsFloat)) {
            String name = ele.tagName();
            Element nextElement = CssParserSupport.getSibling(ele);
            logger.warn(String.format("Found %s tag <%s> with different sibling css attr %s {%s}; sibling<%s> attr{%s}",
                    siblingDiffLevel, nodePath(ele), property, describeAttributes(ele), nextElement.tagName(), describeAttributes(nextElement)));
            severityLevel = siblingDiffLevel;
            // A right-margin difference is reported at its own, usually lower, level instead of
            // siblingDiffLevel.
            if (property.equals("margin-right")) {
                severityLevel = siblingMarginRightLevel;

            }

            this.reportMetricValue(name, property, "diff with sibling", severityLevel);
        }
        return severityLevel;
    }

    /**
     * check inline display with zero margin-bottom.
     *
     * @param ele          the input node
     * @param styleAttrKey the style CSS declaration key
     * @return the severity level
     */
    public Severity checkInlineZeroMargin(Element ele, String styleAttrKey) {
        Severity severityLevel = Severity.GOOD;

        if (CssParserSupport.hasInlineZeroMargin(ele, styleAttrKey)) {
            String name = ele.tagName();
            logger.warn(String.format("Found %s tag <%s> with inline display style and zero margin-bottom. css attr %s", inlineLinebreakLevel, nodePath(ele), describeAttributes(ele)));
            this.reportMetricValue(name, marginInlineProperty, "linebreak", inlineLinebreakLevel);
            severityLevel = inlineLinebreakLevel;
        }
        return severityLevel;
    }

    /**
     * check the margin top and left.
     *
     * @param ele          the input node
     * @param styleAttrKey the style CSS declaration key
     * @return the severity level
     */
    public Severity checkMarginTopLeft(Element ele, String styleAttrKey) {
        Severity severityLevel = Severity.GOOD;
        String name = ele.tagName();

        if (CssParserSupport.hasMarginTopLeft(ele, styleAttrKey)) {
            logger.warn(String.format("Found %s tag <%s> with non-zero margin-left and margin-top.css attr %s",
                    marginTopLeftLevel, nodePath(ele), describeAttributes(ele)));
            this.reportMetricValue(name, marginTopLeftProperty, "kpr linespace", marginTopLeftLevel);
            severityLevel = marginTopLeftLevel;
        }
        return severityLevel;
    }

    /**
     * check the negative text indent.
     *
     * @param ele          the input node
     * @param styleAttrKey the style CSS declaration key
     * @return the severity level
     */
    public Severity checkNegativeTextIndent(Element ele, String styleAttrKey) {
        Severity severityLevel = Severity.GOOD;
        if (CssParserSupport.hasNegativeTextIndent(ele, styleAttrKey)) {
            String name = ele.tagName();
            logger.warn(String.format("Found %s tag <%s> with negative text indent style. css attr %s", negativeTextIndentLevel, nodePath(ele), describeAttributes(ele)));
            this.reportMetricValue(name, "text-indent-nzleft", "negative", negativeTextIndentLevel);
            severityLevel = negativeTextIndentLevel;
        }
        return severityLevel;
    }

    /**
     * check the negative left indent.
     *
     * @param ele          the input node
     * @param styleAttrKey the style CSS declaration key
     * @return the severity level
     */
    public Severity checkNegativeLeftIndent(Element ele, String styleAttrKey) {
        Severity severityLevel = Severity.GOOD;
        if (CssParserSupport.hasNegativeLeftIndent(ele, styleAttrKey)) {
            String name = ele.tagName();
            logger.warn(String.format("Found %s tag <%s> with negative left indent style. css attr %s", negativeLeftIndentLevel, nodePath(ele), describeAttributes(ele)));
            this.reportMetricValue(name, "left-indent", "negative", negativeLeftIndentLevel);
            severityLevel = negativeLeftIndentLevel;
        }
        return severityLevel;
    }

    /**
     * check the border style.
     *
     * @param ele          the input node
     * @param styleAttrKey the style CSS declaration key
     * @return the severity level
     */
    public Severity checkBorderStyle(Element ele, String styleAttrKey) {
        Severity severityLevel = Severity.GOOD;

        if (CssParserSupport.hasBorderStyle(ele, styleAttrKey)) {
            String name = ele.tagName();
            logger.warn(String.format("Found %s tag <%s> with some border styles. css attr %s", borderStyleLevel, nodePath(ele), describeAttributes(ele)));
            this.reportMetric(name, "border-style", borderStyleLevel);
            severityLevel = borderStyleLevel;
        }
        return severityLevel;
    }

    /**
     * check the full border.
     *
     * @param ele          the input node
     * @param styleAttrKey the style CSS declaration key
     * @return the severity level
     */
    public Severity checkFullBorder(Element ele, String styleAttrKey) {
        Severity severityLevel = Severity.GOOD;
        if (CssParserSupport.hasFullBorder(ele, styleAttrKey)) {
            String name = ele.tagName();
            logger.warn(String.format("Found %s tag <%s> with full border css attr %s", fullBorderLevel, nodePath(ele), describeAttributes(ele)));
            this.reportMetric(name, "text-block-border", fullBorderLevel);
            severityLevel = fullBorderLevel;
        }
        return severityLevel;
    }

    /**
     * check the margin left parent.
     *
     * @param ele          the input node
     * @param styleAttrKey the input CSS declaration key
     * @return the severity level
     */
    public Severity checkMarginLeftParent(Element ele, String styleAttrKey) {
        Severity severityLevel = Severity.GOOD;
        String name = ele.tagName();

        if (CssParserSupport.hasMarginLeftParent(ele, styleAttrKey)) {
            logger.warn(String.format("Found %s tag <%s> with non-zero margin-left parent.css attr %s",
                    marginLeftParentLevel, nodePath(ele), describeAttributes(ele)));
            this.reportMetricValue(name, marginLeftParentProperty, "loss indentation; bq-p", marginLeftParentLevel);
            severityLevel = marginLeftParentLevel;
        }
        return severityLevel;
    }

    /**
     * check the em margin.
     *
     * @param ele          the input node
     * @param styleAttrKey the style CSS declaration key
     * @return the severity level
     */
    public Severity checkEmMargin(Element ele, String styleAttrKey) {
        Severity severityLevel = Severity.GOOD;
        // Metadata checks return GOOD without reporting when metadata collection is turned off
        // globally.
        if (!SerializerContext.metaInfoEnabled) {
            return severityLevel;
        }
        String name = ele.tagName();

        if (CssParserSupport.hasEmMargin(ele, styleAttrKey)) {
            logger.warn(String.format("Found %s tag <%s> with non-zero em margin.css attr %s",
                    emMarginLevel, nodePath(ele), describeAttributes(ele)));
            // Metadata findings use the key "metainfo", with the tag name moved into the value
            // slot.
            this.reportMetricValue("metainfo", name, marginLrEmProperty, emMarginLevel);
            severityLevel = emMarginLevel;
        }
        return severityLevel;
    }

    /**
     * check the unequal margins.
     *
     * @param ele          the input node
     * @param styleAttrKey the input CSS declaration key
     * @return the severity level
     */
    public Severity checkUnequalMargins(Element ele, String styleAttrKey) {
        Severity severityLevel = Severity.GOOD;
        if (!SerializerContext.metaInfoEnabled) {
            return severityLevel;
        }
        String name = ele.tagName();

        if (CssParserSupport.hasUnequalMargins(ele, styleAttrKey)) {
            severityLevel = unequalMarginLevel;
            logger.warn(String.format("Found %s tag <%s> with unequal left and right margins.css attr %s",
                    severityLevel, nodePath(ele), describeAttributes(ele)));
            this.reportMetricValue("metainfo", name, unequalMarginKey, severityLevel);
        }
        return severityLevel;
    }

    /**
     * check the font-size in pt.
     *
     * @param ele          the input node
     * @param styleAttrKey the input CSS declaration key
     * @return the severity level
     */
    public Severity checkFontPt(Element ele, String styleAttrKey) {
        Severity severityLevel = Severity.GOOD;
        if (!SerializerContext.metaInfoEnabled) {
            return severityLevel;
        }
        String name = ele.tagName();

        String fontSizePt = CssParserSupport.getFontSizePt(ele, styleAttrKey);
        if (!fontSizePt.isEmpty()) {
            // The font size in points is recorded, but the result stays GOOD, so it never raises
            // the element's levels.
            this.reportMetricValue("metainfo_fontpt", name, fontSizePt, severityLevel);
        }
        return severityLevel;
    }

    /**
     * check the font-size in em.
     *
     * @param ele          the input node
     * @param styleAttrKey the input CSS declaration key
     * @return the severity level
     */
    public Severity checkFontEm(Element ele, String styleAttrKey) {
        Severity severityLevel = Severity.GOOD;
        if (!SerializerContext.metaInfoEnabled) {
            return severityLevel;
        }
        String name = ele.tagName();

        String fontSizeEm = CssParserSupport.getFontSizeEm(ele, styleAttrKey);
        if (!fontSizeEm.isEmpty()) {
            severityLevel = fontEmLevel;
            this.reportMetricValue("metainfo_fontem", name, fontSizeEm, severityLevel);
        }
        return severityLevel;
    }

    /**
     * check the line-height.
     *
     * @param ele          the input node
     * @param styleAttrKey the input CSS declaration key
     * @return the severity level
     */
    public Severity checkSmallLineHeight(Element ele, String styleAttrKey) {
        Severity severityLevel = Severity.GOOD;
        String name = ele.tagName();

        if (CssParserSupport.hasSmallLineHeight(ele, styleAttrKey)) {
            logger.warn(String.format("Found %s tag <%s> with small line heightcss attr %s",
                    smallLineHeightLevel, nodePath(ele), describeAttributes(ele)));
            this.reportMetricValue(name, "line-height", "less that 120%", smallLineHeightLevel);
            severityLevel = smallLineHeightLevel;
        }
        return severityLevel;
    }

    /**
     * check the css height/width in percent.
     *
     * @param ele          the input node
     * @param styleAttrKey the input CSS declaration key
     * @return the severity level
     */
    public Severity checkPercentSize(Element ele, String styleAttrKey) {
        Severity severityLevel = Severity.GOOD;
        String name = ele.tagName();

        if (CssParserSupport.hasPercentSize(ele, styleAttrKey)) {
            logger.warn(String.format("Found %s tag <%s> with css height/width %% valuecss attr %s",
                    percentSizeLevel, nodePath(ele), describeAttributes(ele)));
            this.reportMetricValue(name, "hw-css", "percent", percentSizeLevel);
            severityLevel = percentSizeLevel;
        }
        return severityLevel;
    }

    /**
     * check the image size.
     *
     * @param ele          the input node
     * @param styleAttrKey the input CSS declaration key
     * @return the severity level
     */
    public Severity checkImgSize(Element ele, String styleAttrKey) {
        Severity severityLevel = Severity.GOOD;
        if (!SerializerContext.metaInfoEnabled) {
            return severityLevel;
        }
        String name = ele.tagName();
        if (!name.equals("img")) {
            return severityLevel;
        }
        // Missing attributes come back as empty strings, so the finding can be ";" or "300;" as
        // well as "300;200", with height first.
        String width = ele.attr(widthAttr);
        String height = ele.attr(heightAttr);
        severityLevel = imgSizeLevel;
        this.reportMetricValue("metainfo", "img_hw_attr", height + ";" + width, severityLevel);
        return severityLevel;
    }

    /**
     * check elements with no content.
     *
     * @param ele the input node
     * @return the severity level
     */
    public Severity checkNoContent(Element ele) {
        Severity severityLevel = Severity.GOOD;
        String name = ele.tagName();

        if (CssParserSupport.hasNoContent(ele)) {
            logger.warn(String.format("Found %s tag <%s> with no content attr %s", noContentLevel, nodePath(ele), describeAttributes(ele)));
            this.reportMetric(name, "no_content", noContentLevel);
            severityLevel = noContentLevel;
        }
        return severityLevel;
    }

    /**
     * check animated SVG.
     *
     * @param ele the input node
     * @return the severity level
     */
    public Severity checkAnimateSvg(Element ele) {
        Severity severityLevel = Severity.GOOD;
        String name = ele.tagName();

        String embeddedSVGFilename = "";
        String mimeType = "";
        // embed keeps the file name in src, object keeps it in data. Both may declare a type.
        if (name.equals(embedTag)) {
            embeddedSVGFilename = ele.attr(srcAttr);
            mimeType = ele.attr(typeAttr);
        } else if (name.equals(objectTag)) {
            embeddedSVGFilename = ele.attr(dataAttr);
            mimeType = ele.attr(typeAttr);
        } else if (name.equals(animateTag)) {
            logger.warn(String.format("Found %s tag <%s> with attrs %s",
                    animateSvgLevel, nodePath(ele), describeAttributes(ele)));
            this.reportMetric(name, "animate_svg", animateSvgLevel);
            severityLevel = animateSvgLevel;
            return severityLevel;
        } else {
            return severityLevel;
        }

        // Without a referenced file there is nothing to open.
        if (embeddedSVGFilename.isEmpty()) {
            return severityLevel;
        }

        // A file counts as SVG when its type mentions "svg". With no type given, the file name
        // must end in "svg", for example "pic.svg".
        if (mimeType.contains(svgTag) || (mimeType.isEmpty() && embeddedSVGFilename.endsWith(svgTag))) {
            // get svg file and check animate for svg elements

            File svgdocFile = new File((new File(ele.baseUri())).getParent(), embeddedSVGFilename);
            try {
                // A missing or unparsable file is only logged, and the result stays GOOD.
                Document svgDoc = EpubUtil.parseDocument(svgdocFile);
                Elements define = svgDoc.select(animateTag);
                if (!define.isEmpty()) {
                    logger.warn(String.format("Found %s <animate> in svg file from <%s> with attrs %s",
                            animateSvgLevel, nodePath(ele), describeAttributes(ele)));
                    this.reportMetric(name, "animate_svg", animateSvgLevel);
                    severityLevel = animateSvgLevel;
                }
            } catch (Exception e) {
                logger.warn("Can not parse file " + embeddedSVGFilename, e);
            }
        }

        return severityLevel;
    }

    /**
     * check px values in the css declaration of an element.
     *
     * @param ele         the input node
     * @param declaration the css declaration of the element
     * @return the severity level
     */
    public Severity checkPixelCss(Element ele, CSSStyleDeclaration declaration) {
        Severity severityLevel = Severity.GOOD;

        // The pixel check applies only to children or comic books in epub mode. childrenBook is
        // set by checkOpfMetadata, so that must run first.
        if (!childrenBook || !epubMode) {
            return severityLevel;
        }

        if (!(declaration instanceof CSSStyleDeclarationImpl)) {
            return severityLevel;
        }

        CSSStyleDeclarationImpl styleDeclaration = (CSSStyleDeclarationImpl) declaration;
        boolean hasPixelCSS = false;

        for (Property tmpProperty : styleDeclaration.getProperties()) {
            String cssName = tmpProperty.getName();
            String cssValue = tmpProperty.getValue().toString();

            // ignore zero pixel values
            String tmpVal = StringUtils.removeStart(cssValue, "0px");
            tmpVal = StringUtils.remove(tmpVal, " 0px");

            // Font properties are exempt. Any other property with a non-zero px value is reported
            // once per property, and the element is logged once.
            if (!cssName.startsWith("font") && tmpVal.contains("px")) {
                this.reportMetricValue(ele.tagName(), "pixel_css", cssName +
                        " " + cssValue, pixelCssLevel);
                hasPixelCSS = true;
            }
        }

        if (hasPixelCSS) {
            logger.warn(String.format("Found %s tag <%s> with px value in attr%s",
                    pixelCssLevel, nodePath(ele), describeAttributes(ele)));
            severityLevel = pixelCssLevel;
        }

        return severityLevel;
    }

    /**
     * check external link <a> and collect the host domain.
     *
     * @param ele the input node.
     * @return the severity level.
     */
    public Severity checkExternalLink(Element ele) {
        Severity severityLevel = Severity.GOOD;
        if (!SerializerContext.externalLinksEnabled) {
            return severityLevel;
        }

        String name = ele.tagName();
        if (!name.equals("a")) {
            return severityLevel;
        }

        String href = ele.attr(hrefAttr);

        // "https" also passes this test, as do "mailto" links. Only plain "http" URLs are
        // shortened to the protocol and authority, joined by "|". Other links are kept as written.
        if (href.startsWith("http") || href.startsWith("mail")) {
            try {
                URL url = new URL(href);
                if (url.getProtocol().equals("http")) {
                    href = url.getProtocol() + "|" + url.getAuthority();
                }
            } catch (MalformedURLException e) {
                // not a parsable URL, report it as written
            }
            // Colons become "|", and the result is cut to 40 characters. For example a mailto link
            // turns into "mailto|" followed by the address.
            this.reportMetricValue("metainfo", "external_link", StringUtils.left(href.replace(":", "|"), 40), externalLinkLevel);
            severityLevel = externalLinkLevel;
        }
        return severityLevel;
    }

    /**
     * check embedded font usage.
     *
     * @param ele          the input node
     * @param styleAttrKey the key of style CSS declaration
     * @return the severity level
     */
    public Severity checkEmbeddedFont(Element ele, String styleAttrKey) {
        Severity severityLevel = Severity.GOOD;
        String name = ele.tagName();

        // The selector levels decide which font families count as embedded. A family with no level
        // is not reported.
        HashMap<String, Severity> levels = reporter.getSelectorLevels();
        final String fontFamilyCSS = "font-family";

        String styleAttr = CssParserSupport.getPropertyValue(ele, fontFamilyCSS, styleAttrKey);
        if (!styleAttr.isEmpty()) {
            // pickFamily chooses among the known families. The containsKey check covers the case
            // where none of them matches.
            String embeddedFont = FontUsageCollector.pickFamily(styleAttr, levels.keySet());
            if (levels.containsKey(embeddedFont)) {
                severityLevel = levels.get(embeddedFont); // may be informative or distracting.
                if (severityLevel == Severity.INFORMATIVE) {
                    // Informative fonts are recorded as metadata, at the context's own font info
                    // level, and are not logged as warnings.
                    this.reportMetricValue("metainfo", fontFamilyCSS, embeddedFont, SerializerContext.defaultFontLevel);
                } else {
                    this.reportMetricValue(name, fontFamilyCSS, embeddedFont, severityLevel);
                    logger.warn(String.format("Found %s tag <%s> with embeded font %s",
                            severityLevel, nodePath(ele), embeddedFont));
                }
            }
        }

        return severityLevel;
    }

    /**
     * check the region magnification.
     *
     * @param ele          the input node
     * @param styleAttrKey the style CSS declaration key
     * @return the severity level
     */
    public Severity checkRegMag(Element ele, String styleAttrKey) {
        Severity severityLevel = Severity.GOOD;
        // Region magnification applies only to children or comic books with metadata collection
        // on.
        if (!getChildrenBook() || !SerializerContext.metaInfoEnabled) {
            return severityLevel;
        }

        String pageId = ele.id();
        // Only elements whose id starts with "page" are treated as regmag pages.
        if (!pageId.isEmpty() && pageId.startsWith(pageType)) {
            // page for regmag
            CSSStyleDeclaration pageStd = CssParserSupport.getStyleDeclaration(ele, styleAttrKey);
            // An element with no declarations at all is skipped. Only a page with some style but
            // no width or height is reported.
            if (pageStd.getLength() == 0) {
                return severityLevel;
            }

            String width = CssParserSupport.getDeclarationValue(pageStd, widthAttr);
            String height = CssParserSupport.getDeclarationValue(pageStd, heightAttr);
            if (width.isEmpty() || height.isEmpty()) {
                severityLevel = Severity.SUSPICIOUS;
                logger.warn(String.format("Found %s tag <%s> with regmag id attrs %s",
                        severityLevel, nodePath(ele), describeAttributes(ele)));
                // The value lists the missing sizes: "width", "height" or "widthheight".
                this.reportMetricValue(regMagMissKey, pageId, (width.isEmpty() ? widthAttr : "") + (height.isEmpty() ? heightAttr : ""), severityLevel);
                StringBuilder sb = new StringBuilder();
                for (String side : boxSides) {
                    sb.append(CssParserSupport.getDeclarationValue(pageStd, side)).append("|");
                }
                // The detail reads top|right|bottom|left|width|height. Missing values appear as
                // empty fields.
                this.reportMetricValue("metainfo", "#" + pageId, sb + width + "|" + height, severityLevel);
            }
        }
        return severityLevel;
    }

    /**
     * check link rel, type and href.
     *
     * @param ele the input node
     * @return true if the link refers to an adobe page template.
     */
    public boolean checkLinkRel(Element ele) {
        if (!SerializerContext.metaInfoEnabled || !epubMode) {
            return false;
        }
        String name = ele.tagName();
        if (!name.equals("link")) {
            return false;
        }

        Severity linkSeverity = linkLevel;

        // rel, type and href are lowercased before they are compared, so case is ignored.
        String rel = ele.attr("rel").toLowerCase();
        if (!rel.equals(stylesheetRel)) {
            logger.warn(String.format("Found %s tag <%s> with link rel %s", linkSeverity, name, ele.attributes()));
            this.reportMetricValue("metainfo", "link_rel", rel, linkSeverity);
            return false;
        }

        String type = ele.attr("type").toLowerCase();
        if (!type.equals(cssMimeType)) {
            logger.warn(String.format("Found %s tag <%s> with link type %s", linkSeverity, name, ele.attributes()));
            this.reportMetricValue("metainfo", "link_type", type, linkSeverity);
            // A link with a non-CSS type stops here, unless the type names the page template. A
            // page template link goes on to the href checks.
            if (!type.contains(pageTemplateType)) {
                return false;
            }
        }

        String href = ele.attr("href").toLowerCase();
        // The href is resolved against the page's directory. A missing target is reported, but the
        // checks still continue.
        if (href.isEmpty() || !(new File((new File(ele.baseUri())).getParent(), href).exists())) {
            logger.warn(String.format("Found %s tag <%s> with link non exist href %s", linkSeverity, name, ele.attributes()));
            this.reportMetricValue("metainfo", "link_href", href, linkSeverity);
        }

        // Returns true only for an href ending in "xpgt".
        if (href.endsWith("xpgt")) {
            logger.warn(String.format("Found %s tag <%s> with adobe_templatet %s", linkSeverity, name, ele.attributes()));
            this.reportMetricValue("metainfo", "link", "adobe_template", linkSeverity);
            return true;
        }
        return false;
    }

    /**
     * check index file or not.
     *
     * @param filename the file name.
     * @return is or not.
     */
    public boolean isIndexFile(String filename) {
        // Results are cached by file name for the life of the instance and never evicted, so each
        // file name is matched once.
        Boolean isIndexPage = indexFileCache.get(filename);
        if (null == isIndexPage) {
            isIndexPage = indexNamePattern.matcher(filename).find();
            indexFileCache.put(filename, isIndexPage);
            if (isIndexPage) {
                logger.info("Found index/toc/etc file: " + filename);
            }
        }
        return isIndexPage;
    }

    /**
     * check two cover image referenced.
     */
    public void checkDuplicateCover(Document opfDoc, File epub) throws IOException {
        if (EpubUtil.hasCoverReferenced(opfDoc, epub)) {
            reportMetric("coverimage", "duplicate", coverImageLevel);
            logger.info("Found duplicate cover images " + coverImageLevel);
        }
    }

    /**
     * check the multiple text reference.
     */
    public void checkTextReference(Element opfDoc) throws IOException {
        if (EpubUtil.hasMultipleTextReferences(opfDoc)) {
            reportMetricValue("textref", "multiple", "srl error", multipleTextRefLevel);
            logger.info("Found multiple text reference" + multipleTextRefLevel);
        }
    }

    /**
     * Check metadata options of the opf file.
     */
    public void checkOpfMetadata(Element opfDoc) throws IOException {
        Map<String, String> metaOptions = EpubUtil.getMetadataOptions(opfDoc);
        for (Map.Entry<String, String> metaOption : metaOptions.entrySet()) {
            String v = metaOption.getValue();
            String name = metaOption.getKey();
            // Only the book-type values "children" and "comic" set childrenBook. Nothing here
            // clears it again once it is set.
            if (name.equals("book-type")) {
                if (v.equals("children") || v.equals("comic")) {
                    childrenBook = true;
                }
            }
            reportMetricValue("opf-metainfo", name, v, opfInfoLevel);
            logger.info("Found book type info in opf " + name + ":" + v + " : " + opfInfoLevel);
        }
    }

    public void checkOpfDcMetadata(Element opfDoc) throws IOException {
        Map<String, String> dublinCoreMetadataOptions = EpubUtil.getDublinCoreMetadata(opfDoc);
        for (Map.Entry<String, String> metaOption : dublinCoreMetadataOptions.entrySet()) {
            String v = metaOption.getValue();
            String name = metaOption.getKey();
            reportMetricValue("opf-metainfo", name, v, opfInfoLevel);
            logger.info("Found book dc info in opf " + name + ":" + v + " : " + opfInfoLevel);
        }
    }

    /**
     * Check ibook.xml
     */
    public void checkIbookXml(File epub) throws IOException {

        File xmlDoc = EpubUtil.findDisplayOptions(epub);
        if (xmlDoc != null) {
            reportMetric("ibooktype", "xml", ibookXmlLevel);
            logger.info("Found ibook xml" + ibookXmlLevel);
            checkIbookXmlOptions(xmlDoc);
        }
    }

    /**
     * Check options of the ibook xml file.
     */
    public void checkIbookXmlOptions(File xmlDoc) throws IOException {

        Elements options = EpubUtil.parseDocument(xmlDoc).select("option");
        for (Element option : options) {
            String name = option.attr("name");
            String value = option.text();
            reportMetricValue("ibookxml-info", name, value, ibookInfoLevel);
            logger.info("Found ibook xml info" + name + ":" + value + " : " + ibookInfoLevel);
        }
    }

    /**
     * check the file for metadata purposes.
     */
    public void checkFile(File epub) throws IOException {

        // Order matters: checkOpfMetadata sets childrenBook, which the later pixel and regmag
        // checks depend on.
        Document opfDoc = EpubUtil.parseDocument(EpubUtil.findRootFile(epub));
        checkTextReference(opfDoc);
        checkOpfMetadata(opfDoc);
        checkIbookXml(epub);
        checkOpfDcMetadata(opfDoc);

    }

    /**
     * check the text node.
     *
     * @param node the input node.
     * @return the severity level
     */
    public Severity checkTextNode(TextNode node) {
        Severity severityLevel = Severity.GOOD;

        String text = node.text();

        // Blank text never ends the front matter. The first non-blank text found inside body does.
        if (inFrontMatter && !StringUtils.isBlank(text)) {
            if (isInBody(node)) {
                inFrontMatter = false;
            }
            // "index" is accepted either as body text or as the document title, compared without
            // regard to case, and it must be the whole node text.
            if (!inFrontMatter || node.parent().nodeName().equals("title")) {
                if (text.toLowerCase().equals(indexName)) {
                    indexFound = true;
                    logger.info("Found index file: " + node.baseUri());
                }
            }
        }

        // check only in body
        if (inFrontMatter) {
            return severityLevel;
        }

        // The length accumulates across all text nodes the instance sees, until setCharCount
        // changes it.
        textLength += text.length();
        if (text.isEmpty()) {
            return severityLevel;
        }

        boolean nbspFound = text.contains(nbspRun);
        if (nbspFound) {
            logger.warn(String.format("Found %s %s with too many nbsps{%s} ", nbspLevel, nodePath(node), StringUtils.left(StringUtils.remove(text, "\u00A0"), 10)));
            this.reportMetricValue("text", "nbsp", "25", nbspLevel);
            severityLevel = nbspLevel;
        }

        boolean softhyphenFound = text.contains(softHyphenChar);
        if (softhyphenFound) {
            logger.warn(String.format("Found %s %s with soft hyphen ", softHyphenLevel, nodePath(node)));
            this.reportMetric("text", "soft-hyphen", softHyphenLevel);
            severityLevel = softHyphenLevel;
        }
        if (nbspFound || softhyphenFound) {
            // Marks the enclosing element as well as the text. The parent of a text node is
            // assumed to be an Element.
            CssParserSupport.flagElement((Element) node.parent());
        }
        return severityLevel;
    }

    /**
     * check node in body.
     *
     * @param node the input node.
     * @return in body or not
     */
    public boolean isInBody(TextNode node) {
        boolean isIn = false;
        Node pNode = node.parent();
        // Walks up to the root, so any body ancestor counts, not just the direct parent.
        while (pNode != null) {
            if (pNode instanceof Element) {
                if (((Element) pNode).tagName().equals("body")) {
                    isIn = true;
                    break;
                }
            }
            pNode = pNode.parent();
        }
        return isIn;
    }

    /**
     * reset the indexFound and inFrontMatter flags.
     */
    public void resetFlags() {
        indexFound = false;
        inFrontMatter = true;
    }

    /**
     * gather all attributes into one string.
     *
     * @param ele the input node
     * @return catted string
     */
    public static String describeAttributes(Element ele) {
        return formatAttributes(ele.attributes());
    }

    /**
     * join attributes to a string.
     *
     * @param attrs the input attributes
     * @return joined string
     */
    public static String formatAttributes(Attributes attrs) {
        StringBuilder sb = new StringBuilder();
        for (Attribute attr : attrs) {
            // Builds key="value" pairs, each followed by a space. Quotes inside values are not
            // escaped, so the output is only for logs.
            sb.append(attr.getKey()).append("=\"").append(attr.getValue()).append("\" ");
        }
        return sb.toString();
    }

    /**
     * get path of node from body.
     *
     * @param nd the input node
     * @return the path
     */
    public static String nodePath(Node nd) {
        StringBuilder sb = new StringBuilder();
        final Node orgNd = nd;
        String name = nd.nodeName();
        // A body element on its own returns just "body".
        if (name.equals("body")) {
            return name;
        }
        // Builds the path from the node up to, but not including, body. For example, a p in a div
        // gives "p^Hello worl@-div@-". A text node starts with "#text". With no body ancestor, the
        // path runs to the document root.
        while (nd != null) {
            name = nd.nodeName();
            if (name.equals("body")) {
                break;
            }
            sb.append(name);
            if (nd == orgNd) {
                String snippet = "";
                if (nd instanceof Element) {
                    // Only the starting node gets a snippet, its first 10 characters of text after
                    // "^".
                    snippet = "^" + StringUtils.left(((Element) nd).text(), 10);
                } else if (nd instanceof TextNode) {
                    snippet = "^" + StringUtils.left(((TextNode) nd).text(), 10);
                }
                sb.append(snippet);
            }
            sb.append("@-");
            nd = nd.parent();
        }
        return sb.toString();
    }

    /////////////////////////////////////////////
    // getter/setter

    /**
     * @return true if the book type is children or comic.
     */
    public boolean getChildrenBook() {
        return childrenBook;
    }

    /**
     * @return the textLength
     */
    public long getCharCount() {
        return textLength;
    }

    /**
     * @param textLength the textLength to set
     */
    public void setCharCount(long textLength) {
        this.textLength = textLength;
    }

    /**
     * @return whether elements hidden by display:none stay in the page: the MOBI8 rule's format
     *         shows display:none itself, the older one does not.
     */
    public boolean keepsHiddenElements() {
        return epubMode;
    }

    /**
     * @return the ruleDate
     */
    public String getEmvVersion() {
        return ruleDate;
    }

    /**
     * @param ruleDate the ruleDate to set
     */
    public void setRuleDate(String ruleDate) {
        this.ruleDate = ruleDate;
    }

    private void reportMetric(String key, String value, Severity level) {
        this.reporter.addFinding(key, value, level);
    }

    private void reportMetricValue(String key, String value, String finding, Severity level) {
        this.reporter.addFinding(key, value, finding, level);
    }

}
