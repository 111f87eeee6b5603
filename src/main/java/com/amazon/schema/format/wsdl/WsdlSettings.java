/*
 * Exposes the wsdl annotations of a whole package definition, each getter reading one fixed key
 * through FormatPackage's string lookup; WsdlProtocol's package hook creates it.
 */
package com.amazon.schema.format.wsdl;

import com.amazon.schema.PackageDefinition;
import com.amazon.S.builder.CompilationUnitBuilder;
import com.amazon.S.format.FormatPackage;
import com.amazon.S.format.SdlFormat;

/**
 * All settings for the whole package definition
 */
public class WsdlSettings extends FormatPackage{

    public WsdlSettings(CompilationUnitBuilder unitBuilder, SdlFormat format,
            PackageDefinition parent) {
        super(unitBuilder, format, parent);
    }
    
    /**
     * Same suffix keys that WsdlOperationSettings reads per operation.
     */
    public String getWsdlRequestSuffix() {return getStringValue("wsdl_request_suffix");}
    public String getWsdlReplySuffix() {return getStringValue("wsdl_reply_suffix");}
    /**
     * Returned as a string like every getter here; no boolean lookup is used.
     */
    public String getWsdlInlineImports() {return getStringValue("wsdl_inline_imports");}
    public String getWsdlServiceName() {return getStringValue("wsdl_service_name");}
    public String getWsdlTargetNamespace() {return getStringValue("wsdl_target_namespace");}
    public String getWsdlNamespacePrefix() {return getStringValue("wsdl_namespace_prefix");}
    /**
     * The element and attribute format defaults are separate keys, each read on its own.
     */
    public String getWsdlElementFormatDefault() {return getStringValue("wsdl_element_format_default");}
    public String getWsdlAttributeFormatDefault() {return getStringValue("wsdl_attribute_format_default");}
    
}
