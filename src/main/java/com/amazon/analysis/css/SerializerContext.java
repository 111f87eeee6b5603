/*
 * Collects style-check findings for one document and applies parsed CSS to a jsoup element tree.
 * Each finding is a TaggedName counted in a multiset per Severity. addFinding decides the bucket:
 * INFORMATIVE findings whose rule name is not a special key go to a separate informative bucket.
 * Stylesheets come from files, which are parsed once per path and cached, or from inline text.
 * Both pass through applyStylesheet, which attaches each matched rule to a per-element
 * ElementStyle when useNewStyles is set; applyInlineStyle then merges inline text, computes the
 * style and hands it to the font tracker. Font data gathered through startElementStyle,
 * recordTextNode and endElementStyles is turned into findings by the report methods, and
 * getLevelCounts and describeFindings read the buckets out. Static flags and levels, shared by
 * every instance, decide what gets reported.
 */
package com.amazon.analysis.css;

import com.amazon.css.*;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;
import org.jsoup.select.Selector;
import org.w3c.dom.css.CSSFontFaceRule;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;

/**
 * Holds per-document state: the finding buckets, caches keyed by file path or font name, and the
 * font tracker. The static fields below are shared by every instance.
 */
public class SerializerContext {

    /** Attribute names holding the computed styles of an element.
     */
    public static final String NEW_STYLE_ATTR = "cssnewstyle";
    /**
     * Only touched here by stripStyleAttributes, which removes it together with NEW_STYLE_ATTR.
     */
    public static final String NEW_STYLE_TAG_ATTR = "cssnewstyle_tag";

    /**
     * Used as the element name of metadata findings such as char count, EMV version, MOBI8 rule,
     * tag names and CSS selectors.
     */
    public static final String METAINFO_TAG = "metainfo";
    public static final String METAINFO_FONTEM = "metainfo_fontem";
    public static final String METAINFO_FONTPT = "metainfo_fontpt";
    public static final String META_FONTSIZE = "meta_fontsize";
    public static final String META_RELA_FONTSZ = "meta_relafontsz";
    /**
     * Element name under which rateFontFile records a font name with its PostScript name.
     */
    public static final String FONTINFO_TAG = "fontinfo";

    public static final String OPF_METAINFO = "opf-metainfo";
    public static final String FONT_METAINFO = "font-metainfo";
    public static final String FONT_SIZE_SAVE = "font_size_save";
    public static final String FONTFILE_INFO = "fontfile_info";
    public static final String EXTERNAL_LINK = "external_link";

    /**
     * Rule name of the GOOD finding that reportCharCount writes and getLevelCounts reads back.
     */
    public static final String CHAR_COUNT_KEY = "char count";
    public static final String EMV_VERSION_KEY = "emv version";

    /** Metadata keys.
     */
    public static HashSet<String> META_KEYS = new HashSet<String>(Arrays.asList(METAINFO_TAG,
                                                                                METAINFO_FONTEM,
                                                                                OPF_METAINFO,
                                                                                FONT_METAINFO,
                                                                                FONTINFO_TAG,
                                                                                FONT_SIZE_SAVE,
                                                                                FONTFILE_INFO,
                                                                                METAINFO_FONTPT,
                                                                                META_FONTSIZE,
                                                                                META_RELA_FONTSZ));

    /** Results bucketed by level.
     */
    final EnumMap<Severity, HashMultiset<TaggedName>> levelBuckets;


    /** Informative findings that do not get bucketed with level,
     *  except for the special keys.
     */
    final HashMultiset<TaggedName> informativeBucket;

    /**
     * Scanner cache keyed by stylesheet path. Only files that parse successfully are stored, so a
     * failing file is parsed again on each call.
     */
    private HashMap<String, FontFaceScanner> fontFaceScanners;
    /**
     * Font file level cache keyed by path, so rateFontFile inspects and records each file once.
     */
    private HashMap<String, Severity> fontPathLevels;
    /**
     * Font name, with quotes stripped, mapped to the highest level among its font files.
     * clearPending empties it.
     */
    private HashMap<String, Severity> selectorLevels;
    private Logger logger;
    private ParseContext policy;
    /**
     * Drained by clearPending, which removes each entry from the policy.
     */
    private HashSet<TaggedName> pendingRemovals;
    /**
     * Divisor for the percentages in reportOriginalFontSizes. Set by countCharacters or
     * setTextLength.
     */
    private long charCount;
    private StyleChecker statsTracker;
    /**
     * embeddedFontFound is set when rateFontFile detects a CFF font. fontInfoFound is set when any
     * font file is first inspected. Neither is ever reset.
     */
    private boolean embeddedFontFound, fontInfoFound;
    private FontUsageCollector fontTracker;
    /**
     * Stays null until reportFontNames runs; getFontEntries substitutes an empty list before that.
     */
    private List<FontUsageCollector.FontFileStats> fontEntries;
    private String sourceName;
    /**
     * Sticky flags set by applyInlineStyle: the first once an element has two or more font
     * families, the second once it has two or more colors.
     */
    private boolean multiStyleFlag, multiStyleFlagB;
    /**
     * amznid attribute values of elements with two or more backgrounds and no background image.
     */
    private Set<String> flaggedStyles;

