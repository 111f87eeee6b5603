package com.amazon.aa.render;

import java.util.HashMap;
import java.util.Map;

/**
 * RenderSettingFeatures stores a collection of FeatureSets classified by
 * ElementKind.
 */
public class RenderSettingFeatures {
    /**
     * Each element kind maps to exactly one FeatureSet. That set is created lazily the first time
     * any feature is stored for the kind.
     */
    private final Map<ElementKind, FeatureSet> featureSets = new HashMap<ElementKind, FeatureSet>();

    /**
     * Sets a specific render feature value for specific element kind
     * @param elementKind      element which these features apply to
     * @param featureName      name of the feature
     * @param featureValue     value of the feature
     */
    public void setFeature(ElementKind elementKind, String featureName, String featureValue) {
        // do not allow null type for key
        if (elementKind == null) {
            throw new IllegalArgumentException("Input render setting cannot be null");
        }
        if (featureName == null) {
            throw new IllegalArgumentException("Input feature name cannot be null");
        }
        if (featureValue == null) {
            throw new IllegalArgumentException("Input feature value cannot be null");
        }
        
        FeatureSet featureSet = featureSets.get(elementKind);
        if (featureSet == null) {
            featureSet = new FeatureSet();
        }
        featureSet.setValue(featureName, featureValue);
        // The put is needed only when the set is new; for an existing set it re-stores the same
        // object.
        featureSets.put(elementKind, featureSet);
    }
    
    /**
     * Returns null for a kind that has never had a feature set. The live FeatureSet is returned,
     * not a copy.
     */
    public FeatureSet getFeatures(ElementKind elementKind) {
        return featureSets.get(elementKind);
    }
}
