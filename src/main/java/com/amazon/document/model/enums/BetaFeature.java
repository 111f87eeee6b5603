/*
 * Looks up beta features by display name or by a key and value pair. getFeatureByName scans the
 * enum constants with a case-insensitive name compare. getWwyjBetaFeature returns a feature only
 * after isWwyjBetaFeature accepts the pair: the key must map to a feature, and that feature must
 * either have no allowed-value set or have one that contains the value. Both lookups read the two
 * static maps built in the static block.
 */
package com.amazon.document.model.enums;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public enum BetaFeature
{
    ;

    private final String m_featureName;
    private BetaFeature(final String aFeatureName)
    {
        m_featureName = aFeatureName;
    }

    /**
     * Maps each key to the feature it selects; a key absent here never matches, whatever the
     * value.
     */
    private static final Map<BetaFeatureKey, BetaFeature> BETA_FEATURE_NAME_MAP;
    /**
     * Optional allowed values per feature; a feature with no entry here accepts any value for its
     * key.
     */
    private static final Map<BetaFeature, Set<String>> BETA_FEATURE_VALUE_MAP;
    static
    {
        BETA_FEATURE_NAME_MAP = new HashMap<BetaFeatureKey, BetaFeature>();
        BETA_FEATURE_VALUE_MAP = new HashMap<BetaFeature, Set<String>>();
    }

    public static BetaFeature getFeatureByName(final String aFeatureName)
    {
        for (final BetaFeature feature : BetaFeature.values())
        {
            if (feature.m_featureName.equalsIgnoreCase(aFeatureName))
            {
                return feature;
            }
        }
        return null;
    }

    public static boolean isWwyjBetaFeature(BetaFeatureKey betaFeatureKey, String betaFeatureValue)
    {
        if(!BETA_FEATURE_NAME_MAP.containsKey(betaFeatureKey))
        {
            return false;
        }
        BetaFeature betaFeature = BETA_FEATURE_NAME_MAP.get(betaFeatureKey);

        // No value set is recorded, so the key alone decides, e.g. a mapped key with any value
        // string returns true.
        if(!BETA_FEATURE_VALUE_MAP.containsKey(betaFeature))
        {
            return true;
        }
        else
        {
            if(BETA_FEATURE_VALUE_MAP.get(betaFeature).contains(betaFeatureValue))
            {
                return true;
            }
            else
            {
                return false;
            }
        }

    }

    /**
     * Returns the mapped feature only when isWwyjBetaFeature accepts the pair, otherwise null.
     */
    public static BetaFeature getWwyjBetaFeature(BetaFeatureKey betaFeatureKey, String betaFeatureValue)
    {
        if(isWwyjBetaFeature(betaFeatureKey, betaFeatureValue))
        {
            return BETA_FEATURE_NAME_MAP.get(betaFeatureKey);
        }
        else
        {
            return null;
        }
    }

}
