package com.amazon.wordconverter.conversion;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Convenience class to hold constants used by the word conversion: file names,
 * font names and paths, and some messages.
 * It is a final class, to prevent extension, and the constructor is private, so instantiable only by itself.
 */

 public final class WordConverterConstants {
    /**
     * Holds only static constants and is never instantiated.
     */
    private WordConverterConstants() {}

    /**
     * Variable to identify Linux machine.
     */
    public static final String LINUX_OS_NAME = "Linux";

    /**
     * Value of system os name.
     */

    public static final String OS_NAME = System.getProperty("os.name");

    /**
     * Path where the fonts are placed.
     */

    public static final String FONT_DIR_PATH = "/apollo/env/YJConversionTools/fonts/pc_mac";

    /**
     * List of all the Arabic Font names.
     */

    public static final List<String> ARABIC_FONT_NAMES = Collections.unmodifiableList(Arrays.asList("Simplified Arabic",
            "Traditional Arabic", "Monotype Koufi", "AGA Arabesque", "Arabic Transparent", "Adobe Arabic", "Andalus",
            "Diwani Simple Striped", "DecoType Naskh", "Diwani Bent", "AL-Mohanad", "DecoType Naskh Swashes",
            "DecoType Naskh Variants", "DecoType Naskh Special", "DecoType Thuluth", "Diwani Letter",
            "TraditionalArabic", "Akhbar MT", "AGA Arabesque Desktop"));

    /**
     * Special fonts constants
     */

    public static final String DIWAN_MUNA_FONT = "Diwan Muna";

    /**
     * Name of the metrics JSON file.
     */
    public static final String METRICS_JSON_FILE = "word_to_html_metrics.json";


    /**
     * Name of the log file for the conversion.
     */
    public static final String LOG_FILE = "log_wordConversion.txt";




    /**
     * Code string used with the conversion log.
     */
    public static final String CODE_STRING = "9AFFAA6372D89";


    /*
     * Predefined exception messages
     */

    public static final String EMPTY_DOC_MESSAGE = "Exception: Empty doc not supported";

    public static final String TRACKED_CHANGES_MESSAGE = "Exception:Word document with tracking changes is not supported";

 }
