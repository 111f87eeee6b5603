/*
 * Holds one fixed set of classification values and derives a LogLevel from the grade; Lombok
 * generates a getter per field and a constructor taking the five fields in declaration order.
 */
package com.amazon.validation3;

import com.amazon.conversion.errors.LogLevel;
import com.amazon.conversion.errors.StringConstants.ActionStatus;
import com.amazon.conversion.errors.StringConstants.BrailleGrade;
import com.amazon.conversion.errors.StringConstants.PublisherType;
import com.amazon.conversion.errors.StringConstants.SingleMode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class ValidationMessage {

    @NonNull
    private final BrailleGrade grade;

    @NonNull
    private final SingleMode errorDescriptionMessageType;

    @NonNull
    private final ActionStatus actionMessageType;

    @NonNull
    private final String errorCodeKey;
    
    @NonNull
    private final PublisherType clientType;

    /**
     * Grade1 and Grade2 give WARNING; any other grade gives ERROR.
     */
    public LogLevel severity() {
        if (BrailleGrade.Grade1.equals(grade)) {
            return LogLevel.WARNING;
        }
        else if (BrailleGrade.Grade2.equals(grade)) {
            return LogLevel.WARNING;
        }
        else {
            //grade 3
            return LogLevel.ERROR;
        }
    }
}
