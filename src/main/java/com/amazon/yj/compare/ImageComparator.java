/*
 * Runs an external image comparison program on two image paths and turns the JSON file it writes
 * into a similarity score. compare drives the steps in order: it resolves the program path from a
 * system property, creates a temporary JSON file in the request's output directory, runs the
 * program with both image paths and that file, parses the file, then deletes it. The request and
 * the output path are stored in fields during each compare call, so calls on one instance share
 * that state. Each failure is recorded as an IMAGE_COMPARATOR_ERROR metric and logged.
 */
package com.amazon.yj.compare;

import com.amazon.adapter.epub2.AdapterHolder;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.yj.process.CommandRunner;
import com.amazon.yj.compare.result.ComparatorResult;
import com.amazon.yj.compare.result.SimilarityRequest;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import org.apache.commons.io.FilenameUtils;

public class ImageComparator
{

    /**
     * Resolved on the first compare call and reused by later calls on the same instance; stays
     * null while the root property is missing.
     */
    private String comparatorPath;
    private String outputPath = "";
    private static final String COMPARATOR_DIR_NAME = "KindleImageComparator";
    private final Logger2 logger = MessageLoaderFactory.getInstance();
    private final MetricsRecorder errorReporter;
    private static final int SUCCESS_EXIT_CODE = 0;
    private SimilarityRequest input;

    public ImageComparator()
    {
        this.comparatorPath = null;
        this.input = null;
        this.outputPath = null;
        // The recorder is taken from AdapterHolder once, when the comparator is built.
        this.errorReporter = AdapterHolder.getAdapter().getRecorder();
    }

    /**
     * The steps run in order. Each failing step only records and logs the error, so later steps
     * can still run with a null comparator path or a missing file; without an output file the
     * result is null.
     */
    public ComparatorResult compare(SimilarityRequest request)
    {
        this.input = request;
        resolveComparatorPath();
        createOutputFile();
        if (outputPath == null)
        {
            return null;
        }
        runComparator();
        ComparatorResult result = ComparatorResult.fromJsonFile(outputPath);
        deleteOutputFile();
        return result;
    }

    private void deleteOutputFile()
    {
        // Runs only after the result has been parsed; the boolean returned by delete is not
        // checked.
        new File(this.outputPath).delete();
    }

    private void resolveComparatorPath()
    {
        if (this.comparatorPath == null)
        {
            String envRoot = System.getProperty("ImageComparator.root");
            if (envRoot == null)
            {
                this.errorReporter.recordError(MetricName.IMAGE_COMPARATOR_ERROR, MessageCode.YJ_IMAGE_COMPARATOR_ROOT_ENV_NOT_DEFINED.name());
                logger.error(MessageCode.YJ_IMAGE_COMPARATOR_ROOT_ENV_NOT_DEFINED);
                return;
            }
            // Joins the root with the fixed directory name, e.g. a root of /opt/tools gives
            // /opt/tools/KindleImageComparator.
            String path = FilenameUtils.concat(envRoot, COMPARATOR_DIR_NAME);
            this.comparatorPath = path;
        }
    }

    private void createOutputFile()
    {
        File outputFile = null;
        try
        {
            // createTempFile puts a random part between prefix and suffix and creates the empty
            // file, so each call gets its own path; a missing or unwritable output directory
            // raises IOException.
            outputFile = File.createTempFile("KindleImageOutput", ".json", new File(input.getOutputDir()));
        }
        catch (IOException error)
        {
            this.errorReporter.recordError(MetricName.IMAGE_COMPARATOR_ERROR, MessageCode.YJ_IMAGE_COMPARATOR_UNABLE_TO_CREATE_TEMP_FILE.name());
            logger.error(MessageCode.YJ_IMAGE_COMPARATOR_UNABLE_TO_CREATE_TEMP_FILE);
            this.outputPath = null;
            return;
        }
        this.outputPath = outputFile.getAbsolutePath();
    }

    private void runComparator()
    {
        CommandRunner runner = new CommandRunner();
        try
        {
            // The program receives, in this order, the first image, the second image and the
            // output file, with an empty environment map.
            runner.run(comparatorPath, Collections.emptyMap(), input.getFirstPath(), input.getSecondPath(), outputPath);
        }
        catch (Exception error)
        {
            this.errorReporter.recordError(MetricName.IMAGE_COMPARATOR_ERROR, MessageCode.YJ_IMAGE_COMPARATOR_ERROR_EXECUTING_IMAGE_COMPARATOR_BINARY.name());
            logger.error(MessageCode.YJ_IMAGE_COMPARATOR_ERROR_EXECUTING_IMAGE_COMPARATOR_BINARY);
        }
        // The exit code is checked even after an exception, so a failed launch can record two
        // errors.
        if (runner.getExitCode() != SUCCESS_EXIT_CODE)
        {
            this.errorReporter.recordError(MetricName.IMAGE_COMPARATOR_ERROR, MessageCode.YJ_IMAGE_COMPARATOR_IMAGE_COMPARATOR_FAILURE.name());
            logger.error(MessageCode.YJ_IMAGE_COMPARATOR_IMAGE_COMPARATOR_FAILURE);
        }
        // The program's captured output is logged at debug level whether or not the run succeeded.
        logger.debug(MessageCode.YJ_IMAGE_COMPARATOR_DEBUG_COMPARATOR_LOG, runner.getOutput());
    }

}
