/*
 * Command-line entry that reads a YJ file into a document model, runs publisher-note detection and
 * linking over that model in place, and writes the model back out through a serializer. The same
 * model object flows from the loader to the detector to the serializer, so detection must finish
 * before the serializer resolves it. Any CheckedLoggingException thrown in the try block is caught
 * and reported as an opening error rather than propagated.
 */
package com.amazon.yj.conversion.app;

import com.amazon.error.CheckedLoggingException;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.svg.element.ElementLoader;
import com.amazon.svg.element.ElementResolver;
import com.amazon.kfx.serdes.ContentInfo;
import com.amazon.kfx.serdes.ConversionSettings;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.factory.DeserializerFactory;
import com.amazon.factory.SerializerFactory;
import com.amazon.yj.notes.linker.PublisherNotesDetector;

/**
 * This is the top level class that deals with all the functionality required for handling YJ
 * conversion
 */
public final class ConversionApp {

    /**
     * Private constructor keeps the class static-only, since convert is its only public entry.
     */
    private ConversionApp() {
    }

    /**
     * Runs the conversion.
     * 
     * @param args
     * <InputYJFilePath> <OutputYJFolder>
     */
    public static void convert( String[] args ) {

        // Exactly two arguments are required; any other count prints usage and returns without
        // loading anything.
        if (args.length != 2) {
            printUsage();
            return;
        }
        Logger2 reporter = MessageLoaderFactory.getInstance();
        String inYj = args[0];
        String outYj = args[1];
        try {
            // Load the document
            ElementLoader loader = DeserializerFactory.createDeserializer();
            ContentInfo contentInfo = new ContentInfo();
            contentInfo.setLanguage("KindleConversion");
            // The output argument doubles as the title here and as the book id below.
            contentInfo.setTitle(outYj);
            DocumentModel book = loader.load(inYj, contentInfo);

            // Detect and link publisher notes
            PublisherNotesDetector detect = new PublisherNotesDetector(book);
            detect.execute();

            // Store it back to YJ
            ElementResolver serializer = SerializerFactory.createSerializer();
            ConversionSettings params = new ConversionSettings();
            params.setResourcePath("KindleConversion");
            params.setBookId(outYj); // destination
            serializer.resolve(book, inYj, params);
        } catch (CheckedLoggingException e) {
            reporter.log(MessageCode.ERROR_OPENING_YJ,
                    new String[] { "Error opening file. " + e.getMessage() });
        }
    }

    private static void printUsage() {
        System.out.print("Usage               : InjectNotesApp ");
        System.out.println("<InputYJFilePath> <OutputYJFolder> ");
        System.out.println("InputYJFilePath        : Absolute Path of Input YJ file.");
    }
}
