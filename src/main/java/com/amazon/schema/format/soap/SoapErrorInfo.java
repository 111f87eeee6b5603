/*
 * Exposes the soap fault annotations of a schema type: fault code, string, actor, detail, name and
 * namespace, each read as a string through FormatType by fixed key. SoapProtocol's type hook
 * builds it for every type.
 */
package com.amazon.schema.format.soap;

import com.amazon.schema.SchemaType;
import com.amazon.S.builder.IonTypeBuilder;
import com.amazon.S.format.FormatType;
import com.amazon.S.format.SdlFormat;

/**
 * Protocol definition for soap
 */
public class SoapErrorInfo extends FormatType {
    
    public SoapErrorInfo(IonTypeBuilder ionTypeBuilder, SdlFormat sdlFormat, SchemaType parent) {
        super(ionTypeBuilder, sdlFormat, parent);
    }
    
    public String getSoapFaultCode() {return getStringValue("soap_fault_code");}
    public String getSoapFaultString() {return getStringValue("soap_fault_string");}
    public String getSoapFaultActor() {return getStringValue("soap_fault_actor");}
    public String getSoapDetail() {return getStringValue("soap_detail");}
    public String getSoapFaultName() {return getStringValue("soap_fault_name");}
    /**
     * Same soap_namespace key that the operation and package settings also read.
     */
    public String getSoapNamespace() {return getStringValue("soap_namespace");}
    
}
