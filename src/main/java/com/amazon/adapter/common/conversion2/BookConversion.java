/*
 * Serializes a prepared document model through the serializer factory, then removes intermediate
 * folders under the work path. convert builds one ConversionSettings and either resolves once, or,
 * when split output is on, resolves twice in order: once with the enabled flag off for the Text_YJ
 * target and once with it on for DB_YJ, keeping only the second result. Temp folders are removed
 * only after serialization succeeds. On any exception the error is logged and rethrown as
 * CheckedLoggingException, and, unless output is to be kept, the whole work directory is deleted
 * and any partial result disabled.
 */
package com.amazon.adapter.common.conversion2;

import com.amazon.adapter.common.app.ConversionConfig;
import com.amazon.adapter.common.app.ReflowSettings;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.svg.attribute.ElementAttributes;
import com.amazon.svg.element.ElementResolver;
import com.amazon.kfx.serdes.ConversionSettings;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.factory.SerializerFactory;

import java.io.File;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;

/**
 * Run asset conversion
 *
 */
public class BookConversion {

    /**
     * Supplies three flags: keep temp files, DB output and split output. Together they decide how
     * serialization is split and which work-path folders are removed.
     */
    private final ConversionConfig appInfo;
    /**
     * Only its keep-output flag is read, in convert's cleanup after a failure.
     */
    private final ReflowSettings appConfig;
    private final DocumentModel repository;
    private final String sourcePath;
    private final String outputPath;
    private final String workPath;
    private String bookName;

    private static final Logger2 logger = MessageLoaderFactory.getInstance();

    public BookConversion(ConversionConfig appInfo, ReflowSettings appConfig, DocumentModel doc,
            String sourcePath, String outputPath, String workPath, String bookName) {
        this.appInfo = appInfo;
        this.appConfig = appConfig;
        this.repository = doc;
        this.sourcePath = sourcePath;
        this.outputPath = outputPath;
        this.workPath = workPath;
        this.bookName = bookName;
    }

    /**
     * Does nothing when temp files are kept. The work-path book folder is removed unless DB output
     * is on, and split output also removes Text_YJ/book and misc. Example: with split on and DB
     * on, only Text_YJ/book and misc are deleted.
     */
    private void deleteTempFiles() {
        if (!this.appInfo.isKeepTempFiles()) {
            if (!this.appInfo.isDbOutput()) {
                deleteFile(Paths.get(this.workPath, "book").toString());
            }

            if (this.appInfo.isSplitOutput()) {
                deleteFile(Paths.get(this.workPath, "Text_YJ", "book").toString());
                deleteFile(Paths.get(this.workPath, "misc").toString());
            }
        }
    }

    private void deleteFile(String path) {
        // deleteQuietly removes a file or a whole directory tree and swallows errors, so a missing
        // path does not fail the conversion.
        FileUtils.deleteQuietly(new File(path));
    }

    public ElementAttributes convert() throws CheckedLoggingException {
        ElementAttributes output = null;
        // Set by both catch blocks so the finally block can tell failure from success.
        boolean exceptionOccurred = false;

        ConversionSettings options = new ConversionSettings();
        options.setResourcePath("KindleConversion");
        options.setBookId(this.outputPath);
        options.setOutputPath(this.bookName);
        // Starts out mirroring DB output; the split branch overwrites it before each pass.
        options.setEnabled(this.appInfo.isDbOutput());

        ElementResolver serializerFactory = SerializerFactory.createSerializer();

        try {
            // Both passes share one mutated options object, so the setEnabled calls must stay just
            // before their resolve calls; output ends up holding the DB_YJ result.
            if (this.appInfo.isSplitOutput()) {
                // serialize textYJ
                options.setEnabled(false);
                output = serializerFactory.resolve(this.repository, this.sourcePath, options,
                        "Text_YJ");

                // serialize dbYJ
                options.setEnabled(true);
                output = serializerFactory.resolve(this.repository, this.sourcePath, options,
                        "DB_YJ");

            } else {
                // serialize facade
                output = serializerFactory.resolve(this.repository, this.sourcePath, options);
            }

            // Sits inside the try, so it is skipped when serialization throws.
            deleteTempFiles();

        } catch (CheckedLoggingException exc) {
            exceptionOccurred = true;
            logger.logError(MessageCode.YJ_ADAPTER_EXCEPTION_DETAILS, exc.getClass().getSimpleName(),
                    ConversionUtils.getAmazonStackFrame(exc));

            // Rewrapped with the original level and args so the severity survives; the exception
            // type and stack frame were already logged above.
            throw new CheckedLoggingException(exc.getLevel(), exc, exc.getArgs());

        } catch (Exception exc) {
            exceptionOccurred = true;
            logger.logError(MessageCode.YJ_ADAPTER_EXCEPTION_DETAILS, exc.getClass().getSimpleName(),
                    ConversionUtils.getAmazonStackFrame(exc));

            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_INTERNAL, exc);
        } finally {
            // Failure-only cleanup: unless keep-output is set, the partial result is disabled and
            // the entire work directory is deleted, not just the temp folders.
            if (exceptionOccurred && !this.appConfig.isKeepOutput()) {
                if (output != null) {
                    output.setEnabled(false);
                }
                FileUtils.deleteQuietly(new File(this.workPath));
            }
        }

        return output;
    }
}
