package com.amazon.entity;

import com.amazon.E.stream.TypeSpan;
import com.amazon.ion.IonContainer;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSymbol;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * Entity that either holds its value or reads it on demand from a location in a file.
 */
public class LazyEntity implements Entity {
    private final EntityDefinitions.EntityType type;
    private final String id;

    private final TypeSpan location;
    private final IonSystem parser;

    /**
     * Shared with other entities from the same provider; readBytes synchronizes on the file.
     */
    private final RandomAccessFile file;

    private final IonValue value;


    /**
     * Private constructor. To create new entities, use provided factory methods.
     */
    private LazyEntity(EntityDefinitions.EntityType type, String id, TypeSpan location, IonSystem parser, List<TypeSpan> valueSet, RandomAccessFile file) {

        this.type = type;
        this.id = id;

        this.location = location;
        this.parser = parser;

        this.file = file;

        // A null value marks the lazy form: getData and getMetadataEntity read from the file
        // instead.
        this.value = null;

    }

    private LazyEntity(EntityDefinitions.EntityType type, String id, IonValue value) {

        this.type = type;
        this.id = id;

        this.location = null;
        this.parser = null;

        this.file = null;

        // In this form location, parser and file are null, so getData must never reach readBytes.
        this.value = value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public EntityDefinitions.EntityType getType() {


        return type;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getId() {


        return id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IonValue getData() {

        if ( value != null ) {

            return value;
        }

        try {
            // Rereads and reparses on every call; nothing is cached.
            byte[] data = readBytes(location.getStart(), location.getEnd());

            return parser.singleValue(data);

        } catch ( IOException ioexp ) {

            // A read failure is reported as null data rather than an exception.
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Entity getMetadataEntity() {

        IonContainer metadataData;

        if ( value != null ) {
            metadataData = value.getContainer();
        } else {
            try {

                byte[] data = readBytes(location.getStart(), location.getEnd());
                // Reparsed standalone, the value usually has no container, so this path likely
                // yields a null metadata entity.
                metadataData = parser.singleValue(data).getContainer();

            } catch ( IOException e ) {

                return null;
            }
        }

        // The container's entity is built from the in-memory data, so it is never lazy.
        return (metadataData != null) ? LazyEntity.fromData(metadataData) : null;
    }

    /**
     * Create a new entity form the data it represents.
     *
     * @param data The data to generate the LazyEntity from.
     * @return LazyEntity Entity represented by the provided data
     */
    public static LazyEntity fromData(IonValue data) {


        String name = null;
        String[] annots = data.getTypeAnnotations();
        // Only the first annotation decides the type; an unannotated value gets a null type.
        if ( annots.length > 0 ) {
            name = annots[0];
        }

        EntityDefinitions.EntityType type = EntityDefinitions.EntityType.getTypeForString(name);
        String id = null;

        if ( type != null ) {

            String idString = type.getIDField();

            if ( idString != null ) {

                // Non-struct data, or an id field that is not a symbol, leaves the id null even
                // when the type defines an id field.
                IonStruct object = (data.getType() == IonType.STRUCT) ? (IonStruct) data : null;
                IonValue entityName = (object != null) ? object.get(idString) : null;
                if ( (entityName != null) && (entityName.getType() == IonType.SYMBOL) ) {

                    id = ((IonSymbol) entityName).stringValue();
                }
            }
        }

        return new LazyEntity(type, id, data);
    }


    /**
     * Convenience method to read an exact number of bytes from
     * a file.
     *
     * @param start - First byte to make up the requested byte array.
     * @param end   - Last byte to make up the requested byte array, or -1 for the end of the file.
     * @return byte[] The requested sequence of bytes.
     * @throws IOException Problem accessing the requested byte range.
     */
    private byte[] readBytes(long start, long end) throws IOException {

        synchronized (file) {
        file.seek(start);

        int length = 0;
        if ( end != -1 ) {
            // End is inclusive: start 10 and end 19 read 10 bytes.
            length = (int) (end - start + 1);
        } else {
            // The int cast limits one read to about 2 GB; anything larger overflows.
            length = (int) (file.length() - start);
        }

        byte[] held = new byte[length];

        // A single read call may return fewer bytes than requested, which is treated as failure.
        int bytesRead = this.file.read(held);
        if ( bytesRead == length ) {
            return held;
        } else {
            /* fewer bytes were read than requested */
            throw new IOException("Mismatch in bytesRead. Expected number of bytes is " + length + " but retrieved " + bytesRead);

        }
        }
    }

    /**
     * Create a new entity using a reference to the original backing store.
     */
    public static LazyEntity create(EntityDefinitions.EntityType type, String id, TypeSpan location, IonSystem parser, List<TypeSpan> valueSet, RandomAccessFile file) {

        return new LazyEntity(type, id, location, parser, valueSet, file);
    }

}
