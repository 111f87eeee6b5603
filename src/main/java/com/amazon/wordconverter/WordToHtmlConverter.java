/*
 * Turns a Word file into an EPUB book and records metrics for each step in one shared
 * MetricsWriter. convertToHtml produces and cleans an HTML file; for some sources it first
 * rewrites document.xml through DocxPostProcessor and four markup converters. setDocumentLanguage
 * then sets or checks the language stored in the shared PublicationMetadata, and compares it with
 * a prediction made from that HTML. fragmentHtml builds an OpfSpec from the HTML pages, and
 * OpfWriter writes the book. The private convert holds the order: HTML must exist before the
 * language step, and the spec must be built after it. Its finally block adjusts the metrics, may
 * encode them, and writes them to a JSON file whether conversion succeeded or failed.
 */
package com.amazon.wordconverter;

import com.amazon.adapter.epub2.MetricName;
import com.amazon.html.cleaner.util.CleanerOptions;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.q.a.publication.PublicationMetadata;
import com.amazon.epub.opf.OpfSpec;
import com.amazon.epub.opf.OpfWriter;
import com.amazon.error.CheckedLoggingException;
import com.amazon.html.cleaner.HtmlCleaner.ClientType;
import com.amazon.e.markup.convert.AlternateRubyConverter;
import com.amazon.e.markup.convert.EmphasisConverter;
import com.amazon.e.markup.convert.RubyConverter;
import com.amazon.e.markup.convert.VerticalTextConverter;
import com.amazon.messages.LocalizedMessages;
import com.amazon.util.inline.Metric;
import com.amazon.util.inline.MetricsWriter;
import com.amazon.wordconverter.aspose.AsposeLicense;
import com.amazon.wordconverter.aspose.DocumentConverter;
import com.amazon.wordconverter.conversion.FileType;
import com.amazon.wordconverter.conversion.FileUtils2;
import com.amazon.wordconverter.conversion.LanguagePredictor;
import com.amazon.wordconverter.conversion.MetricsCode;
import com.amazon.wordconverter.split.HtmlSplitter;
import com.aspose.words.ca;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.Jsoup;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Entry point for DOC/DOCX to HTML5 conversion.
 */
public final class WordToHtmlConverter {

	private static final Logger logger = LogManager.getLogger(WordToHtmlConverter.class);

	/**
	 * Zip entry names use forward slashes, so this path is written with "/" rather than
	 * File.separator.
	 */
	private static final String CORE_PROPS_PATH = "docProps/core.xml";
	// Security feature to disable inline DTDs and external entity resolution while reading dc:language.
	private static final String DISALLOW_DOCTYPE_FEATURE = "http://apache.org/xml/features/disallow-doctype-decl";
	/**
	 * Used with the namespace-aware lookup; DC_LANGUAGE_TAG_NAME below is the prefixed-name
	 * fallback for when that lookup finds nothing.
	 */
	private static final String DC_NAMESPACE_URI = "http://purl.org/dc/elements/1.1/";
	private static final String LANGUAGE_LOCAL_NAME = "language";
	private static final String DC_LANGUAGE_TAG_NAME = "dc:language";

	/**
	 * Only static methods are offered, so instances are never created.
	 */
	private WordToHtmlConverter() {

	}

	/**
	 * Converts the input Word document (OOXML file) to HTML
	 * 
	 * @param wordFilePath
	 *            the source Word file path
	 * @param publicationMetadata
	 *            the bookOptions object
	 * @param outputDirectory
	 *            the destination directory
	 * @param tempDirectory
	 *            the temporary directory
	 * @param stripStyles
	 *            Flag to indicate if full style stripping is to be performed
	 * @param metricsWriter
	 *            the MetricsWriter object
	 * @return the location of the converted HTML
	 */
	public static String convert(final String wordFilePath, final PublicationMetadata publicationMetadata,
			final String outputDirectory, final String tempDirectory, final ClientType client,
			final String coverHtmlPath, final boolean stripStyles, final MetricsWriter metricsWriter,
			final String alwaysPresentCssPath) throws Exception {
		// Wraps the stripStyles flag in a new CleanerOptions and forwards to the private convert
		// together with the given CSS path.
		return convert(wordFilePath, publicationMetadata, outputDirectory, tempDirectory, client, coverHtmlPath,
				metricsWriter, new CleanerOptions(null, stripStyles, true), alwaysPresentCssPath);
	}

