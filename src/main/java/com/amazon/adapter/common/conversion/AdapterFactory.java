package com.amazon.adapter.common.conversion;

import com.amazon.adapter.common.app.ReflowSettings;
import com.amazon.adapter.common.callback.ContentSource;
import com.amazon.adapter.epub.EpubToPdfAdapter;
import com.amazon.adapter.format.xml.XmlLanguageDetector;

/**
 * Factory for creating adapters.
 */
public class AdapterFactory {

	/**
	 * Creates the default ContentSource.
	 * 
	 * @param inputPath		Path to the input
	 * @param cachePath		Path to cached data
	 * @param sharedPath	Shared path
	 * 
	 * @return	A new EpubToPdfAdapter for the given paths
	 */
	static public ContentSource createAdapter(String inputPath, String cachePath, String sharedPath) {
		// Each call returns a new adapter; nothing is cached.
		return new EpubToPdfAdapter(inputPath, cachePath, sharedPath);
	}
	
	// Creates an adapter configured with default ReflowSettings.
	static public ContentSource createConfiguredAdapter(String inputPath, String cachePath, String sharedPath) {
	    // This adapter takes a new default ReflowSettings, unlike createAdapter, which passes no
	    // settings.
	    return new XmlLanguageDetector(inputPath, cachePath, sharedPath,new ReflowSettings());
	}
}
