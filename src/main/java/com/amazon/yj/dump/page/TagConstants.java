/*
 * Strings that start lines of the page and style dumps; PageStructureVisitor writes the structural
 * and element tags, StyleWriter the PROPERTIES and LIST_STYLE_IMAGE lines, and StyleBlockWriter
 * the BACKGROUND-IMAGE-PRESENT marker.
 */
package com.amazon.yj.dump.page;

public final class TagConstants {
    public static final String CL_TAG = "CL";
    public static final String IMAGE_TAG = "IMAGE";
    public static final String TEXT_TAG = "TEXT";
    public static final String TEXT_CL_TAG = "TEXT-CL";

    public static final String SECTION_TAG = "SECTION";
    public static final String PT_TAG = "PT";
    public static final String CONDITION_TAG = "Condition";
    /**
     * StyleBlockWriter writes the literal "STYLE", not this constant, so editing it here leaves
     * that output unchanged.
     */
    public static final String STYLE_TAG = "STYLE";
    public static final String PROPERTIES_TAG = "PROPERTIES";
    /**
     * StyleEventWriter writes its own "STYLE-EVENT" literal.
     */
    public static final String STYLE_EVENT_TAG = "STYLE-EVENT";
    public static final String BACKGROUND_IMAGE_PRESENT_TAG = "BACKGROUND-IMAGE-PRESENT";
    /**
     * StyleEventWriter writes "Interval: " with a colon, not this constant.
     */
    public static final String INTERVAL_TAG = "Interval";

    public static final String SL_TAG = "SL";
    public static final String BC_TAG = "BC";
    public static final String ZTC_TAG = "ZTC";
    public static final String LIST_TAG = "LIST";
    public static final String LIST_ITEM_TAG = "LIST-ITEM";
    public static final String HORIZONTAL_RULE_TAG = "HORIZONTAL-RULE";
    public static final String LIST_STYLE_IMAGE_TAG = "LIST_STYLE_IMAGE";
    /**
     * LinkFormatter writes the literal prefix "LINK-TO:" instead.
     */
    public static final String LINK_TO_TAG = "LINK-TO";
    public static final String VIDEO_TAG = "VIDEO";
    public static final String AUDIO_TAG = "AUDIO";

    public static final String DUMMY_TAG = "dummy";
    public static final String DUMMY1_TAG = "dummy1";
    public static final String DUMMY2_TAG = "dummy2";

    public static final String BR_TAG = "br";
    public static final String SPAN_TAG = "span";
    public static final String STYLE_ATTRIBUTE = "style";
    public static final String LIST_STYLE_IMAGE_ATTRIBUTE = "list_style_image";
}
