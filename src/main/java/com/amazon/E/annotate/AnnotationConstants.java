/*
 * Constant names, annotation prefixes and the style-to-class lookup shared by the annotate
 * package. BookPreprocessor dispatches on the annotation constants and reads container fields
 * through them. ContainerStamper turns a container's type and ContainerKind into a stamped class
 * name through CONTAINER_CLASS_BY_STYLE.
 */
package com.amazon.E.annotate;

import java.util.HashMap;

public class AnnotationConstants
{
    /**
     * Field whose list value BookPreprocessor walks to reach child containers; a missing or
     * non-list value ends the descent at that container.
     */
    public static final String CONTENT_LIST = "content_list";
    /**
     * Field read by ContainerStamper; only a symbol value is looked up, and any other value counts
     * as no type.
     */
    public static final String TYPE = "type";
    public static final String STYLE = "style";
    public static final String STYLE_NAME = "style_name";
    public static final String PARENT_STYLE = "parent_style";

    /**
     * Matched against the first annotation of a top-level value; storyline and ruby_content values
     * are also the only ones allowed to have no type field when stamped.
     */
    public static final String STORYLINE = "storyline";
    public static final String SECTION = "section";
    public static final String RUBY_CONTENT = "ruby_content";
    /**
     * Section field holding the list of page templates, each of which is stamped with the
     * CONDITION kind.
     */
    public static final String PAGE_TEMPLATES = "page_templates";

    /**
     * Joined directly to a container class name to form the stamped string, for example
     * SDL_TYPE_PREFIX + "TableRow".
     */
    public static final String SDL_TYPE_PREFIX = "$sdl_type:com.amazon.format.kfx.content.";

    /**
     * Keyed by style name and kind together, so one style can map to different classes: text with
     * NONCONDITION gives TextContainer, text with CONDITION gives ConditionTextContainer. A pair
     * with no entry makes get return null, which ContainerStamper reports as an unknown type.
     */
    public static final HashMap<StyleKey, String> CONTAINER_CLASS_BY_STYLE = new HashMap<StyleKey, String>();
    static {
        // 'Non-conditional' mapping, applied when stamping annotations.
        CONTAINER_CLASS_BY_STYLE.put(new StyleKey("container", ContainerKind.NONCONDITION), "BoxContainer");
        CONTAINER_CLASS_BY_STYLE.put(new StyleKey("knockout", ContainerKind.NONCONDITION), "BoxContainer");
        CONTAINER_CLASS_BY_STYLE.put(new StyleKey("zoom_target", ContainerKind.NONCONDITION), "BoxContainer");
        CONTAINER_CLASS_BY_STYLE.put(new StyleKey("sidebar", ContainerKind.NONCONDITION), "BoxContainer");
        CONTAINER_CLASS_BY_STYLE.put(new StyleKey("text", ContainerKind.NONCONDITION), "TextContainer");
        CONTAINER_CLASS_BY_STYLE.put(new StyleKey("image", ContainerKind.NONCONDITION), "ImageContainer");
        CONTAINER_CLASS_BY_STYLE.put(new StyleKey("table", ContainerKind.NONCONDITION), "TableContainer");
        CONTAINER_CLASS_BY_STYLE.put(new StyleKey("plugin", ContainerKind.NONCONDITION), "PluginContainer");
        CONTAINER_CLASS_BY_STYLE.put(new StyleKey("component", ContainerKind.NONCONDITION), "ComponentContainer");
        CONTAINER_CLASS_BY_STYLE.put(new StyleKey("kvg", ContainerKind.NONCONDITION), "KVGContainer");
        CONTAINER_CLASS_BY_STYLE.put(new StyleKey("list", ContainerKind.NONCONDITION), "ListContainer");
        CONTAINER_CLASS_BY_STYLE.put(new StyleKey("listitem", ContainerKind.NONCONDITION), "ListItemContainer");
        CONTAINER_CLASS_BY_STYLE.put(new StyleKey("horizontal_rule", ContainerKind.NONCONDITION), "HorizontalRuleContainer");
        CONTAINER_CLASS_BY_STYLE.put(new StyleKey("header", ContainerKind.NONCONDITION), "Header");
        CONTAINER_CLASS_BY_STYLE.put(new StyleKey("caption", ContainerKind.NONCONDITION), "CaptionDEPRECATED");
        CONTAINER_CLASS_BY_STYLE.put(new StyleKey("body", ContainerKind.NONCONDITION), "Body");
        CONTAINER_CLASS_BY_STYLE.put(new StyleKey("footer", ContainerKind.NONCONDITION), "Footer");
        CONTAINER_CLASS_BY_STYLE.put(new StyleKey("table_row", ContainerKind.NONCONDITION), "TableRow");
        // 'Conditional' mapping, applied when stamping annotations.
        CONTAINER_CLASS_BY_STYLE.put(new StyleKey("container", ContainerKind.CONDITION), "ConditionBoxContainer");
        CONTAINER_CLASS_BY_STYLE.put(new StyleKey("knockout", ContainerKind.CONDITION), "ConditionBoxContainer");
        CONTAINER_CLASS_BY_STYLE.put(new StyleKey("zoom_target", ContainerKind.CONDITION), "ConditionBoxContainer");
        CONTAINER_CLASS_BY_STYLE.put(new StyleKey("sidebar", ContainerKind.CONDITION), "ConditionBoxContainer");
        CONTAINER_CLASS_BY_STYLE.put(new StyleKey("text", ContainerKind.CONDITION), "ConditionTextContainer");
        CONTAINER_CLASS_BY_STYLE.put(new StyleKey("image", ContainerKind.CONDITION), "ConditionImageContainer");
        CONTAINER_CLASS_BY_STYLE.put(new StyleKey("component", ContainerKind.CONDITION), "ConditionComponentContainer");
        CONTAINER_CLASS_BY_STYLE.put(new StyleKey("table", ContainerKind.CONDITION), "ConditionTableContainer");
        CONTAINER_CLASS_BY_STYLE.put(new StyleKey("plugin", ContainerKind.CONDITION), "ConditionPluginContainer");
        CONTAINER_CLASS_BY_STYLE.put(new StyleKey("kvg", ContainerKind.CONDITION), "ConditionKVGContainer");
    }

    /**
     * A per-container transformation run during preprocessing.
     */
    public enum StampOption
    {
        UNPACK_STYLE,
        INHERIT_PROPERTIES,
        /**
         * Stamp the container with its $sdl_type content class annotation
         */
        STAMP_ANNOTATION,
    }

    /**
     * Chosen per call site in BookPreprocessor: CONDITION only for page templates taken straight
     * from a section, NONCONDITION for storylines, ruby content and every nested child.
     */
    public enum ContainerKind {
        CONDITION,
        NONCONDITION
    }
}
