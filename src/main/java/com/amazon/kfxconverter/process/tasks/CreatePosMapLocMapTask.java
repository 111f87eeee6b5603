/*
 * Produces a position map and then a location map for a book, and collects them into one result:
 * the position map as header and the location map as body. Paths come either directly from the
 * constructor or, when none are given, from the image optimisation step's output and the mobi
 * step's output at run time. The location map request takes the position map result, so the two
 * must run in that order, and a failed position map throws before the location map starts.
 */
package com.amazon.kfxconverter.process.tasks;

import com.amazon.kfxconverter.app.ConversionOptions;
import com.amazon.kfxconverter.requests.LocMapRequest;
import com.amazon.kfxconverter.requests.PosMapConfig;
import com.amazon.kfxconverter.metrics.ConversionStatus;
import com.amazon.kfxconverter.metrics.ConversionStep;
import com.amazon.kfxconverter.process.BaseProcess;
import com.amazon.kfxconverter.process.LocationMapProcess;
import com.amazon.kfxconverter.process.PosMapProcess;
import com.amazon.kfxconverter.results.AssetResult;
import com.amazon.kfxconverter.results.BookResult;
import com.amazon.kfxconverter.results.LocationMapResult;

import java.util.Map;
import java.util.logging.Logger;

public class CreatePosMapLocMapTask extends ProcessTask<BookResult> {

    /**
     * Set only by the task-based constructor; its result path becomes the source path.
     */
    private final ImageOptimisationTask posMapTask;

    /**
     * Set only by the task-based constructor; its result path becomes the output directory.
     */
    private final CreateMobiTask locMapTask;
    /**
     * Passed to the location map request; it is false unless the six-argument path constructor
     * sets it.
     */
    private final boolean withLocations;

    private AssetResult positionMap;
    private LocationMapResult locationMap;

    private String sourcePath;
    private String outputDir;

    /**
     * Path-based form with locations turned off.
     */
    public CreatePosMapLocMapTask(ConversionOptions app, Map<String, ProcessTask> tasks,
            Logger logger, String sourcePath, String outputDir) {
        this(app, tasks, logger, sourcePath, outputDir, false);
    }

    public CreatePosMapLocMapTask(ConversionOptions app, Map<String, ProcessTask> tasks,
            Logger logger, String sourcePath, String outputDir, boolean withLocations) {

        super(app, tasks, logger, ConversionStep.CREATEPOSMAPLOCMAP);

        this.sourcePath = sourcePath;
        this.outputDir = outputDir;

        this.posMapTask = null;
        this.locMapTask = null;

        this.withLocations = withLocations;
        this.stepName = "CREATEPOSMAPLOCMAP";
    }

    /**
     * Task-based form; doWork reads both tasks' results, so they must have finished before this
     * step runs, which the parent map passed in can ensure.
     */
    public CreatePosMapLocMapTask(ConversionOptions app, Map<String, ProcessTask> tasks,
            Logger logger, ImageOptimisationTask ioTask,
            CreateMobiTask mobiTask) {

        super(app, tasks, logger, ConversionStep.CREATEPOSMAPLOCMAP);

        this.posMapTask = ioTask;
        this.locMapTask = mobiTask;

        this.sourcePath = null;
        this.outputDir = null;

        this.stepName = "CREATEPOSMAPLOCMAP";

        this.withLocations = false;
    }

    protected void doWork() throws Exception {

        // A null source path marks the task-based form; paths are resolved here, after
        // dependencies are joined, because the results do not exist yet when the constructor runs.
        if (sourcePath == null) {
            sourcePath = posMapTask.getResult().getPath();
            outputDir = locMapTask.getResult().getPath();
        }

        result = new BookResult(null);

        createPositionMap();
        createLocationMap();
    }

    private void createPositionMap() throws Exception {

        if (app.debug) {
            logger.info("Creating position map started...");
        }

        PosMapConfig config = new PosMapConfig(app.libDir, app.convTmpDir, sourcePath,
                outputDir);

        BaseProcess posMapProcess = new PosMapProcess(config);

        int ret = posMapProcess.run(app.debug, logger);
        positionMap = (AssetResult) posMapProcess.getResult();

        // The header is attached before the return code is checked, so a failed run still leaves
        // its result on this task.
        result.setHeader(positionMap);

        if (ret != 0) {
            stats.setStatus(ConversionStatus.FAILED);

            if (app.debug) {
                throw new Exception("Error in creating position map. See log for details : "
                        + positionMap.getName());
            } else {
                throw new Exception("Error in conversion.");
            }
        }

        if (app.debug) {
            logger.info("Creating position map successful.");
        }
    }

    private void createLocationMap() throws Exception {

        if (app.debug) {
            logger.info("Creating location map started...");
        }

        // Uses the position map result stored just before, so createPositionMap must have run
        // first.
        LocMapRequest locRequest = new LocMapRequest(sourcePath, outputDir,
                positionMap, app.libDir, app.convTmpDir, withLocations);

        BaseProcess locMapProcess = new LocationMapProcess(locRequest);

        int ret = locMapProcess.run(app.debug, logger);
        locationMap = (LocationMapResult) locMapProcess.getResult();

        result.setBody(locationMap);

        if (ret != 0) {
            stats.setStatus(ConversionStatus.FAILED);

            if (app.debug) {
                throw new Exception("Error in creating location map. See log for details : "
                        + locationMap.getName());
            } else {
                throw new Exception("Error in conversion.");
            }
        }

        // The success status is set only here, after both maps succeed; the position map step
        // alone leaves it unset.
        stats.setDescription(locationMap.getDescription());
        stats.setStatus(ConversionStatus.SUCCESS);

        if (app.debug) {
            logger.info("Creating location map successful.");
        }
    }

    /**
     * Null until createPositionMap has run.
     */
    public AssetResult getPositionMap() {
        return positionMap;
    }

    public LocationMapResult getLocationMap() {
        return locationMap;
    }

    protected void cleanup() throws Exception {

    }

}
