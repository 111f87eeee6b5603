/*
 * Builds an incompatibility report from a document and an Ion struct whose supported_features list
 * of symbols is the baseline. annotate turns that list into VersionedNames and has FeatureDetector
 * find features in the document, searching only above each baseline major. It keeps the detections
 * that FeatureVersions.isSupported rejects and wraps them in a report. The report struct holds
 * incompatibility_list, with one struct per kept feature, and baseline_feature_list, built from
 * the input list. The builder owns one FeatureDetector created from the loader and reuses it for
 * every call.
 */
package com.amazon.E.feature;

import com.amazon.entity.EntityDefinitions.EntityType;
import com.amazon.entity.EntityReference;
import com.amazon.entity.util.FeatureVersions;
import com.amazon.validation.ValidationException;
import com.amazon.schema.VersionedName;
import com.amazon.schema.loader.SchemaLoader;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSymbol;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonValue;
import com.amazon.ion.IonList;
import com.amazon.ion.system.IonSystemBuilder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Generates an incompatibility report which identifies incompatibilities between the features detected in a document and a baseline feature list
 
 */
public class IncompatibilityBuilder {
    /**
     * Ion system used only to build report values.
     */
    private final IonSystem factory = IonSystemBuilder.a().k();

	private static final String supportedFeaturesKey 	= "supported_features";   
	private static final String incompatibilityListKey 	= "incompatibility_list"; 
	private static final String baselineFeatureListKey 	= "baseline_feature_list"; 
	private static final String entityIdKey 			= "entityID";    
	private static final String entityTypeKey 			= "entityType";  
	private static final String typeKey 			= "type";  
    

    private FeatureDetector featureDetector;

    private IncompatibilityBuilder(final SchemaLoader loader) {
        this.featureDetector = FeatureDetector.create(loader);
    }

    public static IncompatibilityBuilder create(final SchemaLoader loader) {
        return new IncompatibilityBuilder(loader);
    }

    /**
     * Builds an incompatibility report for the document against the supported features listed in the given value.
     * 
     */
    public IonValue annotate(final String document, final IonValue documentSymbol)
        throws ValidationException {

        // The input must be a struct; anything else fails here with a ClassCastException.
        IonStruct documentStruct = (IonStruct)documentSymbol;
        IonList featureList = (IonList)documentStruct.b(
                supportedFeaturesKey);

        // The same baseline list drives both the detector's version floors and the support check.
        List<VersionedName> baseFeatures = readFeatures(documentSymbol);
        //1) find incompatibility features between yj doc and base line
        Set<FeatureKey> incompatibleFeatures = findIncompatible(document, baseFeatures);
        
        //2) generate incompatibility annotations
        IonValue annotation = buildReport(incompatibleFeatures, featureList);
        
        return annotation;
    }

    public Set<FeatureKey> findIncompatible(final String document, List<VersionedName> baseFeatures)
            throws ValidationException {

            Set<FeatureKey> detected = featureDetector.detect(document, baseFeatures);
            
            // Insertion order follows detection order, which in turn fixes the order of entries in
            // the report.
            Set<FeatureKey> incompatibleFeatures = new LinkedHashSet<FeatureKey>();
            for (final FeatureKey featureKey : detected) {
            		// Detection already skips versions at or below a named feature's baseline
            		// major; this check decides which of the remaining detections count as
            		// incompatible.
            		if (!FeatureVersions.isSupported(featureKey.getNameVer(), baseFeatures)) {
            			incompatibleFeatures.add(featureKey);
            		}
            }
            return incompatibleFeatures;
    }
    
    public List<VersionedName> readFeatures(final IonValue document) {
        IonStruct documentStruct = (IonStruct)document;
        IonList featureList = (IonList)documentStruct.b(
                supportedFeaturesKey);

        List<VersionedName> featureVers = new ArrayList<VersionedName>();
        // Every element must be a symbol. An empty list yields an empty baseline, so every
        // detected variant is searched down to version 1.
        for (final ListIterator it = featureList.listIterator(); it.hasNext(); ) {
        	IonSymbol feature = (IonSymbol)it.next();
        	featureVers.add(new VersionedName(feature.a()));
        }
	     return featureVers; 	
    }

    
    /**
     * An empty set still yields a report with an empty incompatibility list plus the baseline
     * list.
     */
    public IonValue buildReport(Set<FeatureKey> incompatibleFeatures, IonList featureList) {
        //1) generate incompatibility annotations for each incompatible feature.
        IonList incompatibilityList = factory.o();
        for (FeatureKey fk : incompatibleFeatures) {
            IonStruct incompatibilityFeature = factory.u();
            EntityReference entity = fk.getEntityRef();         
            // entityID holds the reference's entity id, entityType holds the EntityType's
            // toString, and type holds the versioned name's toString.
            incompatibilityFeature.b(entityIdKey, factory.c(entity.getEntityId()));
            EntityType type = entity.getEntityType();
			String entityType = type.toString();
            incompatibilityFeature.b(entityTypeKey, factory.e(entityType));
            String nameVer = fk.getNameVer().toString();
            incompatibilityFeature.b(typeKey, factory.f(nameVer.toString()));
            // Entries are appended in the set's iteration order.
            incompatibilityList.b(incompatibilityFeature);
        }
        
        //2) generate document based annotations.
        IonStruct annotation = factory.u();
        annotation.b(incompatibilityListKey, incompatibilityList);
        IonList clonedFeatureList = featureList.f();
        annotation.b(baselineFeatureListKey, clonedFeatureList);     
        return annotation;
    }
}
