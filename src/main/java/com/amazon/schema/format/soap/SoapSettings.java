/*
 * Exposes soap annotations of a package definition, each getter reading a fixed key as a string
 * via FormatPackage; SoapProtocol's package hook creates it.
 */
package com.amazon.schema.format.soap;

import com.amazon.schema.PackageDefinition;
import com.amazon.S.builder.CompilationUnitBuilder;
import com.amazon.S.format.FormatPackage;
import com.amazon.S.format.SdlFormat;

/**
 * 
 * Settings associated with the package definition.
 *
 */
public class SoapSettings extends FormatPackage{

    public SoapSettings(CompilationUnitBuilder unitBuilder, SdlFormat format,
            PackageDefinition parent) {
        super(unitBuilder, format, parent);
    }
    
    /**
     * Style, transport and location are read only at package level.
     */
    public String getSoapStyle() {return getStringValue("soap_style");}
    public String getSoapTransport() {return getStringValue("soap_transport");}
    public String getSoapLocation() {return getStringValue("soap_location");}
    
    // Same keys as the operation level settings
    public String getSoapUse() {return getStringValue("soap_use");}
    public String getSoapEncodingStyle() {return getStringValue("soap_encoding_style");}
    public String getSoapAction() {return getStringValue("soap_action");}
    /**
     * soap_namespace is also read by SoapErrorInfo for types.
     */
    public String getSoapNamespace() {return getStringValue("soap_namespace");}

}
