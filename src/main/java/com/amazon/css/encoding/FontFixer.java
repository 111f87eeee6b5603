/*
 * Applies font size, font family and font color fixups to a book given as an epub, a zip or a
 * directory, and writes the result to a destination file or directory. fix() extracts the input
 * into a temporary directory and loads the OPF metadata, dropping any fixup the metadata sets to
 * "false". Fixed-layout books only get their SVG wrappers fixed. Any other book goes through
 * analyze(): it detects charsets and root font sizes, numbers every element, runs FontAnalyzer,
 * and then rewrites the CSS files and the spine HTML files in place. The decisions and change
 * flags live in instance fields that later steps read, so the getters are meaningful only after
 * fix() returns.
 */
package com.amazon.css.encoding;

import com.amazon.analysis.css.SerializerContext;

import java.io.File;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.HiddenFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;
import org.htmlparser.Tag;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import com.amazon.css.encoding.FixMessages.FontColorStatus;
import com.amazon.css.encoding.FixMessages.FontFamilyStatus;
import com.amazon.css.encoding.FixMessages.Severity;
import com.amazon.N.svgcheck.SvgException;
import com.amazon.N.svgcheck.SvgWrapperFixResult;
import com.amazon.css.EpubUtil;
import com.amazon.css.FontUsageCollector;
import com.amazon.css.FontUsageCollector.UsageFlags;
import com.amazon.css.exception.CssException;

/**
 * Holds state for one run: keptFonts, bodyOnlyFamilies and skippedFixups are only ever added to
 * and never cleared, so a second fix() call on the same instance starts from the first run's
 * contents. Use one instance per book.
 */
public class FontFixer {
    /**
     * Set to true only when the family fix was requested and the analyzer classified the family as
     * FIX_NEEDED; it is used only in the final statistics log line.
     */
    private boolean familyFixNeeded;

    /**
     * Set to true only when the color fix was requested and the analyzer classified the color as
     * FIX_NEEDED.
     */
    private boolean colorFixNeeded;
    // Fixups that the author disabled in the OPF metadata.
    private final Set<FontFixup> skippedFixups;

    /**
     * Maps each OPF metadata key to the fixup it controls. skipDisabledFixups walks these three
     * entries, and a value of "false" removes the matching fixup.
     */
    private final Map<String, FontFixup> opfFixupFlags = Collections.unmodifiableMap(new HashMap<String, FontFixup>() {{
        put("amzn:DoFontFamilyFixupForKF8", FontFixup.FIX_FONT_FAMILY);
        put("amzn:DoFontSizeFixupForKF8", FontFixup.FIX_FONT_SIZE);
        put("amzn:DoFontColorFixupForKF8", FontFixup.FIX_FONT_COLOR);
    }});

    /**
     * Whether this is a directory or a file ending in .zip or .epub decides how the book is
     * extracted and in which form the output is written.
     */
    private final File inputFile;

    /**
     * Upper bound, inclusive, for a root font size to be used as the scale; set it before calling
     * fix().
     */
    private double fontSizeMax;

    /**
     * Lower bound, inclusive. If it exceeds fontSizeMax, the analyzer's main flow size is never
     * read and rootFontSize keeps its prior value.
     */
    private double fontSizeMin;

    // Mapping from file name to the encodings reported by the encoding detector.
    private Map<String, Map<String, String>> perFileStyles;

    /**
     * Used as the parent of the temporary extraction directory and passed to FontAnalyzer.analyze;
     * the actual output goes to the dstFile given to fix().
     */
    private final File outputFile;
    // Root font size used for scaling, or 1 if it is outside the accepted range.
    private double fontSizeScale;
    // Main flow font size reported by the analyzer; -1 signals a <script> tag.
    private double rootFontSize;
    // Whether any file within the epub has been modified.
    private boolean contentChanged ;
    /**
     * The majority family from the analyzer. It stays null unless the family fix is considered,
     * and it becomes an empty list when the status is neither FIX_NEEDED nor exempt.
     */
    private ArrayList<String> fontFamilies;

    /**
     * Family lists with a non-zero unique character count, other than the majority family. They
     * are passed as exclusions to the CSS fixer and to each HtmlFontFixer.
     */
    private Set<ArrayList<String>> keptFonts;

    /**
     * True when the color fix stays requested after classification, including statuses other than
     * FIX_NEEDED. It feeds the CSS fixer's setVerbose and HtmlFontFixer.
     */
    private boolean colorFixActive ;
    // Mapping of file absolute path -> detected charset name.
    private Map<String, String> fileCharsets;
    // Mapping of file absolute path -> root font size read from the html tag.
    private Map<String, Double> fileRootFontSizes;
    // Indicate whether the font family, size and color fixes changed anything.
    private boolean fontFamilyChanged;
    /**
     * Like the other two change flags, this is OR-ed across every CSS and HTML file, so once it is
     * true it stays true.
     */
    private boolean fontSizeChanged;

