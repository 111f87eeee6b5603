/*
 * Drives the asset-generation steps for one book and fills the caller's asset list with
 * BookMetadata entries. Plain Mobi7 or KF8 input is only copied to the output directory.
 * MasterMOBI or EMM input is split into Mobi7 and KF8 files and given a position map. It can then
 * be packed into SD and JPEGXR containers and, for EMM, an HD container, with each step reporting
 * a TaskStatus to the callback. The flag bits choose the container steps, and the final TaskResult
 * reaches output.onOutput on every exit when output is non-null.
 */
package com.amazon.kindle.task;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

import com.amazon.kindlegen.ReturnCode;
import com.amazon.L.container.BookMetadata;
import com.amazon.L.container.BookMetadata.ContainerType;
import com.amazon.kindlegen.output.TaskCallback;
import com.amazon.kindlegen.output.TaskResult;
import com.amazon.kindlegen.output.TaskStatus;
import com.amazon.L.reader.FileTypeFacade;
import com.amazon.L.reader.FileTypeFacade.FileKind;

/**
 * Director Task for all tasks that generate asset on a MasterMOBI
 */
public class MasterMobiTask extends AssetGenerationTask
{
    private static final Logger logger7 = Logger.getLogger( AssetGenerationTask.class );
    /**
     * Passing NONE still runs the copy, split and position-map steps; only the container steps are
     * gated by flags.
     */
    private static final int NONE = 0x00;                                                   //None of the steps are enabled.
    private static final int STRIP_CONTAINER_FLAG = 0x01;                                   //Enables the strip (HD) container step for EMM input
    private static final int SD_CONTAINER_FLAG = 0x02;                                      //Enables the SD container step
    /**
     * Bit 0x04, which has no named constant, enables the JPEGXR container step, so 0x07 turns on
     * every container step.
     */
    private static final int ALL_FLAGS = 0x07;                                              //All flags enabled.
    
    

    public MasterMobiTask(String filePath, String outputDir) 
    {
        super( filePath, outputDir );
    }
    
