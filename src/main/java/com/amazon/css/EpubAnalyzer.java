/*
 * Drives CSS/HTML analysis of an EPUB or of loose HTML. analyzeEpub extracts the archive to a temp
 * directory. analyzeHtmlFiles then chooses the spine files, or a lone HTML file, and passes each
 * one to analyzeHtmlFile. analyzeHtmlFile may first rewrite the file to a temp copy with
 * prepareHtmlFile, then parses it with jsoup and walks it with HtmlCleanVisitor feeding the
 * collector. When saveHighlights is set, each parsed document is written back over its file and
 * the extracted tree is rezipped. The extract directory is removed and CssParserSupport reset in a
 * finally block.
 */
package com.amazon.css;

import com.amazon.analysis.css.SerializerContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Collection;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Entities;
import org.jsoup.select.NodeTraversor;

public class EpubAnalyzer {

	/**
	 * Matches a self-closing a or script tag, with the tag name in group 1 and its attributes in
	 * group 2. For example, <a id="x"/> becomes <a id="x"></a>. The \b keeps <abbr/> from
	 * matching.
	 */
	private static final Pattern SELF_CLOSING_TAG = Pattern.compile("<(a|A|script|SCRIPT)\\b((?:[^>/]*+)[^>]*)/>");

	private static final String UTF8_NAME = "UTF-8";
	private static final String LATIN1_NAME = "ISO-8859-1";
	/**
	 * The UTF-8 byte-order mark as it appears after reading the file as ISO-8859-1, one char per
	 * byte.
	 */
	private static final String UTF8_BOM_LATIN1 = "\u00EF\u00BB\u00BF";
	private final Logger logger;
	private final File tempDirectory;
	/**
	 * When true, parsed documents are saved back to disk and the EPUB is rezipped. It is false
	 * unless setSaveHighlights is called.
	 */
	private boolean saveHighlights;

	public EpubAnalyzer(Logger logger, File tempDirectory) {
		this.logger = logger;
		this.tempDirectory = tempDirectory;
		this.saveHighlights = false;
	}

	public void analyzeHtmlFile(File htmlFile, SerializerContext collector) throws IOException {

		File tmpHtmlFile = null;
		File file = htmlFile;

		Document doc = null;
		try {
			// only files smaller than about 3 MB are transformed
			if (htmlFile.length() < 3000000) {
				tmpHtmlFile = prepareHtmlFile(htmlFile);
				file = tmpHtmlFile;
			}
			try {
				// A null charset lets jsoup detect the encoding. The original path serves as base
				// URI even when the temp copy is parsed. If detection throws
				// IllegalArgumentException, parsing is retried with UTF-8 forced.
				doc = Jsoup.parse(file, null, htmlFile.getPath());
			} catch (IllegalArgumentException iae) {
				logger.warn("will retry utf-8 on jsoup parse error: " + htmlFile, iae);
				doc = Jsoup.parse(file, UTF8_NAME, htmlFile.getPath());
			}
			HtmlCleanVisitor visitor = new HtmlCleanVisitor(collector, logger, saveHighlights);
			NodeTraversor.traverse(visitor, doc);

		} catch (java.io.IOException ioe) {
			logger.error(ioe.getMessage());
			throw ioe;
		}  catch (NullPointerException npe) {
			// Runtime parse failures are logged and rethrown as IOException naming the file, so
			// callers handle a single checked type.
			logger.error("jsoup parse error: " + htmlFile, npe);
			throw new IOException("jsoup parse error: " + htmlFile, npe);			
		} catch (UnsupportedCharsetException uce) {
			logger.error("jsoup parse error: " + htmlFile, uce);
			throw new IOException("jsoup parse error: " + htmlFile, uce);
		} catch (IllegalCharsetNameException icse) {
			logger.error("jsoup parse error: " + htmlFile, icse);
			throw new IOException("jsoup parse error: " + htmlFile, icse);
		} catch (NumberFormatException nfe) {
			logger.error("jsoup parse error: " + htmlFile, nfe);
			throw new IOException("jsoup parse error: " + htmlFile, nfe);
		} finally {
			// prepareHtmlFile returns htmlFile itself when it made no copy, so this check keeps
			// the source from being deleted. deleteQuietly ignores a null temp file.
			if (tmpHtmlFile != htmlFile) {
				// delete tmp html file if created
				FileUtils.deleteQuietly(tmpHtmlFile);
			}
		}

		// Without highlight saving, the visitor's results reach only the collector.
		if (!saveHighlights) {
			return;
		}

		// write the modified document back to the html file
		try {
			// The document is written in the charset jsoup settled on, with XHTML entity escaping.
			// A write failure is only logged.
			String enc = doc.outputSettings().charset().name();
            doc.outputSettings().escapeMode(Entities.EscapeMode.xhtml);
			FileUtils.writeStringToFile(htmlFile, doc.html(), enc);
		} catch (java.io.IOException ioe) {
			logger.error("can not save back the new html file: " + htmlFile, ioe);
		}

	}