    private boolean fontColorChanged;
    private Set<String> usedFontFamilies; //Used to store Font Families , by FontAnalyzer
    private Set<String> usedFontColors; // Collected by FontAnalyzer
    private Set<String> bodyOnlyFamilies; // Used to store font-families used only in body tags.

    /**
     * These keep the constructor defaults unless analyze() runs, so a fixed-layout or failed run
     * reports CONTENT_ALREADY_GOOD and NO_BLACK_FONT_USED.
     */
    FontFamilyStatus familyStatus;
    FontColorStatus colorStatus;
    /**
     * Stays null unless fixSvgWrappers runs, which happens only for fixed-layout books.
     */
    SvgWrapperFixResult svgWrapperStatus;
    /**
     * Each constant carries a label that is used only in the log message written when the OPF
     * disables that fixup.
     */
    public enum FontFixup {
        FIX_FONT_SIZE("FontSizeFixup"),
        FIX_FONT_FAMILY("FontFamilyFixup"),
        FIX_FONT_COLOR("FontColorFixup");

        private final String m_value;
        FontFixup(String m_value) {
            this.m_value = m_value;
        }
        public String getValue() {
            return this.m_value;
        }
    }

    private static final double MAX_FONT_SIZE_DEFAULT = 0.9;
    private static final double MIN_FONT_SIZE_DEFAULT = 0.6;

    private static final Logger LOG = LogManager.getLogger(FontFixer.class);

    /**
     * Compared case-insensitively with TRUE_VALUE in isFixedLayout.
     */
    private static final String FIXED_LAYOUT_KEY = "fixed-layout";
    private static final String TRUE_VALUE = "true";
    // Metadata options read from the OPF file.
    private Map<String, String> opfMetadata;
    /**
     * Initializes the fixer to read the given input and use a temporary location while fixing.
     *
     * @param inFile Input epub, zip or directory to read from.
     * @param tmpFile Location used for temporary files.
     */
    public FontFixer(final File inFile, final File tmpFile) {
        // Every map and set the later steps write to is created here, so analyze() can put entries
        // without null checks.
        this.opfMetadata = null;
        this.fileCharsets = null;
        this.fileRootFontSizes = null;
        this.inputFile = inFile;
        this.outputFile = tmpFile;
        this.fontSizeMax = MAX_FONT_SIZE_DEFAULT;
        this.fontSizeMin = MIN_FONT_SIZE_DEFAULT;
        this.fontSizeScale = 1.0;
        this.rootFontSize = 1.0;
        this.contentChanged = false;
        this.perFileStyles = null;
        this.fontFamilies = null;
        this.keptFonts = new HashSet<ArrayList<String>>();
        this.colorFixActive = false;
        this.fileCharsets = new HashMap<String, String>();
        this.fileRootFontSizes = new HashMap<String, Double>();
        this.fontColorChanged = false;
        this.fontFamilyChanged = false;
        this.fontSizeChanged = false;

        this.familyStatus = FontFamilyStatus.CONTENT_ALREADY_GOOD;
        this.colorStatus = FontColorStatus.NO_BLACK_FONT_USED;

        this.bodyOnlyFamilies = new HashSet<String>();
        this.skippedFixups =  new HashSet<>();
    }

    /**
     * Returns null as soon as an .opf entry is seen, which means the zip is treated as a full
     * book. Otherwise it requires exactly one HTML-like entry and returns its name with the
     * original case, so it resolves against the extraction directory. For example, a zip holding
     * a.html and b.html with no OPF counts 2 and throws; a zip with no HTML at all counts 0 and
     * also throws.
     */
    private String findHtmlEntry(final File zipFile) throws ZipException, IOException {
        String htmlFile = null;
        int htmlFiles = 0;
        try (ZipFile zip = new ZipFile(zipFile)) {
            final Enumeration<? extends ZipEntry> zipFileEntries = zip.entries();
            while (zipFileEntries.hasMoreElements()) {
                final ZipEntry entry = zipFileEntries.nextElement();
                final String name = entry.getName().toLowerCase();
                if (name.endsWith(".htm") || name.endsWith(".html") || name.endsWith(".xht") || name.endsWith("xhtml")) {
                    htmlFile = entry.getName();
                    htmlFiles++;
                }
                // The scan stops here, so entries after the OPF are not counted.
                if (name.endsWith(".opf")) {
                    return null;
                }
            }
        }
        if (htmlFiles != 1) {
            throw new InvalidObjectException("Improper zip file: " + zipFile.getName() + " , zip file should not have more than one htmls without an opf file.");
        }
        return htmlFile;
    }