    /**
     * Font names and file stems are cut with StringUtils.right to their last 40 characters, so a
     * 50-character stem loses its first 10.
     */
    public static final int FILENAME_MAX_LENGTH = 40;

    /** Levels that are reported.
     */
    public static EnumSet<Severity> reportedLevels = EnumSet.complementOf(EnumSet.of(Severity.GOOD));

    /** MOBI8 rule key.
     */
    public static final String MOBI8_RULE_KEY = "MOBI8 rule";

    /**
     * Media query values naming an output format; isConflictingFormat rejects the one that does
     * not match the policy.
     */
    public static final String KF8_FORMAT = "amzn-kf8";
    public static final String MOBI_FORMAT = "amzn-mobi";
    public static HashSet<String> FORMAT_VALUES = new HashSet<String>(Arrays.asList(KF8_FORMAT, MOBI_FORMAT));

    /** The boolean flag turns on or off the actual computation.
     */
    public static boolean useNewStyles = true;

    /** Mark special input run.
     */
    public static String SPECIAL_RUN_KEY = "special_run";
    public static String SPECIAL_RUN_VALUE = "n/a";
    /**
     * INFORMATIVE findings with these rule names skip the informative bucket and are counted in
     * the level buckets.
     */
    public static HashSet<String> SPECIAL_KEYS = new HashSet<String>(Arrays.asList(SPECIAL_RUN_KEY,
      CHAR_COUNT_KEY, EMV_VERSION_KEY, MOBI8_RULE_KEY));

    // These specify what to include in the report.
    public static boolean reportTags = false;
    /**
     * Has effect only when reportTags and reportFontDetails are also true, and only for img and
     * table elements.
     */
    public static boolean reportFileNames = true;
    public static boolean reportCssSelectors = false;
    public static boolean reportExtra = false;
    public static boolean reportFontDetails = false;

    /**
     * Together with reportFontDetails it enables the font usage collector for MOBI8 policies. It
     * also turns on the map dump in dumpFontMap.
     */
    public static boolean debugMode = true;

    /** Keeps the elements that display:none hides instead of emptying them.
     */
    public static boolean KEEP_HIDDEN = false;

    /** Turn the metadata checks and the external link check of the style checker on or off.
     */
    public static boolean metaInfoEnabled = true;
    public static boolean externalLinksEnabled = true;

    /**
     * Matches at these levels are recorded by flagSelectorMatches but not queued for style
     * removal.
     */
    public static EnumSet<Severity> skippedLevels = EnumSet.of(Severity.GOOD, 
                                                               Severity.SUSPICIOUS);

    /**
     * Level that rateFontFile returns when the policy is not MOBI8.
     */
    public static Severity suspiciousLevel = Severity.SUSPICIOUS;
    public static Severity distractingLevel = Severity.DISTRACTING;
    public static Severity mediaQueryLevel = Severity.INFORMATIVE;
    public static Severity cssSelectorLevel = Severity.INFORMATIVE;
    /**
     * Read by reportElementMetadata; checkElementAttributes declares a local variable of the same
     * name and does not read this field.
     */
    public static Severity tagLevel = Severity.INFORMATIVE;
    public static Severity fileNameLevel = Severity.INFORMATIVE;
    /**
     * Starting level for each stylesheet font in applyStylesheet, and the base result of
     * rateFontFile under MOBI8.
     */
    public static Severity defaultFontLevel = Severity.INFORMATIVE;
    public static Severity fontSizeLevel = Severity.INFORMATIVE;

    /**
     * Constructs a blank (and mostly useless) context.
     */
    public SerializerContext() {
        // Uses an empty rule map; the null logger falls back to the class logger.
        this(new ParseContext(new HashMap<TaggedName, Severity>()), null);
    }


    /**
     * Constructs a context for parsing with an externalized policy.
     */
    public SerializerContext(ParseContext policy, Logger logger) {
        // Every Severity gets an empty multiset, so levelBuckets.get returns a bucket for any
        // non-null level.
        Severity[] allLevels = Severity.values();
        this.levelBuckets = new EnumMap<Severity, HashMultiset<TaggedName>>(Severity.class);
        for (Severity level : allLevels) {
            HashMultiset<TaggedName> notes = HashMultiset.create();
            this.levelBuckets.put(level, notes);
        }
        this.informativeBucket = HashMultiset.create();
        this.fontFaceScanners = new HashMap<String, FontFaceScanner>();
        this.fontPathLevels = new HashMap<String, Severity>();
        this.selectorLevels = new HashMap<String, Severity>();
        this.logger = logger;
        if (null == logger) {
            this.logger = LogManager.getLogger(SerializerContext.class);
        }
        this.policy = policy;
        this.pendingRemovals = new HashSet<TaggedName>();
        this.charCount = 0;
        this.embeddedFontFound = false;
        this.fontInfoFound = false;
        // The checker receives this context back, so it can record findings through it.
        this.statsTracker = new StyleChecker(this, policy.isMobi8Rule(), logger);
        this.fontTracker = new FontUsageCollector();
        // A static call, so it is not tied to this instance. It is on only for MOBI8 policies with
        // debugMode or reportFontDetails, and reportFontStats checks it through isActive.
        FontUsageCollector.setActive((debugMode || reportFontDetails) && policy.isMobi8Rule());
        this.multiStyleFlagB = false;
        this.multiStyleFlag = false;
        this.flaggedStyles = new HashSet<String>();
    }



