/*
 * Registers the protocol name query_string and overrides three SdlFormat hooks: types become
 * QueryStringErrorInfo, operations QueryStringOperationSettings and packages
 * QueryStringNamespaceSettings. The component hook is not overridden, so SdlFormat's version
 * applies to components.
 */
package com.amazon.schema.format.query_string;

import com.amazon.schema.Operation;
import com.amazon.schema.PackageDefinition;
import com.amazon.schema.SchemaType;
import com.amazon.S.builder.CompilationUnitBuilder;
import com.amazon.S.builder.IonTypeBuilder;
import com.amazon.S.builder.MethodBuilder;
import com.amazon.S.format.SdlFormat;

/**
 * 
 * Set of format entities to define query_string specific
 * protocol annotations
 */
public class QueryStringProtocol extends SdlFormat {

    public final static String protocolName = "query_string";
    
    public QueryStringProtocol() {
        super(protocolName);
    }

    /**
     * Every schema type under this protocol gets the error view, whatever the type represents.
     */
    @Override
    protected SchemaType newTypeImpl(IonTypeBuilder builder, SchemaType parent) {
        return new QueryStringErrorInfo(builder, this, parent);
    }
    
    @Override
    protected Operation newOperationImpl(MethodBuilder operationBuilder, Operation parent) {
        return new QueryStringOperationSettings(operationBuilder, this, parent);
    }

    @Override
    protected PackageDefinition newPackageImpl(CompilationUnitBuilder unitBuilder,
            PackageDefinition parent) {
        return new QueryStringNamespaceSettings(unitBuilder, this, parent);
    }
}
