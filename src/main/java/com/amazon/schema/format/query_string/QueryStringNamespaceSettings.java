/*
 * Holds the query_string annotations of a package definition; its one getter reads
 * query_string_namespace as a string through FormatPackage. QueryStringProtocol's package hook
 * creates it.
 */
package com.amazon.schema.format.query_string;

import com.amazon.schema.PackageDefinition;
import com.amazon.S.builder.CompilationUnitBuilder;
import com.amazon.S.format.FormatPackage;
import com.amazon.S.format.SdlFormat;

/**
 * Settings associated with the package definition.
 */
public class QueryStringNamespaceSettings extends FormatPackage{

    public QueryStringNamespaceSettings(CompilationUnitBuilder unitBuilder, SdlFormat format,
            PackageDefinition parent) {
        super(unitBuilder, format, parent);
    }
    
    public String getQueryStringNamespace() {return getStringValue("query_string_namespace");}

}
