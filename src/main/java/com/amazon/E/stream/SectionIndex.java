/*
 * Builds an index of positions for the top-level values of an Ion stream. Each value whose first
 * annotation maps to an EntityType gets a TypeSpan with that type, the text of its ID field when
 * one is defined and found, and its start and end. scan reads the stream once and closes the
 * previous span when the next value begins. Spans accumulate in entries in stream order, and a
 * second scan appends to the same list.
 */
package com.amazon.E.stream;

import com.amazon.ion.IonReader;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonType;
import com.amazon.ion.SpanProvider;
import com.amazon.entity.EntityDefinitions.EntityType;
import com.amazon.ion.OffsetSpan;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class SectionIndex
{

    private List<TypeSpan> entries;

    private final IonSystem system;

    public SectionIndex(IonSystem system)
    {
        this.entries = new LinkedList<TypeSpan>();

        this.system = system;
    }

    public void scan(InputStream ionStream)
    {
        IonReader reader = system.b(ionStream);

        SpanProvider currentDatagram = reader.asFacet(SpanProvider.class);

        EntityType openEntityType = null;
        String openEntityId = null;
        // Stays -1 until the first value is read.
        long openEntityOffset = -1;
        while (reader.b() != null)
        {
            OffsetSpan currentOffset = currentDatagram.currentSpan().asFacet(OffsetSpan.class);

            // A span ends one before the position where the next top-level value starts, whether
            // or not that next value is annotated. If a() gives 0 for one value and 40 for the
            // next, the first span is <0,39>.
            if (openEntityType != null)
            {
                entries.add(new TypeSpan(openEntityType, openEntityId, openEntityOffset,
                        (currentOffset.a() - 1)));
            }

            openEntityOffset = currentOffset.a();

            String[] annotations = reader.i();

            if (annotations.length >= 1)
            {
                // When this yields null, no span is recorded for the value, because only a
                // non-null type is closed into entries.
                openEntityType = EntityType.getTypeForString(annotations[0]);
                openEntityId = null;

                // The ID is looked up only inside structs whose type defines an ID field;
                // otherwise the id stays null.
                if ((reader.g() == IonType.STRUCT) && (openEntityType != null) && (openEntityType.getIDField() != null))
                {
                    // The following loop has no body because its condition does the advancing: b()
                    // moves on until m() equals the ID field or b() returns null.
                    reader.c();

                    // Skip fields until the entity's id field is reached
                    while ((reader.b() != null) && (!reader.m().equals(openEntityType.getIDField())))
                    {
                    }

                    // Rechecked because the loop also stops when b() returns null, in which case
                    // no ID was found.
                    if (reader.m() != null && reader.m().equals(openEntityType.getIDField()))
                    {
                        openEntityId = reader.A().a();
                    }

                    reader.d();
                }

            }
            else
            {

                openEntityType = null;
                openEntityId = null;
            }

        }

        // The final span has no following value to close it, so an end of -1 marks it as running
        // to the end of the stream.
        if (openEntityType != null)
        {
            entries.add(new TypeSpan(openEntityType, openEntityId, openEntityOffset, -1));
        }
    }

    /**
     * Returns the live list, not a copy, so changes by the caller and by later scans show up on
     * both sides.
     */
    public List<TypeSpan> getEntries()
    {
        return this.entries;
    }

    @Override
    public String toString()
    {
        // Builds one line per span, such as TYPE-id-<0,39>, where a null id prints as null.
        StringBuilder stringBuilder = new StringBuilder();
        for (TypeSpan span : entries)
        {
            stringBuilder.append(span.getType() + "-" + span.getId() + "-<" +
                    span.getStart() + "," + span.getEnd() + ">\n");
        }

        return stringBuilder.toString();
    }

}