    //
    // --- element stylesheet interface ---
    //

    /** Adds a finding without a value.
     */
    public void addFinding(String elementName, String ruleName, Severity level) {
        addFinding(elementName, ruleName, null, level);
    }


    /** Adds a finding under the given level.
     */
    public void addFinding(String elementName, String ruleName, String ruleValue, Severity level) {
        // level must not be null, because the bucket lookup would yield null.
        TaggedName note = new TaggedName(elementName, ruleName, ruleValue);
        // For example, an INFORMATIVE "char count" finding lands in the INFORMATIVE level bucket
        // and is counted by getLevelCounts, while an INFORMATIVE attribute finding goes to
        // informativeBucket and is not.
        if (Severity.INFORMATIVE.equals(level) && !SPECIAL_KEYS.contains(ruleName)) {
            this.informativeBucket.add(note);
        } else {
            this.levelBuckets.get(level).add(note);
        }
    }


    public FontUsageCollector.Summary getFontSummary() {
        return this.fontTracker.getSummary();
    }


    /** Checks a tag and its attributes against the policy, records and logs the findings.
     * @return the levels found.
     */
    public EnumSet<Severity> checkElementAttributes(String tagName, Attributes attrs) {
        EnumSet<Severity> res = EnumSet.noneOf(Severity.class);
        // The tag is checked with wildcard attribute and value first. A non-GOOD tag gives one
        // finding with a null rule name, and its attributes are then not examined.
        Severity tagLevel = this.policy.getLevel(tagName, "*", "*");
        if (tagLevel != Severity.GOOD) {
            addFinding(tagName, null, tagLevel);
            this.logger.warn(String.format("Found %s tag <%s>",
                                           tagLevel,
                                           tagName + " " + StyleChecker.formatAttributes(attrs)));
            res.add(tagLevel);
        } else {
            for (Attribute attr : attrs) {
                String attrName = attr.getKey();
                String attrValue = attr.getValue();
                // Attribute name level, with any value. Only GOOD or INFORMATIVE lead to a second
                // lookup with the actual value.
                Severity attrLevel = this.policy.getLevel(tagName, attrName, "*");
                if (Severity.GOOD == attrLevel || Severity.INFORMATIVE == attrLevel) {
                    if (Severity.INFORMATIVE == attrLevel) {
                        // An INFORMATIVE name is recorded even when the value then rates GOOD.
                        // That case continues below, so it adds nothing to the returned set.
                        addFinding(tagName, attrName, attrValue, attrLevel);
                    }
                    attrLevel = this.policy.getLevel(tagName, attrName, attrValue);
                    // Common case - OK attribute.
                    if (Severity.GOOD == attrLevel) {
                        continue;
                    }
                    // For example, name INFORMATIVE and value SUSPICIOUS yields two findings, an
                    // INFORMATIVE one and a SUSPICIOUS one, and adds SUSPICIOUS to the result.
                    addFinding(tagName, attrName, attrValue, attrLevel);
                } else {
                    // Any other name-level result is recorded without the value.
                    addFinding(tagName, attrName, attrLevel);
                }
                // INFORMATIVE results are not logged but are still returned.
                if (Severity.INFORMATIVE != attrLevel) {
                    this.logger.warn(String.format("Found %s tag <%s> with attr:%s=\"%s\"",
                                                   attrLevel,
                                                   tagName,
                                                   attrName,
                                                   attrValue));
                }
                res.add(attrLevel);
            }
        }
        return res;
    }


    /** For some top level concerns (filename as tag) which doesn't have a value for the key.
     */
    public void addFinding(TaggedName tag, Severity level) {
        // Goes straight to the level bucket, bypassing the informative routing of the string
        // overloads.
        this.levelBuckets.get(level).add(tag);
    }
    

    /** Parses a stylesheet file once, records and logs results, then applies it.
     */
    public void processCssFile(Element headElement, File styleFile) {
        // Cache lookup by path. Rule names and selectors are reported only on the first parse, so
        // a stylesheet linked from many pages is counted once.
        FontFaceScanner scanner = fontFaceScanners.get(styleFile.getPath());
        if (null == scanner) {
            scanner = new FontFaceScanner(this.policy);
            try {
                scanner.parseFile(styleFile);
                reportRuleNames(scanner);
                reportSelectors(scanner);
            } catch (IOException e) {
                this.logger.info("Failed to process css file: " + styleFile);
                // A failed parse is not cached and no rules are applied.
                return;
            }
            this.fontFaceScanners.put(styleFile.getPath(), scanner);
        }
        // Runs on every call, cached or not, because each call can target a different element
        // tree.
        applyStylesheet(headElement, scanner);
    }


