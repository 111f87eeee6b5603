/*
 * Builds a location map for a Mobi 8 file. The dumper tool runs on tempDir and filePath, and the
 * location map is then loaded from filePath. Its entries are remapped through a position mapper
 * parsed from mobiPath, and the resolved entries are written in the requested format. These steps
 * run in that order inside create(format); tempDir and mobiPath are handed to the superclass
 * constructor, while filePath is kept here.
 */
package com.amazon.kcflocationmap.creator;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kcflocationmap.exception.LocationMapException;
import com.amazon.mobi.dump.Mobi8LocationDumperMain;
import com.amazon.mobi.location.LocationMapReader;
import com.amazon.positionmapping.PositionMapper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.Validate;

public class Mobi8LocationDumper extends PositionMappedLocationWriter
{
    private final String filePath;

    public Mobi8LocationDumper(final DocumentModel sdk,
                       final String filePath,
                       final String tempDir,
                       final String mobiPath,
                       final String outfilePath)
    {
        super(sdk, tempDir, mobiPath, outfilePath);
        this.filePath = filePath;
    }

    public static Mobi8LocationDumper create(final DocumentModel sdk,
                                    final String filePath,
                                    final String tempDir,
                                    final String mobiPath,
                                    final String outfilePath)
            throws LocationMapException
    {
    	return new Mobi8LocationDumper(sdk, filePath, tempDir, mobiPath, outfilePath);
    }

    /**
     * Reads the location map of the Mobi 8 file, remaps it onto positions and
     * writes the result in the given format.
     */
    @Override
	public void create(final SerializeFormat format) throws LocationMapException, KafException
    {
        // Each step takes the previous step's map: read, then remap, then resolve and write.
        final Map<Integer, Integer> mobi8Positions = readLocationMap();
        final Map<Integer, Integer> remappedPositions = remapLocations(mobi8Positions);
        writeLocationMap(resolveLocationEntries(remappedPositions), format);
    }

    private Map<Integer, Integer> readLocationMap() throws LocationMapException
    {
        final Map<Integer, Integer> mobi8Positions = new LinkedHashMap<Integer, Integer>();
        final String[] args = new String[]{this.tempDir, this.filePath};

        try
        {
	        // The dumper runs before the reader is opened on the same filePath.
	        Mobi8LocationDumperMain.main(args);
	        final LocationMapReader reader = new LocationMapReader(this.filePath);
	        return reader.loadLocationMap();
        }
        catch (final Exception e)
        {
        	throw new LocationMapException("Exception while accessing location map in mobi 8 file using Mobi8LocationDumper.", e);
        }
    }

    private Map<Integer, Integer> remapLocations(final Map<Integer, Integer> locationmap)
    {
        Validate.notNull(locationmap, "Mobi8 location map cannot be null");
        // A new mapper is parsed from mobiPath on each call, and the inherited remapPositions does
        // the remapping.
        final PositionMapper posMapper = PositionMapper.parse(this.mobiPath, false);
        return remapPositions(locationmap, posMapper);
    }
}
