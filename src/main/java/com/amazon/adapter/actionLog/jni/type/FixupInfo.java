/*
 * Describes one fixup record for a source: where it lands in a PDF, which features were extracted,
 * and the owner and reason strings. The constructor turns raw integer feature codes into
 * FeatureType values. Equality compares PDF info, features, owner and reason. It then treats two
 * cover-image records as equal whatever their ids, and otherwise compares full source keys.
 * hashCode follows that by hashing only the PDF info plus either the cover type or the key.
 */
package com.amazon.adapter.actionLog.jni.type;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class FixupInfo {

    private PDFInfo mPdfInfo;

    private Set<FeatureType> mPDFExtractedFeatureSet;

    private String mPDFFixupActionOwner;

    private String mPDFFixupActionReason;

    private SourceKey mSourceKey;

    public FixupInfo(PDFInfo mPdfInfo, Set<Integer> mPDFExtractedFeatureSet, String mPDFFixupActionOwner,
            String mPDFFixupActionReason, SourceKey sourceKey) {
        this.mPdfInfo = mPdfInfo;
        // Codes are converted once here, so getPDFFeaturesSet returns FeatureType values rather
        // than integers.
        this.mPDFExtractedFeatureSet = getPDFExtractedFeatureSet(mPDFExtractedFeatureSet);
        this.mPDFFixupActionOwner = mPDFFixupActionOwner;
        this.mPDFFixupActionReason = mPDFFixupActionReason;
        this.mSourceKey = sourceKey;
    }

    public SourceKey getSourceKey() {
        return mSourceKey;
    }

    public void setSourceKey(SourceKey sourceKey) {
        this.mSourceKey = sourceKey;
    }

    public PDFInfo getPdfInfo() {
        return mPdfInfo;
    }

    public void setPdfInfo(PDFInfo mPdfInfo) {
        this.mPdfInfo = mPdfInfo;
    }

    public Set<FeatureType> getPDFFeaturesSet() {
        return mPDFExtractedFeatureSet;
    }

    public String getPDFFixupActionOwner() {
        return mPDFFixupActionOwner;
    }

    public String getPDFFixupActionReason() {
        return mPDFFixupActionReason;
    }

    public static Set<FeatureType> getPDFExtractedFeatureSet(Set<Integer> mPDFExtractedFeatureSet) {
        Set<FeatureType> featureSet = new HashSet<>();
        for (Integer f : mPDFExtractedFeatureSet) {
            // Because the result is a set, duplicate codes leave one entry, and every unknown code
            // maps to null, so they collapse into one null entry. For example, codes {0, 5, 7}
            // give {IMAGE_LAYOUT, null}.
            featureSet.add(FeatureType.getFeature(f));
        }
        return featureSet;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof FixupInfo)) {
            return false;
        }
        FixupInfo fixup = (FixupInfo)obj;
        if (!this.getPdfInfo().equals(fixup.getPdfInfo()) || !this.getPDFFeaturesSet().equals(fixup.getPDFFeaturesSet())
            || !this.getPDFFixupActionOwner().equals(fixup.getPDFFixupActionOwner())
            || !this.getPDFFixupActionReason().equals(fixup.getPDFFixupActionReason())) {
                return false;
        }
        
        SourceKey thisKey = this.getSourceKey();
        SourceKey fixupKey = fixup.getSourceKey();
        
        // Two cover keys match even when their ids differ; for example, ids 0 and 3 both of type
        // COVER_IMAGE are equal here.
        if (thisKey.getSourceType().equals(fixupKey.getSourceType()) && thisKey.getSourceType() == SourceType.COVER_IMAGE) {
            return true;
        }

        return this.getSourceKey().equals(fixup.getSourceKey());
    }

    @Override
    public int hashCode() {
        // Cover image fixups hash by source type only, matching equals.
        boolean isCover = mSourceKey != null && mSourceKey.getSourceType() == SourceType.COVER_IMAGE;
        // Features, owner and reason stay out of the hash. This keeps it consistent, since objects
        // that are equal always share the PDF info and the key part hashed here.
        return new HashCodeBuilder(17, 37)
                .append(mPdfInfo)
                .append(isCover ? SourceType.COVER_IMAGE : mSourceKey)
                .toHashCode();
    }
}
