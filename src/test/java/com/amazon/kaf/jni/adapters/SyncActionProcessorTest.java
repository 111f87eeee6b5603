/*
 * Opens a SQLite-backed document through the native library and checks that a sync operation built
 * from a ByteBuffer takes as its payload only the bytes between the buffer's position and limit.
 */
package com.amazon.kaf.jni.adapters;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.StyleEnums;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SyncActionProcessorTest {

    @TempDir
    Path dir;

    @Test
    void anOperationCarriesTheBytesBetweenTheBuffersPositionAndLimit() throws Exception {
        NativeLibrary sdk = NativeLibrary.getInstance();
        DocumentModel book = sdk.getSession().openDocument(
                sdk.getStorageFactory().createDataBlock(dir.toString(), "book", StyleEnums.StorageBackend.SQLITE));
        // The buffer has room for 16 bytes, but after put and flip its position is 0 and its limit
        // 3. A payload of all 16 bytes, or one read from after the limit, would not equal "abc"
        // and would fail the assertion.
        ByteBuffer buffer = ByteBuffer.allocate(16);
        buffer.put("abc".getBytes(StandardCharsets.UTF_8)).flip();
        byte[] payload = book.getFragments().createSyncOperationWithBuffer("op", "1", List.of(), buffer).getPayload();
        assertArrayEquals("abc".getBytes(StandardCharsets.UTF_8), payload);
    }
}