    /**
     * Walks the folder recursively (TrueFileFilter accepts every subdirectory), skips hidden
     * files, and keeps the files whose lower-cased name ends with any of the extensions, also
     * lower-cased.
     */
    private Collection<File> filesWithExtensions(final File folder, final String[] extensions) {
        final Collection<File> selectedFiles = new ArrayList<File>();
        for (final File candidateFile : FileUtils.listFiles(folder, HiddenFileFilter.VISIBLE, TrueFileFilter.TRUE)) {
            boolean selected = false;
            for (final String extension : extensions) {
                if (candidateFile.getName().toLowerCase().endsWith(extension.toLowerCase())) {
                    selected = true;
                }
            }

            if (selected) {
                selectedFiles.add(candidateFile);
            }
        }

        return selectedFiles;
    }

    /**
     * Passes a new mutable EnumSet holding all three fixups; the other overload removes entries
     * from the set it receives.
     */
    public void fix(final File dstFile) throws IOException, CssException, org.htmlparser.util.ParserException, SvgException {
        fix(dstFile, EnumSet.allOf(FontFixup.class));
    }

    /**
     * Needs fileCharsets filled for each file first, because it parses and writes back with that
     * charset. The id carries across files in spine order: if the first file has five numbered
     * tags it gets 0 to 4, and the second file starts at 5.
     */
    private void fixHtmlFiles(final Collection<File> htmlFiles) throws org.htmlparser.util.ParserException, IOException {
        int id = 0;
        // For each html file.
        for (final File currentHtml : htmlFiles) {
            final org.htmlparser.Parser jsoupDoc = new org.htmlparser.Parser(currentHtml.getAbsolutePath());
            // Parse with the charset detected for this file.
            jsoupDoc.setEncoding(fileCharsets.get(currentHtml.getAbsolutePath()));
            final org.htmlparser.util.NodeList nodes = jsoupDoc.parse((org.htmlparser.NodeFilter) null);
            // Only the subtree under the first top-level html start tag is numbered. If there is
            // none, n is null, and assignAmznIds returns id unchanged because null is not an
            // instance of Tag.
            org.htmlparser.Node n = findChildTag(nodes, "html");
            id = assignAmznIds(n, id);

            // Write back to the html file.
            FileUtils.writeStringToFile(currentHtml, nodes.toHtml(true), fileCharsets.get(currentHtml.getAbsolutePath()));
        }
    }

    /**
     * Numbers tags depth-first in pre-order and returns the next free id. For an html tag whose
     * children are head and body, where body holds a p, it gives html 0, head 1, body 2 and p 3,
     * and returns 4. Nodes that are not tags are passed over.
     */
    private int assignAmznIds(final org.htmlparser.Node n, int id) {
        if (n instanceof Tag) {
            final Tag t = (Tag) n;
            // Elements for which isEndTag() is true are skipped together with their whole subtree, and no
            // id is used for them.
            if (!t.isEndTag()) {
                t.setAttribute("amznid", Integer.valueOf(id).toString());

                ++id;
                final org.htmlparser.util.NodeList children = t.getChildren();
                if (children != null) {
                    for (int i = 0; i < children.size(); i++) {
                        id = assignAmznIds(children.elementAt(i), id);
                    }
                }
            }
        }
        return id;
    }

    /**
     * Looks only at the given list, not at nested children, and returns the first start tag whose
     * name matches case-insensitively. It returns null for a null or empty list and when nothing
     * matches.
     */
    org.htmlparser.Node findChildTag(final org.htmlparser.util.NodeList olist, final String name) {
        if (null == olist || 0 == olist.size()) {
            return null;
        }

        for (int idx = 0; idx < olist.size(); ++idx) {
            final org.htmlparser.Node n = olist.elementAt(idx);
            if (n instanceof Tag) {
                final Tag t = (Tag) n;
                if (!t.isEndTag() && name.equalsIgnoreCase(t.getTagName())) {
                    return n;
                }
            }
        }

        return null;
    }

