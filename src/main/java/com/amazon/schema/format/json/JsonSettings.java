/*
 * Exposes json annotations on a component through getters keyed by fixed strings, read via
 * FormatComponent's typed lookups; JsonProtocol's component hook creates it.
 */
package com.amazon.schema.format.json;

import com.amazon.schema.Component;
import com.amazon.S.builder.TypeBuilder;
import com.amazon.S.format.FormatComponent;
import com.amazon.S.format.SdlFormat;

/**
 * json specific annotations on a component
 */
public class JsonSettings extends FormatComponent {
    
    public JsonSettings(TypeBuilder builder, SdlFormat parent, Component component) {
        super(builder, parent, component);
    }
    
    public String getLobEncoding() {return getStringValue("lob_encoding");}
    public String getRepeatedFieldEncoding() {return getStringValue("repeated_field_encoding");}
    public Boolean isMap() {return getBooleanValue("is_map");}
    public String getJsonDataType() {return getStringValue("json_data_type");}
    /**
     * json_object_name is read only at component level; JsonTypeInfo reads the other four keys for
     * types.
     */
    public String getJsonObjectName() {return getStringValue("json_object_name");}
    
}
