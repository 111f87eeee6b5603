package com.amazon.adapter.dropstyle;

import com.amazon.adapter.epub2.ProcessResult;
import com.amazon.adapter.epub2.AdapterHolder;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.conversion.errors.LogLevel;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.Validate;

/**
 * This class handles rendering engine execution.
 */
public abstract class DropStyleProcessor {
    /**
     * Logger
     */
    protected static final Logger2 log = MessageLoaderFactory.getInstance();

    /**
     * Metrics recorder
     */
    protected static final MetricsRecorder config = AdapterHolder.getAdapter().getMetrics();

    /**
     * Internal pointer to /dev/null or the Windows equivalent
     */
    private static final File NULL_FILE = new File(System.getProperty("os.name").startsWith("Windows") ? "NUL" : "/dev/null");

    /**
     * Abstract method - implementation should build the command list used to start the rendering process
     * @param inputFile input file
     * @param outputFile output file
     * @param workDir working folder
     * @return command list
     */
    protected abstract List<String> buildCommand(String inputFile, String outputFile, String workDir);

    /**
     * Abstract method - implementation should build a map of environment vars for the rendering process
     * @return map of env
     */
    protected abstract Map<String, String> buildEnvironment();

    /**
     * Abstract method - implementation should return the name of the "rendering engine"
     * @return name of rendering engine
     */
    protected abstract String getName();

    /**
     * Abstract method - implementation should record the rendering engine being used in the metrics
     */
    protected abstract void recordHandlerUsage();

    /**
     * Abstract method - implementation should return the output category for this process
     * @return message code
     */
    protected abstract MessageCode getOutputCategory();

    /**
     * Abstract method - implementation should return the error category
     * @return message code
     */
    protected abstract MessageCode getErrorCategory();

    /**
     * This method writes the affected elements to an input file, runs the rendering engine on it and
     * reads the resulting render tree values back into the registry.
     * @param renderTree this is the renderTree to be processed.
     * @param workingFolder this is the folder where the intermediate files will be generated.
     * @return true if the output json was processed, false if there was nothing to process or the process failed.
     * @throws Exception generic exception to indicate when parsing fails.
     */
    public boolean applyDropStyle(AffectedElementRegistry renderTree, String workingFolder) throws Exception {
        String inputFile = null;
        String outputFile = null;

        // An empty or null element list returns false before any file is written or process
        // started.
        List<AffectedElement> elements = renderTree.getSortedElements();

        if (elements == null || elements.isEmpty()) {
            return false;
        }

        // Both file names are fixed, so two runs sharing one working folder would overwrite each
        // other's input and output.
        inputFile = FilenameUtils.concat(workingFolder, "dropStyleInput.json");
        outputFile = FilenameUtils.concat(workingFolder, "dropStyleOutput.json");
        List<String> filesNeedsCleanUp = new ArrayList<String>();
        log.info(MessageCode.YJ_ADAPTER_INFO_DEBUG, "Using " + getName() + " for drop style processing");
        try {
            // Copies made while writing the input are tracked in filesNeedsCleanUp so the finally
            // block can remove them even if writing fails midway.
            writeInputFile(elements, new File(inputFile), filesNeedsCleanUp);
            ProcessResult processResult = runProcess(buildCommand(inputFile, outputFile, workingFolder), buildEnvironment(), workingFolder);

            recordHandlerUsage();
            log.log(getOutputCategory(), processResult.getOutput());
            // A non-zero exit code returns false without reading the output, leaving the registry
            // values unset.
            if (processResult.getExitCode() != 0) {
                log.log(getErrorCategory(), getName() + " drop style process failed with exit code: " + processResult.getExitCode());
                return false;
            }

            // Runs only after a zero exit; a missing output file throws instead of returning
            // false.
            readOutputFile(renderTree, outputFile);

            return true;
        } finally {
            // Cleanup runs on every path, including exceptions; deleteQuietly ignores files that
            // were never created.
            FileUtils.deleteQuietly(new File(inputFile));
            FileUtils.deleteQuietly(new File(outputFile));
            for (String fileName : filesNeedsCleanUp) {
                FileUtils.deleteQuietly(new File(fileName));
            }
        }
    }

