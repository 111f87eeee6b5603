/*
 * Finds which versioned feature types a document uses by running SnapshotValidator over it with a
 * callback. Each detect call gets a fresh DetectionVisitor that holds the caller's baseline list.
 * The validator calls visit with schema types, and a type annotated with "detect" lists the
 * variant type names to test at that value. For each variant, the visitor tries versions from the
 * highest in the SDL package down to just above the baseline major, and records the first one that
 * validates. Results are FeatureKeys in insertion order, one per distinct name-version and entity.
 */
package com.amazon.E.feature;

import com.amazon.entity.EntityDefinitions.EntityType;
import com.amazon.entity.EntityReference;
import com.amazon.kfx.entity.SdlPackage;
import com.amazon.entity.util.EntityChecks;
import com.amazon.entity.util.FeatureVersions;
import com.amazon.validation.SnapshotValidator;
import com.amazon.validation.ValidationCallback;
import com.amazon.validation.ValidationContext;
import com.amazon.validation.ValidationException;
import com.amazon.schema.Path3;
import com.amazon.schema.Path2;
import com.amazon.schema.SchemaType;
import com.amazon.schema.VersionedName;
import com.amazon.schema.loader.SchemaLoader;
import com.amazon.S.transform.TypeValidator;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSymbol;
import com.amazon.ion.IonValue;
import com.amazon.ion.IonList;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.Validate;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Tracks the presence of detectable entities.
 */
public class FeatureDetector {
	private static final Logger logger = LogManager.getLogger(FeatureDetector.class);
    /**
     * Fixed package identity passed to every validation run; it does not depend on the document.
     */
    private static final SdlPackage sdlVersion = new SdlPackage("yj_v1", 1, 0);

	private static final String detectKey = "detect";
    private static final String idKey = "id";
    private static final String kfxIdKey = "kfx_id";

    private static final String reflowStyleType = "ReflowStyle";
    private static final String publisherPanelsType = "PublisherPanels";
    private static final String textPopupsType = "TextPopups";
    private static final String tableType = "Table";
    private static final String mathmlType = "Mathml";
    private static final String tableViewerType = "TableViewer";
    private static final String kindleRecapsType = "KindleRecaps";
    private static final String pdfBackedType = "PDFBackedFL";
    private static final String videoType = "Video";
    private static final String audioType = "Audio";

    private SnapshotValidator processor;
    private List<VersionedName> nameVers;
    
	private FeatureDetector(final SchemaLoader loader) {
		processor = SnapshotValidator.create(loader);
	}

    public static FeatureDetector create(final SchemaLoader loader) {
        return new FeatureDetector(loader);
    }

    /**
     * Scan the supplied YJ Document content for features listed in the detect sections of the schemas.
     */
    public Set<FeatureKey> detect(String document, List<VersionedName> nameVers)
        throws ValidationException {

        // A new visitor per call keeps the features detected in one document out of the next.
        final DetectionVisitor visitor = new DetectionVisitor(nameVers);

        processor.validateWithCallback(sdlVersion, document, visitor);

        return visitor.getDetected();
    }

    /**
     * Detects the presence of features while traversing the SDL.
     */
    private static class DetectionVisitor implements ValidationCallback {

        /**
         * LinkedHashSet keeps detection order for the report and drops a repeat of an equal key,
         * meaning the same versioned name on the same entity.
         */
        private Set<FeatureKey> detected;
        private List<VersionedName> nameVers;

        public DetectionVisitor(List<VersionedName> nameVers) {
            this.detected = new LinkedHashSet<FeatureKey>();
            this.nameVers = nameVers;
        }

        @Override
        public void visit(final SchemaType t, final IonValue v, final Path3 yp, final Path2 sp,
                          final TypeValidator validator, final ValidationContext context) {
            // Check to see if detection should occur
            final IonValue detect = t.getAnnotation(detectKey);

            if (detect != null) {
                // The annotation must be a list of symbols; any other shape fails with a
                // ClassCastException here or on the next line.
                for (final IonValue e : (IonList)detect) {
                    final String variantType = ((IonSymbol)e).a();

                    // Zero when the variant is absent from the baseline, so every version down to
                    // 1 is tried. Example: a baseline with Table major 2 and a highest version of
                    // 4 tries 4, then 3, and never 2.
                    int baseLine = 0;
                    // The first baseline entry with a matching name sets the floor; later
                    // duplicates are ignored.
                    for (VersionedName curName : nameVers) {
                    		if (curName.getName().equals(variantType)) {
                    			baseLine = curName.getMajor();
                    			break;
                    		}
                    }
                    // Try versions from the highest down to just above the baseline
                    int higestFeature = FeatureVersions.highestVersion(context.getSkeleton().getSdlPackage(), variantType);
                    for (int nameVer = higestFeature; nameVer > baseLine ; nameVer--) {
                        final VersionedName versionedName =
                                new VersionedName(variantType, nameVer, 0);

                        final SchemaType schemaType =
                                (SchemaType)(context.getSkeleton().getSdlPackage()).load(versionedName);
                        // Version numbers the package cannot load are skipped, so gaps between
                        // versions are tolerated.
                        if (schemaType != null) {
                            final boolean valid =
                                    validator.validate(schemaType, v, true, new ArrayList<>());
                            if (valid) {
                                // Create a feature key for the entity located at the current value
                                addFeature(v, t, schemaType);
                                // Stops at the highest version that validates. This break happens
                                // even when addFeature only logs and records nothing, so lower
                                // versions are never tried after a match.
                                break;
                            }
                        }
                    }
                }
            }
        }

        /**
         * Chooses how to identify the entity from the matched variant's name, not from the
         * annotated type t, which is used only in the warning.
         */
        private void addFeature(IonValue v, SchemaType curType, SchemaType schemaType) {
            EntityReference ref;

            switch (schemaType.getName()) {
            case tableType:
            case tableViewerType:
            case reflowStyleType:	
            case publisherPanelsType:
            case textPopupsType:
            case pdfBackedType:
            case mathmlType:
            case videoType:
            case audioType:
                // Validate.isTrue throws IllegalArgumentException when the value is not a
                // container, before any key is built.
                Validate.isTrue(EntityChecks.isContainer(v));
                // These types are container objects
                IonValue entityId = ((IonStruct)v).b(kfxIdKey);
                // The value looked up with the kfx_id key becomes a STRUCTURE reference.
                ref = EntityReference.of(EntityType.STRUCTURE, entityId);

                // Add the feature key for the detected type
                VersionedName versionedName = schemaType.getVersionedName();
                detected.add(new FeatureKey(versionedName, ref));
                break;

            case kindleRecapsType:
                // Recaps must sit on the reading-order value; its id is looked up with
                // READING_ORDER's own ID field name rather than kfx_id.
                Validate.isTrue(EntityChecks.isReadingOrder(v));
                // These types are the reading order object
                entityId = ((IonStruct)v).b(
                        EntityType.READING_ORDER.getIDField());
                ref = EntityReference.of(EntityType.READING_ORDER, entityId);

                // Add the feature key for the detected type
                versionedName = schemaType.getVersionedName();
                detected.add(new FeatureKey(versionedName, ref));
                break;

            default:
                // Any other matched variant is logged and skipped, leaving detected unchanged.
                logger.warn("Feature detection is only supported on container objects and reading order as of now, ignoring feature detected at " + v.toString() + " on type " + curType.toString());
                break;
            }
        }

        public Set<FeatureKey> getDetected() {
            return detected;
        }
    }
}
