/*
 * Answers whether a validation context's file lists a content feature, and whether that feature
 * declares a given major version. Both methods read only the first CONTENT_FEATURES entity and
 * walk the structs in its features list, matching each on its string key. hasFeature turns any
 * failure in that walk into false, whereas hasMajorVersion expects the entity, the list and struct
 * entries to exist.
 */
package com.amazon.table;

import com.amazon.entity.Entity;
import com.amazon.entity.EntityDefinitions;
import com.amazon.validation.ValidationContext;
import com.amazon.ion.IonInt;
import com.amazon.ion.IonList;
import com.amazon.ion.IonString;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonValue;

import java.util.List;

public class FeatureChecks {
    public static boolean hasMajorVersion(ValidationContext context, int versionNumber, String feature) {
        List<Entity> featureFragments = context.getYjFile().getEntities(EntityDefinitions.EntityType.CONTENT_FEATURES);
        IonStruct container = (IonStruct)featureFragments.get(0).getData();
        IonList features = (IonList)container.get("features");

        // The first entry whose key matches settles the result; later entries with the same key
        // are never examined.
        for (IonValue _feature : features) {
            IonStruct featureStruct = (IonStruct)_feature;
            IonValue featureKey = featureStruct.get("key");
            IonValue versionInfo = featureStruct.get("version_info");
            if (featureKey instanceof IonString && ((IonString)featureKey).stringValue().equals(feature)) {
                // The expected shape is version_info.version.major_version as an integer; a
                // missing or mistyped level at any step yields false.
                if (!(versionInfo instanceof IonStruct)) {
                    return false;
                }

                IonValue version = ((IonStruct)versionInfo).get("version");
                if (!(version instanceof IonStruct)) {
                    return false;
                }

                IonValue majorVersion = ((IonStruct)version).get("major_version");
                if (majorVersion instanceof IonInt) {
                    // For example, major_version 2 with versionNumber 2 gives true, and with 3
                    // gives false.
                    return ((IonInt)majorVersion).intValue() == versionNumber;
                } else {
                    return false;
                }
            }
        }

        return false;
    }

    public static boolean hasFeature(ValidationContext context, String feature) {
        try {
            List<Entity> featureFragments = context.getYjFile().getEntities(EntityDefinitions.EntityType.CONTENT_FEATURES);
            IonStruct container = (IonStruct)featureFragments.get(0).getData();
            IonList features = (IonList)container.get("features");

            // A container without a features field means no features are listed.
            if (features == null) {
                return false;
            }

            for (IonValue _feature : features) {
                IonStruct featureStruct = (IonStruct)_feature;
                IonValue featureKey = featureStruct.get("key");
                if (featureKey instanceof IonString && ((IonString)featureKey).stringValue().equals(feature)) {
                    return true;
                }
            }

            return false;
        } catch(Exception e) {
            // Any malformed feature data counts as the feature being absent
        }

        return false;
    }
}
