/*
 * Picks the registry subclass for a reflow type and publisher type; a null result turns
 * classification off in HandlerDispatcher.
 */
package com.amazon.validation3;

import com.amazon.conversion.errors.StringConstants.PublisherType;
import com.amazon.conversion.errors.StringConstants.ReflowType;

public class HandlerFactory
{
    public ErrorRegistry createHandler(ReflowType reflowType, PublisherType publisherType)
    {
        // Null, None and any reflow type not tested below give no registry at all.
        if (reflowType == null || ReflowType.None.equals(reflowType))
            return null;
        else if (ReflowType.LatinReflowable.equals(reflowType)) {
            // kdp grading task
            if (publisherType != null && PublisherType.KDP.equals(publisherType))
                return new KdpStyleRules();
            // kindle docs grading task
            else if (publisherType != null && PublisherType.KindleDocuments.equals(publisherType))
                return new KindleDocumentErrorRules();
            // any other publisher
            else
                return new CssSupportRules();
        }
        else if (ReflowType.JPReflowable.equals(reflowType)) {
            // Unlike the Latin branch, JP has no explicit else; a null or other publisher falls
            // through to CssFixRegistry.
            if (publisherType != null && PublisherType.KDP.equals(publisherType))
                return new KdpLegacyRules();
            else if (publisherType != null && PublisherType.KindleDocuments.equals(publisherType))
                return new KindleDocumentErrorRulesV2();
            return new CssFixRegistry();
        }
        
        else if (ReflowType.ZHReflowable.equals(reflowType)) {
                  // In the ZH, RU and FixedLayout branches, only PublisherType.KindleDocuments
                  // gets its own registry; every other publisher type, null included, gets that
                  // branch's general registry.
                  if (publisherType != null && PublisherType.KindleDocuments.equals(publisherType))
                      return new KindleDocumentErrorRulesV3();
                  return new CssPreprocessorRules();
      }
        else if (ReflowType.RUReflowable.equals(reflowType)) {
            if (publisherType != null && PublisherType.KindleDocuments.equals(publisherType))
                return new KindleDocumentErrorRulesV4();
            return new CssStyleValidationRules();
        }
        
        // fixed layout grading task
        else if (ReflowType.FixedLayout.equals(reflowType)) {
            if (publisherType != null && PublisherType.KindleDocuments.equals(publisherType))
                return new KindleDocumentRules();
            // StyleRules is the one registry whose unmatched keys default to Grade3 in
            // createDefault, so unknown styles stay displayable for fixed layout.
            return new StyleRules();
        }
        else
            return null;
    }
}
