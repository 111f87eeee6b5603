/*
 * Exposes the bsf annotations attached to a schema type as typed getters, each reading one fixed
 * key through the value lookups inherited from FormatType; BsfProtocol's type hook creates it.
 */
package com.amazon.schema.format.bsf;

import com.amazon.schema.SchemaType;
import com.amazon.S.builder.IonTypeBuilder;
import com.amazon.S.format.FormatType;
import com.amazon.S.format.SdlFormat;

/**
 * Protocol definition for BSF 
 * 
 */
public class BsfOperationInfo extends FormatType {
    
    public BsfOperationInfo(IonTypeBuilder ionTypeBuilder, SdlFormat sdlFormat, SchemaType parent) {
        super(ionTypeBuilder, sdlFormat, parent);
    }

    public String getLobEncoding() {return getStringValue("lob_encoding");}
    /**
     * Reads is_map through the boolean lookup, while the other getters use the string lookup.
     */
    public Boolean isMap() {return getBooleanValue("is_map");}
    public String getBsfClassName() {return getStringValue("bsf_class_name");}
    public String getBsfError() {return getStringValue("bsf_error");}
    
}
