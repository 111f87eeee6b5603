/*
 * Runs a style analysis of an EPUB or HTML input into a SerializerContext, then classifies the
 * result as a majority font size in em, a font-family status and a font-color status. analyze or
 * setAnalysis must run first, because every classifier reads the stored context and would throw
 * NullPointerException on a null one. classifyFontFamily also leaves side results in the public
 * ratio fields, alreadyGood and majorityFontFamily. Fixed-layout books short-circuit every
 * classifier with their own status or the 1.0 default size.
 */
package com.amazon.css.encoding;

import com.amazon.css.EpubAnalyzer;
import com.amazon.css.FontUsageCollector;
import com.amazon.analysis.css.SerializerContext;
import com.amazon.css.ParseContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;

/**
 * Detect some "insane" content style
 */
public class FontAnalyzer
{
	/**
	 * Fractions of all counted characters that sit in samp, code, pre and tt tags.
	 * classifyFontFamily sets them just before its root-html check, so they stay 0.0 when it
	 * returns earlier.
	 */
	public double sampRatio;
	public double codeRatio;
	public double preRatio;
	public double ttRatio = 0.0;
	/**
	 * Set to true only on the single-depth, no-inherited-family path of classifyFontFamily and
	 * never reset afterwards.
	 */
	public boolean alreadyGood;

    /**
     * Divisors that turn pt and px into em, so 12pt and 16px both become 1.0.
     */
    private static final double PT_PER_EM = 12;
    private static final double PX_PER_EM = 16;

    /**
     * Reads the leading number with any decimals, so "1.5em" yields "1.5" and
     * "1.25em" yields "1.25".
     */
    private static final Pattern SIZE_PATTERN = Pattern.compile("^\\d*(\\.\\d+)?");
    private static final Logger logger = LogManager.getLogger(FontAnalyzer.class);

    /**
     * Parallel to FONT_SIZE_SCALES: the keyword at index i maps to the scale at index i, so large
     * at index 4 gives 1.2.
     */
    private static final List<String> FONT_SIZE_NAMES = Arrays.asList(
        "xx-small", "x-small", "small", "medium", "large", "x-large", "xx-large"
    );

    private static final List<Double> FONT_SIZE_SCALES = Arrays.asList(
        0.6, 0.75, 0.88, 1.0, 1.2, 1.5, 2.0
    );

    private SerializerContext analysis=null;
    /**
     * Family list holding at least half of all counted characters, or null when none does; reset
     * at the start of each classifyFontFamily call.
     */
    ArrayList<String> majorityFontFamily;

    public FontAnalyzer() {
	    sampRatio=0.0;
	    codeRatio=0.0;
	    preRatio=0.0;
	    alreadyGood=false;
    }

    /**
     * The size map is fetched first, but for fixed-layout books it is ignored and 1.0 is returned.
     */
    public double getMainFlowFontSize() throws IOException {
        Map<String, Long> fontSizeMap = analysis.getRelativeFontSizes();
        // Fixed-layout (comic/children) book, no font-size info to parse, return the default
        if (analysis.getStatsTracker().getChildrenBook())
        {
            logger.warn("Children/Comic\'s book (fix-layout) found, no mainflow check here!");
	        return 1.0;
        }
        return majorityFontSize(fontSizeMap);
    }

    /**
     * Each call replaces the stored context with a fresh one and clears the static
     * SerializerContext.metaInfoEnabled flag. A directory is analysed as a set of HTML files, a
     * single file as one HTML file, and anything else as an EPUB. An IOException is only logged,
     * so the returned context may hold partial or no statistics.
     */
    public SerializerContext analyze(File inputFile, boolean htmlFile, File miscDir) {
        ParseContext context = new ParseContext();
        context.setAnalysisMode(true);
        SerializerContext.metaInfoEnabled = false;

        analysis = new SerializerContext(context, logger);

        EpubAnalyzer analyzer = new EpubAnalyzer(logger, miscDir);
        try {
	        if (htmlFile)
	        {
		        if (inputFile.isDirectory())
		        {
			        analyzer.analyzeHtmlFiles(inputFile, analysis);
		        }
		        else
                {
	                analyzer.analyzeHtmlFile(inputFile, analysis);
                }
	        }
	        else
	        {
		        analyzer.analyzeEpub(inputFile, analysis);
	        }
        } catch (IOException e) {
            logger.warn("Can not analyse the book " + inputFile + e.getMessage() );
        }
        return analysis;
    }

