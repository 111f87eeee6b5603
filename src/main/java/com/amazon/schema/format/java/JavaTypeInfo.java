/*
 * Exposes java annotations on a schema type, created by JavaProtocol's type hook; each getter
 * reads one fixed key as a string via FormatType, the same keys JavaSettings reads for components
 * minus field_name.
 */
package com.amazon.schema.format.java;

import com.amazon.schema.SchemaType;
import com.amazon.S.builder.IonTypeBuilder;
import com.amazon.S.format.FormatType;
import com.amazon.S.format.SdlFormat;

public class JavaTypeInfo extends FormatType {
	public JavaTypeInfo(IonTypeBuilder ionTypeBuilder, SdlFormat sdlFormat, SchemaType parent) {
		super(ionTypeBuilder, sdlFormat, parent);
	}
	
	public String getJavaDataType() {return getStringValue("java_data_type");};
	public String getJavaStructImpl() {return getStringValue("java_struct_impl");};
	public String getJavaClassName() {return getStringValue("java_class_name");};
}
