/*
 * Wraps an operation for the query_string protocol and reads its operation name annotation by
 * fixed key through FormatOperation; QueryStringProtocol's operation hook builds it from a
 * MethodBuilder.
 */
package com.amazon.schema.format.query_string;

import com.amazon.schema.Operation;
import com.amazon.S.builder.MethodBuilder;
import com.amazon.S.format.FormatOperation;
import com.amazon.S.format.SdlFormat;

public class QueryStringOperationSettings  extends FormatOperation {

    public QueryStringOperationSettings(MethodBuilder methodBuilder, SdlFormat format,
            Operation parent) {
        super(methodBuilder, format, parent);
    }
    
    public String getQueryStringOperationName() {return getStringValue("query_string_operation_name");}

}