	/**
	 * Converts the input Word document (OOXML file) to HTML
	 * 
	 * @param wordFilePath
	 *            the source Word file path
	 * @param publicationMetadata
	 *            the bookOptions object
	 * @param outputDirectory
	 *            the destination directory
	 * @param tempDirectory
	 *            the temporary directory
	 * @param metricsWriter
	 *            the MetricsWriter object
	 * @return the location of the converted HTML
	 */
	public static String convert(final String wordFilePath, final PublicationMetadata publicationMetadata,
			final String outputDirectory, final String tempDirectory, final ClientType client,
			final String coverHtmlPath, final MetricsWriter metricsWriter, final CleanerOptions cleanOptions)
			throws Exception {
		// Forwards with a null alwaysPresentCssPath.
		return convert(wordFilePath, publicationMetadata, outputDirectory, tempDirectory, client, coverHtmlPath,
				metricsWriter, cleanOptions, null);
	}

	/**
	 * Converts the input Word document (OOXML file) to HTML
	 * 
	 * @param wordFilePath
	 *            the source Word file path
	 * @param publicationMetadata
	 *            the bookOptions object
	 * @param outputDirectory
	 *            the destination directory
	 * @param tempDirectory
	 *            the temporary directory
	 * @param metricsWriter
	 *            the MetricsWriter object
	 * @return the location of the converted HTML
	 */
	private static String convert(final String wordFilePath, final PublicationMetadata publicationMetadata,
			final String outputDirectory, final String tempDirectory, final ClientType client,
			final String coverHtmlPath, final MetricsWriter metricsWriter, final CleanerOptions cleanOptions,
			final String alwaysPresentCssPath) throws Exception {

		// The finally block below runs on both success and failure, so a metrics file is written
		// even for a failed conversion.
		try {
			long startTime = System.currentTimeMillis();
			// Aspose scratch files go here; convertToHtml creates a further "aspose" subdirectory
			// inside it for the HTML output.
			final String asposeTempDirectory = FileUtils2.createSubdirectory(tempDirectory, "aspose");
			FileUtils2.createDirectory(outputDirectory);

			// FilenameUtils returns the extension without the dot and keeps its case, e.g. "docx"
			// for "book.docx". It becomes the group value on every metric added below.
			final String extension = FilenameUtils.getExtension(wordFilePath);
			final String htmlAbsPath = convertToHtml(wordFilePath, asposeTempDirectory, publicationMetadata, client,
					metricsWriter, cleanOptions);

			// If the document language could not be deducted, then predict the language.
			setDocumentLanguage(wordFilePath, htmlAbsPath, tempDirectory, metricsWriter, extension,
					publicationMetadata);

			// Runs after setDocumentLanguage because the spec carries publicationMetadata, whose
			// language that call may have just set.
			final OpfSpec opfSpec = fragmentHtml(htmlAbsPath, publicationMetadata, coverHtmlPath, extension,
					metricsWriter, client);

			// HTML to Book
			final String bookAbsPath = new OpfWriter(opfSpec, metricsWriter).writeEpub(outputDirectory);

			// Latency covers the whole pipeline, from directory creation to the written EPUB.
			long endTime = System.currentTimeMillis();
			metricsWriter.addMetric("WordToEpubLatency", null, endTime - startTime, extension,
					Metric.MetricType.TIME_METRIC);
			// Counted only when writeEpub has returned a path.
			metricsWriter.addMetric("WordConversionSuccess", null, 1, extension, Metric.MetricType.COUNT_METRIC);

			return bookAbsPath;
		} catch (Exception ex) {
			// Every exception is logged and rethrown unchanged, so callers see the original
			// failure.
			logger.error("Conversion Failed: " + ex.toString());
			// A CheckedLoggingException adds no WordConversionFailed metric; any other exception
			// adds one.
			if (!(ex instanceof CheckedLoggingException)) {
				metricsWriter.addMetric("WordConversionFailed", null, 1, FilenameUtils.getExtension(wordFilePath),
						Metric.MetricType.ERROR_METRIC);
			}
			throw ex;
		} finally {
			// KPR gets a conversion log plus Aspose-name replacement, and KC gets only the
			// replacement. Other client types leave metric names as they are.
			switch (client) {
			case KPR:
				// Runs before replaceAsposeInMetrics, so the log is built from the unrenamed
				// metric names.
				writeConversionLog(outputDirectory, metricsWriter, "");
				replaceAsposeInMetrics(metricsWriter);
				break;
			case KC:
				replaceAsposeInMetrics(metricsWriter);
				break;
			default:
				break;
			}

			// The metrics file goes into outputDirectory, which was created at the start of the
			// try block.
			File metricFile = new File(outputDirectory, "word_to_html_metrics.json");
			boolean encodeLabels = false;
			// The temporary directory is deleted only when styles are not stripped. In
			// strip-styles mode it survives, including the "_temp.html" copy made in
			// convertToHtml. Label encoding applies only to KPR in the non-strip mode.
			if (!cleanOptions.isStripStyles()) {
				FileUtils.deleteQuietly(new File(tempDirectory));
				if (ClientType.KPR.equals(client)) {
					encodeLabels = true;
					encodeMetrics(metricsWriter);
				}
			}
			// encodeLabels tells the writer whether the aliases set by encodeMetrics were applied.
			metricsWriter.write(metricFile.getCanonicalPath(), encodeLabels);
		}
	}

