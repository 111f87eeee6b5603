/*
 * Command-line entry point that takes one input path, deserializes it into a document model, runs
 * paragraph-space normalization on that model and serializes the result back to the same path. The
 * loaded model is held in a static field that loadDocument fills and main then reads, so loading
 * must happen before the normalizer is built. An exception thrown in the pipeline is logged and
 * ends the process with exit status 1.
 */
package com.amazon.Q.a.d.paragraphspace;

import com.amazon.adapter.activity.ActivityFactory;
import com.amazon.svg.element.ElementLoader;
import com.amazon.svg.element.ElementResolver;
import com.amazon.kfx.serdes.ContentInfo;
import com.amazon.kfx.serdes.ConversionSettings;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.error.CheckedLoggingException;
import com.amazon.factory.DeserializerFactory;
import com.amazon.factory.SerializerFactory;

import org.apache.log4j.Logger;

public class ParagraphSpaceNormalizationApp {

	private static DocumentModel loadedDocument = null;

	private static final Logger logger = Logger.getLogger(ParagraphSpaceNormalizationApp.class);
	
	public static void main(final String[] args) throws Exception
	{
		// Exactly one argument is accepted; any other count prints usage and exits with status 1
		// before args[0] is read.
		if (args.length != 1){
			printUsage();
			logger.info("App is for running Paragraph space normalzation");
			System.exit(1);	
		}

		String filePath = args[0];
		try
		{
			loadDocument(filePath);
			loadDocument(filePath);
			ParagraphSpaceNormalizer paragraphSpaceNormalizer = new ParagraphSpaceNormalizer(loadedDocument, ActivityFactory.createDefault());
			paragraphSpaceNormalizer.normalize();
			
			ElementResolver elementResolver = SerializerFactory.createSerializer();
			ConversionSettings settings = new ConversionSettings();			
			settings.setResourcePath("KindleConversion");
			settings.setBookId("/tmp/");
			// The output goes to filePath, the same path that was read, so the input file is
			// overwritten by the normalized document.
			elementResolver.resolve(loadedDocument, filePath, settings);
		}
		catch (Exception ex)
		{
			logger.error("ParagraphSpaceNormalizationApp Exception ",ex);
			System.exit(1);
		}
	}
	
	private static void printUsage()
	{
		logger.warn("Usuage: ParagraphSpaceNormalizationApp <inputYjFilePath>");
		logger.warn("inputYjFilePath: absolute path of YJ file");
	}
	
	/**
	 * A load failure is logged here and not rethrown, so loadedDocument keeps its previous value,
	 * which is null before any successful load.
	 */
	private static void loadDocument(String filePath) throws CheckedLoggingException
	{
		ElementLoader elementLoader = DeserializerFactory.createDeserializer();
		ContentInfo contentInfo = new ContentInfo();
		contentInfo.setLanguage("KindleConversion");
		contentInfo.setTitle("/tmp/");
		try
		{
			loadedDocument = elementLoader.load(filePath, contentInfo);
		}
		catch(Exception ex)
		{
			logger.error("ParagraphSpaceNormalizationApp YJConversionException ",ex);
		}
	}
}
