package com.amazon.entity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class EntityDefinitions {
    /**
     * The type of an entity, identified by the entity's first annotation. Each type also names the
     * field that holds the entity's id, if it has one.
     */
    public enum EntityType {
        /**
         * First string is the annotation name used for lookup; second is the struct field holding
         * the id.
         */
        ANCHOR("anchor", "anchor_name"),
        SECTION("section", "section_name"),
        COMPONENT_LAYOUT("component_layout", "layout_name"),
        COMPONENT("component", "component_name"),
        CONTENT_FEATURES("content_features", "content_features"),
        STORYLINE("storyline", "story_name"),
        STYLE("style", "style_name"),
        GRADIENT("gradient", "gradient_name"),
        EXTERNAL_RESOURCE("external_resource", "resource_name"),
        /**
         * Several types share the same id field name; the annotation string, not the id field,
         * must be unique.
         */
        SECTION_METADATA("section_metadata", "section_name"),
        PREVIEW_IMAGES("preview_images", "section_name"),
        NAV_CONTAINER("nav_container", "nav_container_name"),
        NAV_UNIT("nav_unit", "nav_unit_name"),
        CONDITIONAL_NAV_GROUP_UNIT("conditional_nav_group_unit", "nav_unit_name"),
        AUXILIARY_DATA("auxiliary_data", "kfx_id"),
        STRUCTURE("structure", "kfx_id"),
        SECTION_POSITION_ID_MAP("section_position_id_map", "section_name"),
        /**
         * The annotation string contains a dot, so the lookup key is not always the enum name in
         * lower case.
         */
        YJ_KFXID_EID_MAP("yj.kfxid_eid_map", "kfx_id"),
        /**
         * Types with a null id field produce entities whose id is always null.
         */
        DOCUMENTDATA("document_data", null),
        MKFX_EDITING_DATA("mkfx_editing_data", null),
        RELATIONDATA("relation_data", null),
        METADATA("metadata", null),
        BOOKNAVIGATION("book_navigation", null),
        SECTIONNAVIGATION("section_navigation", null),
        FONT("font", null),
        POSITION_ID_MAP("position_id_map", null),
        READING_ORDER("reading_orders", "reading_order_name");

        private String mEntityString, mIdField;

        /**
         * Keyed by annotation string; a duplicated string would silently let the later constant
         * replace the earlier one.
         */
        private static Map<String, EntityType> ENTITY_MAP = new HashMap<>();

        static {
            // collect all the enumerations, and map them appropriately.
            EnumSet<EntityType> entitySet = EnumSet.allOf(EntityType.class);
            for (EntityType element : entitySet) {
                ENTITY_MAP.put(element.mEntityString, element);
            }
        }

        EntityType(String typeString, String id) {
            this.mEntityString = typeString;
            this.mIdField = id;
        }

        @Override
        public String toString() {
            return mEntityString;
        }

        public String getIDField() {
            return mIdField;
        }

        /**
         * Retrieve the type, if one exists.
         * 
         * @param type the entity type string
         * 
         * @return Entity type associated with the input type. null if type is not a recognized
         *         entity type.
         */
        public static EntityType getTypeForString(String type) {
            // Returns null for null or unknown strings; HashMap accepts a null key lookup.
            return ENTITY_MAP.get(type);
        }
    }
}