	/**
	 * Builds the OpfSpec either from HtmlSplitter's page split or from a single-page fallback.
	 * Book metadata, cover path and source extension are then set on the spec in both cases.
	 */
	private static OpfSpec fragmentHtml(String htmlAbsPath, final PublicationMetadata bookOptions,
			final String coverHtmlPath, final String extension, MetricsWriter metricsWriter, ClientType client)
			throws Exception {
		// Generate a spec for output Book
		OpfSpec opfSpec = null;
		try {
			// KC clients never call split, so opfSpec stays null and goes straight to the
			// single-page fallback.
			if (client != ClientType.KC) {
				opfSpec = HtmlSplitter.split(htmlAbsPath);
			}
		} catch (Exception ex) {
			// A split failure is only logged; the null opfSpec then leads to the same fallback as
			// an empty result.
			logger.warn("Unable to fragment the HTML file. Exception: " + ex.getMessage());
		}
		if (opfSpec == null) {
			if (client == ClientType.KC) {
				logger.warn(
						"HTML file not split based on page breaks for KC client. Creating HTML without splitting the word document.");

			} else {
				logger.warn(
						"Unable to split HTML file based on page breaks. Creating HTML without splitting the word document.");
				// The failure metric is added only for non-KC clients, since for KC skipping the
				// split is expected.
				metricsWriter.addMetric("htmlFragmentFailure", null, 1, extension, Metric.MetricType.COUNT_METRIC);
			}
			// Fallback spec: the whole HTML file serves as the file name, the only page and the
			// TOC path.
			opfSpec = new OpfSpec();
			opfSpec.setFileName(htmlAbsPath);
			opfSpec.setPages(Arrays.asList(htmlAbsPath));
			opfSpec.setTocPath(htmlAbsPath);
			// When findCoverFile returns a file, that file becomes the spec's NCX path; otherwise
			// the NCX path is left unset.
			File ncxFile = HtmlSplitter.findCoverFile(htmlAbsPath);
			if (ncxFile != null) {
				opfSpec.setNcxPath(ncxFile.getAbsolutePath());
			}
		}
		opfSpec.setBook(bookOptions);
		opfSpec.setCoverPath(coverHtmlPath);
		opfSpec.setSource(extension);
		return opfSpec;
	}