    /**
     * Removes entries from fixesToApply (OPF-disabled fixups and fixups the analysis finds
     * unneeded), so the caller's set shows what was finally applied. All work happens in a
     * temporary directory that is deleted in the finally block, even when the call fails.
     */
    public void fix(final File dstFile, final Set<FontFixup> fixesToApply) throws IOException, CssException, org.htmlparser.util.ParserException, SvgException {
        if (inputFile.isDirectory()) {
            // A directory input needs an existing, empty directory as output. For file inputs the
            // suffix test is case-sensitive.
            if (!dstFile.isDirectory() || dstFile.list().length > 0) {
                throw new CssException("For input file as directory the output file also should be empty directory. Output File:  " + dstFile.getName());
            }
        }
        else if (!inputFile.getName().endsWith(".zip") && !inputFile.getName().endsWith(".epub")) {
            throw new CssException("Input is not a expected formats zip or epub or directory: , " + inputFile.getName());
        }
        // Created under outputFile. Everything up to repacking edits only this copy, so the input
        // itself is never changed.
        final File extractDir = EpubUtil.createTempDir(outputFile, LOG);
        try {
            String htmlEntry = null;
            if (!inputFile.isDirectory()) {
                // Only .zip inputs are checked for a lone HTML file; an .epub is always handled as
                // a full book.
                if (inputFile.toString().endsWith(".zip")) {
                        htmlEntry = findHtmlEntry(inputFile);
                    }
                }

            final boolean htmlOnly = htmlEntry != null;

            if (!inputFile.isDirectory()) {
                EpubUtil.extractEpub(inputFile, extractDir, LOG);
            }
            else {
                FileUtils.copyDirectory(inputFile, extractDir);
            }

            File rootFile = null;

            // In the single-HTML case the analyzer gets that file as its root; otherwise it gets
            // the whole extracted tree.
            if (htmlOnly) {
                rootFile = new File(extractDir, htmlEntry);
            }
            else {
                rootFile = extractDir;
            }

            Collection<File> spineFiles = null;
            Collection<File> cssFiles = null;

            // No OPF is loaded on this path, so opfMetadata stays null, isFixedLayout() is false
            // and no fixup is skipped by metadata.
            if (htmlOnly) {
                spineFiles = new ArrayList<File>(1);
                spineFiles.add(rootFile);

                cssFiles = filesWithExtensions(extractDir, new String[] { "css" });
            }
            else {
                // This must come first: skipDisabledFixups and isFixedLayout both read the
                // opfMetadata that this call fills.
                loadOpfMetadata(extractDir);
                skipDisabledFixups(fixesToApply);
                cssFiles = filesWithExtensions(extractDir, new String[] { "css" });
                spineFiles = EpubUtil.getSpineFiles(extractDir, LOG);
            }

            // FontUsageCollector is switched through a static method, so the setting is shared
            // across the process. It is set after the OPF skip, so a family fix disabled in the
            // OPF turns collection off.
            if (fixesToApply.contains(FontFixup.FIX_FONT_FAMILY)) {
                FontUsageCollector.setCollecting(true);
            }
            else {
                FontUsageCollector.setCollecting(false);
            }
            FontAnalyzer fontAnalyzer = null;

            // Fixed-layout books get only the SVG wrapper fixup; fontAnalyzer stays null, so the
            // statistics block below is skipped.
            if (isFixedLayout()) {
                try {
                    fixSvgWrappers(extractDir);
                } catch (Exception e) {
                    // fixSvgWrappers already catches failures per file; this wraps what escapes
                    // it, such as a failure while reading the spine.
                    throw new SvgException("Unexpected failure during fixed layout svg fix up:" + e.getMessage(), e);
                }
            } else {
                fontAnalyzer = analyze(fixesToApply, htmlOnly, rootFile, cssFiles, spineFiles);
            }
            // Reflowable books are always written out. A fixed-layout book is written only if the
            // SVG fix changed something; otherwise dstFile is left untouched.
            if (!isFixedLayout() || contentChanged) {
                if (!inputFile.isDirectory()) {
                    EpubUtil.zipEpub(dstFile, extractDir, LOG);
                } else {
                    FileUtils.copyDirectory(extractDir, dstFile);
                }
            }

            // epub analyze Info and store fonts usage

            if (!isFixedLayout() && fontAnalyzer != null) {
                final SerializerContext epubAnalyzer = fontAnalyzer.getAnalysis();
                final UsageFlags fontStats = epubAnalyzer.getFontStyles();

                LOG.info("Font Families Used only in Body Tag : " + fontAnalyzer.alreadyGood);
                // One comma-separated line per book. The field order is fixed, so anything parsing
                // these lines depends on it.
                LOG.info("Font Family Final Stats : " + inputFile + "," + fontFamilyChanged + "," + familyFixNeeded + "," + familyStatus + ","
                        + epubAnalyzer.hasFontInfo() + "," + fontStats.fontFaceAttr + "," + fontStats.fontPropertySet + ","
                        + fontAnalyzer.preRatio + "," + fontAnalyzer.codeRatio + "," + fontAnalyzer.sampRatio + "," + fontAnalyzer.ttRatio);
                LOG.info("Font Color Final Stats : " + inputFile + "," + fontColorChanged + "," + colorFixNeeded + "," + colorStatus + "," + fontStats.fontColorAttr + "," + fontStats.backgroundScopeMismatch);

                LOG.info("Fix done on " + dstFile + ". Anything changed? " + contentChanged);
            }
        }
        finally {
            FileUtils.deleteQuietly(extractDir);
        }
    }

    /**
     * Checks each of the three OPF keys. Only a value equal to "false" after trimming, in any
     * case, disables a fixup; a missing key reads as "" and leaves the fixup in place. For
     * example, " FALSE " for the font size key removes FIX_FONT_SIZE and records it in
     * skippedFixups.
     */
    private void skipDisabledFixups(Set<FontFixup> fixesToApply) {
        for(Map.Entry<String, FontFixup> fixupOPFEntry : opfFixupFlags.entrySet()){
            final String opfVal = getOpfValue(fixupOPFEntry.getKey());
            if(null != opfVal && opfVal.trim().equalsIgnoreCase("false")){
                fixesToApply.remove(fixupOPFEntry.getValue());
                skippedFixups.add(fixupOPFEntry.getValue());
                LOG.info("Skipping the fixup " + fixupOPFEntry.getValue().getValue() + " as author ignores the fixup in the OPF");
            }
        }
    }

