package com.amazon.positionmapping;

import com.amazon.digital.kcfpositionmapping.AbstractPosition;
import com.amazon.digital.kcfpositionmapping.Position;
import com.amazon.digital.kcfpositionmapping.PositionMapException;
import com.amazon.digital.kcfpositionmapping.lookup.PositionLookup;
import com.amazon.digital.kcfpositionmapping.mapping.OffsetBinding;
import com.amazon.digital.kcfpositionmapping.mapping.OffsetType;
import com.amazon.digital.kcfpositionmapping.mapping.PositionMapParser;
import com.amazon.digital.kcfpositionmapping.storage.BlobStorage;
import com.amazon.digital.kcfpositionmapping.storage.LocalFileStorage;
import com.amazon.digital.kcfpositionmapping.storage.PositionMapSource;
import com.amazon.digital.kcfpositionmapping.storage.StoredPositionMapSource;
import com.amazon.digital.kcfpositionmapping.wrapper.DefaultPositionMapFactory;
import com.amazon.digital.kcfpositionmapping.wrapper.PositionMapWrapper;
import com.amazon.digital.kcfpositionmapping.wrapper.PositionWrapper;
import com.amazon.digital.kcfpositionmapping.wrapper.ValidatedPositionWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * A facade class for position mapping. The position maps are read in from a data source, and parsed
 * out into PositionMapWrapper objects. Each of these objects has information about a PositionMap
 * and the offset types it expects to receive and return. Input positions to mapping methods are
 * validated.
 */
public class PositionMapper {
    /**
     * Loads map wrappers from the local file storage built in the constructor; used only by
     * readSources.
     */
    private PositionMapSource reader;
    /**
     * One lookup per loaded map, in the same order as sources; applyConverters walks both lists in
     * step, so they must stay the same length and order.
     */
    private List<PositionLookup> converters;
    private List<PositionMapWrapper> sources;
    private BlobStorage context = null;
    private final boolean strict;
    /**
     * Exclusive bound: an offset difference of 99 is in range, a difference of 100 is not.
     */
    private static final int MAX_POSITION_DISTANCE = 100;

    /**
     * This function will read and parse the source and maps requested within it.
     * 
     * @param source description of the maps to load.
     * @param increasePrecision Whether to increase mapping precision when possible.
     *
     * @return an initialized PositionMapper object with all of its maps loaded.
     */
    public static PositionMapper parse(String source, boolean increasePrecision) {
        // Always built with strict set to true; the flag is stored but no mapping path shown here
        // reads it.
        PositionMapper mapper = new PositionMapper(true);

        // Populate PositionMapper with maps defined by the user.
        return configure(mapper, mapper.readSources(source, increasePrecision));
    }

    /**
     * Builds a PositionLookup for each of the given map wrappers and stores both the lookups and
     * the wrappers on the mapper.
     */
    private static PositionMapper configure(PositionMapper mapper, List<PositionMapWrapper> wrappers) {
        // Lookups are created in wrapper order so that the nth lookup pairs with the nth wrapper
        // during conversion.
        List<PositionLookup> lookups = new LinkedList<PositionLookup>();
        // Create all Position Lookups
        for (PositionMapWrapper wrapper : wrappers) {
            lookups.add(new PositionLookup(wrapper.getPositionMap(),
                                           wrapper.getSourceType(),
                                           wrapper.getDestinationType()));
        }

        // Converters and sources are set together so that both lists describe the same chain.
        mapper.setConverters(lookups);
        mapper.setSources(wrappers);

        return mapper;
    }

    private PositionMapper(boolean strict) {
        this.strict = strict;

        // Maps are read from local files and parsed through this factory; parse has no way to pick
        // another store.
        DefaultPositionMapFactory positionMapFactory = new DefaultPositionMapFactory(new PositionMapParser());

        // Initialize handle to location with saved maps.
        context = new LocalFileStorage();

        // Initialize saved maps retriever.
        reader = new StoredPositionMapSource(context, positionMapFactory);
    }

    /**
     * Retrieves and loads position maps from the provided data store.
     *
     * @param source description of the maps to load
     * @param increasePrecision whether to increase mapping precision
     * @return a list of PositionMapWrappers containing the loaded data
     */
    private List<PositionMapWrapper> readSources(String source, boolean increasePrecision) {
        return reader.loadMaps(source, increasePrecision);
    }

    /**
     * Sets up the list of PositionLookups to apply during conversion.
     */
    public void setConverters(List<PositionLookup> converters) {
        // Replacing the converters without matching sources breaks the pairing applyConverters
        // relies on; a shorter sources list makes the map iterator run out mid-chain.
        this.converters = converters;
    }

    /**
     * Sets the PositionMaps to apply during conversion.
     */
    private void setSources(List<PositionMapWrapper> sources) {
        this.sources = sources;
    }

    /**
     * Maps a list of positions to their corresponding positions in the destination format,
     * as defined by the map of PositionLookups provided. This list can be of any length.
     * 
     * @param positions A list of Position objects.
     * 
     * @return List of equivalent AbstractPosition objects in destination format specified in the
     *         conversion chain.
     */
    public List<AbstractPosition> mapPositions(List<AbstractPosition> positions) {

        // Validate input format
        this.validateAll(positions);
        // Output keeps input order, one result per input; an empty input gives an empty list.
        List<AbstractPosition> mapped = new ArrayList<AbstractPosition>();

        // Every position is validated before any is mapped, so one bad entry rejects the whole
        // list without partial output.
        for (AbstractPosition position : positions) {
            mapped.add(this.applyConverters(position));
        }

        return mapped;
    }

