/*
 * Registers the protocol name soap and overrides three SdlFormat hooks: types get SoapErrorInfo,
 * operations SoapOperationSettings and packages SoapSettings, each built with this protocol as
 * format and the annotated element as parent. Components keep SdlFormat's hook.
 */
package com.amazon.schema.format.soap;

import com.amazon.schema.Operation;
import com.amazon.schema.PackageDefinition;
import com.amazon.schema.SchemaType;
import com.amazon.S.builder.CompilationUnitBuilder;
import com.amazon.S.builder.IonTypeBuilder;
import com.amazon.S.builder.MethodBuilder;
import com.amazon.S.format.SdlFormat;

/**
 * 
 * Set of format entities to define soap specific
 * protocol annotations
 */
public class SoapProtocol extends SdlFormat {

    public final static String protocolName = "soap";
    
    public SoapProtocol() {
        super(protocolName);
    }

    @Override
    protected SchemaType newTypeImpl(IonTypeBuilder builder, SchemaType parent) {
        return new SoapErrorInfo(builder, this, parent);
    }
    
    @Override
    protected Operation newOperationImpl(MethodBuilder operationBuilder, Operation parent) {
        return new SoapOperationSettings(operationBuilder, this, parent);
    }

    /**
     * The package wrapper shares several keys with the operation wrapper, so the same soap setting
     * can be read at either level.
     */
    @Override
    protected PackageDefinition newPackageImpl(CompilationUnitBuilder unitBuilder,
            PackageDefinition parent) {
        return new SoapSettings(unitBuilder, this, parent);
    }
}
