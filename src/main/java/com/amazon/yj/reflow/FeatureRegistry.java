/*
 * Collects the highest version registered per feature name, along with the text style reference
 * that came with it. An optional base map, set by setBaseFeatures, is checked on every
 * registration: a name it lacks, or a version above its entry, logs a not-supported message, yet
 * the version is still recorded.
 */
package com.amazon.yj.reflow;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.Validate;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.LogShortcuts;
import com.amazon.text.style.TextStyle;

public class FeatureRegistry {
    private final Map<String, ContentFeatureVersion> features = new HashMap<String, ContentFeatureVersion>();
    private Map<String, ContentFeatureVersion> baseFeatures = null;
    private Map<String, TextStyle> featureValues = new HashMap<String, TextStyle>();

    public void setBaseFeatures(Map<String, ContentFeatureVersion> baseFeatures)
    {
        this.baseFeatures = baseFeatures;
    }

    public void register(final String key, final ContentFeatureVersion version, final TextStyle obj_ref) {
        Validate.notNull(key, "key should not be null");
        Validate.notNull(version, "styleVersionDetails should not be null");

        final ContentFeatureVersion existing = features.get(key);

        if (baseFeatures != null) {
            final ContentFeatureVersion base = baseFeatures.get(key);
            if (base == null || version.compareVersion(base) > 0) {
                LogShortcuts.log(MessageCode.YJ_CONTENT_FEATURE_NOT_SUPPORTED_ERROR, obj_ref, new String[]{});
            }
        }

        // Only a strictly newer version replaces the stored one and its style; an equal or older
        // one leaves both untouched. For example, with 11.0 stored, 12.0 replaces it and a later
        // 11.0 is ignored.
        if (existing == null || version.compareVersion(existing) > 0) {
            features.put(key, version);
            featureValues.put(key, obj_ref);
        }
    }

    public Map<String, ContentFeatureVersion> getFeatures() {
        return Collections.unmodifiableMap(features);
    }

    /**
     * Merge with another registry
     */
    public void mergeFrom(final FeatureRegistry other) {
        // Replays the other registry's entries through register, so the same newest-wins rule and
        // base check apply to merged entries.
        for (Map.Entry<String, ContentFeatureVersion> entry : other.getFeatures().entrySet()) {
            register(entry.getKey(), entry.getValue(),
                    other.featureValues.get(entry.getKey()));
        }
    }
}
