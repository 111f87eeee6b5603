/*
 * Exposes wsdl annotations of an operation as string getters keyed by fixed names through
 * FormatOperation; WsdlProtocol's operation hook builds it.
 */
package com.amazon.schema.format.wsdl;

import com.amazon.schema.Operation;
import com.amazon.S.builder.MethodBuilder;
import com.amazon.S.format.FormatOperation;
import com.amazon.S.format.SdlFormat;

/**
 * 
 * Protocol functions for wsdl shapes
 */
public class WsdlOperationSettings extends FormatOperation {

    public WsdlOperationSettings(MethodBuilder methodBuilder, SdlFormat format,
            Operation parent) {
        super(methodBuilder, format, parent);
    }
    
    public String getWsdlOperationName() {return getStringValue("wsdl_operation_name");}
    public String getWsdlMessageName() {return getStringValue("wsdl_message_name");}
    /**
     * WsdlSettings also reads the request and reply suffix keys for the whole package.
     */
    public String getWsdlRequestSuffix() {return getStringValue("wsdl_request_suffix");}
    public String getWsdlReplySuffix() {return getStringValue("wsdl_reply_suffix");}
   
}