    public FixMessages.FontFamilyStatus classifyFontFamily() {
        Map<ArrayList<String>, Long> tagCountMap = analysis.getFontUniqueCharCounts();
        logger.info("Original Font Family Statistics " + tagCountMap);
        FontUsageCollector.UsageFlags usage = analysis.getFontStyles();
        majorityFontFamily = null;

        if (analysis.getStatsTracker().getChildrenBook())
        {
	        return FixMessages.FontFamilyStatus.FIXED_LAYOUT_BOOK;
        }

        int totalCharacters=0;

        for (long lc: tagCountMap.values())
        {
	        totalCharacters += lc;
        }

        // No counted characters leaves nothing to classify and also keeps the ratio divisions
        // below from dividing by zero.
        if(totalCharacters < 1)
        {
	        return FixMessages.FontFamilyStatus.CONTENT_ALREADY_GOOD;
        }

	    int preCount = usage.tagCharCounts.get("pre");
	    int codeCount = usage.tagCharCounts.get("code");
	    int sampCount = usage.tagCharCounts.get("samp");
	    int ttCount = usage.tagCharCounts.get("tt");
	    logger.info("Pre Tag Count : " + preCount);
	    logger.info("Code Tag Count : " + codeCount);
	    preRatio=1.0*preCount/totalCharacters;
        codeRatio=1.0*codeCount/totalCharacters;
        sampRatio=1.0*sampCount/totalCharacters;
        ttRatio = 1.0 * ttCount/totalCharacters;


        // The order of the checks from here on decides which status wins when several apply.
        if (usage.htmlFamilySet)
                return FixMessages.FontFamilyStatus.ROOT_HTML_WITH_FONT_FAMILY;

        HashMap<Integer, Set<ArrayList<String>>> depthMap = analysis.getFontSizeMap();
        Map<ArrayList<String>, Long> glyphCount = analysis.getGlyphCounts();
        Set<ArrayList<String>> fontFamilyNames = analysis.getFontNameSet();

        // Family usage found at exactly one depth level, with no inherited family, counts as
        // already consistent.
        if(depthMap.size() == 1 && !usage.inheritedFamilyUsed)
        {
	        alreadyGood=true;
	        return FixMessages.FontFamilyStatus.CONTENT_ALREADY_GOOD;
        }
        if (analysis.hasStyleMatches() || usage.multipleFamilySources)
        {
	        return FixMessages.FontFamilyStatus.MULTIPLE_FONT_FAMILY_USED;
        }

        // A family covering at least half the characters is the majority; for example, 700 of 1000
        // gives 0.7. If two entries each reach exactly 0.5 and the first does not return, the
        // later one overwrites majorityFontFamily.
        for (Map.Entry<ArrayList<String>, Long> entry : tagCountMap.entrySet())
        {
            ArrayList<String> info = entry.getKey();
            double dratio = 1.0*entry.getValue()/totalCharacters;

            if (dratio >= 0.5)
            {
                logger.info("Computed Font family Tag Report : " + tagCountMap.toString());
                logger.info("majority: " + info);
	            majorityFontFamily = info;

                //chk for existence of most_used_style in html body
                for (ArrayList<String> name: glyphCount.keySet())
                {
                    // Any other family with a positive glyph count conflicts; families are
                    // compared with sameFamilies rather than by list equality.
                    if (glyphCount.get(name) > 0 && !FontUsageCollector.sameFamilies(name, majorityFontFamily))
                    {
	                    return FixMessages.FontFamilyStatus.BODY_FONT_CONFLICTING;
                    }
                }
                Set<FontUsageCollector.FamilyPair> removeItems=analysis.getFontSummary().getRemoveItems(majorityFontFamily);

                for (ArrayList<String> name: fontFamilyNames)
                {
                    if( tagCountMap.get(name)==0 || FontUsageCollector.sameFamilies(name,majorityFontFamily))
                    {
	                    continue;
                    }

                    for (FontUsageCollector.FamilyPair b : removeItems)
                    {
                        // Compared by string form, so lists with the same entries in the same
                        // order match.
                        if(b.ancestorFamilies.toString().equals(name.toString()))
                        {
	                        return FixMessages.FontFamilyStatus.UNABLE_TO_REMOVE_ALL_FONTS;
                        }
                    }
                }

                /**
                 * Do not allow multi-level nesting of the majority font.
                 */
                int nestedDepth = 3;
                // Depth keys from 3 up to the map size are checked, so the majority family may
                // appear at depths 1 and 2 but not at 3 or deeper.
                for (int i = nestedDepth; i <= depthMap.size(); i++)
                {
                    if (depthMap.get(i).contains(majorityFontFamily))
                    {
                        return FixMessages.FontFamilyStatus.CONFLICTING_FONT_FAMILY_USED;
                    }
                }
            }
        }

        if (null == majorityFontFamily) {
	        return FixMessages.FontFamilyStatus.MAJORITY_FONT_NOT_FOUND;
        }

        //Monospace type fonts are not fixed
        if(containsIgnoreCase("courier",majorityFontFamily) || containsIgnoreCase("monospace",majorityFontFamily))
        {
	        // Whole entries are matched ignoring case, so a list containing Courier or MONOSPACE
	        // lands here.
	        return FixMessages.FontFamilyStatus.MONOSPACE_FONT_USED;
        }
        else if(glyphCount.size()==1 && glyphCount.get(majorityFontFamily)!=null && !usage.inheritedFamilyUsed)
        {
	        // A single glyph-counted family that is the majority itself, with no inherited family,
	        // needs no change.
	        return FixMessages.FontFamilyStatus.CONTENT_ALREADY_GOOD;
        }

        return FixMessages.FontFamilyStatus.FIX_NEEDED;
    }

