/*
 * Produces the JPEGXR container for a MasterMOBI or EMM input by running a ContainerTask of JPEGXR
 * type and reporting its TaskStatus to the callback. When the container file appears in the output
 * directory, it is added to the caller's asset list. Other input kinds are skipped with RC_OK.
 */
package com.amazon.kindle.task;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

import com.amazon.kindlegen.ReturnCode;
import com.amazon.L.container.BookMetadata;
import com.amazon.L.container.BookMetadata.ContainerType;
import com.amazon.kindlegen.output.TaskCallback;
import com.amazon.kindlegen.output.TaskStatus;
import com.amazon.L.reader.FileTypeFacade;
import com.amazon.L.reader.FileTypeFacade.FileKind;

/**
 * Generate JPEGXR containers for the specified MasterMOBI(EMM File)
 */
public class GenerateJpegxrContainerTask extends AssetGenerationTask
{
    private static final Logger logger8 = Logger.getLogger( GenerateJpegxrContainerTask.class );

    public GenerateJpegxrContainerTask(String filePath, String outputDir) 
    {
        super( filePath, outputDir );
    }

    /**
     * assets is appended to, not cleared, and output must not be null for MasterMOBI or EMM input.
     * The returned code is the ContainerTask's, so RC_OK can come back even when no asset was
     * added.
     */
    public ReturnCode process( String filePath, List<BookMetadata> assets, TaskCallback output )
    {
        File inputFile = new File(filePath);
        String inputFileName = inputFile.getAbsolutePath();
        ReturnCode returnCode = ReturnCode.RC_OK;
        FileKind inputType = FileTypeFacade.getFileKind( inputFileName );
        
        // Any other kind returns RC_OK before anything runs, so the code alone does not tell a
        // skip from a success.
        if ( inputType != FileKind.FileTypeMasterMobi && inputType != FileKind.FileTypeEMM) {
            return ReturnCode.RC_OK;
        }

        TaskStatus taskStatus = null;

        // Generate JPEGXR Container task
        ContainerTask generateJPEGXRContainerTask = new ContainerTask( this.getInputPath(), this.getOutputDir(), ContainerTask.ContainerType.CONTAINERTYPE_JPEGXR );               
        taskStatus = new TaskStatus();
        returnCode = generateJPEGXRContainerTask.execute( inputFileName, taskStatus );
        output.onTaskStatus( AssetGenerationTask.TaskType.GENERATE_JPEGXR_CONTAINER_TASK, taskStatus );
        if ( returnCode == ReturnCode.RC_OK ) {
            final String extension = ContainerType.JPEGXR_CONTAINER.getExtension();
            // The container name keeps the input's own extension: for /in/book.azw the file looked
            // for is book.azw followed by the JPEGXR extension, inside the output directory.
            String jpegXRFileName = FilenameUtils.getName( inputFileName ) + extension;                
            File jpegxrFile = new File( this.getOutputDir(), jpegXRFileName );
            if (  jpegxrFile.exists() ) {
                assets.add( new BookMetadata( ContainerType.JPEGXR_CONTAINER, jpegxrFile.getAbsolutePath() ) );
            } else {
                logger8.error( "Task_id: " + this.getInputPath() + ": JPEGXR containers are not created for input : " +filePath);
            }
        } else {
            logger8.error( "Task_id: " + this.getInputPath() + ": Cannot create JPEGXR Containers for input : " +filePath);
        }
        
        return returnCode;
    }
}
