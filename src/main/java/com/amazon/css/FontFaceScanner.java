package com.amazon.css;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.w3c.css.sac.InputSource;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSFontFaceRule;
import org.w3c.dom.css.CSSImportRule;
import org.w3c.dom.css.CSSMediaRule;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;
import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.css.CSSValue;
import org.w3c.dom.css.CSSValueList;
import org.w3c.dom.stylesheets.MediaList;

import com.steadystate.css.parser.CSSOMParser;

import com.amazon.analysis.css.SerializerContext;

/** Collects font-face rules from CSS and classifies the properties of style rules. */
public class FontFaceScanner
{
    /** Status of every processed rule. */
    private HashMap< CSSRule, Severity > ruleStatuses = new LinkedHashMap();

    /**
     * Map of processed style rules to the issues found in them: rule => severity => issues.
     */
    private HashMap< CSSRule, EnumMap< Severity, HashSet< TaggedName > > > ruleIssues =
        new HashMap();

    /** The parsing context used to classify properties. */
    private ParseContext context;

    /** Collected font-face font family name => font source urls. */
    private HashMap< String, Set< String > > fontUrls = new HashMap();

    /**
     * font-family => "property:value" variant key (or "" for all faces) => FontFaces map
     * (see recordFontFace method for more details)
     */
    private HashMap< String, Map< String, Set< FontFace > > > fontFamilies = new HashMap();

    private boolean hasKnownMedia = false;

    private HashSet< String > mediaTypes = new HashSet();

    private HashSet< String > selectorTexts = new HashSet();

    private static final char BYTE_ORDER_MARK = 0xFEFF;

    // All CSS property names we are monitoring.
    public static final String PROPERTY_FONT_FAMILY = "font-family";
    public static final String PROPERTY_FONT_STRETCH = "font-stretch";
    public static final String PROPERTY_FONT_STYLE = "font-style";
    public static final String PROPERTY_FONT_WEIGHT = "font-weight";
    public static final String PROPERTY_FONT_SIZE = "font-size";

    public static final String PROPERTY_SRC = "src";
    public static final String PROPERTY_COLOR = "color";
    public static final String PROPERTY_FONT = "font";

    /** Instantiate the scanner with specific parse context. */
    public FontFaceScanner(ParseContext context)
    {
        this.context = context;
    }

    /** Parse the given CSS file for possible issues with it. */
    public void parseFile(File file) throws IOException
    {
        File preprocessedFile = file;
        if (CssParserSupport.preprocessEnabled)
        {
            // Alias font-face rules and strip a leading BOM.
            preprocessedFile = fixBomFile(file);
        }

        // InputStreamReader uses the platform default charset here.
        InputStream fin = new BufferedInputStream(new FileInputStream(preprocessedFile));
        InputStreamReader reader = new InputStreamReader(fin);
        try
        {
            parseReader(reader, file.getPath());
        }
        finally
        {
            if (null != fin)
            {
                fin.close();
            }
            // Clean up.
            if (preprocessedFile != file)
            {
                // Only the temporary copy made by fixBomFile is deleted, never the caller's file.
                FileUtils.deleteQuietly(preprocessedFile);
            }
        }
    }

    public void parseString(String cssText, String sourceURI) throws IOException
    {
        String preprocessedText = cssText;
        if (CssParserSupport.preprocessEnabled)
        {
            preprocessedText = replaceFontFaceAliases(cssText);
        }

        StringReader sreader = new StringReader(preprocessedText);
        parseReader(sreader, sourceURI);
    }

    /** Parse the given reader and collect issues found. */
    public void parseReader(Reader reader, String path) throws IOException
    {
        InputSource sac = new InputSource(reader);

        CSSOMParser parser = CssParserSupport.createParser();

        CSSStyleSheet stylesheet = null;
        // Capture whatever the parser writes to System.err and log it.
        ByteArrayOutputStream target = new ByteArrayOutputStream();
        PrintStream pentry = new PrintStream(target);

        PrintStream pexit = System.err;
        // System.err is process-wide, so anything any thread prints during parsing is captured
        // here too. The finally block restores the previous stream even if parsing throws.
        System.setErr(pentry);
        try
        {
            stylesheet = parser.parseStyleSheet(sac, null, path);
        }
        finally
        {
            // Parser diagnostics go to the log as one warning and are not printed.
            if (!target.toString().isEmpty())
            {
                LogManager.getLogger(FontFaceScanner.class).warn(target.toString());
            }
            System.setErr(pexit);
        }
        // stylesheet may still be null here; processStyleSheet returns without effect in that
        // case.
        processStyleSheet(stylesheet);
    }