    public void processInlineCss(Element headElement, String cssText) {
        // Inline CSS is parsed fresh each time, with the head element's base URI passed along, and
        // reported on every call.
        FontFaceScanner scanner = new FontFaceScanner(this.policy);
        try {
            scanner.parseString(cssText,
                                headElement.baseUri());
        } catch (IOException e) {
            this.logger.info("Failed to parse css: " + cssText);
            return;
        }
        reportRuleNames(scanner);
        reportSelectors(scanner);
        applyStylesheet(headElement, scanner);
    }


    /** Sets the style attribute to the given value then matches and logs.
     * @return the reported levels found, or an empty set on parse error.
     */
    public EnumSet<Severity> applyInlineStyle(Element tag, String cssText) {
        EnumSet<Severity> res = EnumSet.noneOf(Severity.class);
        CSSStyleDeclaration styleDecl = null;
        try {
            if (useNewStyles) {
                // Reuses the ElementStyle that applyStylesheet may have created for matched rules,
                // or creates and registers one.
                ElementStyle cascadedStyle = CssParserSupport.getElementStyle(tag);
                if (null == cascadedStyle) {
                    cascadedStyle = new ElementStyle(tag);
                    CssParserSupport.setElementStyle(tag, cascadedStyle);
                }
                // Empty text leaves any inline style unchanged, but the style is still computed.
                if (!cssText.isEmpty()) {
                    cascadedStyle.setInlineStyleText(cssText);
                }
                styleDecl = cascadedStyle.getComputedStyle();
                if (cascadedStyle.getFontFamilyCount() >= 2) {
                    this.multiStyleFlag = true;
                }
                if (cascadedStyle.getColorCount() >= 2) {
                    this.multiStyleFlagB = true;
                }
                // A missing amznid attribute adds the empty string, since jsoup returns "" for
                // absent attributes.
                if (cascadedStyle.getBackgroundCount() >= 2 && !cascadedStyle.hasBackgroundImage()) {
                    this.flaggedStyles.add(tag.attr("amznid"));
                }
                // The computed CSS text is kept on the element until stripStyleAttributes removes
                // it.
                tag.attr(NEW_STYLE_ATTR, styleDecl.getCssText());
            } else {
                // Without the new styles only the inline text is parsed, with no cascade.
                styleDecl = CssParserSupport.parseStyle(cssText);
            }
            // The font tracker receives the style before classification. On a parse error it is
            // never called and an empty set is returned.
            startElementStyle(tag, styleDecl);
        } catch (IOException e) {
            this.logger.error("Failed to parse css: " + cssText);
            return res;
        }
        HashMap<String, Object> levelMap = new HashMap<String, Object>();
        // classifyDeclarations fills levelMap, and the per-level notes are read from its null key.
        Set<Severity> statuses = FontFaceScanner.classifyDeclarations(this.policy, styleDecl, null, levelMap, tag.tagName());
        EnumMap<Severity,HashSet<TaggedName>> byStatus = (EnumMap<Severity,HashSet<TaggedName>>) levelMap.get(null);
        for (Severity status : statuses) {
            // reportedLevels excludes GOOD, so only non-GOOD notes are recorded.
            if (reportedLevels.contains(status)) {
                HashSet<TaggedName> notes = byStatus.get(status);
                for (TaggedName note : notes) {
                    if (status != Severity.INFORMATIVE) {
                        this.logger.warn(String.format("Found %s tag <%s> with %s",
                                                       status,
                                                       StyleChecker.nodePath(tag),
                                                       note));
                    }
                    // The ".c" suffix keeps style findings apart from tag findings, so a p element
                    // is recorded as "p.c".
                    addFinding(tag.tagName() + ".c", note.getType(), note.getValue(), status);
                    res.add(status);
                }
            }
        }
        return res;
    }


    /** Returns true if elements had multiple styles (non-inherited fonts) 
     */
    public boolean hasStyleMatches() {
        // Returns the font family flag from applyInlineStyle.
        return multiStyleFlag;
    }


    /** Returns true if elements had multiple styles (non-inherited fonts) 
     */
    public boolean hasTagStyleMatches() {
        // Returns the color count flag from applyInlineStyle, not a font flag.
        return multiStyleFlagB;
    }


