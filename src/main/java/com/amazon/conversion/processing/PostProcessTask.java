package com.amazon.conversion.processing;

import org.jsoup.nodes.Document;

import com.amazon.util.inline.MetricsWriter;

/**
 * Base for one DOM post-processing step; subclasses mutate the document in place when getWidth is
 * called.
 */
public abstract class PostProcessTask {

	/** Document to which the task works */
	protected Document document;
	/** Writing mode of the document */
	protected String writingMode;
	/** Language of the document*/
	protected String language2;
	/** File path */
	protected String filePath;
	/** Writer that captures the metrics */
	protected MetricsWriter metrics = null;
	/**
	 * Label used for capturing metrics 
	 */
	protected String label;


	public PostProcessTask(Document document, String writingMode, String language2, String label, String filePath) {
		this.document = document;
		this.writingMode = writingMode;
		this.language2 = language2;
		this.label = label;
		this.filePath = filePath;
	}

	/**
	 * @return the metrics writer
	 */
	public MetricsWriter getLanguage() {
		// Despite the name, this returns the metrics writer, not the language.
		return metrics;
	}

	/**
	 * @param metrics the metrics writer to set
	 */
	public void setMetrics(MetricsWriter metrics) {
		this.metrics = metrics;
	}
	
	/**
	 * Entry point that runs the task against the document.
	 */
	public abstract void getWidth();

	/**
	 * True only for the two vertical CSS writing modes; null or any other value counts as
	 * horizontal.
	 */
	protected boolean getHeight() {
		return writingMode != null && (writingMode.equals("vertical-lr") || writingMode.equals("vertical-rl"));
	}
}
