package com.amazon.rasterizer;

import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.adapter.epub2.ProcessResult;
import com.amazon.conversion.errors.LogLevel;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.rasterizer.engine.EnvironmentUtil;
import com.amazon.rasterizer.model.RasterRequest;
import com.amazon.rasterizer.model.RasterScriptReport;
import com.amazon.rasterizer.model.WorkList;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.Validate;

/**
 * Base for rasterizer engines: writes the selected requests to a temp JSON file, runs the engine's
 * command as a child process, then reads per-request status back from the output JSON. Subclasses
 * supply task selection, command and environment.
 */
public abstract class AbstractRasterizer
{
    protected WorkList job;
    protected File inputFile;
    protected File outputFile;
    protected File outputDir;
    protected final String cssHomeDir;
    protected boolean fontsRequired = false;
    protected boolean keepTempFiles;
    MessageCode messageKey;

    protected boolean saveRasteredImages;
    protected List<RasterRequest> items = null;
    protected static final String CSS_HOME_DIR_KEY = "CSS_HOME_DIR";
    protected MetricsRecorder metricsRecorder;
    /**
     * Child output goes here when logging is at WARNING or above, so the stream need not be
     * drained.
     */
    private static File NULL_DEVICE = new  File(System.getProperty("os.name").
                startsWith("Windows") ? "NUL" : "/dev/null");
    /**
     * Default Logger for this class
     */
    public static final Logger2 logger = MessageLoaderFactory.getInstance();

