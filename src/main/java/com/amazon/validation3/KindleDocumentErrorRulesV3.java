/*
 * Adds six Kindle-document message codes on top of CssPreprocessorRules. Its constructor runs
 * implicitly first, calling registerDefaults and registering six name keys and six codes, and this
 * body then adds six more.
 */
package com.amazon.validation3;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.conversion.errors.StringConstants;

/**
 * None of the six codes below is among those CssPreprocessorRules registers, so each adds a new
 * code rather than repeating a base entry.
 */
public class KindleDocumentErrorRulesV3 extends CssPreprocessorRules {
    public KindleDocumentErrorRulesV3() {
        // Each call passes PublisherType.KindleDocuments as a fifth argument, which no base-class
        // registration does. All six use Grade2, SingleMode.Default and ActionStatus.NoAction.
        registerByCode(
                MessageCode.YJ_ADAPTER_DECODING_FORMAT_NOT_SUPPORTED,
                StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction, StringConstants.PublisherType.KindleDocuments
        );

        registerByCode(
                MessageCode.YJ_ADAPTER_LINK_FORMATION_FAILED,
                StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction, StringConstants.PublisherType.KindleDocuments
        );

        registerByCode(
                MessageCode.YJ_ADAPTER_MISSING_ANCHOR_NAV_URL,
                StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction, StringConstants.PublisherType.KindleDocuments
        );

        registerByCode(
                MessageCode.YJ_ADAPTER_RASTER_NODE_ZERO_COMPUTED_WIDTH_HEIGHT,
                StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction, StringConstants.PublisherType.KindleDocuments
        );

        registerByCode(
                MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_FONTRESOURCE_UNAVAILABLE,
                StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction, StringConstants.PublisherType.KindleDocuments
        );


        // The serializer codes take the same arguments as the adapter codes; the list matches the
        // other KindleDocumentErrorRules classes entry for entry.
        registerByCode(
                MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_TARGET_ANCHOR_FAILURE,
                StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction, StringConstants.PublisherType.KindleDocuments
        );

    }
}