    /** Applies stylesheet rules and logs results.
     */
    public void applyStylesheet(Element headElement, FontFaceScanner scanner) {
        EnumSet<Severity> levelsToCheck = reportedLevels;
        if (useNewStyles) {
            // With the new styles every rule, whatever its level, must feed the cascade, so all
            // levels are fetched.
            levelsToCheck = EnumSet.allOf(Severity.class);
            // Collect attributes for font name -> font file matching.
            HashMap<String, Set<String>> matchedFonts = scanner.getFontUrls();
            this.fontTracker.describeFonts(scanner.getFontFamilies());
            for (Entry<String, Set<String>> fontEntry : matchedFonts.entrySet()) {
                Set<String> fnNames = fontEntry.getValue();
                String fontName = fontEntry.getKey();
                // Keep the higher level.
                Severity fontStatus = this.defaultFontLevel;
                // Keeps the greatest level by Severity ordinal across the font's files. A font
                // with no files keeps defaultFontLevel.
                for (String fnName : fnNames) {
                    Severity ff = rateFontFile(new File(fnName), fontName);
                    if (ff.compareTo(fontStatus) > 0) {
                        fontStatus = ff;
                    }
                }
                // Strip surrounding quotes.
                if (fontName.startsWith("\"") || fontName.startsWith("'")) {
                    // Cuts the first and the last character, so 'Foo' becomes Foo, assuming a
                    // matching closing quote.
                    fontName = fontName.substring( 1, fontName.length() - 1);
                }
                this.selectorLevels.put(fontName, fontStatus);
            }
        }
        List<CSSRule> checkStatus = scanner.getRulesWithStatus(levelsToCheck);
        for (CSSRule rule : checkStatus) {
            TaggedName cssNote = null;
            if (!useNewStyles) {
                // Only the first one counts.
                Set<TaggedName> notes = scanner.getIssues(rule, levelsToCheck);
                if (!notes.isEmpty()) {
                    cssNote = notes.iterator().next();
                } else {
                    cssNote = new TaggedName("cssstyle", "fontface");
                }
            }
            if (rule instanceof CSSStyleRule) {
                String selectorExpr = ((CSSStyleRule)rule).getSelectorText();
                String matchingResult = null;
                Elements matchingElements;
                try {
                    // Matches only within headElement's subtree. Rules whose selectors jsoup
                    // cannot parse are skipped with a warning.
                    matchingElements = headElement.select(selectorExpr);
                } catch (Selector.SelectorParseException e) {
                    this.logger.warn("css sheet parse error: " + e + " on " + rule);
                    continue;
                } catch (IllegalArgumentException e) {
                    this.logger.warn("css sheet argument error: " + e + " on " + rule);
                    continue;
                }
                String selectorTrimmed = selectorExpr.trim().toLowerCase();
                // The lower-cased selector list is split on commas and each part is stripped, so
                // "H1, .a" gives {"h1", ".a"}.
                HashSet<String> selectorSet = new HashSet<String>(Arrays.asList(StringUtils.stripAll(selectorTrimmed.split(","))));
                for (Element elem : matchingElements) {
                    if (useNewStyles) {
                        ElementStyle cascadedStyle = CssParserSupport.getElementStyle(elem);
                        if (null == cascadedStyle) {
                            cascadedStyle = new ElementStyle(elem);
                            CssParserSupport.setElementStyle(elem, cascadedStyle);
                        }
                        cascadedStyle.addRule((CSSStyleRule)rule, selectorSet);
                    } else {
                        String elemName = elem.tagName();
                        this.logger.warn("Found incompatiable tag <" + StyleChecker.nodePath(elem) + 
                                         "> with " + cssNote);
                        addFinding(elemName, cssNote.getType(), cssNote.getValue(), scanner.getStatus(rule));
                    }
                }
            } else if (rule instanceof CSSFontFaceRule) {
                if (!useNewStyles) {
                    // Font-face rules are recorded only on the old path; the new path reads their
                    // fonts through getFontUrls above.
                    addFinding(cssNote, scanner.getStatus(rule));
                }
            }
        }
    }


    //
    // --- serialize interface ---
    //

    public HashMultiset<TaggedName> getLevelBucket(Severity level) {
        // Returns the live multiset, so changes show in later counts.
        return this.levelBuckets.get(level);
    };


    /** Returns statistics on checks found.  Note: This and
     * describeFindings are the primary serialize interfaces.
     * @see getLevelBucket(Severity level)
     * @see describeFindings()
     */
    public Map<String, Integer> getLevelCounts() {
        Map<String, Integer> res = new HashMap<String, Integer>();
        for (Severity level : Severity.values()) {
            // Sizes count duplicates; a finding added three times counts three.
            res.put(level.toString(), this.levelBuckets.get(level).size());
        }
        HashMultiset<TaggedName> goodies = this.levelBuckets.get(Severity.GOOD);
        for (TaggedName goodie : goodies) {
            // The first METAINFO char count finding in the GOOD bucket wins. Integer.valueOf needs
            // its text to fit an int.
            if (SerializerContext.METAINFO_TAG.equals(goodie.getName()) &&
                SerializerContext.CHAR_COUNT_KEY.equals(goodie.getType())) {
                res.put(SerializerContext.CHAR_COUNT_KEY, Integer.valueOf(goodie.getValue()));
                break;
            }
        }
        return res;
    }


