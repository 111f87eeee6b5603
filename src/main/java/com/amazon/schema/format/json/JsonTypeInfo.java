/*
 * Exposes json annotations on a schema type; each getter reads a fixed key through FormatType, as
 * a string for the encodings and data type and as a boolean for is_map. JsonProtocol builds it
 * with itself as format.
 */
package com.amazon.schema.format.json;

import com.amazon.schema.SchemaType;
import com.amazon.S.builder.IonTypeBuilder;
import com.amazon.S.format.FormatType;
import com.amazon.S.format.SdlFormat;

/**
 * Protocol definition for json 
 * 
 */
public class JsonTypeInfo extends FormatType {
    
    public JsonTypeInfo(IonTypeBuilder ionTypeBuilder, SdlFormat sdlFormat, SchemaType parent) {
        super(ionTypeBuilder, sdlFormat, parent);
    }
    
    public String getLobEncoding() {return getStringValue("lob_encoding");}
    public String getRepeatedFieldEncoding() {return getStringValue("repeated_field_encoding");}
    public Boolean isMap() {return getBooleanValue("is_map");}
    public String getJsonDataType() {return getStringValue("json_data_type");}
    
}
