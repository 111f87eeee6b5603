/*
 * Turns a JSON position map document into a PositionMap protobuf message. parse checks the storage
 * URL and reads the metadata, then builds two metadata entries and two OffsetBindings from the
 * bindings array, source first and destination second. It uses those bindings to decode
 * maxPosition and, on a full load, every data entry into MappingEntry messages. The offsetBindings
 * list is filled by buildMetadataEntries and read by index in buildMappingEntry, so the bindings
 * must be processed before any entry; every structural problem is reported as
 * PositionMapRuntimeException.
 */
package com.amazon.digital.kcfpositionmapping.mapping;

import com.amazon.digital.kcfpositionmapping.PositionMapRuntimeException;
import com.amazon.digital.kcfpositionmapping.proto.Types.MappingEntry;
import com.amazon.digital.kcfpositionmapping.proto.Types.MappingMetadataEntry;
import com.amazon.digital.kcfpositionmapping.proto.Types.PositionMap;
import com.amazon.digital.kcfpositionmapping.wrapper.PositionWrapper;
import com.amazon.digital.kcfpositionmapping.wrapper.ValidatedPositionWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

public class PositionMapParser {

    // keys - json field names for position maps
    private static final String KEY_METADATA = "metadata";
    private static final String KEY_BINDINGS = "bindings";
    private static final String KEY_MAX_POSITION = "maxPosition";
    private static final String KEY_DATA = "data";
    /**
     * The value is read as a string and parsed with Boolean.valueOf; when the key is missing, the
     * map counts as reversible.
     */
    private static final String KEY_IS_REVERSIBLE = "isReversible";

    private static final String KEY_TYPE = "type";
    private static final String KEY_ACR = "acr";
    /**
     * Optional array of further ACRs that a binding also answers to; it is used for validation and
     * copied into the metadata entry.
     */
    private static final String KEY_ALTERNATE_ACRS = "alternateAcrs";

