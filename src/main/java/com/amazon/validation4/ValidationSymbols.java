/*
 * Holds the string and integer constants shared by the validation code: key names read from the
 * validations file and its reference structs, rule head symbols, entity field names and a few
 * numeric values.
 */
package com.amazon.validation4;

public class ValidationSymbols {
    /**
     * Name of the rules file; the runner joins it to the SDL directory path and reads only the
     * first top-level value, which must be a struct.
     */
    public static final String VALIDATIONS_FILE = "validations.ion";
    /**
     * Key of the list of reference structs; each struct entry goes into the reference map under
     * its NAME symbol, so a later entry with the same name replaces an earlier one.
     */
    public static final String REFERENCES = "references";
    /**
     * Key of the list of rules; the cycle detector considers only entries that are s-expressions.
     */
    public static final String VALIDATIONS = "validations";
    /**
     * Field of each reference struct holding the symbol used as its map key, which is also how
     * rules list references after their head symbol.
     */
    public static final String NAME = "name";
    public static final String FALSE_VALUE = "false";
    public static final String DUPLICATE_CHECK = "duplicate_check";
    public static final String DUPLICATE_CHECK_RO = "duplicate_check_ro";
    /**
     * In a reference struct this field holds a symbol converted to an entity type: the first
     * reference's type picks the entities to start walks from, the second's the type used to look
     * up referenced entities.
     */
    public static final String ANNOTATION = "annotation";
    /**
     * In a reference struct this field names an entity field for the cycle walk: the second
     * reference's field gives each entity's own name, and the first reference's field is searched
     * for outgoing references.
     */
    public static final String FIELD = "field";
    public static final String FOR_EVERY = "for_every";
    public static final String EXISTS_AND_VALIDATE = "exists_and_validate";
    public static final String IS_DEFN = "is_defn";
    /**
     * Head symbol of rules handled by the cycle detector; a rule starting with another symbol is
     * skipped, and names after the head that are absent from the reference map are dropped.
     */
    public static final String CYCLE_CHECK = "cycle_check";
    public static final String CONTENT = "content";
    public static final String CONTENT_LIST = "content_list";
    public static final String FEATURES = "features";
    public static final String KEY = "key";
    public static final String JPVERTICAL_REFLOW_LANGUAGE = "jpvertical-reflow-language";
    public static final String WRITING_MODE = "writing_mode";
    public static final String VERSION_INFO = "version_info";
    public static final String PAGE_TEMPLATES = "page_templates";
    public static final String STORY_NAME = "story_name";
    public static final String OFFSET = "offset";
    public static final String LENGTH = "length";
    public static final String STYLE_EVENTS = "style_events";
    public static final String STYLE = "style";
    public static final String WORD_BOUNDARY_LIST = "word_boundary_list";
    public static final String TYPE = "type";
    public static final String ID = "id";
    public static final String IMAGE = "image";
    public static final String TABLE = "table";
    public static final String READING_ORDER_NAME = "reading_order_name";
    public static final String SECTIONS = "sections";
    public static final String FIELDS_FOR_RETRIEVAL = "fieldsForRetrieval";
    public static final String FIELDS_FOR_VALIDATION = "fieldsForValidation";
    public static final String TARGET_POSITION = "target_position";
    public static final String POSITION = "position";
    public static final String READING_ORDERS = "reading_orders";
    public static final String NAV_CONTAINERS = "nav_containers";
    public static final String FLOAT ="float";
    public static final String TABLE_COLUMN_SPAN ="table_column_span";
    public static final String TABLE_ROW_SPAN ="table_row_span";
    public static final String TABLE_BORDER_COLLAPSE ="table_border_collapse";
    public static final String TABLE_ROW ="table_row";
    public static final String HEADER ="header";
    public static final String CAPTION ="caption";
    public static final String FOOTER ="footer";
    public static final String BACKGROUND_IMAGE ="background_image";
    public static final String HORIZONTAL_RULE ="horizontal_rule";
    public static final String VALUE ="value";
    public static final String WIDTH ="width";
    public static final String HEIGHT ="height";
    public static final String PADDING_LEFT ="padding_left";
    public static final String PADDING_RIGHT ="padding_right";
    public static final String PADDING_TOP ="padding_top";
    public static final String PADDING_BOTTOM ="padding_bottom";
    public static final String RESOURCE_NAME ="resource_name";
    public static final String MAIN_CONTENT_ID ="main_content_id";
    public static final String ALT_CONTENT ="alt_content";
    public static final String ANNOTATIONS ="annotations";
    public static final String PAN_ZOOM ="pan_zoom";
    public static final String YJ_TABLE_FEATURES ="yj.table_features";
    public static final String PID ="pid";
    public static final String EID ="eid";
    public static final String POSITION_ID_MAP ="position_id_map";
    public static final String MAX_PID ="max_pid";
    public static final String TOC_COUNT ="toc_count";
    public static final String ID_TABLE_VERSION_MAP ="id_tableversion_map";
    public static final String VERSION ="version";
    public static final String YJ_CLASSIFICATION ="yj.classification";
    public static final String YJ_SUPPORTS ="yj.supports";
    public static final String LINK_TO ="link_to";
    public static final String TABLE_TYPE_LIST ="table_type_list";
    public static final String TABLE_TYPE ="table_type";
    public static final String RECAPS_READING_ORDER ="recaps_reading_order";
    public static final String START ="start";
    public static final String END ="end";
    public static final String YJ_PUBLISHER_PANELS ="yj_publisher_panels";
    public static final String YJ_PDF_BACKED_FIXED_LAYOUT ="yj_pdf_backed_fixed_layout";
    public static final String YJ_HAS_TEXT_POPUPS ="yj_has_text_popups";
    public static final String LAYOUT ="layout";
    public static final String SCALE_FIT ="scale_fit";
    public static final String ACTIVATE ="activate";
    public static final String ACTION ="action";
    public static final String ZOOM_IN ="zoom_in";
    public static final String ZOOM_TARGET ="zoom_target";
    public static final String MAJOR_VERSION ="major_version";
    public static String KEY_VALUE_SEPARATOR =":";
    public static final String YJ_TABLE = "yj_table";
    public static final String YJ_VIDEO = "yj_video";
    public static final String YJ_AUDIO = "yj_audio";
    public static final String VIDEO = "video";
    public static final String AUDIO = "audio";
    public static final String INCLUDE = "include";
    public static final String EXCLUDE = "exclude";
    public static final int INT_LIMIT_1279 = 1279;
    public static final int INT_LIMIT_1024 = 1024;
    public static final int SMALL_COUNT_3 = 3;
    public static final int CODE_159 = 159;
    public static final int CODE_128 = 128;
    /**
     * Index of the second reference in a cycle-check pair.
     */
    public static final int ONE = 1;
    /**
     * A cycle-check rule is evaluated only when exactly this many of its names resolve to
     * references; any other count passes with no checks.
     */
    public static final int TWO = 2;
}
