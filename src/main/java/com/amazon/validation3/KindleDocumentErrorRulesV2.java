/*
 * Adds six Kindle-document message codes on top of the CssFixRegistry table. The implicit super()
 * call runs the CssFixRegistry constructor before this body, so its entries are registered before
 * these six.
 */
package com.amazon.validation3;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.conversion.errors.StringConstants;

/**
 * Its registrations are the same as those of KindleDocumentErrorRules, V3 and V4; only the base
 * class, CssFixRegistry, differs.
 */
public class KindleDocumentErrorRulesV2 extends CssFixRegistry {
    public KindleDocumentErrorRulesV2() {
        // Each call adds PublisherType.KindleDocuments as a fifth argument. All six share Grade2,
        // SingleMode.Default and ActionStatus.NoAction, so they form a single tier.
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


        // The serializer codes take exactly the same arguments as the four adapter codes above;
        // nothing sets them apart but the message code.
        registerByCode(
                MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_TARGET_ANCHOR_FAILURE,
                StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction, StringConstants.PublisherType.KindleDocuments
        );
    }
}