    /** Process entries in a style sheet. */
    public void processStyleSheet(CSSStyleSheet styleSheet)
    {
        if (null == styleSheet)
        {
            return;
        }
        processRules(styleSheet.getCssRules());
    }

    /** Process CSS rules. */
    public void processRules(CSSRuleList rules)
    {
        if (null == rules)
        {
            return;
        }

        for (int i = 0; i < rules.getLength(); i++)
        {
            processRule(rules.item(i));
        }
    }

    /** Process one CSS rule. */
    public void processRule(CSSRule rule)
    {
        if (rule instanceof CSSStyleRule)
        {
            CSSStyleRule styleRule = (CSSStyleRule) rule;
            String selector = styleRule.getSelectorText();

            // When preprocessing is on, "@font-face" is rewritten to this selector text, so the
            // parser delivers font-face rules as ordinary style rules. They must be caught before
            // the selector and pseudo-class handling below.
            if (selector.equals("css21.font-face"))
            {
                // @font-face rules are aliased as css21.font-face during preprocessing.
                processFontFace(rule, styleRule.getStyle());
                return;
            }

            // Every selector is recorded here, including the pseudo-class selectors skipped just
            // after.
            selectorTexts.add(selector);

            // Pseudo-class selectors are skipped.
            if (selector.endsWith(":hover")
                || selector.endsWith(":link")
                || selector.endsWith(":active")
                || selector.endsWith(":focus")
                || selector.endsWith(":first-child")
                || selector.endsWith(":last-child")
                || selector.endsWith(":visited"))
            {
                return;
            }

            // The length check keeps a selector made of a lone mark untouched, and substring(1)
            // never produces an empty selector.
            if (selector.length() > 1 && selector.charAt(0) == BYTE_ORDER_MARK)
            {
                // Strip a byte order mark at the start of the selector.
                try
                {
                    styleRule.setSelectorText(selector.substring(1).trim());
                }
                catch (DOMException ex)
                {
                    LogManager.getLogger(FontFaceScanner.class).warn("Parse selector error ", ex);
                    return;
                }
            }
            CSSStyleDeclaration style = styleRule.getStyle();
            Set< Severity > sds =
                classifyDeclarations(context, style, rule, ruleIssues, null);
            Iterator< Severity > iterator = sds.iterator();
            // classifyDeclarations returns an EnumSet that always contains GOOD, and an EnumSet
            // iterates in the declaration order of Severity. The first element is taken; if it is
            // GOOD, the last element in that order replaces it. A rule with only GOOD properties
            // therefore stays GOOD.
            Severity inheritedStatus = iterator.next();
            if (Severity.GOOD == inheritedStatus)
            {
                while (iterator.hasNext())
                {
                    inheritedStatus = iterator.next();
                }
            }
            ruleStatuses.put(rule, inheritedStatus);
        }
        else if (rule instanceof CSSImportRule)
        {
            CSSImportRule importRule = (CSSImportRule) rule;

            if (matchesMedia(importRule.getMedia()))
            {
                processStyleSheet(importRule.getStyleSheet());
            }
        }
        else if (rule instanceof CSSMediaRule)
        {
            CSSMediaRule mediaRule = (CSSMediaRule) rule;

            if (matchesMedia(mediaRule.getMedia()))
            {
                processRules(mediaRule.getCssRules());
            }
        }
        else if (rule instanceof CSSFontFaceRule)
        {
            processFontFace(rule, ((CSSFontFaceRule) rule).getStyle());
        }
    }