    /** Returns sorted, consolidated list of styles in the context.
     * @see getLevelCounts() - duplicates some of the functionality.
     */
    public List<String> describeFindings() {
        List<String> res = new LinkedList<String>();
        for (Severity level : this.levelBuckets.keySet()) {
            HashMultiset<TaggedName> notes = this.levelBuckets.get(level);
            for (Multiset.Entry<TaggedName> tagCount : notes.entrySet()) {
                StringBuilder b = new StringBuilder();
                final TaggedName tag = tagCount.getElement();
                // Each distinct finding becomes "tag:count:level". For example, one added twice at
                // a level gives "<tag>:2:<level>". The list is then sorted as plain strings.
                res.add(b.append(tag.toString()).
                        append(":").append(notes.count(tag)).
                        append(":").append(level).
                        toString());
            }
        }
        Collections.sort(res);
        return res;
    }


    // Purges removal candidates.
    public void clearPending() {
        // Uses the iterator's remove, so the set can be emptied while it is being walked.
        for (Iterator<TaggedName> sni = pendingRemovals.iterator();
             sni.hasNext();) {
            policy.removeRule(sni.next());
            sni.remove();
        }
        // Computed styles and the font name levels are cleared. The scanner and font file caches
        // survive.
        CssParserSupport.clearStyles();
        this.selectorLevels.clear();
    }


    /** Removes the computed style attributes.
     * @param dom is the page source the attributes are to be removed from.
     */
    public void stripStyleAttributes(Element dom) {
        // getAllElements includes dom itself.
        Elements elems = dom.getAllElements();
        for (Element elem : elems) {
            elem.removeAttr(NEW_STYLE_ATTR);
            elem.removeAttr(NEW_STYLE_TAG_ATTR);
        }
    }


    /** Records and logs the elements matched by the policy's selectors.
     * <p>
     * @param dom is the page source the selectors will be applied to. 
     * @param cleanAsWell also removes the styles of matches at reported levels.
     */
    public void flagSelectorMatches(Element dom, boolean cleanAsWell) {
        HashMap<String, Severity> rules = policy.getSelectorRules();
        LinkedList<Element> toClean = new LinkedList<Element>();
        for (Entry<String, Severity> rec : rules.entrySet()) {
            String selector = rec.getKey();
            // Each policy selector runs over the whole tree, and every match is recorded whatever
            // its level.
            Elements matches = dom.select(selector);
            final Severity effectiveLevel = rec.getValue();
            for (Element elem : matches) {
                String matchingTagName = elem.tagName();
                this.logger.warn(String.format("Found %s tag <%s> with attr {%s} by selector: %s",
                                               effectiveLevel,
                                               StyleChecker.nodePath(elem),
                                               StyleChecker.describeAttributes(elem),
                                               selector));
                addFinding(matchingTagName, "selector", selector, effectiveLevel);
                if (null != effectiveLevel && !skippedLevels.contains(effectiveLevel)) {
                    toClean.add(elem);
                }
            }
        }
        // Styles are removed only after all selectors have matched.
        if (cleanAsWell) {
            for (Element elem : toClean) {
                CssParserSupport.removeElementStyle(elem, false);
            }
        }
    }


    /** Computes level of a font file and records the info as a
     * finding if no record exists already.
     * @return the level of the font file.
     */
    public Severity rateFontFile(File fontFile, String fontName) {
        // Without MOBI8 the result is suspiciousLevel and the file is not touched. Under MOBI8 the
        // base is defaultFontLevel, and only existing files are inspected.
        Severity res = suspiciousLevel;
        if (policy.isMobi8Rule()) {
            res = defaultFontLevel;
        }
        if (policy.isMobi8Rule() && fontFile.exists()) {
            String key = fontFile.getPath();
            Severity known = fontPathLevels.get(key);
            if (null == known) {
                String psName = FontNameExtractor.getPostScriptName(fontFile);
                if (fontName.startsWith("\"") || fontName.startsWith("'")) {
                    fontName = fontName.substring( 1, fontName.length() - 1);
                }
                // One FONTINFO finding per file path, naming the unquoted font and its PostScript
                // name.
                addFinding(FONTINFO_TAG, fontName, psName, defaultFontLevel);
                // A CFF font raises the level to distractingLevel and marks an embedded font as
                // found.
                if (CffSniffer.isCffFont(key)) {
                    res = distractingLevel;
                    this.embeddedFontFound = true;
                }
                this.fontPathLevels.put(key, res);
                this.fontInfoFound = true;
            } else {
                res = known;
            }
        }
        return res;
    }


    /** Records character count info.
     */
    public void reportCharCount() {
        // Refreshes charCount from the style checker before recording it as a GOOD finding for
        // getLevelCounts.
        long charCount = countCharacters();
        addFinding(METAINFO_TAG, CHAR_COUNT_KEY, String.valueOf(charCount), Severity.GOOD);
        this.logger.info("Total number of unicode characters is " + charCount);
    }


