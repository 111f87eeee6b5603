/*
 * Shared steps for writers that translate positions through a PositionMapper and then into index
 * entries. remapPositions maps each position value to a new offset and keeps the location keys and
 * their order. resolveLocationEntries turns each resulting position into the id and offset of the
 * book index's position there.
 */
package com.amazon.kcflocationmap.creator;

import com.amazon.digital.kcfpositionmapping.Position;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.PositionApi;
import com.amazon.positionmapping.PositionMapper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.Validate;

/**
 * This abstract class represents a Location map dumper that remaps positions
 * through a position mapper.
 */
public abstract class PositionMappedLocationWriter extends LocationMapWriter {

  public PositionMappedLocationWriter(DocumentModel sdk, String tempDir,
      String mobi8, String yj) {
    super(sdk, tempDir, mobi8, yj);
  }

  protected Map<Integer, Integer> remapPositions(Map<Integer, Integer> kfxLocationToMapPositionMap, 
      PositionMapper positionMapper)  {
    Map<Integer, Integer> kfxLocationToSmallPositionMap = new LinkedHashMap<Integer, Integer>();
    for (Map.Entry<Integer, Integer> locPos : kfxLocationToMapPositionMap.entrySet()) {
      // A new Position is made for each entry, and only its offset is set before mapping.
      final Position positionInMapProduct = new Position();

      /*
       * The Mobi position is passed to the PositionMapper as the offset of a Position.
       */
      positionInMapProduct.setOffset(locPos.getValue());
      final Position pos = (Position) positionMapper.mapPosition(positionInMapProduct);
      // A position with no mapping stops the whole run with a NullPointerException from Validate,
      // and the message does not name the location.
      Validate.notNull(pos, "Unable to find YJ position for a Mobi position.");
      kfxLocationToSmallPositionMap.put(locPos.getKey(), pos.getOffset());
    }
    return kfxLocationToSmallPositionMap;
  }

  protected Map<Integer, LocationEntry> resolveLocationEntries(Map<Integer, Integer> kfxPositionToMapPositionMap)
      throws KafException {

    // A null or empty map is rejected here, so this path never writes zero locations.
    Validate.notEmpty(kfxPositionToMapPositionMap, "YJ location to YJ short-position map cannot be empty");

    Map<Integer, LocationEntry> locationToLocationEntryMap = new LinkedHashMap<>();

    // Resolve each short position to its id and offset.
    for (Map.Entry<Integer, Integer> entry : kfxPositionToMapPositionMap.entrySet()) {
      // getPositionAt is given the remapped position; the returned id and offset are kept as
      // decimal strings for LocationEntry.
      PositionApi positionApi = sdk.getIndex().getPositionAt(entry.getValue());
      String id = Long.toString(positionApi.getId());
      String offset = Long.toString(positionApi.getOffset().getValue());
      locationToLocationEntryMap.put(entry.getKey(), new LocationEntry(id, offset));
    }

    return locationToLocationEntryMap;
  }
}