    /** Found font-face rule, process it. */
    private void processFontFace(CSSRule rule, CSSStyleDeclaration style)
    {
        String fontFamily =
            style.getPropertyValue(FontFaceScanner.PROPERTY_FONT_FAMILY);

        if (fontFamily.isEmpty())
        {
            return;
        }

        // The status is set before the url checks, so the rule stays SUSPICIOUS even when one of
        // the returns below skips it.
        ruleStatuses.put(rule, Severity.SUSPICIOUS);

        String url = style.getPropertyValue(FontFaceScanner.PROPERTY_SRC);

        CSSValue src = style.getPropertyCSSValue(FontFaceScanner.PROPERTY_SRC);

        // A src list with several entries is reduced to its first entry. The loop repeats for
        // nested lists; a one-item list is left as it is.
        while (src instanceof CSSValueList && ((CSSValueList) src).getLength() > 1)
        {
            src = ((CSSValueList) src).item(0);
        }

        if (src instanceof CSSPrimitiveValue)
        {
            // Resolve relative URL.
            try
            {
                // If getStringValue throws, url keeps the full text from getPropertyValue, and the
                // checks below run on that.
                url = ((CSSPrimitiveValue) src).getStringValue();

                CSSStyleSheet sheet = rule.getParentStyleSheet();
                String path = sheet.getHref();
                File cssPath = null;
                if (path != null)
                {
                    File cssFile = new File(path);
                    String cssDir = cssFile.getParent();
                    // A relative url is resolved against the directory of the stylesheet. It is
                    // normalized only if that file exists; otherwise the raw string is kept and
                    // tested below relative to the working directory.
                    cssPath = new File(cssDir, url);
                }

                if (cssPath != null && cssPath.exists())
                {
                    url = FilenameUtils.normalize(cssPath.getPath());
                }
            }
            catch (DOMException exception)
            {
                LogManager.getLogger(FontFaceScanner.class).warn(
                    "Error: " + exception + "; Not a url " + url + " in rule :" + rule);
            }
        }

        if (url.isEmpty())
        {
            LogManager.getLogger(FontFaceScanner.class).warn(
                "Source font url is empty: " + fontFamily);
            return;
        }

        // Sources such as local(...) name an installed font, not a file, and are not collected.
        if (url.startsWith("local"))
        {
            LogManager.getLogger(FontFaceScanner.class).warn(
                "Source font url is local. " + fontFamily + " : " + url);
            return;
        }

        // The family entry is created before the existence check, so a family whose sources are
        // all missing maps to an empty set.
        Set< String > fontUrl = fontUrls.get(fontFamily);
        if (null == fontUrl)
        {
            fontUrl = new HashSet();
            fontUrls.put(fontFamily, fontUrl);
        }

        // Only urls of existing files reach fontUrls and fontFamilies.
        File testFontFile = new File(url);
        if (!testFontFile.exists())
        {
            LogManager.getLogger(FontFaceScanner.class).warn(
                "Source font url does not exist. " + fontFamily + " : " + url);
            return;
        }
        fontUrl.add(url);

        recordFontFace(style, fontFamily, url);
    }

    /** Record font face metadata indexed by family and variant properties. */
    private void recordFontFace(CSSStyleDeclaration style, String fontFamily, String fontUrl)
    {
        // Strip the quotes (if any).
        String fontFamilyStripped = fontFamily;
        // This assumes the value is wrapped in a matching quote pair and drops the first and last
        // characters, e.g. "\"Foo\"" becomes "Foo".
        if (fontFamily.startsWith("\"") || fontFamily.startsWith("'"))
        {
            fontFamilyStripped = fontFamilyStripped.substring(1, fontFamilyStripped.length() - 1);
        }

        String fontStretch = style.getPropertyValue(FontFaceScanner.PROPERTY_FONT_STRETCH);

        String fontStyle = style.getPropertyValue(FontFaceScanner.PROPERTY_FONT_STYLE);
        String fontWeight = style.getPropertyValue(FontFaceScanner.PROPERTY_FONT_WEIGHT);

        String fontSize = style.getPropertyValue(FontFaceScanner.PROPERTY_FONT_SIZE);

        FontFace fontFace = new FontFace(fontFamilyStripped, fontStyle, fontWeight, fontStretch,
            fontSize, fontUrl);
        // Variant properties are used as keys to the FontFaces of a family.
        Map< String, Set< FontFace > > vvMap = fontFamilies.get(fontFamilyStripped);
        if (vvMap == null)
        {
            vvMap = new HashMap();
            // Add the whole font.
            vvMap.put("", new HashSet());
            fontFamilies.put(fontFamilyStripped, vvMap);
        }
        // The empty key collects every face of the family.
        vvMap.get("").add(fontFace);

        // Only stretch, style and weight are indexed; font-size is kept on the FontFace but gets
        // no key.
        addFontVariant(FontFaceScanner.PROPERTY_FONT_STRETCH, fontStretch, fontFace, vvMap);
        addFontVariant(FontFaceScanner.PROPERTY_FONT_STYLE, fontStyle, fontFace, vvMap);
        addFontVariant(FontFaceScanner.PROPERTY_FONT_WEIGHT, fontWeight, fontFace, vvMap);
    }