    /**
     * Process Task with default flag
     * Default is to run with all flags enabled
     */
    public ReturnCode process(String filePath,List<BookMetadata> assets,TaskCallback output)
    {
        // Default run: SD and JPEGXR containers are produced, plus the HD container for EMM input.
        return process( filePath, assets, output, ALL_FLAGS );
    }

    
    /**
     * Process Task with specified flag value
     */
    public ReturnCode process(String filePath,List<BookMetadata> assets,TaskCallback output, int flag)
    {
        // Built once, filled by reportSuccess, reportError or the catch block, then delivered in
        // the finally block.
        TaskResult taskResult = new TaskResult();
        try
        {
            // The list is an output: whatever the caller put in it is dropped before any step
            // runs.
            assets.clear();
            File inputFile = new File( filePath );
            String inputFileName = inputFile.getAbsolutePath();
            ReturnCode returnCode = ReturnCode.RC_OK;
            FileKind inputType = FileTypeFacade.getFileKind( inputFileName );
            // Already a single-format book: the copy in the output directory becomes the only
            // asset and no subtask runs.
            if ( inputType == FileKind.FileTypeMobi7 || inputType == FileKind.FileTypeKF8 ) {
                // copy the input file to output directory
                FileUtils.copyFileToDirectory(inputFile, new File(this.getOutputDir()));
                // The asset path points at the copy, not the input; /in/a.mobi becomes a.mobi
                // inside the output directory.
                String copiedFile = new File(this.getOutputDir(), FilenameUtils.getName(inputFileName)).getAbsolutePath();
                NORMAL_KF8_CONTAINER : {
                    ContainerType ct = (inputType == FileKind.FileTypeMobi7) ? ContainerType.NORMAL_MOBI7 : ContainerType.NORMAL_KF8;
                    assets.add(new BookMetadata(ct, copiedFile));
                    this.reportSuccess(taskResult, inputFileName);
                }
                return ReturnCode.RC_OK;
            } else if ( inputType != FileKind.FileTypeMasterMobi && inputType != FileKind.FileTypeEMM ) {
                // Any kind other than Mobi7, KF8, MasterMOBI or EMM is rejected without running a
                // step.
                this.reportError( taskResult, inputFileName );
                return ReturnCode.RC_ERROR;
            }
            
            //Split Mastermobi Task
            logger7.info( "Task_id: " + this.getInputPath() + ": Executing SplitMasterMobiTask" );
            // Each subtask receives the input path as its name and the same output directory,
            // which is where the checks below look for its result.
            SplitMasterMobiTask splitMastermobiTask = new SplitMasterMobiTask(this.getInputPath(),this.getOutputDir());
            TaskStatus taskStatus = null;
            taskStatus = new TaskStatus();
            returnCode = splitMastermobiTask.execute( inputFileName,taskStatus );
            output.onTaskStatus( AssetGenerationTask.TaskType.SPLIT_MASTERMOBI_TASK, taskStatus );
            // A failed split stops processing with RC_ERROR after its status has been reported.
            if ( returnCode != ReturnCode.RC_OK )
            {
                logger7.error( "Task_id: " + this.getInputPath() + ": Failure in SplitMasterMobiTask" );
                this.reportError( taskResult, inputFileName );
                return ReturnCode.RC_ERROR;
            }
            
            // Check for mobi7 existence
            String mobi7FileName = FilenameUtils.getBaseName( inputFileName ) + BookMetadata.ContainerType.NORMAL_MOBI7.getExtension();
            // Split outputs are named by base name: /in/book.azw gives book followed by the Mobi7
            // extension, in the output directory.
            File mobi7File = new File( this.getOutputDir(), mobi7FileName );
            if (!mobi7File.exists()) {
                logger7.error( "Task_id: " + this.getInputPath() + ": Split mastermobi cannot create mobi7 file" );
                this.reportError( taskResult, inputFileName );
                return ReturnCode.RC_ERROR;
            }
            else
            {
                // Mobi7 is added at once, while the KF8 path is held until the position map
                // exists, so a position-map failure leaves only the Mobi7 asset.
                assets.add( new BookMetadata( BookMetadata.ContainerType.NORMAL_MOBI7, mobi7File.getAbsolutePath() ) );
            }
            
            // Check for kf8 existence
            String kf8FileName = FilenameUtils.getBaseName( inputFileName ) + BookMetadata.ContainerType.NORMAL_KF8.getExtension();
            File kf8File = new File( this.getOutputDir(), kf8FileName );
            String kf8FileNameString = null;
            if (!kf8File.exists()) {
                logger7.error( "Task_id: " + this.getInputPath() + ": Split mastermobi cannot create kf8 file" );
                this.reportError( taskResult, inputFileName );
                return ReturnCode.RC_ERROR;
            }
            else
            {
                kf8FileNameString = kf8File.getAbsolutePath();
            }
            
            //Strip Position Map Task
            logger7.info( "Task_id: " + this.getInputPath() + ": Executing StripPositionMapTask" );
            // Runs on the original input file, not on the split KF8 file.
            CreatePosmapTask stripPositionMapTask = new CreatePosmapTask(this.getInputPath(),this.getOutputDir());
            taskStatus = new TaskStatus();
            returnCode = stripPositionMapTask.execute( inputFileName,taskStatus );
            output.onTaskStatus( AssetGenerationTask.TaskType.STRIP_POSITION_MAP_TASK, taskStatus );
            if ( returnCode != ReturnCode.RC_OK )
            {
                logger7.error( "Task_id: " + this.getInputPath() + ": Failure in StripPositionMapTask" );
                // Position-map failure ends processing with RC_OK, skipping the KF8, position-map
                // and all container entries.
                return ReturnCode.RC_OK;
            }
            String positionMapFileName = FilenameUtils.getBaseName( inputFileName ) + BookMetadata.ContainerType.POSITION_MAP.getExtension();
            File positionMapFile = new File( this.getOutputDir(), positionMapFileName );
            if (!positionMapFile.exists()) {
                logger7.error( "Task_id: " + this.getInputPath() + ": Position map is not created" );
                return ReturnCode.RC_OK;
            }
            else
            {
                // KF8 and its position map are added together, after Mobi7.
                assets.add ( new BookMetadata( BookMetadata.ContainerType.NORMAL_KF8, kf8FileNameString ) );
                assets.add( new BookMetadata( BookMetadata.ContainerType.POSITION_MAP, positionMapFile.getAbsolutePath() ) );
            }
            
            // Fixed at true, so the container steps depend only on the flag bits.
            final boolean enableCreateContainer = true;

            // Generate SD Container task
            if (enableCreateContainer) 
            {
                // Example: flag 0x05 gives 0x05 & 0x02 = 0, so the SD step is skipped, while 0x05
                // & 0x04 = 4 runs JPEGXR and 0x05 & 0x01 = 1 runs the HD step for EMM input.
                if ( ( flag & SD_CONTAINER_FLAG ) >= 1 )
                {
                    logger7.info( "Task_id: " + this.getInputPath() + ": Executing GenerateContainerTask" );
                    ContainerTask generateContainerTask = new ContainerTask(this.getInputPath(),this.getOutputDir(),  ContainerTask.ContainerType.CONTAINERTYPE_IMAGE);

                    taskStatus = new TaskStatus();
                    returnCode = generateContainerTask.execute( inputFileName, taskStatus );
                    output.onTaskStatus( AssetGenerationTask.TaskType.GENERATE_CONTAINER_TASK, taskStatus );
                    // Container failures are only logged; returnCode is overwritten by the next
                    // step and does not change the method's result.
                    if ( returnCode == ReturnCode.RC_OK )
                    {
                        // Container names append the extension to the full file name, unlike the
                        // split outputs: book.azw becomes book.azw followed by the SD container
                        // extension.
                        String containerFileName = FilenameUtils.getName( inputFileName ) + BookMetadata.ContainerType.SD_CONTAINER.getExtension();                
                        File containerFile = new File( this.getOutputDir(), containerFileName );
                        if (  containerFile.exists() )
                        {
                            assets.add( new BookMetadata( BookMetadata.ContainerType.SD_CONTAINER, containerFile.getAbsolutePath() ) );
                        }
                        else
                        {
                            logger7.error( "Task_id: " + this.getInputPath() + ": SD containers are not created");
                        }
                    }
                    else
                    {
                        logger7.error( "Task_id: " + this.getInputPath() + ": Cannot create SD Containers");
                    }
                }

                // Same pattern as the SD step, checked independently of it.
                if ( ( flag & 0x04 ) >= 1 )
                {
                    // Generate JPEGXR Container task
                    logger7.info( "Task_id: " + this.getInputPath() + ": Executing GenerateJPEGXRContainerTask" );
                    ContainerTask generateJPEGXRContainerTask = new ContainerTask(this.getInputPath(),this.getOutputDir(),  ContainerTask.ContainerType.CONTAINERTYPE_JPEGXR);               

                    taskStatus = new TaskStatus();
                    returnCode = generateJPEGXRContainerTask.execute( inputFileName, taskStatus );
                    output.onTaskStatus( AssetGenerationTask.TaskType.GENERATE_JPEGXR_CONTAINER_TASK, taskStatus );
                    if ( returnCode == ReturnCode.RC_OK )
                    {
                        String jpegxrFileName = FilenameUtils.getName( inputFileName ) + BookMetadata.ContainerType.JPEGXR_CONTAINER.getExtension();                
                        File jpegxrFile = new File( this.getOutputDir(), jpegxrFileName );
                        if (  jpegxrFile.exists() )
                        {
                            assets.add( new BookMetadata( BookMetadata.ContainerType.JPEGXR_CONTAINER, jpegxrFile.getAbsolutePath() ) );
                        }
                        else
                        {
                            logger7.error( "Task_id: " + this.getInputPath() + ": JPEGXR containers are not created");
                        }
                    }
                    else
                    {
                        logger7.error( "Task_id: " + this.getInputPath() + ": Cannot create JPEGXR Containers");
                    }
                }
            }

            // Strip Container Task
            if ( inputType == FileKind.FileTypeEMM )
            {
                if ( enableCreateContainer ) 
                {
                    // Only EMM input reaches this step, and only when bit 0x01 is set.
                    if ( ( flag & STRIP_CONTAINER_FLAG ) >= 1 )
                    {
                        logger7.info( "Executing task - " + this.getInputPath() );
                        logger7.info( "Task_id: " + this.getInputPath() + ": Executing StripContainerTask" );
                        // Reported as STRIP_CONTAINER_TASK; its result is expected as the input
                        // file name plus the HD container extension.
                        StripHdmediaTask stripContainer = new StripHdmediaTask( this.getInputPath(), this.getOutputDir() );               

                        taskStatus = new TaskStatus();
                        returnCode = stripContainer.execute( inputFileName, taskStatus );
                        output.onTaskStatus( AssetGenerationTask.TaskType.STRIP_CONTAINER_TASK, taskStatus );
                        if ( returnCode == ReturnCode.RC_OK )
                        {
                            String strippedContainerName = FilenameUtils.getName( inputFileName ) + BookMetadata.ContainerType.HD_CONTAINER.getExtension();
                            File strippedContainerFile = new File( this.getOutputDir(), strippedContainerName );
                            if ( strippedContainerFile.exists() )
                            {
                                assets.add( new BookMetadata( BookMetadata.ContainerType.HD_CONTAINER, strippedContainerFile.getAbsolutePath()) );
                            }
                            else
                            {
                                logger7.error( "Task_id: " + this.getInputPath() + ": HD containers are not created");
                            }
                        }
                        else
                        {
                            logger7.error( "Task_id: " + this.getInputPath() + ": Cannot create HD Containers");
                        }
                    }
                }
            }
            // Reached even when some container steps failed, so success here means the split and
            // position map worked.
            this.reportSuccess( taskResult, inputFileName );
            return ReturnCode.RC_OK;
        }
        catch (Throwable th)
        {
            // Any exception, including one from the copy or from a null callback, becomes RC_FATAL
            // with the Throwable kept in the TaskResult; assets may already hold some entries.
            logger7.error( "Task_id: " + this.getInputPath() + ": Encountered Exception.", th );
            taskResult.setException(th);
            taskResult.setReturnCode( ReturnCode.RC_FATAL.getValue() );
            return ReturnCode.RC_FATAL;
        }
        finally
        {
            // onOutput runs on every exit path, early returns included, whenever output is
            // non-null.
            if (output != null)
            {
                logger7.info( "Processing output" );
                output.onOutput(taskResult);
            }
        }
    }
}
