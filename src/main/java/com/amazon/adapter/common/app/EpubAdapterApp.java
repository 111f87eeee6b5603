/*
 * Command-line entry point that forwards its arguments to the conversion engine.
 */
package com.amazon.adapter.common.app;

import com.amazon.adapter.common.wrapper.ConversionEngine;

public class EpubAdapterApp {
    public static final String metricsFileName = "metrics.json";

	public static void main(String[] args) throws Exception {
		// Arguments pass through unchanged, and any exception propagates out of main.
		ConversionEngine.getEngine().convertToYJ(args);
	}
}
