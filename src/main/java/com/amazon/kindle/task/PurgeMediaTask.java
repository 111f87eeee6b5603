package com.amazon.kindle.task;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

import com.amazon.kindlegen.ReturnCode;
import com.amazon.L.container.BookMetadata;
import com.amazon.kindlegen.output.TaskCallback;
import com.amazon.kindlegen.output.TaskResult;
import com.amazon.kindlegen.output.TaskStatus;

/**
 * The Class PurgeMediaTask that generates Purged KF8 containers
 *
 */
public class PurgeMediaTask extends AssetGenerationTask {
    /* logger */
    private static final Logger LOG = Logger.getLogger(PurgeMediaTask.class);
    
    /* status code reported when there was nothing to purge */
    private static final int PURGE_NOOP_CODE = 110;

    /**
     * Instantiates a new purge media task.
     *
     * @param inputPath the input path
     * @param outputDir the output dir
     */
    public PurgeMediaTask(String inputPath, String outputDir) {
        super(inputPath, outputDir);
    }

    /**
     * Collect metadata and purge media files.
     *
     * @param mobiFile the mobi file
     * @param outMetadataList the out metadata list
     * @param callback the callback
     * @return the return code
     */
    public ReturnCode purgeMediaFiles(String mobiFile,
            List<BookMetadata> outMetadataList, TaskCallback callback) {

        // processingStatus is handed to callback.processOutput in the finally block on every exit
        // path, so each return must set it first, via reportError, reportSuccess or the catch
        // block.
        TaskResult processingStatus = new TaskResult();

        try {
            // clear the outMetadata List
            outMetadataList.clear();
            
            // The absolute path is passed to the purge step and is also used to derive the names
            // of the output files, so a relative input yields the same names.
            String actualMobi = new File(mobiFile).getAbsolutePath();
            ReturnCode rc = ReturnCode.RC_OK;
            
            // Generate the purged KF8 container and populate the outMetadtaList
            String message = "Task_id: " + getInputPath() + ": Executing Purge Media Task";
            LOG.info(message);
            
            boolean purgeAllImages = true;
            boolean cleanupImageData = true;
            // The purge is for images only, with every image purged and image data cleaned up; the
            // two flags above carry these settings.
            PurgeMediaTask2 purgeMedia = new PurgeMediaTask2(
                    getInputPath(), 
                    getOutputDir(),
                    PurgeMediaTask2.PurgeType.PURGE_ONLY_IMAGE, 
                    purgeAllImages, 
                    cleanupImageData);
            
            TaskStatus status = new TaskStatus();
            rc = purgeMedia.execute(actualMobi, status);
            // The purge status goes to the callback before rc is checked, so it is reported
            // whether the purge worked or not.
            callback.notifyStatus(TaskType.PURGE_MEDIA_TASK, status);
            
            if (rc == ReturnCode.RC_OK) {
                // create the list of metadata from the generated containers
                String fileName = FilenameUtils.getName(actualMobi);
                String destFileName = fileName + BookMetadata.ContainerType.PURGED_KF8.getExtension();
                File archiveFile = new File(getOutputDir(), destFileName);
                // An RC_OK from the purge is not trusted on its own; the container must exist at
                // the expected name, for example book.azw3 plus the PURGED_KF8 extension.
                if (!archiveFile.exists()) {
                    // log error 
                    LOG.error("Task_id: " + getInputPath() + ": Unable to purge media files from KF8 file");
                    // report the error
                    reportError(processingStatus, actualMobi);
                    return ReturnCode.RC_ERROR;
                }
                
                outMetadataList.add(
                        new BookMetadata(BookMetadata.ContainerType.PURGED_KF8, 
                                archiveFile.getAbsolutePath()));
                
                //copy normal mobi file to outdir
                FileUtils.copyFileToDirectory(new File(mobiFile), new File(getOutputDir()));
                // On success the list holds two entries in this order: the purged container, then
                // the unmodified KF8 copied into the output directory.
                outMetadataList.add(new BookMetadata(BookMetadata.ContainerType.NORMAL_KF8, 
                                new File(getOutputDir(), FilenameUtils.getName(actualMobi)).getAbsolutePath()));
            } else {
                // check the code
                if (status.getCode() != PURGE_NOOP_CODE) {
                    LOG.error("Task_id: " + getInputPath() + ": Unable to purge media files from KF8 file");
                    reportError(processingStatus, actualMobi);
                    return ReturnCode.RC_ERROR;
                }
                else {
                    //purge is a No-op
                    //copy normal mobi file to outdir
                    FileUtils.copyFileToDirectory(new File(mobiFile), new File(getOutputDir()));
                    outMetadataList.add(new BookMetadata(BookMetadata.ContainerType.NORMAL_KF8, 
                                    new File(getOutputDir(), FilenameUtils.getName(actualMobi)).getAbsolutePath()));
                }
            }
            
            //If we are here, we have purged media or its a no-op
            reportSuccess(processingStatus, actualMobi);
        }
        catch (Throwable e) {
            // catch all the exceptions and return RC_FATAL
            String message = "Task_id: " + getInputPath() + ": Encountered Exception.";
            // Throwable is caught, Errors included, so the callback still gets an RC_FATAL result
            // and nothing propagates to the caller.
            LOG.error(message, e);
            processingStatus.setException(e);
            processingStatus.setCode(ReturnCode.RC_FATAL.getValue());
            return ReturnCode.RC_FATAL;
        }
        finally {
            // A null callback is only checked here. Earlier, callback.notifyStatus would already
            // have thrown, and that exception is reported as RC_FATAL.
            if (callback != null) {
                LOG.info("Processing output");
                callback.processOutput(processingStatus);
            }
        }

        return ReturnCode.RC_OK;        
    }    
}
