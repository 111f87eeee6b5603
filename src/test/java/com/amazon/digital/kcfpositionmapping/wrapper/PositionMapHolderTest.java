/*
 * Checks that a PositionMap survives PositionMapHolder's conversion to bytes and back, that cut or
 * incomplete bytes become a PositionMapException, and that OffsetBinding cannot be built.
 */
package com.amazon.digital.kcfpositionmapping.wrapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import com.amazon.digital.kcfpositionmapping.exception.PositionMapException;
import com.amazon.digital.kcfpositionmapping.mapping.OffsetBinding;
import com.amazon.digital.kcfpositionmapping.proto.Types.MappingEntry;
import com.amazon.digital.kcfpositionmapping.proto.Types.MappingMetadataEntry;
import com.amazon.digital.kcfpositionmapping.proto.Types.PositionMap;
import org.junit.jupiter.api.Test;

class PositionMapHolderTest {

    private static MappingEntry entry(int source, int destination) {
        return MappingEntry.newBuilder().setSourceOffset(source).setDestinationOffset(destination).build();
    }

    @Test
    void positionMapSurvivesItsBytes() {
        PositionMap.Builder builder = PositionMap.newBuilder()
                .addMappingEntry(entry(0, 10))
                .addMappingEntry(entry(5, 42))
                .setMaxPosition(entry(9, 99))
                .setSecondaryStorageURL("store/map.pb")
                .addMappingMetadataEntry(MappingMetadataEntry.newBuilder().setPositionType("BYTE").addAlternateAcrs("acr-2"));
        // The factor is set through the builder of the second entry after it was added, so the
        // check at index 1 also covers a field changed after adding.
        builder.getMappingEntryBuilder(1).setSourceIncFactor(3);

        // One holder serialises the map and a second parses those bytes, so every field checked
        // below went through the byte form.
        PositionMap read = new PositionMapHolder(new PositionMapHolder(builder.build()).toBytes()).getPositionMap();

        assertEquals(2, read.getMappingEntryCount());
        assertEquals(42, read.getMappingEntry(1).getDestinationOffset());
        assertEquals(3, read.getMappingEntry(1).getSourceIncFactor());
        assertEquals(99, read.getMaxPosition().getDestinationOffset());
        assertEquals("store/map.pb", read.getSecondaryStorageURL());
        assertEquals("acr-2", read.getMappingMetadataEntry(0).getAlternateAcrs(0));
    }

    @Test
    void brokenOrIncompleteBytesAreRejected() {
        byte[] bytes = new PositionMapHolder(PositionMap.newBuilder().addMappingEntry(entry(1, 2)).build()).toBytes();
        // Dropping the last byte leaves the message cut short.
        assertThrows(PositionMapException.class, () -> new PositionMapHolder(Arrays.copyOf(bytes, bytes.length - 1)));
        // an entry without its required destination offset
        byte[] partial = {0x0A, 0x02, 0x08, 0x01};
        assertThrows(PositionMapException.class, () -> new PositionMapHolder(partial));
        // The builder refuses the same incomplete entry at build time with an unchecked exception,
        // so such bytes have to be written by hand.
        assertThrows(RuntimeException.class, () -> MappingEntry.newBuilder().setSourceOffset(1).build());
    }

    @Test
    void fieldLookupStopsAtTheBlankDescriptor() {
        // The failure comes from OffsetBinding's static initialisation; the JVM raises
        // ExceptionInInitializerError only on the first attempt in a run and NoClassDefFoundError
        // after that, so an earlier use of the class would change what this test sees.
        assertThrows(ExceptionInInitializerError.class, () -> new OffsetBinding("sourceOffset"));
    }
}
