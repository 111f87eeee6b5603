/*
 * Adds six Kindle-document message codes on top of the CssSupportRules table. Java runs the
 * CssSupportRules constructor implicitly before this body, so the inherited entries are registered
 * first and these six after them.
 */
package com.amazon.validation3;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.conversion.errors.StringConstants;

/**
 * KindleDocumentErrorRulesV2, V3 and V4 register the same six codes with identical arguments. They
 * differ from this class only in the base class they extend.
 */
public class KindleDocumentErrorRules extends CssSupportRules {
    public KindleDocumentErrorRules() {
        // Unlike the base tables, each call passes a fifth argument,
        // PublisherType.KindleDocuments. All six use Grade2, SingleMode.Default and
        // ActionStatus.NoAction.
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


        // The two serializer codes close the list. Their names carry a different prefix from the
        // four adapter codes above, but they take the same arguments.
        registerByCode(
                MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_TARGET_ANCHOR_FAILURE,
                StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction, StringConstants.PublisherType.KindleDocuments
        );
    }
}
