/*
 * Names the element types content items can have, each matched from one or more lowercase strings,
 * and a separate set of content kinds. A name resolves to its type either by scanning the
 * constants (find) or through a map built once when the enum loads (getTypeForString); both give
 * null for an unknown name.
 */
package com.amazon.table;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentModel {
    public enum ElementType {
        /**
         * BOX alone has several names, so "container" and "sidebar" both resolve to BOX.
         */
        BOX("container", "knockout", "zoom_target", "sidebar"),
        TEXT("text"),
        IMAGE("image"),
        TABLE("table"),
        PLUGIN("plugin"),
        COMPONENT("component"),
        KVG("kvg"),
        LIST("list"),
        HORIZONTAL_RULE("horizontal_rule"),
        TABLE_BODY("body"),
        TABLE_HEADER("header"),
        LIST_ITEM("listitem");

        private final List<String> values;
        private static Map<String, ElementType> ENTITY_MAP = new HashMap<String, ElementType>();
        static {
            for (ElementType type : EnumSet.allOf(ElementType.class)) {
                for (String value : type.values) {
                    ENTITY_MAP.put(value, type);
                }
            }
        }

        ElementType(String... elements) {
            this.values = Arrays.asList(elements);
        }

        public List<String> getValues() {
            return values;
        }

        public static ElementType find(String typeName) {
            for (ElementType type : ElementType.values()) {
                if (type.getValues().contains(typeName)) {
                    return type;
                }
            }

            return null;
        }

        public static ElementType getTypeForString(String value) {
            return ENTITY_MAP.get(value);
        }
    }

    public enum ContentKind {
        CONTENT,
        CONTENT_LIST,

        STORYLINE,
        STORYLINE_PARAM,

        COMPONENT,
        EMPTY
    }
}
