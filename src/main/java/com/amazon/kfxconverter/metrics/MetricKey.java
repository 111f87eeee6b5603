/*
 * Keys of the JSON conversion report. The written string often differs from the constant name, for
 * example FILE_METRICS is "FMET" and INPUT_FILE_SIZE is "in", so on-disk keys must come from
 * getValue and not from name().
 */
package com.amazon.kfxconverter.metrics;

public enum MetricKey {
    CONVERSION_METRICS("CONV_MET"),
    KDF_ERRORS("KDF_ERRORS"),
    KINDLEGEN_ERRORS("KINDLEGEN_ERRORS"),
    KPR_ERRORS("KPR_ERRORS"),
    ENAHNCEMENTS("ENHANCEMENTS"),
    FAILURES("FAILURE"),
    SYSTEM_CONFIGURATION("SYSTEM_CONFIGURATION"),
    LATENCIES("LATENCIES"),
    PROCESS_STATUS("PROCESS_STATUS"),
    FILE_METRICS("FMET"),
    /**
     * Same string as the WORDTOEPUB step code, but the two land in different objects: this one
     * sits directly in CONV_MET, and the step code sits inside LATENCIES, FAILURE and
     * PROCESS_STATUS.
     */
    WORD_CONVERSION_METRICS("WC"),
    MOBI_CONVERSION_STATUS("MOBI_CONVERSION_STATUS"),
    KDF_CONVERSION_STATUS("KDF_CONVERSION_STATUS"),
    PATH_TO_MASTERMOBI("PATH_TO_MASTERMOBI"),
    PATH_TO_KDF("PATH_TO_KDF"),
    PATH_TO_KINDLEGEN_LOG("PATH_TO_KINDLEGEN_LOG"),
    PATH_TO_MESSAGE_CSV("PATH_TO_MESSAGE_CSV"),
    PATH_TO_CANONICAL_YJ("PATH_TO_CANONICAL_YJ"),
    PATH_TO_lOCATION_FILE("PATH_TO_LOCATION_FILE"),
    ETSC("ETSC"),
    END_TO_END_LATENCY("E2E"),
    YJ_CONV_LATENCY("TimeMetrics"),
    FONT_FIX_LATENCY("FFIX"),
    ENCOGER_LATENCY("ENGR"),
    COUNT_METRICS("CountMetrics"),
    OOMError("OOMError"),
    JRE_VERSION("JRE_VERSION"),
    RAM_SIZE("RAM_SIZE"),
    OS("OS"),
    CPU_CORES("NUMBER_OF_CORES"),
    /**
     * Short keys used inside the FMET object built by ConversionReport.
     */
    INPUT_FILE_SIZE("in"),
    OUTPUT_MOBI_FILE_SIZE("o1"),
    OUTPUT_YJ_FILE_SIZE("o2"),
    BOOKTYPE("BOOKTYPE"),
    INPUT_FILE_TYPE("in_type"),
    LANGUAGE("LANGUAGE"),
    INPUT_IMAGE_SIZE("inI"),
    INPUT_TEXT_SIZE("inT"),
    /**
     * ET names the status block added by addConversionStatus; SC, ISF, CSVS and ETL are the keys
     * inside it.
     */
    ET("ET"),
    SC("SC"),
    ISF("ISF"),
    CSVS("CSVS"),
    ETL("ETL");
    private final String mValue;

    MetricKey(final String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