    /** Add font variant metadata to the font index. */
    private void addFontVariant(String key, String value, FontFace fontFace,
        Map< String, Set< FontFace > > vvMap)
    {
        // A missing variant counts as "normal", so a face without font-weight is stored under
        // "font-weight:normal", next to faces that state it.
        if (value.isEmpty())
        {
            value = "normal";
        }
        key = key + ":" + value;

        // Add the variant FontFace entry.
        Set< FontFace > variantEntries = vvMap.get(key);
        if (variantEntries == null)
        {
            variantEntries = new HashSet();
            vvMap.put(key, variantEntries);
        }
        variantEntries.add(fontFace);
    }

    /**
     * Classify the properties of the style declaration, store the issues found for the rule
     * and return the set of severities found (always including GOOD).
     */
    public static Set< Severity > classifyDeclarations(ParseContext context,
        CSSStyleDeclaration style, CSSRule rule,
        @SuppressWarnings("rawtypes") HashMap ruleIssues, String filter)
    {
        EnumMap< Severity, HashSet< TaggedName > > ruleProperties = new EnumMap(Severity.class);
        // An entry is stored even when no issue is found, so every classified rule has a (possibly
        // empty) map.
        ruleIssues.put(rule, ruleProperties);

        Set< Severity > inheritedStatus = EnumSet.of(Severity.GOOD);

        for (int i = 0; i < style.getLength(); i++)
        {
            String property = style.item(i);

            CSSValue value = style.getPropertyCSSValue(property);

            String valueText = value.getCssText();

            Severity status = context.getPropertySeverity(filter, property, valueText);

            if (Severity.GOOD != status)
            {
                HashSet< TaggedName > bad = ruleProperties.get(status);

                if (null == bad)
                {
                    bad = new HashSet();
                    ruleProperties.put(status, bad);
                }

                // Issues are grouped by severity; a property with the same name and value tag is
                // stored once per severity.
                bad.add(new TaggedName("cssstyle", property, valueText));

                inheritedStatus.add(status);
            }
        }

        return inheritedStatus;
    }

    /**
     * Return the selected list of rules which have issues of the specified status (or statuses).
     */
    public List< CSSRule > getRulesWithStatus(Set< Severity > selectedStatus)
    {
        List< CSSRule > rules = new ArrayList();

        // ruleStatuses is a LinkedHashMap, so rules come back in the order they were first
        // processed.
        for (Map.Entry< CSSRule, Severity > bad : ruleStatuses.entrySet())
        {
            if (selectedStatus.contains(bad.getValue()))
            {
                rules.add(bad.getKey());
            }
        }

        return rules;
    }

    /** Return the status recorded for the rule. */
    public Severity getStatus(CSSRule rule)
    {
        // Returns null for a rule that was never processed or whose font-face had no family.
        return ruleStatuses.get(rule);
    }