    /**
     * Starts the rendering process with the given command and environment and returns its exit
     * code, plus its output when output is not discarded.
     */
    private ProcessResult runProcess(List<String> phantomjsCmd, Map<String, String> envMap, String workingFolder) throws Exception {
        Validate.notNull(phantomjsCmd, "Input Command cannot be null");
        Validate.notNull(envMap, "Input Environmental variables map cannot be null");

        // create the marker file that the process removes once it is done. if it cannot be
        // created, we don't error; we wait for the process to exit instead.
        String markerFile = createMarkerFile(workingFolder);

        Process process = null;
        try {
            // create process builder
            ProcessBuilder processBuilder = new ProcessBuilder(phantomjsCmd);
            // Caller entries are applied first, so the LC_CTYPE and marker settings below always
            // override them.
            for (Map.Entry<String, String> entry : envMap.entrySet()) {
                processBuilder.environment().put(entry.getKey(), entry.getValue());
            }

            // reset locale
            processBuilder.environment().put("LC_CTYPE", "en_US.UTF-8");
            // pass the marker file to the process so it can indicate it is no longer busy
            processBuilder.environment().put("PHANTOMJS_EXIT_MARKER_FILE", markerFile);
            // Merging stderr into stdout means one stream is read or discarded, so a full error
            // pipe cannot block the child.
            processBuilder.redirectErrorStream(true);

            boolean silence = false;
            // At WARNING or a stricter level the output would not be logged, so it is sent to the
            // null device instead of being read.
            if (log.getConfig().getLevel().getLevel() >= LogLevel.WARNING.getLevel()) {
                silence = true;
            }

            if (silence) {
                // discard the output instead of reading it from a pipe
                processBuilder.redirectOutput(NULL_FILE);
            }

            process = processBuilder.start();

            ProcessResult result = new ProcessResult();
            // Without a redirect the output must be read here, or the child may block once the
            // pipe buffer fills.
            if (!silence) {
                result.readOutput(process);
            }

            // An interrupt that arrived before this point kills the child; waitForExit then
            // reports its exit value.
            if (Thread.currentThread().isInterrupted()) {
                process.destroy();
            }

            int exitCode = waitForExit(process, markerFile);

            result.setExitCode(exitCode);
            return result;
        } catch (Exception ex) {
            // for any exception, we log it here for later debugging.
            log.log(MessageCode.YJRCCOMMONUTILS_STACKTRACE,"Error executing binary: "+ex.getMessage());
            ex.printStackTrace();
            throw ex;
        } finally {
            // Runs on success and failure so the process pipes are never left open.
            if (process != null) {
                closeStreams(process);
            }
        }
    }

