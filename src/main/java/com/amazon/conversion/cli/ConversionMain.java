package com.amazon.conversion.cli;

import com.amazon.adapter.activity.ActivityFactory;
import com.amazon.adapter.epub2.AdapterHolder;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.dualcover.remover.DualCoverRemover;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.svg.element.ElementContainer;
import com.amazon.svg.element.ElementResolver;
import com.amazon.kfx.serdes.ConversionSettings;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.factory.SerializerFactory;
import com.amazon.factory.StringDeserializerFactory;
import com.cli.args.ArgumentParser;

import java.io.File;

/**
 * Entry point to dual cover removal for raw conversion CLI.
 */
@SuppressWarnings("PMD")
public class ConversionMain {
    private static final Logger2 logger = MessageLoaderFactory.getInstance();
    private static final MetricsRecorder metrics = AdapterHolder.getAdapter().getMetrics();

    /**
     * Main method.
     * @param commandLine command args to parse
     */
    public static void main (String[] commandLine) {
        // @NOTE Command line argument parsing
        // Parsing the argument array into a
        // local object
        ConversionArgs arguments = new ConversionArgs();

        ArgumentParser parser = new ArgumentParser(arguments, commandLine);

        // Checks to see if all of the mandatory command line
        // parameters are set
        // We can't continue with out them.
        if (!arguments.isValid()) {
            // This prints out the usage of our program
            // to System.out based on the annotations.
            parser.printUsage();
            // Exit status 1 means the program ran incorrectly
            System.exit(1);
        }

        ConversionDebug.setDebugEnabled(arguments.debugEnabled);

        // read the input yj document
        ElementContainer ec = null;

        try {
            // Any failure here, not just a missing file, ends the run early with exit
            // status 1.
            ec = StringDeserializerFactory.deserialize(arguments.inputPath);
        } catch (Exception e) {
            System.out.println("Unable to open the YJ Document :: " + arguments.inputPath);
            System.exit(1);
            return;
        }

        // The remover is given the absolute directory that holds the input file, so relative input
        // paths resolve too.
        DualCoverRemover remover = new DualCoverRemover(
            new File(arguments.inputPath).getAbsoluteFile().getParentFile().getAbsolutePath(),
            arguments.tmpDir, ec.getDocument(), ActivityFactory.createDefault());

        // When no score is given, the default loaded from the resource bundle applies. A
        // non-numeric value throws NumberFormatException and aborts the run.
        if (arguments.customSimilarityScore != null) {
            // change the similarity score
            remover.setCoverIndex(Integer.parseInt(arguments.customSimilarityScore));
        }

        // Find and handle the dual cover, if any
        remover.removeDuplicateCovers();

        // save the document
        saveYjDocument(arguments.outputPath, arguments.tmpDir, ec.getDocument());

    }

    /**
     * Save the YJ document to disk.
     * @param outputPath the YJ document output path.
     * @param tmpResourceDir a temp directory. This can be safely deleted when this app finishes.
     * @param document The YJ document.
     */
    private static void saveYjDocument(String outputPath, String tmpResourceDir, DocumentModel document) {

        try {
            // @NOTE Getting a serializer
            ElementResolver elementResolver = SerializerFactory.createSerializer();

            // we need to specify the ConversionSettings
            ConversionSettings settings = new ConversionSettings();
            // The temp directory is passed as the book id, so serialized resources go under it; it
            // must outlive this call.
            settings.setResourcePath("KindleConversion");
            // book id is the tmpResourceDir
            settings.setBookId(tmpResourceDir);

            elementResolver.resolve(document, outputPath, settings);

        } catch (CheckedLoggingException e) {
            // notify the user about the failure
            logger.error(MessageCode.ERROR_SAVING_YJ, new String[] { outputPath });
            // A save failure is logged, recorded as a metric under the comparator error name, and
            // then rethrown unchecked, which ends main.
            metrics.recordError(MetricName.IMAGE_COMPARATOR_ERROR, MessageCode.ERROR_SAVING_YJ.name());
            throw new UncheckedLoggingException(MessageCode.ERROR_SAVING_YJ, e, outputPath);
        }

    }

}