    /**
     * Constructs a PositionMap instance based upon the passed in json
     * representation of a position map file.
     *
     * @param sourceAcr - source acr value
     * @param destinationAcr - destination acr value
     * @param secondaryStorageUrl - url location for persisting larger map files
     *        for future retrieval.
     * @param positionMapJson - String json position map representation data
     * @param isFullLoad - true if map data is to be loaded, false otherwise
     * @param isStubLoad - true if you dont want the posmap instance to yet have
     *        the real secondary url there
     * @throws PositionMapRuntimeException
     */
    public PositionMap parse(final String sourceAcr,
                             final String destinationAcr,
                             final String secondaryStorageUrl,
                             final String positionMapJson,
                             final boolean isFullLoad,
                             final boolean isStubLoad)
        throws PositionMapRuntimeException {

        // A non-stub load must carry the storage URL because the URL is stored on the map; a stub
        // load may pass null.
        if (!isStubLoad && null == secondaryStorageUrl) {
            throw new PositionMapRuntimeException("Null secondaryStorageURL specified.");
        }

        JSONObject json;

        try {
            json = (JSONObject) JSONValue.parseWithException(positionMapJson);
        } catch (ParseException e) {
            // Syntax errors are wrapped in PositionMapRuntimeException, with the parser exception
            // kept as the cause.
            throw new PositionMapRuntimeException("positionMap is not valid JSON", e);
        }

        // Filled by buildMetadataEntries with the source binding at index 0 and the destination
        // binding at index 1; buildMappingEntry depends on that order.
        List<OffsetBinding> offsetBindings = new ArrayList<OffsetBinding>();
        PositionMap.Builder mapBuilder = PositionMap.newBuilder();

        // Stub loads never set the URL even when one is given, so the built map then has no
        // secondary storage location.
        if (!isStubLoad) {
            if (secondaryStorageUrl != null) {
                mapBuilder.setSecondaryStorageURL(secondaryStorageUrl);
            }
        }

        JSONObject metadata = (JSONObject) json.get(KEY_METADATA);
        if (null == metadata) {
            throw new PositionMapRuntimeException("No metadata in the posmap file");
        }

        JSONArray bindings = (JSONArray) metadata.get(KEY_BINDINGS);
        if (null == bindings) {
            throw new PositionMapRuntimeException("No bindings in the posmap file");
        }

        // Must run before maxPosition and data are decoded, because it fills offsetBindings.
        List<MappingMetadataEntry> metadataEntries = buildMetadataEntries(bindings, sourceAcr, destinationAcr, offsetBindings, isStubLoad);
        mapBuilder.addAllMappingMetadataEntry(metadataEntries);

        JSONArray maxPosition = (JSONArray) metadata.get(KEY_MAX_POSITION);
        if (null != maxPosition) {
            // maxPosition has the same two-element [source, destination] form as a data entry and
            // goes through the same decoding and validation.
            mapBuilder.setMaxPosition(buildMappingEntry(maxPosition, offsetBindings));
        } else {
            throw new PositionMapRuntimeException("No maxPositions in the posmap file");
        }

        boolean isReversible = true;
        String isReversibleValue = (String) metadata.get(KEY_IS_REVERSIBLE);
        if (null != isReversibleValue) {
            // Boolean.valueOf gives true only for a case-insensitive "true"; for example, "false"
            // or "no" is stored as 0, and "TRUE" or a missing key is stored as 1.
            isReversible = Boolean.valueOf(isReversibleValue);
        }
        mapBuilder.setReversible(isReversible ? 1 : 0);

        // Without a full load, the map keeps only metadata and maxPosition; with a full load, a
        // missing or empty data array is an error.
        if (isFullLoad) {
            JSONArray data = (JSONArray) json.get(KEY_DATA);

            if ((null == data) || (data.size() < 1)) {
                throw new PositionMapRuntimeException("No mapping data in the binding file");
            }

            // Entries must be non-decreasing: source offsets 10 then 10 pass, but 10 then 9
            // throws. Destination order is checked only when the map is reversible, and because
            // both trackers start at 0, a first entry with a negative source offset also fails.
            int lastSourceOffset = 0;
            int lastDestOffset = 0;
            for (JSONArray entryJson : (Iterable<JSONArray>) data) {
                MappingEntry mappingEntry = buildMappingEntry(entryJson, offsetBindings);

                if (  (lastSourceOffset > mappingEntry.getSourceOffset()) ||
                      (lastDestOffset > mappingEntry.getDestinationOffset() && isReversible) ) {
                    throw new PositionMapRuntimeException("Mapping entries must be sorted on the source offset." +
                                                  "For reversible maps, mapping entries" +
                                                  " must also be sorted on destination offset");
                }

                mapBuilder.addMappingEntry(mappingEntry);
                // The destination offset is tracked even for non-reversible maps, but it is
                // compared only when isReversible is true.
                lastSourceOffset = mappingEntry.getSourceOffset();
                lastDestOffset = mappingEntry.getDestinationOffset();
            }
        }

        return mapBuilder.build();
    }

    private List<MappingMetadataEntry> buildMetadataEntries(JSONArray bindings,
                                                            String sourceAcr,
                                                            String destinationAcr,
                                                            List<OffsetBinding> offsetBindings,
                                                            boolean isStubLoad)
        throws PositionMapRuntimeException {

        // Exactly two bindings are required: index 0 is treated as source and index 1 as
        // destination, whichever ACR each one names.
        if (bindings.size() != 2) {
            throw new PositionMapRuntimeException( "Invalid number of bindings in the posmap file");
        }

        // each binding should match either source or destination acr
        if (!isStubLoad) {
            // Each binding passes if its acr or any alternate ACR equals either input ACR, so
            // validation does not tie a binding to one particular side.
            validateBinding(0, sourceAcr, destinationAcr, bindings);
            validateBinding(1, sourceAcr, destinationAcr, bindings);
        }

        List<MappingMetadataEntry> metadataEntries = new ArrayList<MappingMetadataEntry>();

        JSONObject sourceBinding = (JSONObject) bindings.get(0);
        addOffsetBinding(
            OffsetType.SOURCE_BYTEOFFSET.toString(), sourceBinding, offsetBindings, metadataEntries);

        JSONObject destBinding = (JSONObject) bindings.get(1);
        addOffsetBinding(
            OffsetType.DESTINATION_BYTEOFFSET.toString(), destBinding, offsetBindings, metadataEntries);

        return metadataEntries;
    }