    /**
     * this method closes the error, output and input streams of the process,
     * logging any failure to close them.
     */
    private void closeStreams(Process process) {
        // Each stream is closed in its own try so a failure on one still lets the others close.
        try {
            process.getErrorStream().close();
        } catch (IOException ex) {
            log.log(MessageCode.YJRCCOMMONUTILS_STACKTRACE,"Error closing error stream: "+ex.getMessage());
            ex.printStackTrace();
        }
        try {
            process.getOutputStream().close();
        } catch (IOException ex) {
            log.log(MessageCode.YJRCCOMMONUTILS_STACKTRACE,"Error closing output stream: "+ex.getMessage());
            ex.printStackTrace();
        }
        try {
            process.getInputStream().close();
        } catch (IOException ex) {
            log.log(MessageCode.YJRCCOMMONUTILS_STACKTRACE,"Error closing input stream: "+ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Query process for exit value. If interrupted while waiting for the process,
     * it is destroyed. If the marker file is provided, we poll the
     * marker file before checking the exit value. This method will clean up the
     * marker file after its done using it.
     * @param process process to query
     * @param markerFile marker file that indicates process is complete/busy
     * @return exit code of the process, or 0 if it removed the marker file and is still running
     * @throws InterruptedException if interrupted while polling the marker file
     */
    private int waitForExit(Process process, String markerFile) throws InterruptedException {

        // Stays 0 when the process removes the marker file but keeps running, which callers read
        // as success.
        int exitValue = 0;
        // if no marker file was specified, or we were unable to create
        // a marker file, we wait for the process to exit.
        if (markerFile == null || markerFile.trim().isEmpty()) {
            try {
                process.waitFor();
            } catch (InterruptedException ex) {
                process.destroy();
            }
            // After destroy the process may not have ended yet; exitValue then throws
            // IllegalThreadStateException.
            exitValue = process.exitValue();
        } else {
            File mfile = new File(markerFile);
            // we only care if the marker file has been removed
            while (process.isAlive() && mfile.exists()) {
                Thread.sleep(POLL_INTERVAL_MILLIS);
            }

            // the process exited; the exit code will indicate the error condition
            if (!process.isAlive()) {
                // clean up marker file before we return
                if (mfile.exists()) {
                    // Removed only when the process exits without deleting it; a process still
                    // running is assumed to have deleted it itself.
                    mfile.delete();
                }
                return process.exitValue();
            }
        }

        return exitValue;
    }

    /**
     * Returns the marker path, or "" when there is no working folder or the file cannot be
     * created; "" makes the caller wait for the process to exit.
     */
    private String createMarkerFile(String workingFolder) {
        if (workingFolder == null || workingFolder.trim().isEmpty()) {
            return "";
        }

        // A random UUID keeps concurrent runs in the same folder from sharing one marker.
        String mfname = FilenameUtils.concat(workingFolder, "marker-"+ UUID.randomUUID().toString());
        File mfile = new File(mfname);
        try {
            // we will attempt to create the marker file, which is only used as an optimization tool
            if (!mfile.createNewFile()) {
                return "";
            }
        } catch (IOException ex) {
            log.log(MessageCode.YJRCCOMMONUTILS_STACKTRACE, "Unable to create marker file. Not failing since this file is intended only for minor perf optimization");
            return "";
        }

        return mfname;
    }

    /**
     * this method writes the contents of the tree into a JSON file
     *
     * @throws Exception if a file cannot be copied or written
     */
    private void writeInputFile(List<AffectedElement> sortedElements, File file, List<String> filesNeedsCleanUp) throws Exception {

        // Output is an array with one object per source file, each holding that file's elements.
        org.json.JSONArray json = new org.json.JSONArray();

        org.json.JSONObject htmlFileObject = null;
        org.json.JSONArray elementsArray = null;
        String currentFile = null;

        for (AffectedElement element : sortedElements) {

            // Relies on the list being grouped by file name; if a name comes back after a
            // different one, a second entry is made and the file is copied again.
            if (!element.getName().equalsIgnoreCase(currentFile)) {
                currentFile = element.getName();
                String processableName = currentFile + "." + "html";

                // copy the original into a .html file for processing
                FileUtils.copyFile(new File(currentFile), new File(processableName));
                filesNeedsCleanUp.add(processableName);
                htmlFileObject = new org.json.JSONObject();

                htmlFileObject.put("htmlFile", processableName);
                elementsArray = new org.json.JSONArray();

                htmlFileObject.put("affectedElementList", elementsArray);

                json.put(htmlFileObject);
            }

            org.json.JSONObject elementObject = new org.json.JSONObject();
            elementsArray.put(elementObject);

            // srcId carries the element index; readOutputFile expects keys built from this index.
            elementObject.put("srcId", element.getIndex());
            if (element.getSelector() != null) {
                elementObject.put("selector", element.getSelector());
            }

            elementObject.put("styleList", toStyleList(element.getStyles()));
            elementObject.put("attrList", toStyleList(element.getAttributes()));
        }

        FileUtils.writeStringToFile(file, json.toString(), StandardCharsets.UTF_8);
    }

    /**
     * this method converts the style/attr set into a style/attr list in JSON
     *
     * @return the JSON object which will be inserted at style/attr list.
     */
    private org.json.JSONArray toStyleList(Set<AffectedStyle> affectedStyles) throws org.json.JSONException {

        // One entry per style; the order follows the set's iteration order, so it is not fixed.
        org.json.JSONArray json = new org.json.JSONArray();

        for (AffectedStyle affectedStyle : affectedStyles) {
            org.json.JSONObject object = new org.json.JSONObject();
            object.put("name", affectedStyle.getName());
            object.put("actualValue", affectedStyle.getActualValue());
            object.put("replacedValue", affectedStyle.getReplacedValue());
            json.put(object);
        }

        return json;
    }

    /**
     * this method parses the output json file and gets the update of the render tree
     *
     * @param outputFile       the rendering process output file
     * @throws Exception if the output file is missing or cannot be parsed
     */
    private void readOutputFile(AffectedElementRegistry renderTree, String outputFile) throws Exception {

        File file = new File(outputFile);
        if (!file.exists()) {
            throw new Exception("Drop style output file not found: " + outputFile);
        }

        String encoding = "UTF-8";
        String result = FileUtils.readFileToString(file, encoding);

        org.json.JSONTokener tokener = new org.json.JSONTokener(result);
        org.json.JSONArray htmlFiles = new org.json.JSONArray(tokener);

        for (int i = 0; i < htmlFiles.length(); i++) {
            org.json.JSONObject htmlFileObject = htmlFiles.getJSONObject(i);
            org.json.JSONObject featureData = htmlFileObject.getJSONObject("featureData");
            String htmlFileName = htmlFileObject.getString("htmlFile");

            for (Iterator it = featureData.keys(); it.hasNext(); ) {
                String key = (String) it.next();
                // keys are "<id>" or "<id>-<selector>"
                int pos = key.indexOf("-");
                // A key that does not start with an integer throws NumberFormatException, which
                // ends the whole read.
                int id = Integer.parseInt(pos == -1 ? key : key.substring(0, pos));
                String selector = pos == -1 ? null : key.substring(pos + 1);
                org.json.JSONObject elementData = featureData.getJSONObject(key);

                // The registry is keyed by index and selector only, so the html file name is used
                // only when the element is new.
                AffectedElement element = renderTree.getOrCreateElement(htmlFileName, id, selector);
                for(RenderTreeProperty property : RenderTreeProperty.values()) {
                    // The JSON keys are the property codes "1" to "8", not the enum names;
                    // properties that are missing are skipped.
                    String value = readJsonString(elementData, property.getValue());
                    if (value != null) {
                        element.setValue(property, value);
                    }
                }
            }
        }
    }

    /**
     * Returns null when the key is absent; any other value, numbers included, is turned into its
     * string form.
     */
    protected String readJsonString(org.json.JSONObject json, String key) throws org.json.JSONException {
        if (json.has(key)) {
            return String.valueOf(json.getInt(key));
        }
        return null;
    }

    private final static boolean VERBOSE = false;

    /**
     * Poll period, in milliseconds, used while waiting for the marker file to be removed.
     */
    private final static int POLL_INTERVAL_MILLIS = 10;

    /**
     * envvar that passes the marker file path to the rendering process.
     */
    private final static String EXIT_MARKER_ENV = "PHANTOMJS_EXIT_MARKER_FILE";
}
