/*
 * Keeps three weighted lists of ElementKind renditions, each tied to a threshold: a primary list
 * read from a JSON file or from built-in defaults, a built-in fallback list, and a low-vision list
 * that is filled only when requested. The constructors fill every list up front, and afterwards
 * the class is read through its getters. getRenditions and getFallbackRenditions each set
 * activeThreshold as a side effect. getActiveThreshold therefore returns the threshold of
 * whichever list was fetched last, or the primary threshold if neither getter has run yet.
 * Problems in the input are reported through LogUtil, and the offending entries are kept.
 */
package com.amazon.adapter.render;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import com.amazon.aa.render.ElementKind;
import com.amazon.aa.render.FontSize;
import com.amazon.aa.render.ScreenWidth;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.conversion.errors.MessageCode;

public class RenditionSettings {
    /**
     * Primary list, filled from the file or by loadDefaults; getRenditions returns it unless
     * lowVision is set.
     */
    private final List<ElementKind> renditions;
    private final List<ElementKind> fallbackRenditions;
    /**
     * Filled only by loadLowVisionDefaults, so it stays empty unless the two-argument constructor
     * is given true.
     */
    private final List<ElementKind> lowVisionRenditions;
    /**
     * Primary threshold: the file's highConfidenceThreshold, or 90 by default. It stays 0 if
     * reading the file fails before that key is read.
     */
    private long highConfidenceThreshold;
    /**
     * Threshold of the list most recently handed out; both list getters rewrite it.
     */
    private long activeThreshold;
    private long fallbackThreshold;
    private long lowVisionThreshold;
    /**
     * Set last in the two-argument constructor and false for the one-argument form, so
     * getRenditions then gives the primary list.
     */
    private boolean lowVision;

    /**
     * Builds the normal settings first, then adds the low-vision list when requested.
     * activeThreshold still holds the primary threshold until getRenditions is called.
     */
    public RenditionSettings(String filepath, boolean isLowVision) throws CheckedLoggingException {
        this(filepath);
        if (isLowVision) {
            loadLowVisionDefaults();
        }
        this.lowVision = isLowVision;
    }

    /**
     *
     * @param filepath to the serialized file.  May be null.
     * @throws CheckedLoggingException if filepath was provided and it can't be found, etc.
     */
    public RenditionSettings(String filepath) throws CheckedLoggingException {
        renditions = new ArrayList<>();
        fallbackRenditions = new ArrayList<>();
        lowVisionRenditions = new ArrayList<>();
        // Replaced by 23 in loadFallbackDefaults before the constructor returns.
        fallbackThreshold = 100;
        // A null path selects the built-in defaults, whose weights sum to 100 (18 IDEAL, 30 EINK,
        // 29 TABLET, 23 IPAD). The defaults are not passed through validateScores.
        if (filepath == null) {
            loadDefaults();
        } else {
            loadFromFile(filepath);
        }
        // Copied after loading so that getActiveThreshold gives the primary threshold even before
        // any list getter runs.
        activeThreshold = highConfidenceThreshold;
        loadFallbackDefaults();
    }

    /**
     * A duplicate is logged but still appended, so the list may hold it twice; the check relies on
     * ElementKind's equality.
     */
    private void addRendition(ElementKind rendition, List<ElementKind> renditions) throws CheckedLoggingException {
        if (renditions.contains(rendition)) {
            LogUtil.log(MessageCode.YJ_ADAPTER_RENDITION_SETTING_FILE_DUP_RENDITION, new String[]{rendition.getName()});
        }
        renditions.add(rendition);
    }

