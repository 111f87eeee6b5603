/*
 * Registers the protocol name java and overrides three SdlFormat factory hooks, so types,
 * components and packages each get a java wrapper that reads its own annotation keys. Every
 * wrapper receives this protocol as its format and the annotated element as parent.
 */
package com.amazon.schema.format.java;

import com.amazon.schema.Component;
import com.amazon.schema.PackageDefinition;
import com.amazon.schema.SchemaType;
import com.amazon.S.builder.CompilationUnitBuilder;
import com.amazon.S.builder.IonTypeBuilder;
import com.amazon.S.builder.TypeBuilder;
import com.amazon.S.format.SdlFormat;

public class JavaProtocol extends SdlFormat {
	public final static String protocolName = "java";
	
	public JavaProtocol() {
		super(protocolName);
	}
	
	@Override
	protected SchemaType newTypeImpl(IonTypeBuilder ionTypeBuilder, SchemaType parent) {
		return new JavaTypeInfo(ionTypeBuilder, this, parent);
	}
	
	@Override
	protected Component newComponentImpl(TypeBuilder builder, Component parent) {
		return new JavaSettings(builder, this, parent);
	}
	
	@Override
	protected PackageDefinition newPackageImpl(CompilationUnitBuilder unitBuilder, PackageDefinition parent) {
		return new JavaPackageInfo(unitBuilder, this, parent);
	}
}
