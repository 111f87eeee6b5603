package com.amazon.semantic.constants;

/**
 * Config for semantic mapping
 *
 */
public class MappingConfig {
	
	// Name of the setting that gives the mapping file location.
	public static final String SEMANTIC_MAPPING_DIR = "semantic_mapping_dir";
	/**
	 * Relative path of the mapping data within the directory named by SEMANTIC_MAPPING_DIR.
	 */
	public static final String MAPPING_FILE_PATH = "data/semanticmap.ion";

	private MappingConfig() {

	}
}