    public ArrayList<String> getMajorityFontFamily()
    {
	    return majorityFontFamily;
    }

    /**
     * The first key in iteration order that holds at least half the total is parsed to em. For
     * example, {1em=3, 12pt=1} gives 1em at 0.75, so the result is 1.0. An empty map, a zero total
     * or no key reaching half all give 1.0.
     */
    static double majorityFontSize(Map<String, Long> tagCountMap)
    {
        long total = 0;
        for (long count : tagCountMap.values())
        {
	        total += count;
        }
        if (total < 1) {
	        return 1;
        }

        for (Map.Entry<String, Long> entry : tagCountMap.entrySet())
        {
            String size = entry.getKey();
            String info = size;
            double ratio = 1.0 * entry.getValue() / total;

            if (ratio >= 0.5)
            {
                logger.info("Computed Font size Tag Report : " + tagCountMap.toString());
                logger.info("majority: " + info);
	            double val = parseFontSize(info);

	            return val;
            }
        }

        return 1.0;
    }

    /**
     * Compares the exact text of each entry, ignoring case; a null or empty family gives false.
     */
    public static boolean containsIgnoreCase(String font, ArrayList<String> family) {
        if (family == null || family.isEmpty())
        {
	        return false;
        }

        for ( String keyNode : family )
        {
            if ( font.equalsIgnoreCase(keyNode) )
	        {
		        return true;
	        }
        }

        return false;
    }

