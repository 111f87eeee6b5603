/*
 * Gives package-level XSD settings as typed getters. Each getter reads one fixed key through the
 * inherited getStringValue. The repeated_field_encoding key has no xsd_ prefix, and the type-level
 * classes read the same key.
 */
package com.amazon.schema.xsd;

import com.amazon.S.builder.CompilationUnitBuilder;
import com.amazon.S.format.FormatPackage;
import com.amazon.S.format.SdlFormat;
import com.amazon.schema.PackageDefinition;

public class XsdSettings extends FormatPackage {
    public XsdSettings(CompilationUnitBuilder builder, SdlFormat format, PackageDefinition source) {
        super(builder, format, source);
    }

    public String getNamespacePrefix() {
        return this.getStringValue("xsd_namespace_prefix");
    }

    public String getElementFormatDefault() {
        return this.getStringValue("xsd_element_format_default");
    }

    public String getAttributeFormatDefault() {
        return this.getStringValue("xsd_attribute_format_default");
    }

    public String getRepeatedFieldEncoding() {
        return this.getStringValue("repeated_field_encoding");
    }
}
