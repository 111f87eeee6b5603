/*
 * Exposes the rest error annotations of a schema type, the HTTP error code and reason, both read
 * as strings by fixed key through FormatType; the code is a string here, not an integer.
 * RestProtocol's type hook builds it.
 */
package com.amazon.schema.format.rest;

import com.amazon.schema.SchemaType;
import com.amazon.S.builder.IonTypeBuilder;
import com.amazon.S.format.FormatType;
import com.amazon.S.format.SdlFormat;

public class RestErrorInfo  extends FormatType {

    public RestErrorInfo(IonTypeBuilder ionTypeBuilder, SdlFormat sdlFormat, SchemaType parent) {
        super(ionTypeBuilder, sdlFormat, parent);
    }
    
    public String getRestHttpErrorCode() {return getStringValue("rest_http_error_code");}
    public String getRestHttpErrorReason() {return getStringValue("rest_http_error_reason");}
    
}
