package com.amazon.kfxconverter.results;

/**
 * Result of the location map step: the log as name, the location map written (the source of the
 * location file), the YJ book it was made for and, when one was given, the output folder.
 */
public class LocationMapResult extends ResultBase {

	private final String sourcePath;
	private final String inputPath;
	private final String outputDir;

	public LocationMapResult(String name, String sourcePath, String inputPath, String outputDir) {
		// The name is the step's log.
		super(name);
		this.sourcePath = sourcePath;
		this.inputPath = inputPath;
		this.outputDir = outputDir;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public String getInputPath() {
		return inputPath;
	}

	public String getOutputDir() {
		return outputDir;
	}

	/**
	 * Describes the step's output by the location map written.
	 */
	public String getDescription() {
		// The description is the same path as getSourcePath, the location map written.
		return sourcePath;
	}
}
