/*
 * Gives the java annotations on a component as string getters, each a fixed-key lookup through
 * FormatComponent.
 */
package com.amazon.schema.format.java;

import com.amazon.schema.Component;
import com.amazon.S.builder.TypeBuilder;
import com.amazon.S.format.FormatComponent;
import com.amazon.S.format.SdlFormat;

public class JavaSettings extends FormatComponent {
	public JavaSettings(TypeBuilder builder, SdlFormat parent, Component component) {
		super(builder, parent, component);
	}
	
	/**
	 * field_name is read only at component level; JavaTypeInfo reads the other three keys for
	 * types.
	 */
	public String getFieldName() {return getStringValue("field_name");}
	public String getJavaDataType() {return getStringValue("java_data_type");}
	public String getJavaStructImpl() {return getStringValue("java_struct_impl");}
	public String getJavaClassName() {return getStringValue("java_class_name");}
}
