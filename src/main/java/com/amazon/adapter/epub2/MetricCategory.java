package com.amazon.adapter.epub2;

/**
 * contains the categorization of the stats collected to create final content improvement stats to upload
 */
public enum MetricCategory {
    CONTENT_IMPROVEMENT, 
    CONTENT_CLEANUP, 
    CONTENT_SIMPLIFICATION, 
    DICTIONARY_CREATION,
    CONTENT_NORMALIZATION
}
