/*
 * Plugs the XSD view classes into the SdlFormat framework under FORMAT_NAME. Each override wraps
 * its builder and source in one view class: types in XsdTypeView, components in XsdTypeDefinition,
 * and packages in XsdSettings, each given this factory as its format.
 */
package com.amazon.schema.xsd;

import com.amazon.S.builder.CompilationUnitBuilder;
import com.amazon.S.builder.IonTypeBuilder;
import com.amazon.S.builder.TypeBuilder;
import com.amazon.S.format.SdlFormat;
import com.amazon.schema.Component;
import com.amazon.schema.PackageDefinition;
import com.amazon.schema.SchemaType;

public class XsdTypeFactory extends SdlFormat {
    public static final String FORMAT_NAME = "";

    public XsdTypeFactory() {
        super(FORMAT_NAME);
    }

    @Override
    protected SchemaType newTypeImpl(IonTypeBuilder builder, SchemaType source) {
        return new XsdTypeView(builder, this, source);
    }

    @Override
    protected Component newComponentImpl(TypeBuilder typeBuilder, Component source) {
        return new XsdTypeDefinition(typeBuilder, this, source);
    }

    @Override
    protected PackageDefinition newPackageImpl(CompilationUnitBuilder builder, PackageDefinition source) {
        return new XsdSettings(builder, this, source);
    }
}
