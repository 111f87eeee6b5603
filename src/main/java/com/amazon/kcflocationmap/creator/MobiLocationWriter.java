/*
 * Computes locations from a position map file. Positions are scanned from zero up to the file's
 * maximum, and the user location is divided into buckets of 100. Each time the bucket changes, the
 * scanned position becomes the start of a new location. These positions are then remapped through
 * the PositionMapper parsed from the same file, resolved to ids and offsets in the book index, and
 * written by the base class.
 */
package com.amazon.kcflocationmap.creator;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kcflocationmap.book.BookMetadataUtils;
import com.amazon.kcflocationmap.exception.LocationMapException;
import com.amazon.positionmapping.PositionMapper;
import com.g.a.layout.BookReader;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.simple.parser.ParseException;

/**
 * This is a Location map dumper that derives locations from the YJ mobi position map.
 */
public class MobiLocationWriter extends PositionMappedLocationWriter {

  private final PositionMapper positionMapper;
  private static final int BUCKET_SIZE = 100;

  public MobiLocationWriter(DocumentModel sdk, String tempDir, String mobi, String yj) {
    super(sdk, tempDir, mobi, yj);
    this.positionMapper = PositionMapper.parse(mobiPath, false);
  }

  @Override
  public void create(SerializeFormat format) throws LocationMapException, KafException {

    Map<Integer, Integer> kfxToMobiMapPositionMap = buildMobiPositionMap();

    Map<Integer, Integer> kfxToMobiSmallPositionMap = remapPositions(kfxToMobiMapPositionMap, positionMapper);

    Map<Integer, LocationEntry> locationMap = resolveLocationEntries(kfxToMobiSmallPositionMap);

    writeLocationMap(locationMap, format);
  }

  private Map<Integer,Integer> buildMobiPositionMap() throws LocationMapException {  
    Map<Integer, Integer> kfxLocationToMapPositionMap = new LinkedHashMap<>();
    int positionForCurrentLocation = 0, currentLocation = 0, maxPosition = 0;
    try {
      // Only the second element of the array from readMaxPosition is used, as the inclusive upper
      // bound of the scan.
      maxPosition = BookMetadataUtils.readMaxPosition(mobiPath)[1];
    } catch (IOException e) {
      throw new LocationMapException("Unable to find YJ mobi position map file " +mobiPath ,e);
    } catch(ParseException e) {
      throw new LocationMapException("Unable to parse YJ mobi position map file " + mobiPath ,e);
    }

    int expectedLocation;
    // a new location starts at the first position of each bucket
    for (int position = 0; position <= maxPosition; ++position) {
      // Example: if toUserLocation gives 250 at one position and 300 at the next, the bucket
      // changes from 2 to 3, and that next position is recorded for location 3. A first bucket of
      // 0 is never recorded, because currentLocation starts at 0.
      expectedLocation = BookReader.toUserLocation(position) / BUCKET_SIZE;
      if (currentLocation != expectedLocation) {
        currentLocation = expectedLocation;
        positionForCurrentLocation = position;
        kfxLocationToMapPositionMap.put(currentLocation, positionForCurrentLocation);
      }
    }
    return kfxLocationToMapPositionMap;
  } 
}