    /**
     * Expects a root object whose renditionSetting array holds objects with a string name,
     * fontSize and width and an integer weight, plus an integer highConfidenceThreshold.
     * json-simple returns integers as Long, hence the Long casts; the weight is then narrowed to
     * int.
     */
    private void loadFromFile(String filepath) throws CheckedLoggingException {
        JSONParser parser = new JSONParser();
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(filepath), "UTF-8");
            JSONObject rootObject = (JSONObject)parser.parse(reader);
            JSONArray array = (JSONArray)rootObject.get("renditionSetting");
            for (int i = 0; i < array.size(); i++) {
                JSONObject rendObject = (JSONObject)array.get(i);
                String name = (String)rendObject.get("name");
                String fontSize = (String)rendObject.get("fontSize");
                String width = (String)rendObject.get("width");

                // A missing weight unboxes null and throws, and the generic catch logs that as a
                // parse error.
                long score = (Long)rendObject.get("weight");
                addRendition(new ElementKind(name, fontSize, width, (int)score), renditions);
            }
            highConfidenceThreshold = (Long)rootObject.get("highConfidenceThreshold");
            reader.close();
        }
        catch (CheckedLoggingException cle) {
            LogUtil.log(cle.getLevel(), cle.getArgs());
        }
        catch (Exception e) {
            LogUtil.log(MessageCode.YJ_ADAPTER_RENDITION_SETTING_FILE_PARSE_ERROR, new String[]{e.getMessage()});
        }
        // For example, weights 40 and 50 total 90, so an invalid-score message is logged; the
        // entries are kept either way.
        validateScores();
        // The allowed range is 0 to 100 inclusive; a value outside it is logged but kept.
        if (highConfidenceThreshold < 0 || highConfidenceThreshold > 100) {
            LogUtil.log(MessageCode.YJ_ADAPTER_RENDITION_SETTING_FILE_INVALID_HIGH_CONF_FILTER, new String[]{String.valueOf(highConfidenceThreshold)});
        }
    }

    /**
     * Sums the weights of the primary list only; the fallback and low-vision lists are not checked
     * here.
     */
    private void validateScores() throws CheckedLoggingException {
        int totalScore = 0;
        for (ElementKind rendition: renditions) {
            totalScore += rendition.getWeight();
        }
        if (totalScore != 100) {
            LogUtil.log(MessageCode.YJ_ADAPTER_RENDITION_SETTING_FILE_INVALID_SCORE, new String[]{String.valueOf(totalScore)});
        }
    }

    private void loadDefaults() throws CheckedLoggingException {
        addRendition(new ElementKind("IDEAL-LF", FontSize.LOW_FONT_SIZE.getFontSize(), ScreenWidth.IDEAL.getWidth(), 4), renditions);
        addRendition(new ElementKind("IDEAL-NF", FontSize.NORMAL_FONT_SIZE.getFontSize(), ScreenWidth.IDEAL.getWidth(), 10), renditions);
        addRendition(new ElementKind("IDEAL-HF", FontSize.HIGH_FONT_SIZE.getFontSize(), ScreenWidth.IDEAL.getWidth(), 4), renditions);
        addRendition(new ElementKind("EINK-LF", FontSize.LOW_FONT_SIZE.getFontSize(), ScreenWidth.EINK.getWidth(), 5), renditions);
        addRendition(new ElementKind("EINK-NF", FontSize.NORMAL_FONT_SIZE.getFontSize(), ScreenWidth.EINK.getWidth(), 17), renditions);
        addRendition(new ElementKind("EINK-HF", FontSize.HIGH_FONT_SIZE.getFontSize(), ScreenWidth.EINK.getWidth(), 8), renditions);
        addRendition(new ElementKind("TABLET-LF", FontSize.LOW_FONT_SIZE.getFontSize(), ScreenWidth.TABLET.getWidth(), 4), renditions);
        addRendition(new ElementKind("TABLET-NF", FontSize.NORMAL_FONT_SIZE.getFontSize(), ScreenWidth.TABLET.getWidth(), 13), renditions);
        addRendition(new ElementKind("TABLET-HF", FontSize.HIGH_FONT_SIZE.getFontSize(), ScreenWidth.TABLET.getWidth(), 7), renditions);
        addRendition(new ElementKind("TABLET-VHF", FontSize.VERY_HIGH_FONT_SIZE.getFontSize(), ScreenWidth.TABLET.getWidth(), 5), renditions);
        addRendition(new ElementKind("IPAD-LF", FontSize.LOW_FONT_SIZE.getFontSize(), ScreenWidth.IPAD.getWidth(), 3), renditions);
        addRendition(new ElementKind("IPAD-NF", FontSize.NORMAL_FONT_SIZE.getFontSize(), ScreenWidth.IPAD.getWidth(), 10), renditions);
        addRendition(new ElementKind("IPAD-HF", FontSize.HIGH_FONT_SIZE.getFontSize(), ScreenWidth.IPAD.getWidth(), 6), renditions);
        addRendition(new ElementKind("IPAD-VHF", FontSize.VERY_HIGH_FONT_SIZE.getFontSize(), ScreenWidth.IPAD.getWidth(), 4), renditions);

        highConfidenceThreshold = 90;
    }

    /**
     * The weights here sum to 29, against a threshold of 23.
     */
    private void loadLowVisionDefaults() throws CheckedLoggingException {
        addRendition(new ElementKind("IDEAL-NF", FontSize.NORMAL_FONT_SIZE.getFontSize(), ScreenWidth.IDEAL.getWidth(), 4), lowVisionRenditions);
        addRendition(new ElementKind("IDEAL-LF", FontSize.HIGH_FONT_SIZE.getFontSize(), ScreenWidth.IDEAL.getWidth(), 3), lowVisionRenditions);
        addRendition(new ElementKind("IDEAL-VLF", FontSize.VERY_HIGH_FONT_SIZE.getFontSize(), ScreenWidth.IDEAL.getWidth(), 3), lowVisionRenditions);
        addRendition(new ElementKind("EINK-NF", FontSize.NORMAL_FONT_SIZE.getFontSize(), ScreenWidth.EINK.getWidth(), 6), lowVisionRenditions);
        addRendition(new ElementKind("TABLET-NF", FontSize.NORMAL_FONT_SIZE.getFontSize(), ScreenWidth.TABLET.getWidth(), 5), lowVisionRenditions);
        addRendition(new ElementKind("TABLET-HF", FontSize.HIGH_FONT_SIZE.getFontSize(), ScreenWidth.TABLET.getWidth(), 4), lowVisionRenditions);
        addRendition(new ElementKind("TABLET-VHF", FontSize.VERY_HIGH_FONT_SIZE.getFontSize(), ScreenWidth.TABLET.getWidth(), 4), lowVisionRenditions);
        lowVisionThreshold = 23;
    }

    /**
     * Runs for every instance on both paths; the weights sum to 40, against a threshold of 23.
     */
    private void loadFallbackDefaults() throws CheckedLoggingException {
        addRendition(new ElementKind("IDEAL-NF", FontSize.NORMAL_FONT_SIZE.getFontSize(), ScreenWidth.IDEAL.getWidth(), 4), fallbackRenditions);
        addRendition(new ElementKind("IDEAL-LF", FontSize.HIGH_FONT_SIZE.getFontSize(), ScreenWidth.IDEAL.getWidth(), 3), fallbackRenditions);
        addRendition(new ElementKind("IDEAL-VLF", FontSize.VERY_HIGH_FONT_SIZE.getFontSize(), ScreenWidth.IDEAL.getWidth(), 3), fallbackRenditions);
        addRendition(new ElementKind("EINK-NF", FontSize.NORMAL_FONT_SIZE.getFontSize(), ScreenWidth.EINK.getWidth(), 17), fallbackRenditions);
        addRendition(new ElementKind("TABLET-NF", FontSize.NORMAL_FONT_SIZE.getFontSize(), ScreenWidth.TABLET.getWidth(), 5), fallbackRenditions);
        addRendition(new ElementKind("TABLET-HF", FontSize.HIGH_FONT_SIZE.getFontSize(), ScreenWidth.TABLET.getWidth(), 4), fallbackRenditions);
        addRendition(new ElementKind("TABLET-VHF", FontSize.VERY_HIGH_FONT_SIZE.getFontSize(), ScreenWidth.TABLET.getWidth(), 4), fallbackRenditions);
        fallbackThreshold = 23;
    }

    /**
     * Picks the low-vision list and threshold when lowVision is set, or else the primary ones. It
     * records the threshold so that a following getActiveThreshold matches the returned list.
     */
    public List<ElementKind> getRenditions() {
        activeThreshold = lowVision ? lowVisionThreshold : highConfidenceThreshold;
        return lowVision ? lowVisionRenditions : renditions;
    }

    /**
     * Switches activeThreshold to 23 along with handing out the fallback list.
     */
    public List<ElementKind> getFallbackRenditions() {
        activeThreshold = fallbackThreshold;
        return fallbackRenditions;
    }

    /**
     * Depends on call order: after getFallbackRenditions it stays 23 until getRenditions is called
     * again.
     */
    public long getActiveThreshold() {
        return activeThreshold;
    }

}