    /**
     * The checks run in a fixed order: fixed layout, no colored text, RGB color, then the
     * background cases. For text without a background, conflicting generic-family use is reported
     * first, then multiple color sources, then the mixed case. When none of these apply, the
     * method falls through to FIX_NEEDED.
     */
    public FixMessages.FontColorStatus classifyFontColor() {
        FontUsageCollector.UsageFlags usage = analysis.getFontStyles();

        if (analysis.getStatsTracker().getChildrenBook())
        {
	        return FixMessages.FontColorStatus.FIXED_LAYOUT_BOOK;
        }
        if (!usage.coloredText)
        {
	        return FixMessages.FontColorStatus.NO_BLACK_FONT_USED;
        }
        if(usage.rgbColor)
        {
	        return FixMessages.FontColorStatus.RGB_COLOR_USED_IN_FONT_TAG;
        }

        if(usage.textWithoutBackground)
        {
            if (usage.genericFamilyUnstyled)
	            return FixMessages.FontColorStatus.CONFLICTING_FONT_COLOR_USED;

            if (analysis.hasTagStyleMatches() || usage.multipleColorSources)
            {
	            return FixMessages.FontColorStatus.MULTIPLE_FONT_COLOR_USED;
            }

            //Mixed case has both background and without background
            if(usage.coloredTextOnBackground)
            {
	            return FixMessages.FontColorStatus.BLACK_FONT_USED_WITH_AND_WITHOUT_BACKGROUND;
            }
        }
        else if(usage.coloredTextOnBackground)
        {
	        return FixMessages.FontColorStatus.BLACK_FONT_USED_ONLY_WITH_BACKGROUND;
        }

        return FixMessages.FontColorStatus.FIX_NEEDED;
    }

    /**
     * Keywords use the scale table; any other value has its leading number scaled by unit. So 18px
     * gives 18/16 = 1.125, 12pt gives 1.0, 150% gives 1.5 and 1.5em stays 1.5. A value with no
     * leading digits, such as auto, makes Double.valueOf fail, and 1 is returned.
     */
    static double parseFontSize(String fontSize)
    {
        double val = 1;
        int index = FONT_SIZE_NAMES.indexOf(fontSize);

        if (index != -1)
        {
	        return FONT_SIZE_SCALES.get(index);
        }

        Matcher matcher = SIZE_PATTERN.matcher(fontSize);
        if (!matcher.find())
        {
	        return val;
        }

        String result = matcher.group(0);
        try
        {
	        val = Double.valueOf(result);
        }
        catch (Exception e)
        {
	        logger.warn("can not get correct size coversion: " + fontSize);
	        return val;
        }

        // Checks the unit suffix. Any other unit is returned as the raw number.
        if (fontSize.endsWith("em"))
        {
	        return val;
        }
        else if (fontSize.endsWith("pt"))
        {
	        return val / PT_PER_EM;
        }
        else if (fontSize.endsWith("px"))
        {
	        return val / PX_PER_EM;
        }
        else if (fontSize.endsWith("%"))
        {
	        return val / 100.0;
        }

        return val;
    }

    public void setAnalysis(SerializerContext analysis) {
        this.analysis = analysis;
    }

    public SerializerContext getAnalysis()
    {
	    return analysis;
    }

    /**
     * Sets Log4j's status level to INFO, analyses the first argument with /tmp/ as the misc
     * directory and prints the main-flow size. Any second argument, whatever its value, sets
     * isHTMLFile.
     */
    public static void main( String[] args ) throws IOException {
        ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
        builder.setStatusLevel(Level.INFO);
        Configurator.initialize(builder.build());

        if (args.length < 1)
        {
	        System.out.println("Usage: main inputFile [isHTMLFile]");
	        return;
        }

        boolean isHTMLFile=false;
        String inputFile = args[0];
        if (args.length > 1)
        {
	        isHTMLFile=true;
        }

        File miscDir = new File("/tmp/");

	    FontAnalyzer fa=new FontAnalyzer();
	    fa.analyze(new File(inputFile), !isHTMLFile, miscDir);
	    double mainFontSize=fa.getMainFlowFontSize();
	    System.out.println("main flow font size (em): " + mainFontSize);
    }

}
