/*
 * Holds the literal option strings that the command-line front end matches or emits, plus an enum
 * that maps each compression level to its value text. Nothing here parses arguments. Callers
 * compare or concatenate these constants themselves, so changing a string changes the flag
 * expected on the command line.
 */
package com.amazon.kindlegen;

public class CommandLineOptions
{
    public static final String OPT_VOUCHERS = "-vouchers";
    public static final String OPT_KEY = "-key";
    public static final String OPT_CHANGE_RANDOM_ID = "-change_random_id";
    public static final String OPT_ALL = "-all";
    /**
     * Holds the same text as OPT_VOUCHERS, so a comparison against either constant matches the
     * same argument.
     */
    public static final String OPT_VOUCHERS_LEGACY = "-vouchers";
    public static final String OPT_XHD = "-xhd";
    public static final String OPT_TEST = "-test";
    public static final String OPT_COVER_FOLDER = "-coverfolder";
    public static final String OPT_OVERWRITE = "-overwrite";
    public static final String OPT_REMOVE = "-remove";

    /**
     * Equal to OPT_TEST, so either constant gives the same result when matched or emitted.
     */
    public static final String OPT_TEST_ALT = "-test";
    public static final String OPT_OUT_DIR = "-outdir";
    public static final String OPT_PDB_NAME = "-pdbname";
    public static final String OPT_RANDOM_ID = "-randomid";
    public static final String OPT_COMPRESSION = "-compression";
    public static final String OPT_OUT_FILE = "-outfile";
    public static final String OPT_NCX_FILE = "-ncxfile";
    public static final String OPT_WORD_SEGMENTER_LIBRARY_FOLDER = "-word_segmenter_library_folder";
    public static final String OPT_DICTIONARY_FOLDER = "-dictionary_folder";
    public static final String OPT_RESEGMENTER_DICTIONARY_FOLDER = "-resegmenter_dictionary_folder";

    public static final String OPT_CONTAINER_TYPE = "-container_type";
    public static final String OPT_JXRBIN = "-jxrbin";
    public static final String OPT_PGMBIN = "-pgmbin";
    public static final String OPT_PURGER_TYPE = "-purger_type";
    public static final String OPT_KEEP_COVER = "-keep_cover";
    public static final String OPT_OPTIMIZE_COVER_FOR_EINK = "-optimize_cover_for_eink";
    public static final String OPT_BASE_LANGUAGE = "-base_language";
    // compression-option
    public enum CompressionValue
    {
        /**
         * The stored values have no leading dash, unlike the flag strings above; for example,
         * DOC_COMPRESSION yields c1.
         */
        NO_COMPRESSION("c0"), DOC_COMPRESSION("c1"), HUFFDIC_COMPRESSION("c2");

        private final String m_parameterValue;

        private CompressionValue(String value)
        {
            m_parameterValue = value;
        }

        /**
         * Gets the value to be passed on the command line
         * 
         * @return String
         */
        public String getParameterValue()
        {
            return m_parameterValue;
        }
    }

}
