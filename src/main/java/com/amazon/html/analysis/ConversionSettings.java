/*
 * Holds the options for an HTML conversion run and serializes them into one JSON string. The
 * constructor sets defaults and setters replace them; toJson writes fields under fixed keys, so a
 * new field reaches the JSON only if toJson is changed too. workingDir, htmlFileMap, extraOptions,
 * allowLineBreak and allowOverflow are not written by toJson. Input and output HTML files are kept
 * in parallel lists filled in step by addHtmlFile, so the i-th input pairs with the i-th output.
 * Some getters combine flags instead of returning one field: the font-size and line-height checks
 * also honour the common relativizeUnits flag.
 */
package com.amazon.html.analysis;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.amazon.reflow.layout.TextDefaults;
import com.amazon.aa.render.ElementKind;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Settings bean serialized to JSON by {@link #toJson()}.
 *
 */
public class ConversionSettings {

    /**
     * Paired by index with outputHtmlFiles; toJson emits one inputHtml/outputHtml object per
     * index.
     */
    private List<String> inputHtmlFiles = new ArrayList<String>();
    /**
     * Final and changed only by addHtmlFile and clearHtmlFiles, unlike the input list, which
     * setInputHtmlFiles can replace.
     */
    private final List<String> outputHtmlFiles = new ArrayList<String>();
    private String outputEncoding; // output character encoding, defaults to UTF-8
    private boolean inlineCSS;
    private boolean urlRelative;
    private String workingDir;
    private String metricsFilePath;
    private boolean relativizeUnits;  // common flag to turn on/off absolute unit conversion to relative units
    private boolean fontSizeRelativize;  // flag to turn on/off font-size property absolute unit conversion
    private boolean lineHeightRelativize;  // flag to turn on/off line-height property absolute unit conversion
    private boolean textIndentRelativize;  // flag to turn on/off text-indent property absolute unit conversion
    private boolean marginRelativize;  // flag to turn on/off margin property absolute unit conversion
    private boolean paddingRelativize;  // flag to turn on/off padding property absolute unit conversion
    private boolean handleAutoUnit;
    private boolean handleDropCaps;
    /**
     * Maps each added input file name to itself and is filled and cleared together with the two
     * lists.
     */
    private final Map<String, String> htmlFileMap = new HashMap<String, String>();
    /**
     * toJson emits viewPortDimensions only when both width and height are positive; the default 0
     * leaves it out.
     */
    private int viewPortWidth;
    private int viewPortHeight;
    private boolean fixedLayout;
    private boolean handleViewPort;
    private boolean analyzerMode;
    private boolean ignoreMobi7MediaQuery;  // flag to ignore Mobi7 media queries
    private boolean transformHeightAsMinHeight; // flag for transforming the height property to min-height
    private boolean transformMobi8MediaQuery; // flag to transform Mobi8 media queries

    private String releaseVersion;
    private boolean allowInlineBlockConversion;
    private boolean skipFailures;
    private boolean inlineStyleNormalizationData;
    /**
     * Has no setter of its own; setMedia derives it from whether media is empty.
     */
    private boolean allowAllMQ;
    private boolean enableMathML;
    private String opfWritingMode;
    private String media;
    /**
     * Kept only for callers through its getter; toJson does not write it.
     */
    private Map<String, String> extraOptions;
    private double lineHeightNormal;
    /**
     * Null by default, in which case toJson omits the "renditionSetting" key.
     */
    private List<ElementKind> renditionSettings;
    private boolean skipKeepTogetherBreakInside;
    private boolean allowLineBreak;
    private boolean allowOverflow;
    private String preprocessScriptFolderPath;
    private String fallbackFontsPath;
    private boolean throwErrorForUnbalancedCurlyBraces;
    private boolean mathSpeechEnabled;
    /**
     * Never null once set through the constructor or setMathSpeechLocale; toJson writes it only
     * when it is non-empty.
     */
    private String mathSpeechLocale;

    public void setRenditionSettings(final List<ElementKind> setting) {
        renditionSettings = setting;
    }

    public List<ElementKind> getRenditionSettings() {
        return renditionSettings;
    }

    public boolean isAllowInlineBlockConversion() {
        return this.allowInlineBlockConversion;
    }

    public void setAllowInlineBlockConversion(final boolean allowInlineBlockConversion) {
        this.allowInlineBlockConversion = allowInlineBlockConversion;
    }

    /**
     * Keeps allowAllMQ in step with media: "print" sets the flag true, while "" or null sets it
     * false. A null media is stored as null even though the flag is then false.
     */
    public void setMedia(final String media) {
        this.media = media;
        this.allowAllMQ = !StringUtils.isEmpty(media);
    }

    /**
     * relativizeUnits starts true while the per-property flags start false, so the font-size and
     * line-height checks report active by default. paddingRelativize is not assigned and keeps the
     * Java default of false.
     */
    public ConversionSettings() {
        super();
        outputEncoding = "UTF-8";
        inlineCSS = true;
        urlRelative = true;
        workingDir = "/tmp"; 
        metricsFilePath = "";
        relativizeUnits = true;
        fontSizeRelativize = false;
        lineHeightRelativize = false;
        textIndentRelativize = false;
        marginRelativize = false; 
        this.handleAutoUnit = false;
        this.handleDropCaps = true;
        viewPortHeight = 0;
        viewPortWidth = 0;
        this.handleViewPort = false;
        this.fixedLayout = false;
        this.analyzerMode = false;
        this.ignoreMobi7MediaQuery = false;
        this.transformMobi8MediaQuery = false;
        this.releaseVersion = "4.1";
        this.allowInlineBlockConversion = false;
        this.skipFailures = false;
        this.inlineStyleNormalizationData = false;
        this.transformHeightAsMinHeight = false;
        this.renditionSettings = null;
        this.allowAllMQ = false;
        this.media = "";
        this.extraOptions = null;
        this.enableMathML = false;
        this.skipKeepTogetherBreakInside = false;
        this.opfWritingMode = "horizontal-tb";
        this.lineHeightNormal = TextDefaults.lineHeightFor("");
        this.allowLineBreak = false;
        this.allowOverflow = false;
        this.preprocessScriptFolderPath = "";
        this.fallbackFontsPath = "";
        this.throwErrorForUnbalancedCurlyBraces = false;
        this.mathSpeechEnabled = false;
        this.mathSpeechLocale = "";
    }

    /**
     * Appends one pair. The input goes into the map, as both key and value, and into the input
     * list, and the output goes into the output list, so both lists grow by one. A repeated input
     * adds a second list entry but leaves one map entry.
     */
    public void addHtmlFile(String inputfile, String outputfile) throws IOException {
        htmlFileMap.put(inputfile, inputfile);
        inputHtmlFiles.add(inputfile);
        outputHtmlFiles.add(outputfile);
    }
    
    public void setExtraOptions(Map<String, String> jsonMap) {
        extraOptions = jsonMap;
    }

    public Map<String, String> getExtraOptions() {
        return extraOptions;
    }

    /**
     * Clears all three collections together so their pairing stays aligned.
     */
    public void clearHtmlFiles() throws IOException {
        htmlFileMap.clear();
        inputHtmlFiles.clear();
        outputHtmlFiles.clear();
    }

    public void setOutputEncoding(String strOutputEncoding) {
        outputEncoding = strOutputEncoding;
    }
    
    public String getOutputEncoding() {
        return outputEncoding;
    }

    public boolean isAllowAllMQ() {
        return this.allowAllMQ;
    }

    public void setTransformHeightAsMinHeight(boolean transformHeightAsMinHeight) {
        this.transformHeightAsMinHeight = transformHeightAsMinHeight;
    }

    public void setInlineCSS(boolean inlineCSS) {
    	this.inlineCSS = inlineCSS;
    }
    
    public boolean isInlineCSS() {
    	return inlineCSS;
    }

    public void setURLRelative(boolean relative) {
    	this.urlRelative = relative;
    }

    public boolean isURLRelative() {
    	return urlRelative;
    }
    
    public void setWorkingDir(String workingDir) {
        this.workingDir = workingDir;
    }
    
    public String getWorkingDir() {
        return workingDir;
    }

    public void setMetricsFilePath(String metricsFilePath) {
        this.metricsFilePath = metricsFilePath;
    }
    
    public String getMetricsFilePath() {
        return metricsFilePath;
    }

    public void setRelativizeUnits(boolean relativizeUnits) {
        this.relativizeUnits = relativizeUnits;
    }
    
    public boolean isRelativizeUnits() {
        return relativizeUnits;
    }

    public void setFontSizeRelativize(boolean fontSizeRelativize) {
        this.fontSizeRelativize = fontSizeRelativize;
    }
    
    /**
     * True when either this flag or relativizeUnits is on. With the defaults (false, true) it
     * returns true, so turning font-size conversion off also needs relativizeUnits set to false.
     */
    public boolean isFontSizeRelativizeActive() {
        return this.fontSizeRelativize || this.relativizeUnits;
    }

    public void setLineHeightRelativize(boolean lineHeightRelativize) {
        this.lineHeightRelativize = lineHeightRelativize;
    }
    
    /**
     * Follows the same rule as font size: line-height conversion is active if either flag is set.
     */
    public boolean isLineHeightRelativizeActive() {
        return this.lineHeightRelativize || this.relativizeUnits;
    }

    public void setTextIndentRelativize(boolean relativize) {
        this.textIndentRelativize = relativize;
    }
    
    /**
     * Unlike the font-size and line-height checks, this one and isMarginRelativize report only
     * their own flag and ignore relativizeUnits.
     */
    public boolean isTextIndentRelativize() {
        return textIndentRelativize;
    }

    public void setMarginRelativize(boolean marginRelativize) {
        this.marginRelativize = marginRelativize; 
    }

    public boolean isMarginRelativize() {
        return this.marginRelativize;
    }
    
    public void setHandleAutoUnit(boolean handleAutoUnit) {
        this.handleAutoUnit = handleAutoUnit;
    }

    public boolean isHandleAutoUnit() {
        return this.handleAutoUnit;
    }
    
    public void setHandleDropCaps(boolean handleDropCaps) {
        this.handleDropCaps = handleDropCaps;
    }
    
    public boolean isHandleDropCaps() {
        return this.handleDropCaps;
    }


    public void setViewPortWidth(int viewPortWidth) {
        this.viewPortWidth = viewPortWidth;
    }

    public void setFixedLayout(boolean fixedLayout) {
        this.fixedLayout = fixedLayout;
    }

    public boolean isFixedLayout() {
        return this.fixedLayout;
    }

    public int getViewPortWidth() {
        return this.viewPortWidth;
    }

    public void setViewPortHeight(int viewPortHeight) {
        this.viewPortHeight = viewPortHeight;
    }

    public int getViewPortHeight() {
        return this.viewPortHeight;
    }

    public void setHandleViewPort(boolean handleViewPort) {
        this.handleViewPort = handleViewPort;
    }

    public boolean isHandleViewPort() {
        return this.handleViewPort;
    }
    
    public void setAnalyzerMode(boolean analyzerMode) {
        this.analyzerMode = analyzerMode;
    }

    public boolean isAnalyzerMode() {
        return this.analyzerMode;
    }

    public void setIgnoreMobi7MediaQuery(boolean ignoreMobi7MediaQuery) {
        this.ignoreMobi7MediaQuery = ignoreMobi7MediaQuery;
    }

    public void setTransformMobi8MediaQuery(boolean transformMobi8MediaQuery) {
        this.transformMobi8MediaQuery = transformMobi8MediaQuery;
    }

    public void setReleaseVersion(String releaseVersion) {
        this.releaseVersion = releaseVersion;
    }

    public String getReleaseVersion() {
        return releaseVersion;
    }

    /**
     * Returns the list field itself, so changes made by the caller change what toJson writes.
     */
    public List<String> getInputHtmlFiles() {
		return inputHtmlFiles;
	}

	/**
	 * Replaces only the input list; outputHtmlFiles and htmlFileMap are left as they were, so the
	 * two lists can end up with different lengths.
	 */
	public void setInputHtmlFiles(List<String> inputHtmlFiles) {
		this.inputHtmlFiles = inputHtmlFiles;
	}

	/**
	 * Serializes the settings to a JSON string; returns null if building it throws, including when
	 * the file lists differ in length. Only the object under "htmlFiles" plus the added keys is
	 * returned, as given by the chained result of put.
	 */
	public String toJson() {
    	JSONObject jso = new JSONObject();
    	org.json.JSONArray htmlArray = new org.json.JSONArray();
        
    	// Any exception thrown inside, including an index past the end of the output list, is
    	// printed and makes the method return null.
    	try {
	    	for (int i = 0; i < inputHtmlFiles.size(); i++) {
                JSONObject fileJson;
                // Reads index i from both lists, so an output list shorter than the input list
                // throws here.
                fileJson = new JSONObject()
                    .put("inputHtml", inputHtmlFiles.get(i))
                    .put("outputHtml", outputHtmlFiles.get(i));
	    		htmlArray.put(fileJson);
	    	}
            // put returns the object it was called on, so secondLevel and jso are the same object,
            // and "htmlFiles" sits next to the settings keys.
            JSONObject secondLevel = jso.put("htmlFiles", htmlArray);
	    	secondLevel.put("outputEncoding", outputEncoding);	
	    	secondLevel.put("inlineCSS", inlineCSS);
            secondLevel.put("isURLRelative", urlRelative);
	    	secondLevel.put("metricsFilePath", metricsFilePath);
            secondLevel.put("relativizeUnits", relativizeUnits);
            secondLevel.put("fontSizeRelativize", fontSizeRelativize);
            secondLevel.put("lineHeightRelativize", lineHeightRelativize);
            secondLevel.put("textIndentRelativize", textIndentRelativize);
            secondLevel.put("marginRelativize", marginRelativize);
            secondLevel.put("paddingRelativize", paddingRelativize);
            secondLevel.put("handleAutoUnit", handleAutoUnit);
            secondLevel.put("handleDropCaps", handleDropCaps);
            secondLevel.put("handleViewPort", handleViewPort);
            secondLevel.put("isFixedLayout", fixedLayout);
            secondLevel.put("analyzerMode", analyzerMode);
            secondLevel.put("ignoreMobi7MediaQuery", ignoreMobi7MediaQuery);
            secondLevel.put("transformMobi8MediaQuery", transformMobi8MediaQuery);
            secondLevel.put("releaseVersion", releaseVersion);
            secondLevel.put("allowInlineBlockConversion", allowInlineBlockConversion);
            secondLevel.put("skipFailures", skipFailures);   
            secondLevel.put("inlineStyleNormalizationData", inlineStyleNormalizationData); 
            secondLevel.put("transformHeightAsMinHeight", transformHeightAsMinHeight); 	
            secondLevel.put("allowAllMQ", allowAllMQ);
            secondLevel.put("media", media);
            secondLevel.put("enableMathML", enableMathML);
            secondLevel.put("skipKeepTogetherBreakInside", skipKeepTogetherBreakInside);
            secondLevel.put("opfWritingMode", opfWritingMode);
            secondLevel.put("lineHeightNormal", lineHeightNormal);
            secondLevel.put("preprocessScriptFolderPath", preprocessScriptFolderPath);
            secondLevel.put("fallbackFontsPath", fallbackFontsPath);
            secondLevel.put("throwErrorForUnbalancedCurlyBraces", throwErrorForUnbalancedCurlyBraces);
            secondLevel.put("mathSpeechEnabled", mathSpeechEnabled);
            // The key is left out when the locale is empty, so readers of the JSON must handle its
            // absence.
            if (mathSpeechLocale != null && !mathSpeechLocale.isEmpty()) {
                secondLevel.put("mathSpeechLocale", mathSpeechLocale);
            }
            // Each rendition is written with its name, fontSize and width only.
            if (renditionSettings != null) {
                org.json.JSONArray renditionArray = new org.json.JSONArray();
                for (final ElementKind r : renditionSettings) {
                    JSONObject json = new JSONObject();
                    json.put("name", r.getName());
                    json.put("fontSize", r.getFontSize());
                    json.put("width", r.getWidth());
                    renditionArray.put(json);
                }
                secondLevel.put("renditionSetting", renditionArray);
            }

	    	// Both sizes must be positive; for example, 600 by 0 leaves viewPortDimensions out
	    	// entirely.
	    	if (viewPortWidth > 0  && viewPortHeight > 0) {
                secondLevel.put("viewPortDimensions",
                    new JSONObject()
                        .put("width", viewPortWidth)
                        .put("height", viewPortHeight));

	    	}
	    	return secondLevel.toString();
    	} 
    	catch (Exception e) {
    		e.printStackTrace();
    		return null;
    	}
    }
    
    public Map<String, String> getHtmlFileMap() {
        return htmlFileMap;
    }

    /**
     * True only when relativizeUnits or paddingRelativize is set; the font-size, line-height,
     * text-indent and margin flags are not counted here.
     */
    public boolean isAnyRelativize() {
    	return relativizeUnits || paddingRelativize;
    }
    
    public void setPaddingRelativize(boolean relativize) {
        this.paddingRelativize = relativize;
    }

    
    public boolean isSkipFailures() {
        return skipFailures;
    }

    public void setSkipFailures(boolean skipFailures) {
        this.skipFailures = skipFailures;
    }

    public boolean isInlineStyleNormalizationData() {
        return inlineStyleNormalizationData;
    }

    public void setInlineStyleNormalizationData(boolean inlineStyleNormalizationData) {
        this.inlineStyleNormalizationData = inlineStyleNormalizationData;
    }

    public void setEnableMathML(boolean val) {
        this.enableMathML = val;
    }

    public void setAllowLineBreak(boolean val) {
        this.allowLineBreak = val;
    }

    public boolean isAllowLineBreak() {
        return this.allowLineBreak;
    }

    public void setAllowOverflow(boolean val) {
        this.allowOverflow = val;
    }

    public boolean isAllowOverflow() {
        return this.allowOverflow;
    }

    public void setPreprocessScriptFolderPath(String p) {
        this.preprocessScriptFolderPath = p;
    }

    public void setFallbackFontsPath(String p){
    	this.fallbackFontsPath = p;
    }

    public void setThrowErrorForUnbalancedCurlyBraces(boolean val) {
        this.throwErrorForUnbalancedCurlyBraces = val;
    }

    public void setSkipKeepTogetherBreakInside(boolean val) {
        this.skipKeepTogetherBreakInside = val;
    }

    public boolean isEnableMathML() {
        return this.enableMathML;
    } 

    public void setOpfWritingMode(String opfWritingMode) {
        this.opfWritingMode = opfWritingMode;
    }

    public void setLineHeightNormal(double h) {
        this.lineHeightNormal = h;
    }

    public void setMathSpeechEnabled(boolean enabled) {
        this.mathSpeechEnabled = enabled;
    }

    public boolean isMathSpeechEnabled() {
        return this.mathSpeechEnabled;
    }

    public void setMathSpeechLocale(String locale) {
        // A null locale is stored as "", which toJson treats the same as an unset locale.
        this.mathSpeechLocale = locale != null ? locale : "";
    }

    public String getMathSpeechLocale() {
        return this.mathSpeechLocale;
    }
    
}
