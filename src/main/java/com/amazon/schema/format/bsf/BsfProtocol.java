/*
 * Registers the protocol name bsf with SdlFormat and supplies two factory hooks: types become
 * BsfOperationInfo and components become BsfSettings, each built with this protocol as its format
 * and the annotated element as parent.
 */
package com.amazon.schema.format.bsf;

import com.amazon.schema.Component;
import com.amazon.schema.SchemaType;
import com.amazon.S.builder.IonTypeBuilder;
import com.amazon.S.builder.TypeBuilder;
import com.amazon.S.format.SdlFormat;

/**
 * 
 * Set of format entities to define bsf specific
 * protocol annotations
 */
public class BsfProtocol extends SdlFormat {

    /**
     * Passed to the superclass constructor and, being static, readable without an instance.
     */
    public final static String protocolName = "bsf";
    
    public BsfProtocol() {
        super(protocolName);
    }

    @Override
    protected SchemaType newTypeImpl(IonTypeBuilder builder, SchemaType parent) {
        return new BsfOperationInfo(builder, this, parent);
    }

    @Override
    protected Component newComponentImpl(TypeBuilder builder, Component parent) {
        return new BsfSettings(builder, this, parent);
    }
}