    /** Record tag and filename info.
     */
    public void reportElementMetadata(Element elem) {
        if (reportTags) {
            String tagName = elem.tagName();
            addFinding(METAINFO_TAG, tagName, tagLevel);
            // The file stem comes from the element's base URI and is trimmed to its last
            // FILENAME_MAX_LENGTH characters.
            if (reportFileNames && reportFontDetails && (tagName.equals("img") || tagName.equals("table"))) {
                String fileStem = FilenameUtils.getBaseName(elem.baseUri());
                fileStem = StringUtils.right(fileStem, FILENAME_MAX_LENGTH);
                addFinding(METAINFO_TAG, elem.tagName(), fileStem, fileNameLevel);
            }
        }
    }


    /** Record special input run.
     */
    public void reportSpecialRun() {
        if (reportFontDetails) {
            addFinding(METAINFO_TAG, SPECIAL_RUN_KEY,
                       SPECIAL_RUN_VALUE,
                       Severity.GOOD);
        }
    }


    /** Record specific EMV version.
     */
    public void reportEmvVersion() {
        String version = this.statsTracker.getEmvVersion();
        addFinding(METAINFO_TAG, EMV_VERSION_KEY, version, Severity.GOOD);
        this.logger.info("EMV version : " + version);
    }


    /** Report whether MOBI8 rule was used.
     */
    public void reportMobi8Rule() {
        // The boolean is stored as the text "true" or "false".
        addFinding(METAINFO_TAG, MOBI8_RULE_KEY,
                   policy.isMobi8Rule() + "",
                   Severity.GOOD);
        this.logger.info("MOBI8 rule used : " + policy.isMobi8Rule());
    }


    /** Records and logs a media query.
     */
    public void reportMediaQuery(String mediaType, String queryText) {
        addFinding("media_query", mediaType, queryText, mediaQueryLevel);
        this.logger.info("Found media query " + queryText + " in " + mediaType);
    }


    public void reportRuleNames(FontFaceScanner scanner) {
        // Each media type the scanner found is reported under the "cssrule" element name.
        for (String ruleDate : scanner.getMediaTypes()) {
            reportMediaQuery("cssrule", ruleDate);
        }
    }


    public void reportSelectors(FontFaceScanner scanner) {
        if (!reportCssSelectors) {
            return;
        }
        for (String selector : scanner.getSelectorTexts()) {
            addFinding(METAINFO_TAG, "css_selectors", selector, cssSelectorLevel);
            this.logger.info("Found css selectors " + selector);
        }
    }


    public boolean acceptsRule(String mediaType, String queryText) {
        boolean format8 = this.policy.isMobi8Rule();
        // Empty query text is accepted without a finding.
        if (!queryText.isEmpty()) {
            reportMediaQuery(mediaType, queryText);
        }
        // Only a format value that conflicts with the policy is refused. Under MOBI8 "amzn-mobi"
        // returns false, while "amzn-kf8" or "screen" return true.
        if (FORMAT_VALUES.contains(queryText) && isConflictingFormat(format8, queryText)) {
            return false;
        }
        return true;
    }

    public static boolean isConflictingFormat(boolean formatA, String queryText) {
        // formatA true means a MOBI8 (KF8) policy.
        return ((!formatA && KF8_FORMAT.equals(queryText)) ||
                (formatA && MOBI_FORMAT.equals(queryText)));
    }


    public void dumpFontMap() {
        if (debugMode) {
            this.logger.debug("map: " + this.fontTracker.getUniqueCharsByFont());
        }
        // The tracker is finished whether or not the debug dump ran.
        this.fontTracker.finish();
    }


    public void startElementStyle(Element elem, CSSStyleDeclaration style) {
        this.fontTracker.startElement(elem, style);
    }


    public HashMap<Integer,Set<ArrayList<String>>> getFontSizeMap() {
         return this.fontTracker.getFontSizeMap();
    }


    public Set<ArrayList<String>> getFontNameSet() {
        return this.fontTracker.getFontNameSet();
    }


    public Map<ArrayList<String>, Long> getGlyphCounts() {
        return this.fontTracker.getGlyphCounts();
    }


    public Map<String, Integer> getFontCountMap() {
        return this.fontTracker.getCharsByFont();
    }


    public FontUsageCollector.UsageFlags getFontStyles() {
        return this.fontTracker.getUsageFlags();
    }


    public Set<String> getFontNames() {
        return this.fontTracker.getFontNames();
    }


    public Set<String> getFontSetB() {
        return this.fontTracker.getFontSetB();
    }


    public Set<String> getFontSetC() {
        return this.fontTracker.getFontSetC();
    }


    public Set<String> getFlaggedStyles() {
        return this.flaggedStyles;
    }


    public void endElementStyles(Element elem)  {
        this.fontTracker.endElement(elem);
    }


    public void recordTextNode(TextNode e) {
        this.fontTracker.recordText(e);
    }


