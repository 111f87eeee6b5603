/*
 * Registers the protocol name json and supplies type and component hooks that build JsonTypeInfo
 * and JsonSettings; the operation and package hooks are not overridden, so SdlFormat's own
 * versions apply to those elements.
 */
package com.amazon.schema.format.json;

import com.amazon.schema.Component;
import com.amazon.schema.SchemaType;
import com.amazon.S.builder.IonTypeBuilder;
import com.amazon.S.builder.TypeBuilder;
import com.amazon.S.format.SdlFormat;

/**
 * 
 * Set of format entities to define json specific
 * protocol annotations
 */
public class JsonProtocol extends SdlFormat{

    public final static String protocolName = "json";
    
    public JsonProtocol() {
        super(protocolName);
    }

    @Override
    protected SchemaType newTypeImpl(IonTypeBuilder builder, SchemaType parent) {
        return new JsonTypeInfo(builder, this, parent);
    }

    @Override
    protected Component newComponentImpl(TypeBuilder builder, Component parent) {
        return new JsonSettings(builder, this, parent);
    }
}
