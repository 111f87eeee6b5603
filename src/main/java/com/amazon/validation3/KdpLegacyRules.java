/*
 * Its constructor makes two registerByName and four registerByCode calls, inherited from
 * CssFixRegistry, each passing BrailleGrade.Grade3, SingleMode.Default, ActionStatus.WithAlternate
 * and PublisherType.KDP.
 */
package com.amazon.validation3;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.conversion.errors.StringConstants.ActionStatus;
import com.amazon.conversion.errors.StringConstants.BrailleGrade;
import com.amazon.conversion.errors.StringConstants.PublisherType;
import com.amazon.conversion.errors.StringConstants.SingleMode;

public class KdpLegacyRules extends CssFixRegistry {
    public KdpLegacyRules() {
        // Each pattern has three semicolon-separated fields; here the first and last are * and the
        // middle one names list-style-type, then visibility.
        registerByName("*;list-style-type;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.WithAlternate, PublisherType.KDP);
        registerByName("*;visibility;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.WithAlternate, PublisherType.KDP);

        // Codes are passed as MessageCode constants rather than pattern strings, but they take the
        // same four trailing settings as the patterns.
        registerByCode(MessageCode.YJRASTERIZER_BOX_POSITION_EMPTY, BrailleGrade.Grade3, SingleMode.Default, ActionStatus.WithAlternate, PublisherType.KDP);
        
        registerByCode(MessageCode.YJ_ADAPTER_SVG_IMG_NO_COMPUTED_WIDTH_HEIGHT, BrailleGrade.Grade3, SingleMode.Default, ActionStatus.WithAlternate, PublisherType.KDP);
        registerByCode(MessageCode.YJ_ADAPTER_PREPROCESSER_PATTERN_BGIMAGE_LINEAR_GRADIENT, BrailleGrade.Grade3, SingleMode.Default, ActionStatus.WithAlternate, PublisherType.KDP);
        
        registerByCode(MessageCode.YJ_ADAPTER_SVG_UNSUP_BASE64_URL, BrailleGrade.Grade3, SingleMode.Default, ActionStatus.WithAlternate, PublisherType.KDP);
    }
}
