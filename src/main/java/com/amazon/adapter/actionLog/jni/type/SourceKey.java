/*
 * Identifies a fixup source by an integer id and a SourceType decoded from an int code; an unknown
 * code leaves the type null. Two keys are equal when both the id and the type match.
 */
package com.amazon.adapter.actionLog.jni.type;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class SourceKey {

    private int mAmznSourceId;

    private SourceType mSourceType;

    public SourceKey(int sourceId, int sourceType) {
        this.mAmznSourceId = sourceId;
        this.mSourceType = SourceType.getSource(sourceType);
    }

    public int getAmznSourceId() {
        return mAmznSourceId;
    }

    public void setAmznSourceId(int mAmznSourceId) {
        this.mAmznSourceId = mAmznSourceId;
    }

    public SourceType getSourceType() {
        return mSourceType;
    }

    public void setSourceType(SourceType sourceType) {
        this.mSourceType = sourceType;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SourceKey)) {
            return false;
        }
        SourceKey sourceKey = (SourceKey) obj;
        return (this.getAmznSourceId() == sourceKey.getAmznSourceId() && this.getSourceType() == sourceKey
                .getSourceType());
    }

    @Override
    public int hashCode() {
        // Only the id is hashed, so keys that differ only by type collide. This stays consistent
        // with equals, since equal keys share the id.
        return new HashCodeBuilder(17, 37).append(mAmznSourceId).toHashCode();
    }
}