    /**
     * Returns the live set, so callers see and can change the instance's own copy.
     */
    public Set<FontFixup> getSkippedFixups(){
        return skippedFixups;
    }

    /**
     * The order matters. Charsets and root sizes must exist before fixHtmlFiles rewrites the
     * files. The analyzer must run on the numbered files. The family and color decisions must be
     * made before the CSS and HTML fixers read keptFonts, fontFamilies, colorFixActive and the
     * reduced fixesToApply.
     */
    private FontAnalyzer analyze(final Set<FontFixup> fixesToApply, final boolean htmlOnly,
            final File rootFile, final Collection<File> cssFiles, final Collection<File> spineFiles) throws CssException, org.htmlparser.util.ParserException, IOException {

        perFileStyles = new HashMap<String, Map<String, String>>();
        boolean  BadRootFontSize = false;

        // Get the encodings, charset and root font size of each file.
        for (final File htmlFile : spineFiles) {
            final EncodingDetector encDetector = new EncodingDetector(htmlFile);
            final String charSet = encDetector.detectEncoding();

            // Keyed by the bare file name, so two spine files with the same name in different
            // folders share one entry and the later one wins.
            perFileStyles.put(htmlFile.getName(), encDetector.getAllEncodings());
            // Read root tag's font size directly.
            final double fontSize = readRootFontSize(htmlFile, charSet);

            // A single file with a root size at or below zero, such as "font-size:0rem" giving 0,
            // marks the whole book and drops the size fix for every file.
            if(fontSize <=0) {
                BadRootFontSize = true;
            }
            this.fileCharsets.put(htmlFile.getAbsolutePath(), charSet);
            this.fileRootFontSizes.put(htmlFile.getAbsolutePath(), fontSize);
        }

        // Give every element an incrementing "amznid" attribute, then analyze fonts in the book.
        fixHtmlFiles(spineFiles);
        final FontAnalyzer fontAnalyzer = new FontAnalyzer();

        fontAnalyzer.analyze(rootFile, !htmlOnly, outputFile);
        usedFontFamilies = fontAnalyzer.getAnalysis().getFontNames(); //Populate the Font Families
        usedFontColors = fontAnalyzer.getAnalysis().getFontSetB();

        Set<String> body = fontAnalyzer.getAnalysis().getFlaggedStyles();
        Set<String> inline = fontAnalyzer.getAnalysis().getFontSetC();

        // Keeps the families present in both analyzer sets: inline {A, B} and body {B, C} give
        // {B}.
        for (String B : inline) {
            if (body.contains(B))
                bodyOnlyFamilies.add(B);
        }


        // Get the root font size of the book.
        if(fontSizeMin <= fontSizeMax) {
            this.rootFontSize = fontAnalyzer.getMainFlowFontSize();
        }

        // The analyzer reports -1 for a script tag. The tolerance check turns that into an
        // exception that aborts fix() before any output is written.
        if (Math.abs(this.rootFontSize - (-1.0)) < 1.0E-5) {
            LOG.warn("Epub contains tag <script>, will no change epub");
            throw new CssException("Problem found here. Epub contains tag <script>");
        }

        // Worked example with the defaults: a root size of 0.75 lies within [0.6, 0.9], so the
        // scale is 0.75; a root size of 1.2 falls outside, so the scale becomes 1. The scale is
        // still computed after a bad root size has removed the size fix.
        if (fixesToApply.contains(FontFixup.FIX_FONT_SIZE)) {
            if (BadRootFontSize) {
                LOG.error("Root font size has to be greater than 0, if not, please set it to 1");
                fixesToApply.remove(FontFixup.FIX_FONT_SIZE);
            }
            fontSizeScale = rootFontSize;
            if (fontSizeScale > fontSizeMax || fontSizeScale < fontSizeMin) {
                fontSizeScale = 1;
            }
        }
        familyFixNeeded = false;
        colorFixNeeded = false;

        // Family fix.
        familyStatus = fontAnalyzer.classifyFontFamily();
        if (fixesToApply.contains(FontFixup.FIX_FONT_FAMILY)) {
            logFontFamilyStatus(familyStatus);



            fontFamilies = fontAnalyzer.getMajorityFontFamily();

            if (FontFamilyStatus.FIX_NEEDED == familyStatus) {
                familyFixNeeded = true;
                final Map<ArrayList<String>, Long> fontCharCount = fontAnalyzer.getAnalysis().getFontUniqueCharCounts();
                // Keep the fonts that have a non-zero unique character count.
                for (ArrayList<String> it : fontCharCount.keySet()) {
                    if (fontCharCount.get(it).longValue() != 0L) {
                        keptFonts.add(it);
                    }
                }
                // The majority family itself is not kept apart.
                keptFonts.remove(fontFamilies);
                LOG.info("Fonts to be kept " + keptFonts);
            }
            else if (FontFamilyStatus.CONTENT_ALREADY_GOOD == familyStatus || FontFamilyStatus.FIXED_LAYOUT_BOOK == familyStatus) {
                fixesToApply.remove(FontFixup.FIX_FONT_FAMILY);
            }
            else {
                fontFamilies = new ArrayList<String>();
            }
        }

        colorStatus = fontAnalyzer.classifyFontColor();
        if (fixesToApply.contains(FontFixup.FIX_FONT_COLOR)) {
            logFontColorStatus(colorStatus);
            // These three exempt statuses drop the color fix. FIX_NEEDED sets both flags, and any
            // other status sets only colorFixActive.
            if (FontColorStatus.NO_BLACK_FONT_USED != colorStatus && FontColorStatus.BLACK_FONT_USED_ONLY_WITH_BACKGROUND != colorStatus
                    && FontColorStatus.FIXED_LAYOUT_BOOK != colorStatus) {
                if (FontColorStatus.FIX_NEEDED == colorStatus) {
                    colorFixNeeded = true;
                }
                colorFixActive = true;
            }
            else {
                fixesToApply.remove(FontFixup.FIX_FONT_COLOR);
            }
        }

        // CSS files are fixed before the HTML files, and both use the same, possibly reduced, set
        // of fixups.
        if(cssFiles != null) {
            fixCssFiles(cssFiles, fixesToApply);
        }
        updateCssFiles(spineFiles, fixesToApply);

        return fontAnalyzer;
    }

