/*
 * Runs MessageIONMetricCollector.main end to end. store() serializes a message store with the
 * messaging SDK. collect() writes the collector's JSON input, mapping each step to a store path,
 * plus a metrics file that already has content, then runs main and reads back the rewritten
 * CONV_MET. The tests expect each step's error codes under FAILURE and earlier entries kept. They
 * expect ET.ISF to be 0 when an internal error is present and 1 when the only error came from the
 * publisher.
 */
package com.amazon.kfxconverter.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazon.publisher.messaging.MessageDetails;
import com.amazon.publisher.messaging.MessageStore;
import com.amazon.publisher.messaging.YJPublisherMessagingSDK;
import com.amazon.publisher.messaging.types.Origin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MessageIONMetricCollectorTest {

    /** Writes a message store holding one error of the given origin and one warning. */
    private static String store(Path dir, String name, String code, Origin origin) throws Exception {
        YJPublisherMessagingSDK sdk = YJPublisherMessagingSDK.getInstance();
        MessageStore store = sdk.createMessageStore();
        // The error carries the code under test and the given origin; the warning W1 added next
        // must not appear in FAILURE, which the assertions show holding only the error code.
        MessageDetails error = store.createErrorMessage(code);
        error.setSource(origin);
        store.addMessage(error);
        store.addMessage(store.createWarningMessage("W1"));
        String path = dir.resolve(name).toString();
        // Written to a file path, which the collector reads back through the path listed in its
        // input.
        sdk.getSerializerFactory().createSerializer().serialize(store, path);
        return path;
    }

    private static JSONObject collect(Path dir, String stores) throws Exception {
        Path input = Files.write(dir.resolve("in.json"),
                ("{\"messageIonFilePaths\":" + stores + ",\"stampETMetrics\":true}").getBytes(StandardCharsets.UTF_8));
        Path metrics = Files.write(dir.resolve("metrics.json"),
                "{\"CONV_MET\":{\"FAILURE\":{\"CY\":[\"old\"]},\"ET\":{\"SC\":\"1\"}}}".getBytes(StandardCharsets.UTF_8));
        // Arguments are the input JSON first and then the metrics file, which main rewrites in
        // place.
        MessageIONMetricCollector.main(new String[] {input.toString(), metrics.toString()});
        return new JSONObject(new String(Files.readAllBytes(metrics), StandardCharsets.UTF_8)).getJSONObject("CONV_MET");
    }

    @Test
    void mergesTheErrorsOfEachStepIntoTheMetrics(@TempDir Path dir) throws Exception {
        String cm = store(dir, "cm.ion", "E1", Origin.INTERNAL);
        String pepub = store(dir, "pepub.ion", "E2", Origin.PUBLISHER);
        JSONObject metrics = collect(dir, "{\"CM\":\"" + cm + "\",\"PEPUB\":\"" + pepub + "\"}");

        JSONObject failures = metrics.getJSONObject("FAILURE");
        assertEquals("[\"E1\"]", failures.getJSONArray("CM").toString());
        assertEquals("[\"E2\"]", failures.getJSONArray("PEPUB").toString());
        // CY is not named in the input, so its earlier value stays as it was.
        assertEquals("[\"old\"]", failures.getJSONArray("CY").toString());
        assertEquals("0", metrics.getJSONObject("ET").getString("ISF"));
    }

    @Test
    void publisherErrorsAloneLeaveTheBookSuccessful(@TempDir Path dir) throws Exception {
        String pepub = store(dir, "pepub.ion", "E2", Origin.PUBLISHER);
        assertEquals("1", collect(dir, "{\"PEPUB\":\"" + pepub + "\"}").getJSONObject("ET").getString("ISF"));
    }
}
