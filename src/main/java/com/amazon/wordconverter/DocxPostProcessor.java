package com.amazon.wordconverter;

import com.amazon.q.a.exception.ConfigException;
import com.amazon.epub.zip.XmlUtils;
import com.amazon.epub.zip.ZipUtils;
import com.amazon.e.markup.convert.DocumentConverter;
import com.amazon.e.markup.exception.ConversionException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Use to process the docx file before docx to html conversion. Following are all the tasks done here:
 * <ul>
 * <li>Language specific processing of document.xml by the given converters.
 * <li>Re-packaging the extracted docx content into a docx which replaces the source file for the Html Converter.
 * </ul>
 */
public final class DocxPostProcessor {

	private static final Logger logger = LogManager.getLogger(DocxPostProcessor.class);

	private static final String EXTRACTED_FILES_DIR = "ExtractedFiles";

	private static final String DOCUMENT_XML_PATH = "word" + File.separator + "document.xml";

	private DocxPostProcessor() {

	}

	/**
	 * Process and create an output file in docx format. This method assumes that the html conversion is not happening
	 * on this file yet.
	 * 
	 * @param docxFile
	 *            Source docx file.
	 * @param converters
	 *            A list of converter which will convert the content of the docx file.
	 * @param verticalText
	 *            A flag to indicate whether the document has vertical text
	 */
	public static void process(final File docxFile, final List<DocumentConverter> converters, final boolean verticalText)
			throws ParserConfigurationException, SAXException, IOException, TransformerException, ConversionException,
			ConfigException {
		logger.info(
				"Processing the document.xml from DOCX file. Source file: " + docxFile.getAbsolutePath());
		String extractedFilesPath = FilenameUtils.concat(docxFile.getParent(), EXTRACTED_FILES_DIR);
		ZipUtils.unzip(docxFile, extractedFilesPath);

		// Load XML Document
		String extractedDocxPath = FilenameUtils.concat(extractedFilesPath,
				FilenameUtils.getBaseName(docxFile.getName()));
		String documentXml = FilenameUtils.concat(extractedDocxPath, DOCUMENT_XML_PATH);
		DocumentBuilderFactory factory = XmlUtils.loadDocumentBuilderFactory(
				"com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl", null);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(new File(documentXml));

		// Do the language specific processing here.
		for (DocumentConverter converter : converters) {
			converter.prepareDocument(document, verticalText);
		}

		// Transformer to write the processed document.xml
		javax.xml.transform.TransformerFactory tf = XmlUtils.loadTransformerFactory(
				"com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl", null);
		Transformer transformer = tf.newTransformer();
		document.setXmlStandalone(true);
		DOMSource source = new DOMSource(document);

		// Writing document.xml to a temporary file
		File xmlFile = new File(documentXml);
		File outputTempFile = File.createTempFile(FilenameUtils.getBaseName(xmlFile.getName()), "-CleanDocx.xml",
				xmlFile.getParentFile());
		StreamResult result = new StreamResult(new FileOutputStream(outputTempFile));
		transformer.transform(source, result);
		result.getOutputStream().close();

		// Renaming the temporary XML file to original xml name
		try {
			Files.move(outputTempFile.toPath(), xmlFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			logger.error("Unable to rename xml file after processing");
			throw e;
		}

		// Zip the extracted directory containing docx content for Html Converter use.
		File docxDirFile = new File(extractedDocxPath);
		String jpDocxZipPath1 = File.createTempFile(FilenameUtils.getBaseName(docxFile.getName()), "-CleanTemp.docx",
				docxFile.getParentFile()).getAbsolutePath();
		ZipUtils.zipDirectory(docxDirFile, jpDocxZipPath1, false);

		// Renaming latest docx file as original docx file name for future use by downstream.
		logger.info("Replacing original docx " + docxDirFile.getAbsolutePath()
				+ " with docx without any needed content which is not processed by Html Converter: " + jpDocxZipPath1);
		try {
			Files.move(new File(jpDocxZipPath1).toPath(), docxFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			logger.error("Unable to rename docx file after processing");
			throw e;
		}
	}

}
