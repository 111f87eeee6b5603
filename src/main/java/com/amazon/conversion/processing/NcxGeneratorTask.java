/*
 * Runs TocMarginProcessor over the document and, when it reports a generated table of contents,
 * writes that content as UTF-8 to a .ncx file beside the source file. Two count metrics are
 * recorded: whether a TOC was present, and whether the whole step finished without an exception.
 * The second is written in finally, so metrics must be set before getWidth runs.
 */
package com.amazon.conversion.processing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.nodes.Document;

import com.amazon.util.inline.Metric;

public class NcxGeneratorTask extends PostProcessTask {

	private static final Logger LOG = LogManager.getLogger(NcxGeneratorTask.class);

	public NcxGeneratorTask(Document document,  String writingMode, String language2, String label, String filePath ) {
		super(document,  writingMode,  language2,  label,  filePath);
	}

	@Override
	public void getWidth() {
		File htmlFile = null;
		boolean isTocCreated = false;
		try {
			htmlFile = new File(filePath);
			DocumentProcessor tocMarginProcessor = new TocMarginProcessor(htmlFile.getName());
			tocMarginProcessor.process(document, metrics);

			if(tocMarginProcessor.isTocGenerated()){
				LOG.info("TOC is present for file : " + htmlFile);
				// The file's extension, whatever it is, is replaced by ".ncx".
				String htmlName = htmlFile.getName();
				// Examples: book.html gives book.ncx, book gives book.ncx, and .toc, whose dot is
				// at index 0, gives .toc.ncx.
				int extIndex = htmlName.lastIndexOf('.');
				File ncxOutputFile = new File(htmlFile.getParentFile(), (extIndex > 0 ? htmlName.substring(0, extIndex) : htmlName) + ".ncx");
				if(LOG.isDebugEnabled()){
					LOG.debug(tocMarginProcessor.getTocContent());
				}
				try (PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(
						new FileOutputStream(ncxOutputFile), StandardCharsets.UTF_8))) {
					printWriter.println(tocMarginProcessor.getTocContent());
					LOG.info("Successfully completed the NCXCreator task...");
				}
			}else{
				LOG.info("No toc is present for the file : " + htmlFile);
			}
			metrics.addMetric("TOCPresentInWord", null, (tocMarginProcessor.isTocGenerated()) ? 1 : 0, null, Metric.MetricType.COUNT_METRIC);
			// Reached only when processing, writing and the first metric all succeed; any
			// exception leaves it false and is logged, not rethrown.
			isTocCreated = true;
		} catch (RuntimeException e) {
			LOG.info("Runtime exception occurred. Going ahead without creating NCX...", e);
		} catch (Exception e){
			LOG.info("Exception while creating NCX. Going ahead without creating NCX...", e);
		} finally {
			//metrics to record the success/failure of TOC creation
			metrics.addMetric("TOCcreation.success", null, isTocCreated ? 1 : 0, null, Metric.MetricType.COUNT_METRIC);
		}
	}
}