    /**
     * Collects the binding's acr and its alternateAcrs into one set and throws when neither input
     * ACR is in it; for example, acr "A" with alternates ["B"] accepts the inputs ("X", "B") and
     * rejects ("X", "Y").
     */
    private void validateBinding(int idx, String sourceAcr, String destinationAcr, JSONArray bindings ) throws PositionMapRuntimeException {
        JSONObject binding = (JSONObject) bindings.get(idx);
        String acr = (String) binding.get(KEY_ACR);
        JSONArray alternateAcrsJson = (JSONArray) binding.get(KEY_ALTERNATE_ACRS);
        Set<String> acrs = new HashSet<String>();
        acrs.add(acr);
        if ( null != alternateAcrsJson ) {
            acrs.addAll(alternateAcrsJson);
        }
        if ( !acrs.contains(sourceAcr) && !acrs.contains(destinationAcr) ) {
            throw new PositionMapRuntimeException(
                    String.format( "Any of the bindings in %s does not match binding in either of input ACRs: %s, %s",
                                   acrs.toString(),
                                   sourceAcr,
                                   destinationAcr
                                   )
                    );
        }
    }

    /**
     * Appends one metadata entry and its OffsetBinding at the same position in their two lists, so
     * entry i and binding i describe the same side; the acr is set only when present, and
     * alternates are added only when they are non-null and not empty after toString.
     */
    private void addOffsetBinding(String offsetType,
                                  JSONObject binding,
                                  List<OffsetBinding> offsetBindings,
                                  List<MappingMetadataEntry> metadataEntries)
        throws PositionMapRuntimeException {

        String type = (String) binding.get(KEY_TYPE);
        String acr = (String) binding.get(KEY_ACR);
        JSONArray alternateAcrsJson = (JSONArray) binding.get(KEY_ALTERNATE_ACRS);

        OffsetBinding offsetBinding = null;
        // OffsetBinding throws on an unknown name; the failure is wrapped so that callers only see
        // PositionMapRuntimeException.
        try {
            offsetBinding = new OffsetBinding(offsetType);
        } catch ( Exception e) {
            throw new PositionMapRuntimeException( String.format("Unrecognized offsetType %s", offsetType), e) ;
        }

        MappingMetadataEntry.Builder metadataBuilder = MappingMetadataEntry.newBuilder().setPositionType(type);

        if ( null != acr ) {
            metadataBuilder = metadataBuilder.setAcr(acr);
        }

        if ( null != alternateAcrsJson ) {
            for ( Object alt : alternateAcrsJson ) {
                if ( alt != null && !StringUtils.isEmpty(alt.toString()) ) {
                    metadataBuilder = metadataBuilder.addAlternateAcrs(alt.toString());
                }
            }
        }

        metadataEntries.add(metadataBuilder.build());
        offsetBindings.add(offsetBinding);
    }

    /**
     * Decodes a [source, destination] pair: element 0 is read with binding 0 and element 1 with
     * binding 1, and any other array length is rejected.
     */
    private MappingEntry buildMappingEntry(JSONArray entryJson, List<OffsetBinding> offsetBindings) throws PositionMapRuntimeException {
        if ( entryJson.size() != 2) {
            throw new PositionMapRuntimeException( String.format("Improperly formatted entry: %s",  entryJson.toString()));
        }

        MappingEntry.Builder mappingBuilder = MappingEntry.newBuilder();
        try {
            Object sourcePosition = entryJson.get(0);
            // The wrapper supplies both the offset and an increment factor for the raw JSON value,
            // interpreted through the source binding.
            PositionWrapper sourceWrapper = new ValidatedPositionWrapper( sourcePosition, offsetBindings.get(0) );
            mappingBuilder.setSourceOffset(sourceWrapper.getOffset());
            // An increment factor is stored only when it is above 1, so a factor of 1 or less
            // leaves the field unset in the message.
            if (sourceWrapper.getIncFactor() > 1) {
                mappingBuilder.setSourceIncFactor(sourceWrapper.getIncFactor());
            }

            Object destinationPosition = entryJson.get(1);
            PositionWrapper destinationWrapper = new ValidatedPositionWrapper( destinationPosition, offsetBindings.get(1) );
            mappingBuilder.setDestinationOffset(destinationWrapper.getOffset());
            if (destinationWrapper.getIncFactor() > 1) {
                mappingBuilder.setDestinationIncFactor(destinationWrapper.getIncFactor());
            }
        } catch ( Exception e) {
            throw new PositionMapRuntimeException ( String.format("Invalid entry %s", entryJson.toString()), e );
        }

        return mappingBuilder.build();
    }
}
