package com.amazon.digital.kcfpositionmapping.storage;

import com.amazon.digital.kcfpositionmapping.PositionMapRuntimeException;
import com.amazon.digital.kcfpositionmapping.wrapper.PositionMapWrapper;

import java.util.List;

public interface PositionMapSource {

    /**
     * Loads the position maps stored under the given key in a storage source
     *
     * @param acr  the key of the maps that are to be looked up.
     * @param loadData if the map data needs to be loaded
     * @return a list of the loaded maps
     * @throws PositionMapRuntimeException if the maps can't be loaded
     */
    List<PositionMapWrapper> loadMaps(String  acr, boolean loadData) throws PositionMapRuntimeException;

    /**
     * Finds all position maps that can provide a mapping between ACRs given as parameters.
     *
     * @param source the starting ACR
     * @param destination the end ACR
     * @return a list of position maps that can provide a mapping from source to destination
     */
    List<PositionMapWrapper> findByAcrs(String source, String destination) throws PositionMapRuntimeException;

}
