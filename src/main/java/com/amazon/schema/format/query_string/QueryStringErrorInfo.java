/*
 * Exposes the query_string annotations on a schema type that describe an error: type, code,
 * message and detail as strings, the HTTP response code as an Integer and the sender-fault flag as
 * a Boolean, each read by fixed key through FormatType.
 */
package com.amazon.schema.format.query_string;

import com.amazon.schema.SchemaType;
import com.amazon.S.builder.IonTypeBuilder;
import com.amazon.S.format.FormatType;
import com.amazon.S.format.SdlFormat;

/**
 * Protocol definition for query_string
 */
public class QueryStringErrorInfo extends FormatType {
    
    public QueryStringErrorInfo(IonTypeBuilder ionTypeBuilder, SdlFormat sdlFormat, SchemaType parent) {
        super(ionTypeBuilder, sdlFormat, parent);
    }
    
    public String getQueryStringErrorType() {return getStringValue("query_string_error_type");}
    public String getQueryStringErrorCode() {return getStringValue("query_string_error_code");}
    public String getQueryStringErrorMessage() {return getStringValue("query_string_error_message");}
    public String getQueryStringErrorDetail() {return getStringValue("query_string_error_detail");}
    /**
     * The only getter here that uses the integer lookup.
     */
    public Integer getQueryStringHttpResponseCode() {return getIntegerValue("query_string_http_response_code");}
    /**
     * Key order differs from the getter name: is_ comes after the query_string_ prefix.
     */
    public Boolean isQueryStringSenderFault() {return getBooleanValue("query_string_is_sender_fault");}
}
