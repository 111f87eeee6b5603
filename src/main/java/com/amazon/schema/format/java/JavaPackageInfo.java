/*
 * Wraps a package definition for the java protocol and exposes one annotation, java_package_name,
 * read as a string through the lookup inherited from FormatPackage; JavaProtocol's package hook
 * creates it.
 */
package com.amazon.schema.format.java;

import com.amazon.schema.PackageDefinition;
import com.amazon.S.builder.CompilationUnitBuilder;
import com.amazon.S.format.FormatPackage;
import com.amazon.S.format.SdlFormat;

public class JavaPackageInfo extends FormatPackage {
	public JavaPackageInfo(CompilationUnitBuilder unitBuilder, SdlFormat format, PackageDefinition parent) {
		super(unitBuilder, format, parent);
	}
	
	public String getJavaPackageName() {return getStringValue("java_package_name");}
}