    /**
     * Runs SvgFixer2 on each spine file with the OPF options. The first failure sets the status to
     * FAILED, resets contentChanged and stops the loop, so fix() writes no output. The status
     * becomes DONE only when something changed without a failure; otherwise it stays NOT_NEEDED.
     */
    private void fixSvgWrappers(final File inputFolder) throws IOException, CssException {
        final Collection<File> items = EpubUtil.getSpineFiles(inputFolder, LOG);
        svgWrapperStatus = SvgWrapperFixResult.SVG_WRAPPER_FIX_NOT_NEEDED;
        for (File item : items) {
            SvgFixer2 svgFixer = new SvgFixer2(item, this.opfMetadata);
            try {
                svgFixer.fix(item);
                contentChanged = contentChanged || svgFixer.isModified();
            } catch (Exception e) {
                LOG.error("Failed to fixup the file:" + item.getAbsolutePath(), e);
                svgWrapperStatus = SvgWrapperFixResult.SVG_WRAPPER_FIX_FAILED;
                contentChanged = false;
                break;
            }
        }

        if (contentChanged) {
            svgWrapperStatus = SvgWrapperFixResult.SVG_WRAPPER_FIX_DONE;
        }
    }


    /**
     * Logs the status message at the level matching its severity; any other severity is not
     * logged.
     */
    public void logFontFamilyStatus(final FontFamilyStatus status) {
        final String message = status.getMessage();
        if (status.getErrorStatus() == Severity.INFO) {
            LOG.info(message);
        }
        if (status.getErrorStatus() == Severity.WARN) {
            LOG.warn(message);
        }
        if (status.getErrorStatus() == Severity.ERROR) {
            LOG.error(message);
        }
    }

    public void logFontColorStatus(final FontColorStatus status) {
        final String message = status.getMessage();
        if (status.getErrorStatus() == Severity.INFO) {
            LOG.info(message);
        }
        if (status.getErrorStatus() == Severity.WARN) {
            LOG.warn(message);
        }
        if (status.getErrorStatus() == Severity.ERROR) {
            LOG.error(message);
        }
    }

    /**
     * Returns false until loadOpfMetadata has run, and also for single-HTML zips, since
     * getOpfValue then returns "".
     */
    public boolean isFixedLayout() throws IOException {
        final String fixedLayoutOption = getOpfValue(FIXED_LAYOUT_KEY);
        if (TRUE_VALUE.equalsIgnoreCase(fixedLayoutOption)) {
            return true;
        }
        return false;
    }

    /**
     * Matches the key case-insensitively by a linear scan. It returns "" both when no metadata is
     * loaded and when the key is absent, so callers can't tell a missing key from an empty value.
     */
    public String getOpfValue(String opfKey) {
        if(opfKey == "" || opfMetadata == null)
            return "";
        for(Map.Entry<String, String> entry : opfMetadata.entrySet()) {
            if(entry.getKey().equalsIgnoreCase(opfKey)) {
                return entry.getValue();
            }
        }

        return "";
    }

    /**
     * The parameter is the extraction directory. If EpubUtil.findRootFile fails, the first .opf
     * found by the recursive search is used instead, and the original exception is rethrown only
     * when there is none.
     */
    private void loadOpfMetadata(File opfFile) throws IOException {
        File rootFile = null;

        try {
            rootFile = EpubUtil.findRootFile(opfFile);
        }
        catch(IOException ex) {
            Collection<File> files = filesWithExtensions(opfFile, new String[] { "opf" });
            if(files.isEmpty()) {
                throw ex;
            }
            rootFile = files.iterator().next();
        }

        opfMetadata = EpubUtil.getMetadataOptions(EpubUtil.parseDocument(rootFile));
    }

