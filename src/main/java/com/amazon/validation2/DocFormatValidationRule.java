/*
 * Adjusts conversion messages for word-processor inputs. For DOC and DOCX formats, a message whose
 * code is not in a fixed ignore set has its secondary reference cleared and its code's category
 * set to Internal. Messages for other formats, and messages with the listed codes, pass through
 * unchanged.
 */
package com.amazon.validation2;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.conversion.errors.StringConstants;
import com.amazon.logging.ConversionMessage;
import com.amazon.logging.DocumentFormat;

import java.util.HashSet;
import java.util.Set;

public class DocFormatValidationRule implements ValidationRule
{
    /**
     * Filled once during class initialization and only read afterward by apply.
     */
    private static Set<MessageCode> ignoredCodes = new HashSet<MessageCode>();

    static
    {
        populateIgnoredCodes();
    }

    private static void populateIgnoredCodes()
    {
        ignoredCodes.add(MessageCode.YJ_VALIDATOR_DROP_CAP_NOT_SUPPORTED_IN_TABLE);
        ignoredCodes.add(MessageCode.YJ_VALIDATOR_LARGE_DATA_TABLE_WITH_MORE_CHARACTERS_NOT_SUPPORTED);
        ignoredCodes.add(MessageCode.YJ_VALIDATOR_ERROR_EMPTY_BOOK);
        ignoredCodes.add(MessageCode.YJ_VALIDATOR_LARGE_DATA_TABLE_WITH_MORE_CELLS_NOT_SUPPORTED);
        ignoredCodes.add(MessageCode.YJ_VALIDATOR_LONG_DATA_TABLE_WITH_MORE_CELLS_NOT_SUPPORTED);
        ignoredCodes.add(MessageCode.YJ_VALIDATOR_WIDE_DATA_TABLE_WITH_MORE_CELLS_NOT_SUPPORTED);
        ignoredCodes.add(MessageCode.YJ_ADAPTER_PREPROCESSER_PHANTOMJS_CRASH_LARGE_WORD_DOC);
        ignoredCodes.add(MessageCode.YJ_VALIDATOR_EXCESSIVE_INLINE_SPACE_WORD_DOC);
    }

    @Override
    public void apply(DocumentFormat format, ConversionMessage message)
    {
        // format is compared by identity, so a null format fails both tests and leaves the message
        // untouched.
        if ((format == DocumentFormat.DOC || format == DocumentFormat.DOCX) && !ignoredCodes.contains(message.getCode()))
        {
            message.setSecondaryReference(null);
            message.getCode().setCategory(StringConstants.LinkType.Internal);
        }
    }

}
