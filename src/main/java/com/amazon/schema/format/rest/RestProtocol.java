/*
 * Registers the protocol name rest and overrides the type and operation hooks of SdlFormat,
 * producing RestErrorInfo and RestOperationSettings with this protocol as their format; components
 * and packages fall back to SdlFormat's own hooks.
 */
package com.amazon.schema.format.rest;

import com.amazon.schema.Operation;
import com.amazon.schema.SchemaType;
import com.amazon.S.builder.IonTypeBuilder;
import com.amazon.S.builder.MethodBuilder;
import com.amazon.S.format.SdlFormat;

/**
 * 
 * Set of format entities to define rest specific
 * protocol annotations
 */
public class RestProtocol extends SdlFormat {

    public final static String protocolName = "rest";
    
    public RestProtocol() {
        super(protocolName);
    }

    @Override
    protected SchemaType newTypeImpl(IonTypeBuilder builder, SchemaType parent) {
        return new RestErrorInfo(builder, this, parent);
    }
    
    @Override
    protected Operation newOperationImpl(MethodBuilder operationBuilder, Operation parent) {
        return new RestOperationSettings(operationBuilder, this, parent);
    }
}
