/*
 * Makes the same six registrations as KdpLegacyRules, through methods inherited from
 * CssSupportRules: two name patterns and four message codes, each with Grade3, SingleMode.Default,
 * ActionStatus.WithAlternate and PublisherType.KDP.
 */
package com.amazon.validation3;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.conversion.errors.StringConstants.ActionStatus;
import com.amazon.conversion.errors.StringConstants.BrailleGrade;
import com.amazon.conversion.errors.StringConstants.PublisherType;
import com.amazon.conversion.errors.StringConstants.SingleMode;

public class KdpStyleRules extends CssSupportRules {
    public KdpStyleRules() {
        // StyleRules also registers list-style-type, but with ActionStatus.NoAction and no
        // publisher argument; this call passes WithAlternate and KDP.
        registerByName("*;list-style-type;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.WithAlternate, PublisherType.KDP);
        registerByName("*;visibility;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.WithAlternate, PublisherType.KDP);

        // Each code gets the same grade, mode, action and publisher as the two patterns, so all
        // six entries differ only in their key.
        registerByCode(MessageCode.YJRASTERIZER_BOX_POSITION_EMPTY, BrailleGrade.Grade3, SingleMode.Default, ActionStatus.WithAlternate, PublisherType.KDP);
        
        registerByCode(MessageCode.YJ_ADAPTER_SVG_IMG_NO_COMPUTED_WIDTH_HEIGHT, BrailleGrade.Grade3, SingleMode.Default, ActionStatus.WithAlternate, PublisherType.KDP);
        registerByCode(MessageCode.YJ_ADAPTER_PREPROCESSER_PATTERN_BGIMAGE_LINEAR_GRADIENT, BrailleGrade.Grade3, SingleMode.Default, ActionStatus.WithAlternate, PublisherType.KDP);
        
        registerByCode(MessageCode.YJ_ADAPTER_SVG_UNSUP_BASE64_URL, BrailleGrade.Grade3, SingleMode.Default, ActionStatus.WithAlternate, PublisherType.KDP);
    }
}
