/*
 * Merges error messages from message-ION files into an existing metrics JSON file. An input JSON
 * maps tool names to message-ION paths and also holds a flag for stamping. Each path is
 * deserialised through the messaging SDK, and its ERROR-severity source texts go into the failures
 * object under that tool's name. collectErrors sets a shared flag that stampSuccessFlag reads, so
 * stamping has to come after all tools are processed. The whole metrics file is then rewritten in
 * UTF-8.
 */
package com.amazon.kfxconverter.app;

import com.amazon.kfxconverter.metrics.MetricKey;
import com.amazon.kfxconverter.util.AppUtils;
import com.amazon.publisher.messaging.MessageDetails;
import com.amazon.publisher.messaging.MessageStore;
import com.amazon.publisher.messaging.YJPublisherMessagingSDK;
import com.amazon.publisher.messaging.exception.PublisherException;
import com.amazon.publisher.messaging.filter.PublisherOnlyChecker;
import com.amazon.publisher.messaging.types.Severity;
import com.amazon.yj.i.args.EncodedArgsUtil;

import java.io.File;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class reads the message ION files listed in the input json file and writes their error messages
 * inside the input metrics json file
 */
public class MessageIONMetricCollector {

	private final String inputJsonPath;
	private final String metricsJsonPath;
	private final YJPublisherMessagingSDK messagingSdk;
	/**
	 * Set to true by collectErrors when an error is not publisher-only, and never reset for the
	 * instance; stampSuccessFlag reads it.
	 */
	private boolean hasErrorEntries;

	public MessageIONMetricCollector(String inputJsonPath, String metricsJsonPath) throws PublisherException {
		this.inputJsonPath = inputJsonPath;
		this.metricsJsonPath = metricsJsonPath;
		this.messagingSdk = YJPublisherMessagingSDK.getInstance();
		this.hasErrorEntries = false;
	}

	public void collectMetrics() throws Exception {
		// read input data
		final JSONObject inputJson = AppUtils.parseFile(inputJsonPath);
		// Each key of this object is a tool name and its value is the path of that tool's
		// message-ION file.
		final JSONObject mappings = inputJson.getJSONObject("messageIonFilePaths");
		final boolean stampEtMetrics = inputJson.getBoolean("stampETMetrics");

		// merge data
		final JSONObject metricsParentJson = AppUtils.parseFile(metricsJsonPath);
		final JSONObject metricsJson = metricsParentJson.getJSONObject(MetricKey.CONVERSION_METRICS.getValue());
		final Iterator<String> iterator = mappings.keys();

		// Failures already recorded for other tools are kept; only the tools listed in the input
		// are overwritten.
		JSONObject failuresJson = metricsJson.getJSONObject(MetricKey.FAILURES.getValue());
		if (failuresJson == null) {
			failuresJson = new JSONObject();
		}
		
		while (iterator.hasNext()) {
			String toolName = iterator.next();
			String path = mappings.getString(toolName);
			// A new deserializer is created for each file.
			collectErrors(toolName, messagingSdk.getDeserializerFactory().createDeserializer().deserialize(path), failuresJson);
		}
		metricsJson.put(MetricKey.FAILURES.getValue(), failuresJson);

		// Update success flag
		if (stampEtMetrics) { stampSuccessFlag(metricsJson); }

		// write metrics data back to file
		FileUtils.writeStringToFile(new File(metricsJsonPath), metricsParentJson.toString(), "UTF-8");
	}

	/**
	 * Adds the ISF value only when the ET subsection exists, SC is present and equal to "1", and
	 * ISF is not already set, so an existing ISF is never overwritten.
	 */
	private void stampSuccessFlag(final JSONObject metricsJson) throws JSONException {
		if (!metricsJson.has(MetricKey.ET.getValue())) {
			return;
		}

		final JSONObject etSubsectionJson = metricsJson.getJSONObject(MetricKey.ET.getValue());
		if (!etSubsectionJson.has(MetricKey.SC.getValue()) || etSubsectionJson.has(MetricKey.ISF.getValue())) {
			return;
		}

		if (etSubsectionJson.getString(MetricKey.SC.getValue()).equals("1")) {
			// For example, a single error that is not publisher-only gives "0"; having only
			// publisher-only errors, or none at all, gives "1".
			etSubsectionJson.put(MetricKey.ISF.getValue(), this.hasErrorEntries? "0" : "1");
			metricsJson.put(MetricKey.ET.getValue(), etSubsectionJson);
		}
	}

	/**
	 * Replaces the tool's entry with an array of error source texts; a tool with no errors still
	 * gets an empty array.
	 */
	private void collectErrors(final String toolName, final MessageStore messageStore, JSONObject failuresJson) throws PublisherException, JSONException {
		JSONArray errorArray = new JSONArray();
		for (MessageDetails messageDetails : messageStore.getAllMessages()) {
			if (messageDetails.getSeverity() != Severity.ERROR) {
				continue;
			}

			// Publisher-only errors are still listed in the array but do not set the shared flag.
			if (!PublisherOnlyChecker.isPublisherOnly(messageDetails)) {
				this.hasErrorEntries = true;
			}

			String errorMsg = messageDetails.getSourceText();
			errorArray.put(errorMsg);
		}
		failuresJson.put(toolName, errorArray);
	}

	public static void main(String[] args) throws Exception {
		final String[] newArgs = EncodedArgsUtil.removeMarkedArgs(args);
		// Marked arguments are removed first, and with fewer than two remaining arguments only the
		// usage line is printed.
		if (newArgs.length < 2) {
			System.out.println("Usage: <MessageIONMetricCollector> <input json file path> <metrics json file path>");
			return;
		}
		new MessageIONMetricCollector(newArgs[0], newArgs[1]).collectMetrics();
	}

}