    /**
     * rasterize() only logs when text content is present and any of these names is missing from
     * the CSS home directory listing; it does not stop.
     */
    private static final Set<String> requiredFonts = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("ca", "kb", "he", "tbm", "tbg", "bo", "ba")));

    private static final String RASTERED_IMAGES_DIR = "rasteredImages";

    /**
     * AbstractRasterizer constructor.
     *
     * Sets the output directory, the message code and whether rastered images are saved,
     * and reads the CSS home directory.
     *
     * @param outputDir The output directory
     * @param messageKey The message code used when reporting rasterizer errors
     * @param saveRasteredImages Indicates whether to save rasterized images to output directory
     */
    public AbstractRasterizer(
        File outputDir,
        MessageCode messageKey,
        boolean saveRasteredImages)
    {
        this.outputDir = outputDir;
        this.messageKey = messageKey;
        this.saveRasteredImages = saveRasteredImages;
        // Falls back to the current directory when neither the environment nor a property sets
        // CSS_HOME_DIR.
        cssHomeDir = EnvironmentUtil.getEnvOrProperty(CSS_HOME_DIR_KEY, ".");
    }

    public WorkList getJob()
    {
        return job;
    }

    public void setJob(WorkList job)
    {
        this.job = job;
    }

    public abstract List<RasterRequest> selectTasks(List<RasterRequest> taskList);

    /**
     * The Rasterizer Engine's subclasses override this method and add to the map any Environment variables
     * to be set
     */
    protected abstract Map<String, String> getEnvironment();

    /**
     * Builds the command to run by passing all the args
     *
     * @throws IOException
     */
    protected abstract List<String> getCommand() throws IOException;

    public void setKeepTempFiles(boolean keepTempFiles)
    {
        this.keepTempFiles = keepTempFiles;
    }

    /**
     * Builds the Rasterizer JSON Request
     */
    public org.json.JSONObject buildRequestJson(List<RasterRequest> items, RasterScriptReport scriptReport)
    {
        //
        // {
        // "workList": [{...}, {...}],
        // "additionalInfo": {...}
        // }
        //
        org.json.JSONObject jsonItemInfo = new org.json.JSONObject();
        // Each request is added under "workList" one by one, so the order of items fixes the
        // "index" the script later reports back.
        for (RasterRequest item : items)
        {
            jsonItemInfo.append("workList", item.toJson());
        }
        String addlInfo = new com.google.gson.Gson().toJson(scriptReport);
        jsonItemInfo.put("additionalInfo", new org.json.JSONObject(addlInfo));
        return jsonItemInfo;
    }

    /**
     * Builds JSON object with detailed information about each rastered image and total number for input (book)
     *
     * @param rasterRequests List of RasterRequest objects
     * @return JSON object with detailed information about each rastered image and total number for input (book)
     *
     */
    private org.json.JSONObject buildRasteredImagesInfo(List<RasterRequest> rasterRequests)
    {
        org.json.JSONObject jsonItemInfo = new org.json.JSONObject();
        org.json.JSONArray rasteredImages = new org.json.JSONArray();
        Map<String, Integer> rasterTypeCounts = new HashMap<>();
        for (RasterRequest rasterRequest : rasterRequests)
        {
            if (rasterRequest.getOutput() != null && rasterRequest.getOutput().getOutputFile() != null &&
                    rasterRequest.getNodeId() != null && rasterRequest.getJsRasterizerType() != null)
            {
                rasterTypeCounts.merge(rasterRequest.getJsRasterizerType().getFormatString(), 1, Integer::sum);
                org.json.JSONObject singleImage = new org.json.JSONObject();
                singleImage.put("imageName", rasterRequest.getOutput().getOutputFile().getName());
                singleImage.put("nodeID", rasterRequest.getNodeId());
                singleImage.put("rasterType", rasterRequest.getJsRasterizerType().getFormatString());
                rasteredImages.put(singleImage);
            }
        }
        jsonItemInfo.put("rasteredImages", rasteredImages);
        // Counts every request passed in, including those skipped above for a missing output, node
        // id or type, so it can exceed the number of entries in rasteredImages.
        jsonItemInfo.put("totalNumOfImagesRastered", rasterRequests.size());
        jsonItemInfo.putOpt("rasterTypeCounts", rasterTypeCounts);
        return jsonItemInfo;
    }

    /**
     * Writes a JSON file with information about each saved rastered image
     *
     * @param rasterRequests List of RasterRequest objects
     * @throws IOException
     * @throws CheckedLoggingException
     */
    private void writeRasteredImagesInfo(List<RasterRequest> rasterRequests) throws CheckedLoggingException,
        IOException
    {
        String rasteredImagesPath = FilenameUtils.concat(outputDir.getAbsolutePath(), RASTERED_IMAGES_DIR);
        File file = new File(rasteredImagesPath);
        // mkdirs() returns false when the directory already exists, so an existing directory is
        // accepted here.
        boolean bool = file.mkdirs();
        if (!bool && !file.isDirectory())
            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_CANNOT_CREATE_DIRECTORY, rasteredImagesPath);
        String rasteredImagesPathInfoFile = "rasteredImagesInfo.json";
        file = new File(file, rasteredImagesPathInfoFile);
        boolean fileCreated;
        // createNewFile() also returns false if the info file is already there; an existing file
        // is overwritten.
        fileCreated = file.createNewFile();
        if (!fileCreated && !file.isFile())
            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_CANNOT_CREATE_DIRECTORY,
                rasteredImagesPath + rasteredImagesPathInfoFile);
        try (PrintStream ps = new PrintStream(file, "UTF-8"))
        {
            ps.print(buildRasteredImagesInfo(rasterRequests).toString(1));
        }
    }

    /**
     * Copies a rastered image from source path to destination path.
     * If the parent directory doesn't exist, it creates it.
     * If the destination file already exists, it will be overwritten.
     * Failures are logged, not thrown.
     * 
     * @param sourcePath 
     * @param destinationPath 
     */
    private void copyRasteredImage(String sourcePath, String destinationPath) {
        // All failures are logged and swallowed, so one bad copy does not stop the remaining
        // copies.
        try {
            File sourceFile = new File(sourcePath);
            File destinationFile = new File(destinationPath);
            
            if (!sourceFile.exists()) {
                logger.error(MessageCode.YJRASTERIZER_ERROR_FILEACCESS_ERROR, new String[] {
                    "Source file does not exist: " + sourcePath
                });
                return;
            }

            if (destinationFile.exists()) {
                logger.warn(MessageCode.YJ_ADAPTER_INFO_DEBUG, "Destination raster file already exists, overwriting: " + destinationPath);
            }
            File parentDir = destinationFile.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs();
            }

            FileUtils.copyFile(sourceFile, destinationFile);
            logger.info(MessageCode.YJ_ADAPTER_INFO_DEBUG, 
                "Successfully copied rastered image from " + sourcePath + " to " + destinationPath);
                
        } catch (IOException e) {
            logger.error(MessageCode.YJRASTERIZER_ERROR_FILEACCESS_ERROR, new String[] {
                "Error copying file from " + sourcePath + " to " + destinationPath + ": " + e.getMessage()
            });
        }
    }

    /**
     * Copies rastered images from their source location to the rastered images folder in the output directory.
     * The source files are specified in the raster requests as output result files.
     * 
     * @param rasterRequests List of raster requests containing output file paths
     */
    private void copyRasteredImages(List<RasterRequest> rasterRequests) {
        for (RasterRequest rasterRequest : rasterRequests) {
            RasterRequest.RasterResult output = rasterRequest.getOutput();
            if (output == null || output.getOutputFile() == null) {
                continue;
            }

            File sourceFile = output.getOutputFile();
    
            // Destination path inside the rastered images folder
            String destinationDir = FilenameUtils.concat(outputDir.getAbsolutePath(), 
                RASTERED_IMAGES_DIR + "/" + sourceFile.getName());
            
            copyRasteredImage(sourceFile.getAbsolutePath(), destinationDir);
        }
    }

    private static final int POLL_INTERVAL_MS = 10;
    private static final String EXIT_MARKER_ENV_KEY = "PHANTOMJS_EXIT_MARKER_FILE";
    private static final Logger2 staticLogger = MessageLoaderFactory.getInstance();
    private static boolean outputRedirectDisabled = false;

    /**
     * Reads rasterMetrics.json from the output directory (written by the Chromium JS script) and
     * records each metric that is present and non-zero into the MetricsRecorder.
     * Only applies to the ChromiumRasterizer.
     */
    private void readRasterMetrics() {
        // The check is on the simple class name, so a subclass or renamed class skips the metrics.
        if (!this.getClass().getSimpleName().equals("ChromiumRasterizer") || metricsRecorder == null) {
            return;
        }
        File metricsFile = new File(FilenameUtils.concat(outputDir.getAbsolutePath(), METRICS_FILE_NAME));
        if (!metricsFile.exists()) {
            return;
        }
        try (FileInputStream fis = new FileInputStream(metricsFile)) {
            String jsonString = IOUtils.toString(fis, StandardCharsets.UTF_8);
            org.json.JSONObject jsonObj = new org.json.JSONObject(jsonString);
            for (MetricMapping mapping : metricMappings) {
                // Missing keys default to 0, and only positive values are recorded. For example,
                // {"totalRetryAttempts": 3} adds 3, while an absent or 0 entry adds nothing.
                int value = jsonObj.optInt(mapping.jsonKey, 0);
                if (value > 0) {
                    metricsRecorder.addValue(mapping.metricKey, value);
                    logger.info(mapping.messageKey, String.valueOf(value));
                }
            }
        } catch (IOException e) {
            logger.error(MessageCode.YJRASTERIZER_ERROR_FILEACCESS_ERROR,
                    new String[]{"Error reading " + METRICS_FILE_NAME + ": " + e.getMessage()});
        }
    }

    /**
     * Runs the command with the environment passed
     *
     * @throws Exception
     */
    private static ProcessResult runProcess(List<String> commands, Map<String, String> environment,
        String jarPath) throws Exception
    {
        Validate.notNull(commands, "Input Command cannot be null");
        Validate.notNull(environment, "Input Environmental variables map cannot be null");
        // jarPath is "" from rasterize(), so no marker file is made and waitForExit falls back to
        // a plain waitFor().
        String markerFileForExit = createMarkerFile(jarPath);
        Process process = null;
        try
        {
            ProcessBuilder builder = new ProcessBuilder(commands);
            for (Map.Entry<String, String> entry : environment.entrySet())
            {
                builder.environment().put(entry.getKey(), entry.getValue());
            }
            // Set after the subclass environment, so it overrides any LC_CTYPE the subclass
            // supplies.
            builder.environment().put("LC_CTYPE", "en_US.UTF-8");
            // Passes the marker file path to the child process.
            // The parent waits on it and deletes it in waitForExit() method.
            builder.environment().put(EXIT_MARKER_ENV_KEY, markerFileForExit);
            builder.redirectErrorStream(true);//this redirects the error stream to the input stream. so we only need to read one stream.
            // Output is dropped only when logging is at WARNING or above and redirection has not
            // been disabled. Otherwise it is read into the result before waiting.
            boolean redirectToNullDevice = !outputRedirectDisabled &&
                                    staticLogger.getConfiguration().getLogLevel().getLevel() >= LogLevel.WARNING.getLevel(); // Redirect to "nul"
            if (redirectToNullDevice) {
                //redirect to nul, for high performance
                //no point reading the huge stdout/stderr buffer if we are not going to process it anyway.
                builder.redirectOutput(NULL_DEVICE);
            }
            process = builder.start();
            ProcessResult result = new ProcessResult();
            // If we are redirecting to "nul", then don't bother reading the output.
            if (!redirectToNullDevice)
            {
                result.readOutput(process);
            }
            // Ends the child if this thread was interrupted while its output was being read.
            if (Thread.currentThread().isInterrupted())
            {
                process.destroy();
            }
            int code = waitForExit(process, markerFileForExit);
            result.setExitCode(code);
            return result;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw ex;
        }
        finally
        {
            if (process != null)
            {
                // Runs on success and failure alike so the child's pipes do not stay open.
                closeStreams(process);
            }
        }
    }

    public boolean rasterize() throws CheckedLoggingException
    {
        Validate.notNull(this.job);
        List<RasterRequest> rasterRequests = selectTasks(job.getRequests());
        // Nothing to do counts as success, and no temp files are created.
        if (rasterRequests.isEmpty())
        {
            return true;
        }

        // Record rasterizer usage metric based on class name
        if (metricsRecorder != null) {
            String rasterizerType = this.getClass().getSimpleName();
            if (rasterizerType.equals("ChromiumRasterizer")) {
                metricsRecorder.setValue(MetricName.CHROMIUM_RASTERIZED, 1.0);
            } else if (rasterizerType.equals("PhantomJsRasterizer")) {
                metricsRecorder.setValue(MetricName.PHANTOMJS_RASTERIZED, 1.0);
            }
        }

        // A missing font is only logged; rasterizing continues.
        if (fontsRequired && !areFontsPresent(rasterRequests))
        {
            LogUtil.log(MessageCode.YJRASTERIZER_FONT_FILES_NOT_PRESENT, new String[]{"Required font family not present"});
        }

        try
        {
            // Temp files go in outputDir, and their names are passed to the command through
            // getCommand() using these fields, so they must exist before it is called.
            inputFile = File.createTempFile("input", ".json", this.outputDir);
            outputFile = File.createTempFile("output", ".json", this.outputDir);

            try (PrintStream ps = new PrintStream(inputFile, "UTF-8"))
            {
                ps.print(buildRequestJson(rasterRequests, this.job.getReport()).toString(1));
            }

            if (this.saveRasteredImages)
                this.writeRasteredImagesInfo(rasterRequests);

            try
            {
                List<String> command = getCommand();
                ProcessResult jsResult = runProcess(command, getEnvironment(), "");
                // A non-zero exit is logged, but results are still read from the output file.
                if (jsResult.getExitCode() != 0)
                {
                    LogUtil.log(messageKey, new String[]{"Javascript returned non zero value " + jsResult.getExitCode()});
                }

                // Copy rastered images as well to an output directory if the appropriate option is enabled
                if (this.saveRasteredImages)
                    this.copyRasteredImages(rasterRequests);

                // Read metrics written by the JS script and add them to MetricsRecorder.
                readRasterMetrics();

                boolean jsLoadedJson = true;

                String output = "";
                try (FileInputStream fisTargetFile = new FileInputStream(outputFile))
                {
                    output = IOUtils.toString(fisTargetFile);
                }

                org.json.JSONObject jsOutputReader = new org.json.JSONObject(output);
                // An absent "fatal" key counts as not fatal.
                boolean fatal = (jsOutputReader.has("fatal") && jsOutputReader.getBoolean("fatal"));
                if (fatal)
                {
                    LogUtil.log(messageKey, new String[]{"JS Fatal"});
                }
                // Root object is {“statusList”: [], “fatal”: bool }
                // statusList contains objects per request with info about errors.
                org.json.JSONArray errorList = jsOutputReader.getJSONArray("statusList");
                for (int idx = 0; idx < errorList.length(); idx++)
                {
                    org.json.JSONObject requestObject = errorList.getJSONObject(idx);
                    int errorIndex = requestObject.getInt("index");
                    // "index" is a position in the selected subset written to the request file.
                    RasterRequest rasterRequest = rasterRequests.get(errorIndex);
                    boolean success = (requestObject.has("success") && requestObject.getBoolean("success"));
                    if (success)
                    {
                        rasterRequest.getOutput().setExitCode(0);
                        rasterRequest.getOutput().setStatus(RasterRequest.ResultStatus.SUCCESS);
                        if (requestObject.has("croppedDirections"))
                        {
                            org.json.JSONArray croppedDirectionsArray = requestObject.getJSONArray("croppedDirections");
                            java.util.List<String> croppedDirections = new ArrayList<String>();
                            for (int index = 0; index < croppedDirectionsArray.length(); index++) {
                                croppedDirections.add(croppedDirectionsArray.getString(index));
                            }
                            rasterRequest.getOutput().setErrors(croppedDirections);
                        }
                    }
                    else
                    {
                        // One failed request makes the whole call return false, while the other
                        // statuses are still applied.
                        jsLoadedJson = false;
                        rasterRequest.getOutput().setStatus(RasterRequest.ResultStatus.ERROR);
                        rasterRequest.getOutput().setExitCode(requestObject.getInt("errorCode"));
                        rasterRequest.getOutput().setResultFiles(new String[]{requestObject.getString("errors")});
                    }
                }
                return jsLoadedJson;
            }
            catch (Exception ex)
            {
                LogUtil.log(messageKey, ex, new String[0]);
                return false;
            }
        }
        catch (IOException ex)
        {
            // Failed to create or write the temporary files
            LogUtil.log(MessageCode.YJRASTERIZER_ERROR_FILEACCESS_ERROR, ex, new String[0]);
            return false;
        }
        finally
        {
            // Deletes each "inputFileToRaster" named in the request file. This ignores
            // keepTempFiles and runs even when rasterizing failed.
            if (inputFile != null)
            {
                try (FileInputStream fis = new FileInputStream(inputFile))
                {
                    org.json.JSONObject joInput = new org.json.JSONObject(IOUtils.toString(fis));
                    if (joInput.has("workList"))
                    {
                        org.json.JSONArray jaInputWorkList = joInput.getJSONArray("workList");
                        for (int requestNum = 0; requestNum < jaInputWorkList.length(); requestNum++)
                        {
                            org.json.JSONObject rasterRequest = jaInputWorkList.getJSONObject(requestNum);
                            String inputFileToRaster = rasterRequest.getString("inputFileToRaster");
                            File f = new File(inputFileToRaster);
                            if (f != null && f.exists())
                            {
                                boolean isDeleted = f.delete();
                            }
                        }
                    }
                }
                catch (IOException e)
                {
                    logger.error(MessageCode.YJRASTERIZER_ERROR_FILEACCESS_ERROR, new String[]{"Cannot delete temp file "});
                }
            }

            // With keepTempFiles set, both JSON files remain in outputDir.
            if (inputFile != null && inputFile.exists() && !keepTempFiles)
            {
                boolean isDeleted = inputFile.delete();
            }
            if (outputFile != null && outputFile.exists() && !keepTempFiles)
            {
                boolean isDeleted = outputFile.delete();
            }
        }
    }

    /**
     * Closes all the open streams
     *
     * @param process
     */
    private static void closeStreams(Process process)
    {
        try
        {
            process.getErrorStream().close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        try
        {
            process.getOutputStream().close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        try
        {
            process.getInputStream().close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Waits for the new spawned process to exit, and deletes the marker file if any passes.
     * Returns the exit code for the process (usually 0)
     * if no filename was passed, or we were unable to create it, then reverts to normal wait.
     *
     * @param process
     * @param filename
     * @throws InterruptedException
     */
    private static int waitForExit(final Process process, final String filename)
        throws InterruptedException
    {
        // With a marker file, the wait ends as soon as the child deletes the marker, even if the
        // process is still running.
        if (filename != null && !filename.trim().isEmpty())
        {
            File file = new File(filename);
            // While the process is running, and the marker file is present,
            // sleep for POLL_INTERVAL_MS, since Process class
            // does not provide a hook to trigger an event after its completed.
            while ((process.isAlive()) && file.exists())
            {
                long millis = POLL_INTERVAL_MS;
                Thread.sleep(millis);
            }
            // The marker is removed if the child exited without deleting it.
            if (!process.isAlive())
            {
                if (file.exists())
                {
                    file.delete();
                }
                return process.exitValue();
            }
            // The marker file is gone while the process is still running
            return 0;
        }
        else
        {
            try
            {
                process.waitFor();
            }
            catch (InterruptedException ie)
            {
                // After destroy() the process may not have exited yet, so exitValue() below can
                // throw IllegalThreadStateException.
                process.destroy();
            }
            return process.exitValue();
        }
    }

    private static String createMarkerFile(String dir)
    {
        // An empty string means no marker; waitForExit treats it as "wait normally".
        if (dir == null || dir.trim().isEmpty())
            return "";
        String fullPath = FilenameUtils.concat(dir, "marker-" + UUID.randomUUID().toString());
        File f = new File(fullPath);
        try
        {
            if (f.createNewFile())
            {
                return fullPath;
            }
            return "";
        }
        catch (IOException e)
        {
            // We should not fail because of this, since worst case, we would wait on the process to exit,
            // which is only a performance loss
            staticLogger.warn(MessageCode.YJRCCOMMONUTILS_STACKTRACE,
                "Unable to create marker file. Not failing since this file is intended only for minor perf optimization");
            return "";
        }
    }

    private boolean areFontsPresent(List<RasterRequest> rasterRequests)
    {
        // The listing of cssHomeDir is compared to the required names by exact entry name.
        List<String> fontFamily = Arrays.asList(new File(cssHomeDir).list());
        for (RasterRequest rasterRequest : rasterRequests)
        {
            if (!rasterRequest.isTextContent())
                continue;
            // The result is decided by the first text request; later requests are not looked at.
            return containsAllFonts(fontFamily);
        }
        return true;
    }

    private boolean containsAllFonts(List<String> fontFamily)
    {
        for (String font : requiredFonts)
        {
            if (!fontFamily.contains(font))
            {
                return false;
            }
        }
        return true;
    }

    private static final String METRICS_FILE_NAME = "rasterMetrics.json";

    private static class MetricMapping {
        final String jsonKey;
        final MetricName metricKey;
        final MessageCode messageKey;

        MetricMapping(String jsonKey, MetricName metricKey, MessageCode messageKey) {
            this.jsonKey = jsonKey;
            this.metricKey = metricKey;
            this.messageKey = messageKey;
        }
    }

    /**
     * Maps each key in rasterMetrics.json to the metric it feeds and the message logged with its
     * value.
     */
    private static final List<MetricMapping> metricMappings = Arrays.asList(
            new MetricMapping("imagesWithGif", MetricName.RASTERIZER_IMAGES_WITH_GIF,
                    MessageCode.YJ_RASTERIZER_INFO_IMAGES_WITH_GIF),
            new MetricMapping("totalEmptyImagesDetected", MetricName.RASTERIZER_EMPTY_IMAGES_AFTER_ALL_RETRIES,
                    MessageCode.YJ_RASTERIZER_INFO_EMPTY_IMAGES_AFTER_ALL_RETRIES),
            new MetricMapping("totalRetryAttempts", MetricName.RASTERIZER_EMPTY_IMAGE_TOTAL_RETRY_ATTEMPTS,
                    MessageCode.YJ_RASTERIZER_INFO_EMPTY_IMAGE_TOTAL_RETRY_ATTEMPTS),
            new MetricMapping("totalBcrRetryAttempts", MetricName.RASTERIZER_CLIP_RECT_ZERO_RETRIES,
                    MessageCode.YJ_RASTERIZER_INFO_CLIP_RECT_ZERO_RETRIES),
            new MetricMapping("totalUnresolvedBackgroundImages", MetricName.RASTERIZER_UNRESOLVED_BACKGROUND_IMAGES,
                    MessageCode.YJ_RASTERIZER_INFO_UNRESOLVED_BACKGROUND_IMAGES),
            new MetricMapping("totalMalformedBackgroundImageUrls", MetricName.RASTERIZER_MALFORMED_BACKGROUND_IMAGE_URLS,
                    MessageCode.YJ_RASTERIZER_INFO_MALFORMED_BACKGROUND_IMAGE_URLS),
            new MetricMapping("totalUnquotedBackgroundImageUrls", MetricName.RASTERIZER_UNQUOTED_BACKGROUND_IMAGE_URLS,
                    MessageCode.YJ_RASTERIZER_INFO_UNQUOTED_BACKGROUND_IMAGE_URLS)
    );

}
