/*
 * Exposes the rest annotations of an operation: resource parameter and field, HTTP method, URI and
 * URI head, each read as a string by fixed key through FormatOperation. RestProtocol's operation
 * hook creates it from a MethodBuilder.
 */
package com.amazon.schema.format.rest;

import com.amazon.schema.Operation;
import com.amazon.S.builder.MethodBuilder;
import com.amazon.S.format.FormatOperation;
import com.amazon.S.format.SdlFormat;

/**
 * 
 * Protocol functions for rest shapes
 */
public class RestOperationSettings extends FormatOperation {

    public RestOperationSettings(MethodBuilder methodBuilder, SdlFormat format,
            Operation parent) {
        super(methodBuilder, format, parent);
    }
    
    public String getRestResourceParameter() {return getStringValue("rest_resource_parameter");}
    public String getRestResourceField() {return getStringValue("rest_resource_field");}
    public String getRestHttpMethod() {return getStringValue("rest_http_method");}
    public String getRestUri() {return getStringValue("rest_uri");}
    public String getRestUriHead() {return getStringValue("rest_uri_head");}

}
