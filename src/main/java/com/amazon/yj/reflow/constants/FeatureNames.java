/*
 * String constants naming content features and related flags; they are the keys that registries,
 * version maps and ContentFeature instances match by exact string equality. The names mix three
 * spelling styles (underscore, hyphen and dot), and lookups depend on each spelling exactly.
 */
package com.amazon.yj.reflow.constants;

public class FeatureNames {
    public static final String NON_PDF_FIXED_LAYOUT = "yj_non_pdf_fixed_layout";
    public static final String PDF_BACKED_FIXED_LAYOUT = "yj_pdf_backed_fixed_layout";
    public static final String PUBLISHER_PANELS = "yj_publisher_panels";
    public static final String HAS_TEXT_POPUPS = "yj_has_text_popups";
    public static final String DOUBLE_PAGE_SPREAD = "yj_double_page_spread";
    public static final String FACING_PAGE = "yj_facing_page";
    public static final String GUIDED_VIEW_NATIVE = "yj_guided_view_native";
    public static final String FORCED_CONTINUOUS_SCROLL = "yj_forced_continuous_scroll";
    public static final String CONVERSION_PACKAGE = "com.amazon.yjconversion";
    public static final String THUMBNAILS_PRESENT = "yj_thumbnails_present";
    public static final String JPG_RST_MARKER_PRESENT = "yj_jpg_rst_marker_present";

    public static final String EMPTY = "";
    public static final String SVG_CONTENT = "svg_content";

    /**
     * Both reflow-style handlers register under this one key, so versions 11.0 and 12.0 share a
     * registry slot and the registry keeps whichever is higher.
     */
    public static final String REFLOW_STYLE = "reflow-style";
    public static final String REFLOW_SECTION_SIZE = "reflow-section-size";
    public static final String REFLOW_LANGUAGE = "reflow-language";
    public static final String REFLOW_LANGUAGE_EXPANSION = "reflow-language-expansion";
    public static final String CN_REFLOW_LANGUAGE = "cn-reflow-language";
    public static final String TCN_REFLOW_LANGUAGE = "tcn-reflow-language";
    public static final String TCN_VERTICAL_REFLOW_LANGUAGE = "tcnvertical-reflow-language";
    public static final String AR_REFLOW_LANGUAGE = "ar-reflow-language";
    public static final String HE_REFLOW_LANGUAGE = "he-reflow-language";
    public static final String FA_REFLOW_LANGUAGE = "fa-reflow-language";
    public static final String JP_REFLOW_LANGUAGE = "jp-reflow-language";
    /**
     * Key of every JpVerticalFeature constant except TABLE_9 and VERTICAL_TEXT_SHADOW_1.
     */
    public static final String JPVERTICAL_REFLOW_LANGUAGE = "jpvertical-reflow-language";
    public static final String INDIC_REFLOW_LANGUAGE = "indic-reflow-language";

    public static final String RASTERED_IMAGE = "rastered-image";
    public static final String EMBEDDED_FONT = "embedded-font";
    public static final String DICTIONARY = "yj_dictionary";
    /**
     * Shared by KnownFeatureVersions (7.0), KnownContentFeatures (1.0 and 10.0) and
     * JpVerticalFeature.TABLE_9 (9.0), all under one name.
     */
    public static final String TABLE = "yj_table";
    public static final String TABLE_VIEWER = "yj_table_viewer";
    public static final String MATHML = "yj_mathml";
    public static final String RUBY = "yj_ruby";
    public static final String VERTICAL_TEXT_SHADOW = "yj_vertical_text_shadow";
    public static final String MIXED_WRITING_MODE = "yj_mixed_writing_mode";
    /**
     * These two use a dot, not an underscore, after the prefix; the registry and the version map
     * match keys exactly, so the spelling must be kept.
     */
    public static final String ILLUSTRATED_LAYOUT = "yj.illustrated_layout";
    public static final String CONDITIONAL_STRUCTURE = "yj.conditional_structure";
    public static final String AUDIO = "yj_audio";
    public static final String VIDEO = "yj_video";
}