    /** Get issues with the given rule. */
    public Set< TaggedName > getIssues(CSSRule rule, EnumSet< Severity > requestedSeverity)
    {
        EnumMap< Severity, HashSet< TaggedName > > ruleIssueMap = ruleIssues.get(rule);
        // The caller is allowed to alter the set.
        HashSet< TaggedName > effectiveIssues = new HashSet();

        if (ruleIssueMap != null)
        {
            Set< Map.Entry< Severity, HashSet< TaggedName > > > entries =
                ruleIssueMap.entrySet();
            // Only issues of the requested severities are returned.
            for (Map.Entry< Severity, HashSet< TaggedName > > entry : entries)
            {
                if (!requestedSeverity.contains(entry.getKey()))
                {
                    continue;
                }
                // Sets from the stored map are copied into a new set, so the stored issues are not
                // exposed.
                effectiveIssues.addAll(entry.getValue());
            }
        }
        return effectiveIssues;
    }

    /** Return all collected font-face font family names => font urls. */
    public HashMap< String, Set< String > > getFontUrls()
    {
        // The live map is returned; changes by the caller affect this scanner.
        return fontUrls;
    }

    public Map< String, Map< String, Set< FontFace > > > getFontFamilies()
    {
        return fontFamilies;
    }

    public boolean hasKnownMedia()
    {
        return hasKnownMedia;
    }

    public HashSet< String > getMediaTypes()
    {
        return mediaTypes;
    }

    public HashSet< String > getSelectorTexts()
    {
        return selectorTexts;
    }

    /** Return true if the given media list may apply to the stylesheet. */
    private boolean matchesMedia(MediaList medias)
    {
        boolean noExperimentalMediaMatched = false;
        // Known media that conflict with the experimental format setting do not count as a match.
        boolean experimentalFormat = context.isExperimentalFormat();
        for (int i = 0; i < medias.getLength(); i++)
        {
            String mediaText = medias.item(i);
            // Every media name is recorded, matched or not.
            mediaTypes.add(mediaText);

            if (SerializerContext.FORMAT_VALUES.contains(mediaText))
            {
                hasKnownMedia = true;

                if (SerializerContext.isConflictingFormat(experimentalFormat, mediaText))
                {
                    continue;
                }
            }

            // Reached for unknown media and for known media that do not conflict.
            noExperimentalMediaMatched = true;
        }

        // Unknown media types are assumed to match; an empty media list matches too.
        return noExperimentalMediaMatched || medias.getLength() == 0;
    }

    /**
     * Reads the input file, replaces font-face aliases and strips a leading BOM. If the content
     * changed, it is written to a temporary file which is returned; otherwise the input file is.
     */
    private File fixBomFile(File file)
    {
        File dest = file;
        try
        {
            String original = FileUtils.readFileToString(file);
            // An empty file is returned as it is; this also keeps charAt(0) below from throwing.
            if (original.isEmpty())
            {
                LogManager.getLogger(FontFaceScanner.class).warn(
                    "Empty CSS file ?! " + file.getAbsolutePath());
                return file;
            }

            String content = replaceFontFaceAliases(original);
            // content is never empty here, because the input was not empty and each replacement is
            // non-empty.
            if (content.charAt(0) == BYTE_ORDER_MARK)
            {
                content = content.substring(1);
            }

            // When nothing changed, no temporary file is made. parseFile deletes the file only
            // when it differs from the input.
            if (original.equals(content))
            {
                return file;
            }

            // The temporary file is deleted by parseFile after parsing.
            dest = File.createTempFile("CSS21_", "_tmp.css");
            FileUtils.writeStringToFile(dest, content);
        }
        catch (IOException e)
        {
            LogManager.getLogger(FontFaceScanner.class).warn("file i/o error", e);
            // On an I/O error the input is parsed unprocessed, so font-face aliasing does not
            // apply to it.
            dest = file;
        }
        return dest;
    }

    /** Replaces font-face rules and mso-font-alt properties with their aliases. */
    private String replaceFontFaceAliases(String content)
    {
        // @font-face => css21.font-face so that font-face rules are seen as style rules.
        String newContent = StringUtils.replaceEach(content,
            new String[] {"@font-face", "@FONT-FACE", "mso-font-alt"},
            new String[] {"css21.font-face", "css21.font-face", "*mso-font-alt"});
        return newContent;
    }
}