    /**
     * Maps an AbstractPosition to its corresponding position in the destination format,
     * as defined by the map of PositionLookups provided.
     * 
     * @param position An AbstractPosition object in the same source file documented in the
     *            conversion chain.
     * 
     * @return AbstractPosition object in destination format specified in the conversion chain.
     */
    public AbstractPosition mapPosition(AbstractPosition position) {

        // Sanity check incoming data
        this.validatePosition(position);

        // Validation throws before any conversion for a non-Position or a negative offset.
        return this.applyConverters(position);
    }

    /**
     * Runs a position object through the chain of PositionLookups to be mapped to its destination
     * format.
     * 
     * @param position an AbstractPosition, in its input format.
     * 
     * @return AbstractPosition object in the destination format specified in the conversion chain.
     */
    private AbstractPosition applyConverters(AbstractPosition position) {
        // If no converters exist, then treat the input position format as the destination format.
        if (this.converters.isEmpty()) {

            // Position is already in destination format! - just return object of correct the
            // internal types.
            final OffsetBinding offsetBinding =
                    new OffsetBinding(OffsetType.DESTINATION_BYTEOFFSET.toString());
            // With an empty chain the input is only rewrapped as a destination byte offset, not
            // converted.
            PositionWrapper wrapper = new ValidatedPositionWrapper(position, offsetBinding);
            wrapper.setEnabled(true);
            return wrapper.toWrapper();
        }

        // Iterate through all converters.
        Iterator<PositionLookup> iterator = this.converters.iterator();
        // Advances in lockstep with the converter iterator; each map's source type tells the
        // matching lookup how to read the current intermediate position.
        Iterator<PositionMapWrapper> mapIterator = this.sources.iterator();

        AbstractPosition temp = position;
        PositionWrapper wrapper = null;
        // Starts true and can only turn false: one disabled step marks the whole chain result as
        // disabled.
        boolean valid = true;

        // do-while is safe only because the empty-converter case returned above; at least one
        // converter is guaranteed here.
        do {
            PositionLookup converter = iterator.next();

            // Retrieve the current position map of the input chain
            PositionMapWrapper mapWrapper = mapIterator.next();
            final OffsetBinding offsetBinding = mapWrapper.getSourceType();

            // Apply conversion on input position and update intermediate value.
            wrapper = converter.locate(new ValidatedPositionWrapper(temp, offsetBinding));
            // Later steps still run after a step fails, so the output always has a value, but its
            // enabled flag reports the failure.
            valid = (valid && wrapper.isEnabled());
            temp = wrapper.toWrapper();

        } while (iterator.hasNext());

        // Only the last wrapper's flag is overwritten, with the accumulated result of every step.
        wrapper.setEnabled(valid);

        // Return the resulting position as the final output.
        return wrapper.toWrapper();
    }

    /**
     * Validates a list of positions to verify they are of the correct type and all offset values
     * are not negative.
     * 
     * @param positions a list of AbstractPosition objects in their input format
     */
    private void validateAll(List<AbstractPosition> positions) {
        // Stops at the first invalid position by letting its exception propagate.
        for (AbstractPosition position : positions) {
            this.validatePosition(position);
        }
    }

    /**
     * Validates a position to verify that it is of the correct type and that its offset value is
     * not negative.
     * 
     * @param position an AbstractPosition object.
     */
    private void validatePosition(AbstractPosition position) {
        // Only Position is accepted; every other AbstractPosition subtype is rejected outright.
        if (position instanceof Position) {
            // If the offset is less than zero, via user error, then error out.
            final Position castPosition = (Position) position;
            final int offset = castPosition.getOffset();

            // Zero is a valid offset; only negatives are rejected, through Validate throwing
            // IllegalArgumentException.
            Validate.isTrue(offset >= 0,
                            String.format("Position offset cannot be negative: %d", offset));
        } else {
            // If we fail to process a format, raise an exception.
            throw new IllegalArgumentException("Unsupported Position format");
        }

        return;
    }

    /**
     * Tests whether or not the given position is within an acceptable range of difference 
     * from the given offset.
     *
     * @param abstractPosition The position to assess closeness of
     * @param offset The positive reference offset to measure from
     *
     * @return True if the given position is within tolerance; False otherwise
     */
    public static boolean isWithinRange(AbstractPosition abstractPosition, int offset) {

        // The reference offset must be strictly positive, so zero is rejected here even though
        // validatePosition accepts a position at offset zero.
        if (offset <= 0) {

            throw new PositionMapException("Invalid reference offset");
        }

        if (abstractPosition instanceof Position) {

            Position position = (Position)abstractPosition;

            // Flagged positions are always accepted.
            if (position.getFlagged()) {

                // A flagged position passes regardless of distance.
                return true;
            }

            // If the position's offset and the reference offset are within tolerance of one another
            if (Math.abs(position.getOffset() - offset) < MAX_POSITION_DISTANCE) {

                // Example: reference offset 500 accepts position offsets from 401 to 599.
                return true;
            }
        }

        // Position type is additional/unknown/unsupported. Should not be a viable position.
        return false;
    }
}
