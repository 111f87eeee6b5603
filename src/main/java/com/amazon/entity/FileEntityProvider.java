package com.amazon.entity;

import com.amazon.E.stream.TypeSpan;
import com.amazon.ion.IonSystem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileEntityProvider implements EntityProvider {

    private static final Logger LOGGER = LogManager.getLogger(FileEntityProvider.class);
    private final IonSystem parser;
    private final List<TypeSpan> locations;
    private final RandomAccessFile file;

    /**
     * Creates an entity provider based on the entity locations provided
     * This provider does not maintain a cache of retrieved values so it
     * may be slow in cases where an entity is requested repeatedly.
     *
     * @param parser     Parser implementation that can parse a byte stream
     * @param locations  Locations of entities in the byte stream
     * @param actualFile Path of the file holding the byte stream
     */
    public FileEntityProvider(IonSystem parser, List<TypeSpan> locations, String actualFile) throws FileNotFoundException {

        this.parser = parser;
        // The file stays open for the provider's lifetime and is shared by every entity it
        // creates.
        this.file = new RandomAccessFile(actualFile, "r");
        this.locations = locations;
    }

    /**
     * Converts a {TypeSpan} into an Entity
     *
     * @param ref {TypeSpan} representing a storage offsets in the byte stream
     * @return Entity
     */
    private Entity toEntity(TypeSpan ref) throws IOException {

        return LazyEntity.create(ref.getType(), ref.getId(), ref, parser, locations, file);
    }

    @Override
    public Entity getEntity(EntityDefinitions.EntityType type, String symbol) {
        try {
            for (TypeSpan ref : locations) {

                // Without a symbol the type alone matches; otherwise type and id must match.
                if ((ref.getType().equals(type) && (symbol == null))
                        || (ref.getType().equals(type))
                        && (ref.getId() != null)
                        && (ref.getId().equals(symbol)))
                    return toEntity(ref);
            }

        } catch (IOException exp) {
            // The exception is logged without its cause, and the caller only sees null.
            final String message = "Error loading object - " + type.toString() + "-" + symbol;
            LOGGER.error(message);
            return null;
        }

        return null;
    }

    @Override
    public List<Entity> getEntities(EntityDefinitions.EntityType type) {
        try {
            List<Entity> result = new ArrayList<>();
            for (TypeSpan ref : locations) {
                // A single failing entity discards the whole result and returns null instead of a
                // partial list.
                if (ref.getType().equals(type))
                    result.add(toEntity(ref));
            }
            return result;
        } catch (IOException exp) {
            final String message = "Error loading object - " + type.toString();
            LOGGER.error(message);
            return null;
        }
    }
}
