/*
 * Exposes the soap annotations of an operation as string getters keyed by fixed names through
 * FormatOperation; SoapProtocol's operation hook creates it.
 */
package com.amazon.schema.format.soap;

import com.amazon.schema.Operation;
import com.amazon.S.builder.MethodBuilder;
import com.amazon.S.format.FormatOperation;
import com.amazon.S.format.SdlFormat;

/**
 * 
 * Protocol functions for soap shapes
 */
public class SoapOperationSettings extends FormatOperation {

    public SoapOperationSettings(MethodBuilder methodBuilder, SdlFormat format,
            Operation parent) {
        super(methodBuilder, format, parent);
    }
    
    public String getSoapUse() {return getStringValue("soap_use");}
    public String getSoapEncodingStyle() {return getStringValue("soap_encoding_style");}
    public String getSoapAction() {return getStringValue("soap_action");}
    /**
     * soap_message_name is read only here; SoapSettings also reads the other four keys at package
     * level.
     */
    public String getSoapMessageName() {return getStringValue("soap_message_name");}
    public String getSoapNamespace() {return getStringValue("soap_namespace");}

}