	/**
	 * Write error messages from metrics to the log file in the given language or the language of the current Locale
	 */
	private static void writeConversionLog(String path, MetricsWriter metrics, String language) throws IOException {
		// FileOutputStream without append truncates, so each run replaces any earlier log in the
		// output directory.
		File logFile = new File(path, "log_wordConversion.txt");
		BufferedWriter output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile), "UTF-8"));
		// A blank language argument makes the messages use the language of the JVM default locale,
		// e.g. "en".
		LocalizedMessages messages = new LocalizedMessages(
				StringUtils.isBlank(language) ? Locale.getDefault().getLanguage() : language);

		// Only ERROR_METRIC entries can produce text; counts and timings are skipped.
		for (Metric metric : metrics.getMetrics()) {
			if (metric.getType() != Metric.MetricType.ERROR_METRIC) {
				continue;
			}
			String metricCode = metric.getName();
			// A metric name with a MessageCode mapping uses that message. Otherwise only
			// WordConversionFailed has a fixed message, and all other error names write nothing.
			MessageCode mc = MessageCode.getConversionCode(metricCode);
			String message = "";
			if (mc != null) {
				message = messages.getMessage(mc);
			} else if ("WordConversionFailed".equals(metricCode)) {
				message = messages.getMessage(MessageCode.KFXGENAPP_MOBI_CONVERSION_FAILURE);
			}
			if (!StringUtils.isEmpty(message)) {
				// Messages are written one after another with no separator or newline.
				output.write(message);
			}
		}
		output.flush();
		output.close();
	}

	/**
	 * Builds metadata from a language and a body direction. A null bodyDir always gives
	 * LEFT_TO_RIGHT page progression.
	 */
	public static PublicationMetadata createOptions(String bccc, String bodyDir) {
		PublicationMetadata opts = new PublicationMetadata();
		opts.setLanguage(bccc);
		opts.setBodyDirection(bodyDir);
		if (bodyDir != null && bodyDir.endsWith("")) {
			opts.setDirection(
					PublicationMetadata.PageProgressionDirection.RIGHT_TO_LEFT.getPageProgressionDirectionString());
		} else {
			opts.setDirection(
					PublicationMetadata.PageProgressionDirection.LEFT_TO_RIGHT.getPageProgressionDirectionString());
		}
		return opts;
	}

	/**
	 * Removes every metric that MetricsCode cannot map and sets the mapped code as the alias on
	 * each remaining one.
	 */
	private static void encodeMetrics(MetricsWriter metricsWriter) {
		if (metricsWriter == null) {
			return;
		}

		// An explicit Iterator is used so that remove() can drop entries from the collection
		// returned by getMetrics while iterating over it.
		Iterator<Metric> itr = metricsWriter.getMetrics().iterator();
		while (itr.hasNext()) {
			Metric metric = itr.next();
			String metricCode = MetricsCode.getMetricsCode(metric);
			if (metricCode == null) {
				logger.debug("No encoding found for metric: " + metric.getName());
				itr.remove();
			} else {
				metric.setAlias(metricCode);
			}
		}
	}

	/**
	 * Sets options' language from one of three sources in priority order: the user value, then
	 * dc:language declared in the source, then a prediction from the HTML. The prediction runs in
	 * every branch, and any disagreement is recorded as a DocumentLanguage count metric.
	 */
	private static void setDocumentLanguage(final String wordFile, final String htmlAbsPath,
			final String tempDirectory, final MetricsWriter metricsWriter, final String sourceFormat,
			final PublicationMetadata options) {
		String userProvidedLanguage = options.getLanguage();
		if (userProvidedLanguage == null) {
			// Recorded before the source is inspected, so it counts every run without a user
			// language, even those later resolved from the document.
			metricsWriter.addMetric("DocumentLanguage", "LanguageNotProvidedByUser", 1, sourceFormat,
					Metric.MetricType.COUNT_METRIC);
			// Language not provided by the user: try retrieving the language declared in the document.
			String sourceDeclaredLanguage = readDeclaredLanguage(wordFile, sourceFormat);
			if (StringUtils.isNotBlank(sourceDeclaredLanguage)) {
				// Normalize underscore to hyphen (bcp-47)
				String normalizedDeclared = sourceDeclaredLanguage.replace('_', '-');
				options.setLanguage(normalizedDeclared);
				// For debugging and reporting, get the language prediction as well and report any mismatch.
				String languagePredicted = predictLanguage(htmlAbsPath, tempDirectory, metricsWriter);
				// Declared and predicted languages are compared case-insensitively, so "en-US"
				// against "en-us" is not a mismatch.
				if (!normalizedDeclared.equalsIgnoreCase(languagePredicted)) {
					metricsWriter.addMetric("DocumentLanguage", "DeclaredLanguageOverridesPrediction.LanguageDeclared."
							+ normalizedDeclared + ".LanguagePredicted." + languagePredicted, 1, sourceFormat,
							Metric.MetricType.COUNT_METRIC);
				}
			} else {
				// With no declared language, the prediction is stored as is, including the empty
				// string that predictLanguage returns when nothing was predicted.
				String languagePredicted = predictLanguage(htmlAbsPath, tempDirectory, metricsWriter);
				options.setLanguage(languagePredicted);
			}
		} else {
			// Language provided by the user; normalize underscore to hyphen (bcp-47).
			String normalizedProvided = userProvidedLanguage.replace('_', '-');
			options.setLanguage(normalizedProvided);
			// For debugging and reporting, get the language prediction as well and report any mismatch.
			String languagePredicted = predictLanguage(htmlAbsPath, tempDirectory, metricsWriter);
			// Unlike the declared branch, this comparison is case-sensitive. With "en-US" provided
			// and "en" predicted, it adds the label
			// "IncorrectPrediction.LanguageProvided.en-US.LanguagePredicted.en".
			if (!normalizedProvided.equals(languagePredicted)) {
				metricsWriter.addMetric("DocumentLanguage",
						"IncorrectPrediction.LanguageProvided." + normalizedProvided + ".LanguagePredicted."
								+ languagePredicted,
						1, sourceFormat, Metric.MetricType.COUNT_METRIC);
			}
		}
	}

	private static String predictLanguage(final String filePath, final String tempDirectory,
			final MetricsWriter metricsWriter) {
		String languagePredicted = LanguagePredictor.predictLanguage(new File(filePath), tempDirectory, metricsWriter);
		// Null is turned into an empty string so callers can call equals on it and concatenate it
		// into metric labels.
		return languagePredicted == null ? "" : languagePredicted;
	}

	/**
	 * Reads the {@code dc:language} value declared in the source Word file by parsing
	 * {@code docProps/core.xml} inside the OOXML zip container.
	 *
	 * @param sourceWordFilePath
	 *            the path to the .docx file (other Word formats such as {@code .doc} are not inspected)
	 * @return the raw stored value of {@code dc:language} (not normalized) (for example {@code "en-US"} or
	 *         {@code "ja-JP"}) if present, otherwise {@code null}
	 */
	private static String readDeclaredLanguage(final String sourceWordFilePath, final String sourceFormat) {
		// Only DOCX sources are read; the format check ignores case. DOC and other formats return
		// null straight away.
		if (sourceWordFilePath == null || !FileType.DOCX.getValue().equalsIgnoreCase(sourceFormat)) {
			return null;
		}

		// try-with-resources closes the zip on every path. An unreadable zip or a bad XML part is
		// caught below and ends in null.
		try (ZipFile zipFile = new ZipFile(sourceWordFilePath)) {
			ZipEntry coreEntry = zipFile.getEntry(CORE_PROPS_PATH);
			if (coreEntry == null) {
				return null;
			}

			// A new factory is made per call. Namespace awareness is required for
			// getElementsByTagNameNS to match anything.
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setFeature(DISALLOW_DOCTYPE_FEATURE, true);
			builderFactory.setNamespaceAware(true);
			DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();
			final Document coreXmlDocument;
			try (InputStream coreXmlInput = zipFile.getInputStream(coreEntry)) {
				coreXmlDocument = documentBuilder.parse(coreXmlInput);
			}

			// Looks up by namespace first; the prefixed-name fallback covers a document where the
			// namespace lookup returns nothing.
			NodeList languageNodes = coreXmlDocument.getElementsByTagNameNS(DC_NAMESPACE_URI, LANGUAGE_LOCAL_NAME);
			if (languageNodes.getLength() == 0) {
				languageNodes = coreXmlDocument.getElementsByTagName(DC_LANGUAGE_TAG_NAME);
			}

			// Only the first match is used. Its text is trimmed, and whitespace-only text gives
			// null, e.g. "  ja-JP\n" yields "ja-JP".
			if (languageNodes.getLength() > 0 && languageNodes.item(0).getTextContent() != null) {
				String language = languageNodes.item(0).getTextContent().trim();
				return language.isEmpty() ? null : language;
			}
		} catch (Exception ex) {
			logger.debug("Unable to read declared dc:language from source DOCX; falling back to prediction", ex);
		}
		return null;
	}

	/**
	 * Code to remove aspose names from the metrics and replace it with Word
	 */
	private static void replaceAsposeInMetrics(MetricsWriter metrics) {
		// The metrics are copied before clear() because getMetrics is cleared and refilled in
		// place. The HashSet also merges metrics that are equal under Metric.equals and does not
		// keep their order.
		Set<Metric> collection = new HashSet<Metric>();
		collection.addAll(metrics.getMetrics());
		metrics.getMetrics().clear();

		for (Metric metric : collection) {
			boolean changed = false;
			String name = metric.getName();
			if (name != null && name.toLowerCase().contains("aspose")) {
				// The case-insensitive replace turns "AsposeLoadTime" or "ASPOSE_error" into
				// "WordLoadTime" or "Word_error".
				name = name.replaceAll("(?i)aspose", "Word");
				changed = true;
			}
			// This local named group holds the metric's dimension. It is passed as the second
			// addMetric argument, while getGroup() goes in the fourth position, matching how
			// metrics are added elsewhere here.
			String group = metric.getDimension();
			if (group != null && group.toLowerCase().contains("aspose")) {
				group = group.replaceAll("(?i)aspose", "Word");
				changed = true;
			}
			if (changed) {
				// Renamed metrics are rebuilt from their parts; unchanged ones are added back as
				// the same object.
				metrics.addMetric(name, group, metric.getValue(), metric.getGroup(), metric.getType());
			} else {
				metrics.addMetric(metric);
			}
		}
	}

	private static String convertToHtml(String wordFile, final String asposeTempDirectory,
			final PublicationMetadata options, final ClientType client, final MetricsWriter metricsWriter,
			final CleanerOptions cleanOptions) throws Exception {
		// Start timer
		long start = System.currentTimeMillis();
		// The license is checked before any file work; the exception message depends only on the
		// strip-styles flag.
		if (!AsposeLicense.isLicensed()) {
			if (cleanOptions.isStripStyles()) {
				throw new IllegalStateException("License initialization exception");
			} else {
				throw new IllegalStateException("Exception occurred");
			}
		}
		// Create an HTML file from the Word file
		final String tempHtmlDirectory = FileUtils2.createSubdirectory(asposeTempDirectory, "aspose");
		// For example "/in/book.docx" gives "<tempHtmlDirectory>/book.html"; the conversion below
		// writes to this path.
		String htmlAbsPath = FilenameUtils.concat(tempHtmlDirectory,
				FilenameUtils.getBaseName(wordFile) + ".html");
		final String extension = FilenameUtils.getExtension(wordFile);
		runWordToHtmlConversion(wordFile, htmlAbsPath, asposeTempDirectory, options, extension, client, metricsWriter,
				cleanOptions);

		// In strip-styles mode, a copy named "<base>_temp.html" keeps the HTML as it was before
		// postProcessHtmlFile rewrites it.
		if (cleanOptions.isStripStyles()) {
			String source = FilenameUtils.concat(tempHtmlDirectory,
					FilenameUtils.getBaseName(wordFile) + "_temp" + ".html");
			FileUtils.copyFile(new File(htmlAbsPath), new File(source));
		}

		// This language is the user-provided value or null, because convert calls
		// setDocumentLanguage only after this method returns.
		postProcessHtmlFile(htmlAbsPath, extension, options.getBodyDirection(),
				options.getLanguage(), client, metricsWriter, cleanOptions);

		// Stop timer
		long end = System.currentTimeMillis();
		// The time covers the conversion and the post-processing, from the start taken before the
		// license check.
		metricsWriter.addMetric(MetricName.KC_WORD_CONVERSION.getValue(), null, end - start, extension,
				Metric.MetricType.TIME_METRIC);

		// The file is checked only after post-processing, so a missing output fails here and not
		// inside the converters.
		if (!new File(htmlAbsPath).isFile()) {
			if (cleanOptions.isStripStyles()) {
				final String message = "Word-to-HTML conversion failed to create an output: " + htmlAbsPath;
				throw new Exception(message);
			} else {
				throw new Exception("Exception occurred during conversion");
			}
		}

		return htmlAbsPath;
	}

	/**
	 * Convert Word file to HTML
	 *
	 * @param wordFile
	 *            the source Word file path
	 * @param htmlAbsPath
	 *            the path of the HTML file to create
	 * @param tempDirectory
	 *            the directory for temporary files
	 */
	private static void runWordToHtmlConversion(final String wordFile, final String htmlAbsPath,
			final String tempDirectory, final PublicationMetadata options, final String extension,
			final ClientType client, final MetricsWriter metricsWriter, CleanerOptions cleanerOptions)
			throws Exception {
		// Preprocessing for JP conversion
		if (("".equalsIgnoreCase(options.getLanguage())
				&& (FileType.DOC.getValue().equals(extension) || FileType.DOCX.getValue().equals(extension)))) {

			// Counts the start of the preprocessing path; the matching success metric is added at
			// the end of this branch only when every step completes.
			metricsWriter.addMetric("WordSourceJpProcessing", FileUtils2.getTypeNameOrUnknown(client), 1, extension,
					Metric.MetricType.COUNT_METRIC);
			String wordPath = wordFile;

			// Conversion of DOC to DOCX
			if (FileType.DOC.getValue().equals(extension)) {
				// For a DOC source, wordPath is switched to a temp file in tempDirectory produced
				// by the ca calls. Every later step in this branch reads that file instead of the
				// original.
				File wordFileInput = new File(wordPath);
				File wordFileOutput = File.createTempFile(FilenameUtils.getBaseName(wordPath), "",
						new File(tempDirectory));
				logger.debug("Starting the conversion of doc file " + wordFileInput + ""
						+ wordFileOutput.getAbsolutePath());
				ca doc = new ca(wordFileInput.getAbsolutePath());
				doc.a(wordFileOutput.getAbsolutePath(), 20);
				logger.debug("Converted the doc file " + wordFileInput + "" + wordFileOutput.getAbsolutePath());
				wordPath = wordFileOutput.getAbsolutePath();
			}

			metricsWriter.addMetric(FileUtils2.getConverterName(client), "JPDocument", 1, extension,
					Metric.MetricType.COUNT_METRIC);

			// verticalTextMode
			String textIrientation = options.getBodyDirection();
			// Vertical mode is on when the body direction starts with "vertical", e.g.
			// "vertical-rl"; a null direction gives false.
			boolean verticalTextMode = textIrientation != null && textIrientation.startsWith("vertical");

			// List of converters required for JP language
			List<com.amazon.e.markup.convert.DocumentConverter> converters = new ArrayList<com.amazon.e.markup.convert.DocumentConverter>();
			// These markup DocumentConverters differ from the aspose DocumentConverter used for
			// the HTML conversion. Each one first rewrites document.xml in this list order, then
			// rewrites the HTML in reverse order below.
			converters.add(new AlternateRubyConverter());
			converters.add(new EmphasisConverter());
			converters.add(new RubyConverter());
			converters.add(new VerticalTextConverter());

			// Pre-processing docx before actual aspose converter processing
			File wordFileInput = new File(wordPath);
			logger.info("Added post processing tasks. Source file: " + wordPath);
			// The processing works on a copy because DocxPostProcessor unzips beside the file it
			// gets (under tempDirectory/ExtractedFiles) and replaces that file with the rezipped
			// result, leaving the source untouched.
			File fileHavingJpFonts = File.createTempFile(FilenameUtils.getBaseName(wordPath),
					"-cleanFile.docx", new File(tempDirectory));
			FileUtils.copyFile(wordFileInput, fileHavingJpFonts);
			logger.info("Copied source word file in temp file. Source file: " + wordPath + " Temp file: "
					+ fileHavingJpFonts.getAbsolutePath());
			DocxPostProcessor.process(fileHavingJpFonts, converters, verticalTextMode);

			File htmlAbsFile = new File(htmlAbsPath);
			// The rewritten copy is converted, but the original extension is passed, so a DOC
			// source is still reported as "doc".
			DocumentConverter.convertWordFileWithDefaults(fileHavingJpFonts, htmlAbsFile, extension, client, options,
					cleanerOptions, metricsWriter);

			// delete the preprocessed copy
			if(!fileHavingJpFonts.delete()) {
				// A failed delete is only logged and does not stop the conversion.
				logger.debug("Unable to delete JP language preprocessed file: " + fileHavingJpFonts.getCanonicalPath());
			}
			
			// Post-processing
			File htmlAbsTempFile = File.createTempFile(FilenameUtils.getBaseName(htmlAbsPath), "-temp.html",
					htmlAbsFile.getParentFile());
			logger.info("Replacing place holders. Source: " + htmlAbsPath + " Destination: "
					+ htmlAbsTempFile.getAbsolutePath());
			// The HTML written by the conversion is re-read so the converters can run over it as a
			// jsoup document.
			org.jsoup.nodes.Document jsoupDocument = Jsoup.parse(htmlAbsFile, "UTF-8");

			// The reverse order undoes the document.xml passes in mirror order:
			// VerticalTextConverter runs first and AlternateRubyConverter last.
			for (int i = converters.size() - 1; i >= 0; i--) {
				converters.get(i).prepareDocument(jsoupDocument, verticalTextMode);
			}
			// The HTML is written to a temp file in the same directory and then moved over the
			// original, so the original is replaced only after the write has finished.
			DocumentConverter.writeHtml(jsoupDocument.toString(), htmlAbsTempFile.getAbsolutePath());
			try {
				Files.move(htmlAbsTempFile.toPath(), htmlAbsFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				logger.debug("Error while renaming after JP post-processing");
				// The move failure is rethrown after logging, so the success metric below is not
				// added.
				throw e;
			}

			metricsWriter.addMetric("WordSourceJpProcessingSuccess", FileUtils2.getTypeNameOrUnknown(client), 1,
					extension, Metric.MetricType.COUNT_METRIC);
		} else {
			// Every other source is converted straight from the original file with no document.xml
			// preprocessing.
			DocumentConverter.convertWordFileWithDefaults(new File(wordFile), new File(htmlAbsPath), extension, client,
					options, cleanerOptions, metricsWriter);
		}
		logger.trace("runWordToHtmlConversion(): Metrics size: " + metricsWriter.getMetrics().size());
	}

	public static void postProcessHtmlFile(final String htmlFile, final String extension, final String bodyDirection,
			final String language, final ClientType client, final MetricsWriter metricsWriter,
			CleanerOptions cleanerOptions) throws CheckedLoggingException, IOException {
		// Delegates cleaning of the HTML file to the aspose DocumentConverter. Note that the
		// language and cleanerOptions arguments come in a different order than in this method's
		// own parameters.
		DocumentConverter.convertToHtml(htmlFile, extension, bodyDirection, language, cleanerOptions, client,
				metricsWriter);
		logger.trace("postProcessHtmlFile(): Metrics size: " + metricsWriter.getMetrics().size());
	}
}
