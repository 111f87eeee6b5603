/*
 * Extends StyleRules, so Java runs the StyleRules constructor first, including its
 * registerDefaults call and every pattern and code it registers. This constructor's body then adds
 * six registerByCode calls, each with BrailleGrade.Grade2, SingleMode.Default,
 * ActionStatus.NoAction and PublisherType.KindleDocuments.
 */
package com.amazon.validation3;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.conversion.errors.StringConstants.ActionStatus;
import com.amazon.conversion.errors.StringConstants.BrailleGrade;
import com.amazon.conversion.errors.StringConstants.PublisherType;
import com.amazon.conversion.errors.StringConstants.SingleMode;

public class KindleDocumentRules extends StyleRules {
        /**
         * Unlike the four-argument calls in StyleRules, every call here passes a fifth argument
         * that names the publisher type.
         */
        public KindleDocumentRules() {
            // No StyleRules entry uses Grade2; ValidationMessage.severity() maps it to
            // LogLevel.WARNING, the same level as Grade1.
            registerByCode(MessageCode.YJ_ADAPTER_DECODING_FORMAT_NOT_SUPPORTED, 
                BrailleGrade.Grade2, 
                SingleMode.Default, 
                ActionStatus.NoAction,
                PublisherType.KindleDocuments);
            
            registerByCode(MessageCode.YJ_ADAPTER_LINK_FORMATION_FAILED, 
                BrailleGrade.Grade2, 
                 SingleMode.Default, 
                 ActionStatus.NoAction,
                 PublisherType.KindleDocuments);
            
            registerByCode(MessageCode.YJ_ADAPTER_MISSING_ANCHOR_NAV_URL, 
                    BrailleGrade.Grade2, 
                    SingleMode.Default, 
                    ActionStatus.NoAction,
                    PublisherType.KindleDocuments);
            
            registerByCode(MessageCode.YJ_ADAPTER_RASTER_NODE_ZERO_COMPUTED_WIDTH_HEIGHT, 
                    BrailleGrade.Grade2, 
                    SingleMode.Default, 
                    ActionStatus.NoAction,
                    PublisherType.KindleDocuments);
            
            // The last two codes start with KCFUNIFIEDSDKSERDES rather than YJ_ADAPTER, yet they
            // take exactly the same four settings.
            registerByCode(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_FONTRESOURCE_UNAVAILABLE, 
                    BrailleGrade.Grade2, 
                    SingleMode.Default, 
                    ActionStatus.NoAction,
                    PublisherType.KindleDocuments);
            
            registerByCode(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_TARGET_ANCHOR_FAILURE, 
                    BrailleGrade.Grade2, 
                    SingleMode.Default, 
                    ActionStatus.NoAction,
                    PublisherType.KindleDocuments);
        }
    }