    public double getFontSizeMax() {
        return fontSizeMax;
    }

    public void setFontSizeMax(final double fontSizeMax) {
        this.fontSizeMax = fontSizeMax;
    }

    public double getFontSizeMin() {
        return fontSizeMin;
    }

    public void setFontSizeMin(final double fontSizeMin) {
        this.fontSizeMin = fontSizeMin;
    }

    public boolean isContentChanged() {
        return contentChanged;
    }

    public double getRootFontSize() {
        return rootFontSize;
    }

    /**
     * Null if the family fix never reached classification.
     */
    public ArrayList<String> getFontFamilies() {
        return fontFamilies;
    }

    public Set<ArrayList<String>> getKeptFonts() {
        return keptFonts;
    }



    /** Command line entry point: &lt;inputFile&gt; &lt;outputFile&gt; &lt;tmpFile&gt;.
     *
     * @param args
     * @throws Exception
     */
    public static void main(final String[] args) throws Exception {
        // Expects the input, output and temporary paths in that order; with fewer it prints usage
        // and returns.
        if (args.length < 3) {
            System.out.println("Usage: " + FontFixer.class.getSimpleName() + " <inputFile> <outputFile> <tmpFile>");
            return;
        }
        final ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
        builder.setStatusLevel(Level.INFO);
        Configurator.initialize(builder.build());

        final boolean singleFileTest = true;
        if (singleFileTest) {
            final String inputPath = args[0];
            final String outputPath = args[1];
            final File tmpFile = new File(args[2]);
            final FontFixer fontFixer = new FontFixer(new File(inputPath), tmpFile);
            try {
                fontFixer.fix(new File(outputPath), EnumSet.allOf(FontFixup.class));
                // Called after fix(), so it reads the OPF metadata that fix() loaded.
                if (fontFixer.isFixedLayout()) {
                    LOG.info("Fixed Layout Fix Result: " + fontFixer.getSvgWrapperStatus().name());
                }
                else {
                    LOG.info("Font Size Fix Done " + fontFixer.isFontSizeChanged());
                    LOG.info("Font Family Fix Done " + fontFixer.isFontFamilyChanged());
                    LOG.info("Font Color Fix Done " + fontFixer.isFontColorChanged());
                }
            }
            catch (final Exception ex) {
                LOG.error("Failed fixup for " + inputPath, ex);
            }
        }
        else {
            final File[] zipFiles = new File("/tmp/falsefalse/sources").listFiles();
            for (final File curentFile : zipFiles) {
                final String zipURI = curentFile.getAbsolutePath();
                if (FilenameUtils.getExtension(zipURI).equalsIgnoreCase("zip") || FilenameUtils.getExtension(zipURI).equalsIgnoreCase("epub")) {
                    // The output path is built next to the input. For /a/b/book.epub, getPath
                    // gives "a/b/", so the result is /a/b/book_fixed.epub.
                    final String outputPath = "/" + FilenameUtils.getPath(zipURI) + FilenameUtils.getBaseName(zipURI) + "_fixed" + "." + FilenameUtils.getExtension(zipURI);
                    final File tmpFile = new File("/tmp/");

                    final FontFixer fontFixer = new FontFixer(new File(zipURI), tmpFile);
                    try {
                        fontFixer.fix(new File(outputPath), EnumSet.allOf(FontFixup.class));
                        LOG.info(zipURI + " Font Size Fix Done " + fontFixer.isFontSizeChanged());
                        LOG.info(zipURI + " Font Family Fix Done " + fontFixer.isFontFamilyChanged());
                        LOG.info(zipURI + " Font Color Fix Done " + fontFixer.isFontColorChanged());
                        LOG.info("Test::" + zipURI + "," + fontFixer.getFontFamilies() + "," + fontFixer.getKeptFonts() + "," + fontFixer.getFontFamilyStatus());

                    }
                    catch (final Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Despite its name, this handles the spine HTML files. Each file gets an HtmlFontFixer with
     * its own charset and root size plus the book-wide decisions, and is saved in place. The
     * non-short-circuit | makes sure every fixer's flag getter is called.
     */
    private void updateCssFiles(final Collection<File> htmlFiles, final Set<FontFixup> fixesToApply) throws CssException, IOException {
        for (final File currentHtml : htmlFiles) {
            final HtmlFontFixer htmlFixer = new HtmlFontFixer(currentHtml, this.fileCharsets.get(currentHtml.getAbsolutePath()), this.fileRootFontSizes.get(currentHtml.getAbsolutePath()),
                    this.fontSizeScale, this.fontFamilies, this.keptFonts, this.colorFixActive, fixesToApply,this.usedFontFamilies, this.usedFontColors, this.bodyOnlyFamilies);

            htmlFixer.save(currentHtml);
            contentChanged |= htmlFixer.isModified();

            fontSizeChanged = htmlFixer.isFontSizeFixNeeded() | fontSizeChanged;
            fontFamilyChanged = htmlFixer.isFontFamilyFixNeeded() | fontFamilyChanged;
            fontColorChanged = htmlFixer.isFontColorFixNeeded() | fontColorChanged;

        }
    }

    /**
     * Reads the root font size from the style of the html tag.
     * @param htmlFile html file to read
     * @param encoding charset of the file
     * @return Root Font Size, or 1.0 if the html tag has no style
     */
    private double readRootFontSize(final File htmlFile, String encoding) throws CssException {

        // Any parse failure becomes a CssException, which aborts analyze() and with it the whole
        // fix.
        Document jsoupDoc;
        try {
            jsoupDoc = Jsoup.parse(htmlFile, encoding);
        }catch (Exception ex) {
            LOG.error("Can not parse the html" + htmlFile + ex.getMessage());
            throw new CssException("Can not parse the html" + htmlFile + " " +ex.getMessage(),ex);
        }
        final Element htmlTag = jsoupDoc.select("html").first();
        String inlineStyle="";
        if (htmlTag != null) {
            inlineStyle = htmlTag.attr("style");
        }
        // A missing html element, or one without a style attribute, also counts as size 1.0.
        if (inlineStyle.isEmpty())
            return 1.0;
        //extract in rem units directly set by <html> tag style as it is or 1.0 if not set
        return parseFontSize(inlineStyle);
    }

    /**
     * Runs the style through a size-only CSS fixer and scales by 1.0. It keeps the text from the
     * last "font-size" onward, takes what follows the colon and drops the final four characters,
     * the length of "rem;". For example, "font-size:0.75rem;" gives "0.75", which is 0.75, and two
     * declarations of 1rem and 2rem give 2. If the remaining text doesn't parse as a number, it
     * logs a warning and returns 1.0.
     */
    static double parseFontSize(String styleString) {
        final DefaultCssFixer fixActions = new DefaultCssFixer(EnumSet.of(FontFixup.FIX_FONT_SIZE));
        String fontSize = FontSizeFixer.scaleFontSize(fixActions.fixCss(styleString), 1.0);
        int index = fontSize.indexOf("font-size");
        while (index != -1) {
            fontSize = fontSize.substring(index);
            index = fontSize.indexOf("font-size", 1);
        }
        // After the loop, index is -1, so the colon search starts at the beginning of the trimmed
        // text.
        fontSize = fontSize.substring(fontSize.indexOf(":", index) + 1, fontSize.length() - "rem;".length());
        double fontSizeValue = 1.0;
        try {
            fontSizeValue = Double.valueOf(fontSize);
        }catch (Exception ex) {
            LOG.warn("Can not extract double value:" + styleString + ex.getMessage());
        }
        return fontSizeValue;
    }

    /**
     * One fixer serves every file, so the encoding, exclusions and verbose flag are set again for
     * each file before use. A CssException stops the loop; an IOException only skips that file.
     */
    private void fixCssFiles(final Collection<File> cssFiles, final Set<FontFixup> fixesToApply) throws CssException {
        // One css fixer shared by all css files of the book.
        final CssFixer cssFixer = new DefaultCssFixer(fixesToApply);
        for (final File currentCss : cssFiles) {
            cssFixer.setEncoding(new EncodingDetector(currentCss).detectCssEncoding());
            cssFixer.setExclusions(this.keptFonts);
            cssFixer.setVerbose(this.colorFixActive);
            try {

                // The source and destination are the same file, so the CSS is rewritten in place.
                // The ternary keeps contentChanged true once any file changes.
                contentChanged = cssFixer.fixFile(currentCss, currentCss) ? true : contentChanged;
                fontSizeChanged = cssFixer.isFontSizeFixed() | fontSizeChanged;
                fontFamilyChanged = cssFixer.isFontFamilyFixed() | fontFamilyChanged;
                fontColorChanged = cssFixer.isColorFixed() | fontColorChanged;
            }
            catch (final IOException ex) {
                LOG.warn("CSS file " + currentCss.getName() + " not found.", ex);
            }
        }
    }

    /**
     * Null until analyze() has run.
     */
    public Map<String, Map<String, String>> getPerFileStyles() {
        return perFileStyles;
    }

    public boolean isFontSizeChanged() {
        return fontSizeChanged;
    }

    public boolean isFontFamilyChanged() {
        return fontFamilyChanged;
    }

    public boolean isFontColorChanged() {
        return fontColorChanged;
    }

    public FontFamilyStatus getFontFamilyStatus() {
        return familyStatus;
    }

    public FontColorStatus getFontColorStatus() {
        return colorStatus;
    }

    public SvgWrapperFixResult getSvgWrapperStatus() {
        return svgWrapperStatus;
    }
}