	public void analyzeEpub(File epubFile, SerializerContext collector) throws IOException {

		File extractDir = null;
		try {
			logger.info("Start to extract epub file under tempdir " + tempDirectory);
			extractDir = EpubUtil.createTempDir(tempDirectory, logger);
			EpubUtil.extractEpub(epubFile, extractDir, logger);

			logger.info("Finish extracting epub file.");

			analyzeHtmlFiles(extractDir, collector);
			if(saveHighlights) {
				// The copy is named after the input, e.g. book.epub becomes book.epub-qa.epub in
				// the temp directory.
				File hlEpub = new File(tempDirectory, epubFile.getName() + "-qa.epub");
				EpubUtil.zipEpub(hlEpub, extractDir, logger);
				logger.info("save the hightlight epub as " + hlEpub);
			}

			logger.info("Analyze epub successfully");
		} catch (IOException ioe) {
			logger.error(ioe.getMessage());
			throw ioe;
		} catch (OutOfMemoryError oome) {
			// The error is logged with its stack and then rethrown, so the finally cleanup still
			// runs.
			logger.error(oome.getMessage(), oome);
			throw oome;
		} finally {
			deleteTempDir(extractDir);
			CssParserSupport.reset();
		}
		logger.info("Done");
	}

	/**
	 * Resets the collector's text length and resolves the file list. It analyzes each file in
	 * order, then emits each collector report once at the end.
	 */
	public void analyzeHtmlFiles(File targetDir, SerializerContext collector) throws IOException {

		collector.setTextLength(0L);
		Collection<File> htmlFiles = null;
		try {
			// If checkFile throws FileNotFoundException, the directory is accepted only when
			// exactly one htm/html/xhtml file is found under it recursively; otherwise the
			// original exception propagates.
			collector.getStatsTracker().checkFile(targetDir);
		} catch (FileNotFoundException fe) {
			// fall back to a single html file found in the directory
			htmlFiles = FileUtils.listFiles(targetDir, new String[] { "htm", "html", "xhtml" }, true);
			if(htmlFiles.size() == 1 && htmlFiles.iterator().next().getName().contains("htm")) {				
			} else {
				throw fe;
			}
		}
		// Still null only when checkFile succeeded, in which case the spine order from EpubUtil is
		// used.
		if(null == htmlFiles) {
			htmlFiles = EpubUtil.getSpineFiles(targetDir, logger);
		}

		logger.info("System default encoding: " + System.getProperty("file.encoding"));
		for (File htmlFile : htmlFiles) {
			logger.info("Analyze the HTML file: " + htmlFile.getName());
			analyzeHtmlFile(htmlFile, collector);
		}

		collector.reportCharCount();
		collector.reportEmvVersion();
		collector.reportMobi8Rule();
		collector.reportSpecialRun();
		collector.reportFontStats();
	}

	public static String fixSelfClosingTags(String html) {
		return SELF_CLOSING_TAG.matcher(html).replaceAll("<$1$2></$1>");
	}

	/**
	 * Rewrites self-closing a/script tags as open/close pairs and drops a
	 * leading byte-order mark, writing the result into a temporary file.
	 * @param htmlFile
	 * @return the temporary file, or htmlFile if nothing changed or on an I/O error
	 */
	public File prepareHtmlFile(File htmlFile) {

		File tmpFile = null;
		try {

			// ISO-8859-1 maps each byte to one char, so writing back with the same charset
			// reproduces every untouched byte whatever the file's real encoding.
			String content = FileUtils.readFileToString(htmlFile, LATIN1_NAME);	
			String fixed = fixSelfClosingTags(content);

			// drop a leading byte-order mark
			if (fixed.startsWith(UTF8_BOM_LATIN1)) {
				fixed = fixed.substring(UTF8_BOM_LATIN1.length());
			}
			// A matching length is taken to mean no edit was made, and the source file is used as
			// is.
			if (content.length() == fixed.length()) {
				return htmlFile;
			}

			// The copy lives in tempDirectory; analyzeHtmlFile deletes it after parsing.
			tmpFile = File.createTempFile("atag_", "_tmp.html", tempDirectory);
			FileUtils.writeStringToFile(tmpFile, fixed, LATIN1_NAME);
			logger.info("transform html file for xhtml self closing tag (a|script) " + htmlFile);

		} catch (java.io.IOException ioe) {
			logger.warn("file i/o error in transform html " + ioe.getMessage());
			return htmlFile;
		} 

		return tmpFile;
	}

	public void setSaveHighlights(boolean saveHighlights) {
		this.saveHighlights = saveHighlights;
	}

	/**
	 * Removes the extracted tree. A null directory is skipped, and deletion errors are ignored so
	 * they can't mask the analysis outcome.
	 */
	private void deleteTempDir(File extractDir) {
		try {
			if (extractDir != null) {
				FileUtils.deleteDirectory(extractDir);
				logger.info("Successfully remove the temporary directory: " + extractDir);
			}
		} catch (IOException ioe) {
		}
	}

}
