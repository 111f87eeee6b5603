/*
 * Loads position maps from a BlobStorage given at construction. loadMaps fetches the bytes stored
 * under a secondary storage URL, decodes them as UTF-8 text, passes the text to the
 * PositionMapFactory, and wraps the resulting PositionMap. The storage and factory are shared by
 * every call, and findByAcrs is not supported here.
 */
package com.amazon.digital.kcfpositionmapping.storage;

import com.amazon.digital.kcfpositionmapping.PositionMapRuntimeException;
import com.amazon.digital.kcfpositionmapping.exception.PositionMapException;
import com.amazon.digital.kcfpositionmapping.wrapper.PositionMapFactory;
import com.amazon.digital.kcfpositionmapping.wrapper.PositionMapWrapper;
import com.amazon.digital.kcfpositionmapping.proto.Types.PositionMap;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

public class StoredPositionMapSource implements PositionMapSource {

    private PositionMapFactory reader;
    private BlobStorage storage;

    public StoredPositionMapSource(final BlobStorage storage, final PositionMapFactory reader) {
        this.storage = storage;
        this.reader = reader;
    }

    @Override
    public List<PositionMapWrapper> findByAcrs(final String  sourceAcr, final String destinationAcr) throws PositionMapRuntimeException {
        // Always throws, so callers must fetch maps by URL through loadMaps.
        throw new UnsupportedOperationException("This implementation doesn't look up map based on source and destination ACRs. Use PositionMapProviderImpl instead!");
    }

    private PositionMap loadPositionMap(final String  secondaryStorageUrl)
        throws PositionMapRuntimeException {
        String utf8data = null;
        // The URL is passed to storage unchanged as the key, so it must be in a form that storage
        // accepts, such as a file path for LocalFileStorage.
        byte[] data = storage.fetch(secondaryStorageUrl);

        try {
            // try plain json
            utf8data = new String(data, "UTF8");
            // The factory is called with true, and only the PositionMap is kept from the wrapper
            // it returns.
            return reader.createFromAcr(utf8data, true).getPositionMap();
        } catch (UnsupportedEncodingException e) {
            throw new PositionMapException(
                "Very strange .. UTF8 encoding unsupported !", e);
        }
    }

    @Override
    public List<PositionMapWrapper> loadMaps(final String secondaryStorageUrl, final boolean laodData)
        throws PositionMapRuntimeException {
        // On success the list holds exactly one wrapper; laodData goes only to the wrapper and
        // does not change how the map is fetched or parsed.
        List<PositionMapWrapper> wrappers = new LinkedList<PositionMapWrapper>();
        try {
            PositionMap map = loadPositionMap(secondaryStorageUrl);
            wrappers.add(new PositionMapWrapper(map, laodData));
        } catch (PositionMapRuntimeException e) {
            throw e;
        }
        return wrappers;
    }
}