    void reportOriginalFontSizes() {
        // Avoids dividing by zero. Each value is "count percent" using integer division, so 250
        // characters of 1000 gives "250 25".
        if (this.charCount < 1) {
            return;
        }
        Severity status = this.fontSizeLevel;
        Map<String, Long> sizeMap = this.fontTracker.getOriginalFontSizes();
        for (Entry<String, Long> sizeRec : sizeMap.entrySet()) {
            String sizeKey = sizeRec.getKey();
            Long sizeCount = sizeRec.getValue();
            addFinding(META_FONTSIZE, sizeKey, sizeCount.toString() + " " + sizeCount * 100 / this.charCount, status);
        }
        this.logger.info("Original font size map: " + sizeMap);
        Map<String, Long> computedSizeMap = this.fontTracker.getRelativeFontSizes();
        for (Entry<String, Long> sizeRec : computedSizeMap.entrySet()) {
            String sizeKey = sizeRec.getKey();
            Long sizeCount = sizeRec.getValue();
            addFinding(META_RELA_FONTSZ, sizeKey, sizeCount.toString() + " " + sizeCount * 100 / this.charCount, status);
        }
        this.logger.info("Computed font size map: " + computedSizeMap);
    }


    void reportFontNames() {
        Map<String,Integer> fontNaMap = this.fontTracker.getUniqueCharsByFont();
        this.logger.info("font name->#uniq_chars: " + fontNaMap);
        Map<String,Integer> fontCharMap = this.fontTracker.getCharsByFont();
        this.logger.info("font name->#chars: " + fontCharMap);
        for (Entry<String, Integer> fontRec : fontNaMap.entrySet()) {
            String fontName = fontRec.getKey();
            addFinding(FONT_METAINFO, StringUtils.right(fontName, FILENAME_MAX_LENGTH),
                       fontRec.getValue().toString() + " " + fontCharMap.get(fontName), fontSizeLevel);
        }
        // Filled last, so getFontEntries returns real stats only after this runs.
        this.fontEntries = this.fontTracker.collectFontFileStats(this.fontTracker.getFontFiles());
    }


    void printFontMaps() {
        Map<String, BitSet> fontStyles = this.fontTracker.getFontStyleSets();
        for (String name : fontStyles.keySet()) {
            // Writes to standard output rather than the logger.
            System.out.println("(" + name + ") := [" + FontUsageCollector.bitSetToString(fontStyles.get(name)) + "]");
        }
        Map<String, BitSet> fontGlyphs = this.fontTracker.getFontGlyphSets();
        for (String name : fontGlyphs.keySet()) {
            System.out.println("(" + name + ") " + fontGlyphs.get(name).cardinality() + " := [" + FontUsageCollector.bitSetToString(fontGlyphs.get(name)) + "]");
        }
    }


    public void reportFontStats() {
        // Skipped unless the collector was activated in the constructor.
        if (!FontUsageCollector.isActive()) {
            return;
        }
        reportOriginalFontSizes();
        reportFontNames();
    }


    /** Levels of the font names found in stylesheets.
     */
    public HashMap<String, Severity> getSelectorLevels() {
        // Returns the live map, which clearPending empties.
        return this.selectorLevels;
    }


    public long countCharacters() {
        // Refreshes the cached count that reportOriginalFontSizes divides by.
        this.charCount = this.statsTracker.getCharCount();
        return this.charCount;
    }


    public void setTextLength(long length) {
        this.charCount = length;
        // Keeps this context and the style checker in step.
        this.statsTracker.setCharCount(length);
    }


    public String getSourceName() {
        return sourceName;
    }


    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }



    public boolean isEmbeddedFontFound() {
        return this.embeddedFontFound;
    }


    public boolean hasFontInfo() {
        return this.fontInfoFound;
    }   


    public StyleChecker getStatsTracker() {
        return this.statsTracker;
    }


    public List<FontUsageCollector.FontFileStats> getFontEntries() {
        // The empty list is stored and is replaced later by reportFontNames.
        if (null == this.fontEntries) {
            // Called before reportFontStats().
            this.fontEntries = new LinkedList<FontUsageCollector.FontFileStats>();
        }
        return this.fontEntries;
    }


    public Map<String, Long> getRelativeFontSizes() {
        return this.fontTracker.getRelativeFontSizes();
    }


    public Map<String, Long> getOriginalFontSizes() {
        return this.fontTracker.getOriginalFontSizes();
    }


    public Map<String, Integer> getFontCharCounts() {
        return this.fontTracker.getCharsByFont();
    }


    public Map<ArrayList<String>, Long> getFontUniqueCharCounts() {
        return this.fontTracker.getFontUniqueCharCounts();
    }


    public HashMultiset<TaggedName> getInformativeBucket() {
        return this.informativeBucket;
    }


    /**
     * Returns the live buckets, not a copy.
     */
    public EnumMap<Severity, HashMultiset<TaggedName>> getLevelBuckets() {
        return this.levelBuckets;
    }


    @Override
    public String toString() {
        // Sorted finding strings, the same as describeFindings.
        return describeFindings().toString();
    }


}
