/*
 * Registers the protocol name wsdl and overrides only the operation and package hooks of
 * SdlFormat, yielding WsdlOperationSettings and WsdlSettings with this protocol as their format;
 * types and components are left to SdlFormat's own hooks.
 */
package com.amazon.schema.format.wsdl;

import com.amazon.schema.Operation;
import com.amazon.schema.PackageDefinition;
import com.amazon.S.builder.CompilationUnitBuilder;
import com.amazon.S.builder.MethodBuilder;
import com.amazon.S.format.SdlFormat;

/**
 * 
 * Set of format entities to define wsdl specific
 * protocol annotations
 */
public class WsdlProtocol extends SdlFormat {

    public final static String protocolName = "wsdl";
    
    public WsdlProtocol() {
        super(protocolName);
    }
    
    @Override
    protected Operation newOperationImpl(MethodBuilder operationBuilder, Operation parent) {
        return new WsdlOperationSettings(operationBuilder, this, parent);
    }

    @Override
    protected PackageDefinition newPackageImpl(CompilationUnitBuilder unitBuilder,
            PackageDefinition parent) {
        return new WsdlSettings(unitBuilder, this, parent);
    }
}
