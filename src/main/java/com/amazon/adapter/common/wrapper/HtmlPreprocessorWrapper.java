/*
 * Runs the HTML preprocessing workflow over a map of HTML files and records timing and outcome
 * metrics. preprocessHTMLFiles first turns the Chromium setting off for KIM content, then calls
 * executePreprocessing. If that fails in a way shouldRetryWithFallback accepts, it deletes the
 * preprocessed temp directory, switches the settings to the fallback, and runs
 * executePreprocessing once more. executePreprocessing binds three activities to a workflow
 * engine, runs a plan over the file map, and rethrows any failure the workflow returns. The
 * ReflowSettings object is shared and changed here, so the flags set here stay set for later
 * readers.
 */
package com.amazon.adapter.common.wrapper;

import com.amazon.adapter.workflow.activity.transform.ActivityMessage;
import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.adapter.activity.task.PreprocessorActivity;
import com.amazon.adapter.activity.task.PreprocessorResultActivity;
import com.amazon.adapter.activity.task.PreprocessorWorkProvider;
import com.amazon.adapter.activity.task.ResultRegistry;
import com.amazon.adapter.activity.task.WorkflowStore;
import com.amazon.adapter.common.app.ConversionConfig;
import com.amazon.adapter.common.app.ReflowSettings;
import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.adapter.html.style.BookHtmlScanner;
import com.amazon.adapter.html.style.ElapsedTimer;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.coral.metrics.ReporterProvider;
import com.amazon.coral.metrics.format.NoOpReporterFactory;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.ion.IonSexp;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSystem;
import com.amazon.ion.system.IonSystemBuilder;
import app.context.ScopedContext;
import app.workflow.Scheduler;
import app.workflow2.WorkflowEngine;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * Wrapper class responsible for HTML preprocessing using workflow engine.
 * Manages the preprocessing workflow execution and metrics collection.
 */
public class HtmlPreprocessorWrapper {
    private static final Logger2 logger = MessageLoaderFactory.getInstance();
    
    private final ConversionContext m_conversionContext;
    private final ReflowSettings m_debugOptions;
    private final ConversionConfig m_conversionConfig;
    private final ActivityContext m_activityContext;
    private final String m_tempDir;
    private final MetricsRecorder m_metricsProfiler;
    
    /**
     * Constructor for HtmlPreprocessorWrapper.
     */
    public HtmlPreprocessorWrapper(ConversionContext conversionContext, ReflowSettings debugOptions,
                                 ConversionConfig conversionConfig, ActivityContext activityContext,
                                 String tempDir, MetricsRecorder metricsProfiler) {
        this.m_conversionContext = conversionContext;
        this.m_debugOptions = debugOptions;
        this.m_conversionConfig = conversionConfig;
        this.m_activityContext = activityContext;
        this.m_tempDir = tempDir;
        this.m_metricsProfiler = metricsProfiler;
    }
    
    /**
     * Processes HTML files using the preprocessor workflow engine.
     * Retries with the PhantomJS fallback when Chromium preprocessing fails.
     * 
     * @param htmlFiles Map of HTML files to process
     * @param payloadDir Directory containing the HTML files
     * @throws Exception if preprocessing fails
     */
    public void preprocessHTMLFiles(Map<String, String> htmlFiles, String payloadDir) throws Exception {
        // Measures the whole call, both attempts included, and is read in the finally block.
        ElapsedTimer timer = new ElapsedTimer();
        // Stays null unless the Chromium setting is still on after the overrides below.
        ElapsedTimer chromiumPreprocessingTimer = null;
        boolean fallbackOccurred = false;
        
        // Runs before the timer check, so KIM content never starts the Chromium timer and runs
        // with one set of settings from the start.
        applyChromiumPreprocessorOverrides(payloadDir);
        
        try {
            // The inner try decides whether to run again; the outer finally records total time
            // whether the call succeeds, falls back, or throws.
            try {
                if (m_debugOptions.isChromiumPreprocessorEnabled()) {
                    chromiumPreprocessingTimer = new ElapsedTimer();
                }
                
                executePreprocessing(htmlFiles, payloadDir);
            }
            catch (Exception e) {
                // Check if this is a Chromium failure that should trigger PhantomJS fallback
                if (shouldRetryWithFallback(e)) {
                    String message = "Preprocessing failed with Chromium, retrying with PhantomJS fallback";
                    logger.log(MessageCode.YJ_ADAPTER_INFO_PROFILE_INFO, message);
                    fallbackOccurred = true;
                    
                    if (chromiumPreprocessingTimer != null) {
                        long fallbackTime = chromiumPreprocessingTimer.elapsedMillis();
                        m_metricsProfiler.setTime(MetricName.CHROMIUM_PREPROCESSING_TIME_DURING_FALLBACK, fallbackTime);
                    }
                    
                    // Must run before the second executePreprocessing, which reads the flags
                    // again; with Chromium off, the second run uses four threads.
                    processErrorAndSetFallback(e);
                    
                    ElapsedTimer phantomJsPreprocessingTimer = new ElapsedTimer();
                    
                    try {
                        executePreprocessing(htmlFiles, payloadDir);
                        
                        m_metricsProfiler.setValue(MetricName.CHROMIUM_PREPROCESSING_FAILURE_PHANTOMJS_FALLBACK_SUCCEEDED, 1.0);
                    } catch (Exception e1) {
                        m_metricsProfiler.setValue(MetricName.CHROMIUM_PREPROCESSING_FAILURE_PHANTOMJS_FALLBACK_FAILED, 1.0);
                        // Only the fallback's exception propagates; the first failure e is not
                        // attached.
                        throw e1;
                    }
                    
                    // The timer is never null here, and this time is recorded only when the
                    // fallback succeeded, since a failure rethrew above.
                    if (phantomJsPreprocessingTimer != null) {
                        long phantomJsFallbackTime = phantomJsPreprocessingTimer.elapsedMillis();
                        m_metricsProfiler.setTime(MetricName.PHANTOMJS_PREPROCESSING_TIME_DURING_FALLBACK, phantomJsFallbackTime);
                    }
                } else {
                    // Exceptions that cannot be retried propagate unchanged, after the finally
                    // block records timing.
                    throw e;
                }
            }
        } finally {
            // elapsedMillis is read twice, so the metric and the logged value may differ slightly.
            m_metricsProfiler.setTime(MetricName.PROCESS_HTML_FILES, timer.elapsedMillis());
            String message = "Time taken for preprocessing : " + timer.elapsedMillis() + " ms";
            logger.log(MessageCode.YJ_ADAPTER_INFO_PROFILE_INFO, message);
            
            // The per-engine metric is skipped after a fallback. The flag is read now, after any
            // overrides, so KIM content records its total time under the PhantomJS metric.
            if (!fallbackOccurred) {
                if (m_debugOptions.isChromiumPreprocessorEnabled()) {
                    if (chromiumPreprocessingTimer != null) {
                        m_metricsProfiler.setTime(MetricName.PROCESS_HTML_FILES_WITH_CHROMIUM, chromiumPreprocessingTimer.elapsedMillis());
                    }
                } else {
                    m_metricsProfiler.setTime(MetricName.PROCESS_HTML_FILES_WITH_PHANTOMJS, timer.elapsedMillis());
                }
            }
        }
    }
    
    /**
     * Applies the Chromium preprocessor override if conditions are met.
     * Disables the Chromium preprocessor for KIM content.
     */
    private void applyChromiumPreprocessorOverrides(String payloadDir) {
        if (!m_debugOptions.isChromiumPreprocessorEnabled()) {
            return;
        }
        
        // Turns the setting off in the shared options, so every later check in this call and in
        // other readers sees it as off.
        if (m_conversionContext.getReaderSettings().isKimContent()) {
            m_debugOptions.setChromiumPreprocessorEnabled(false);
            m_metricsProfiler.setValue(MetricName.CHROMIUM_PREPROCESSING_FALLBACK_ENABLED_FOR_KIM, 1.0);
        }
    }
    
    /**
     * Executes the actual preprocessing operation.
     * Contains the core preprocessing logic using workflow engine.
     */
    private void executePreprocessing(Map<String, String> htmlFiles, String payloadDir) throws Exception {
        // With preprocessing disabled nothing runs, but preprocessHTMLFiles still records its
        // timing metrics.
        if(m_debugOptions.isPreprocessingDisabled()) {
			return;
		}
        
        // The count sets both the work provider's thread count and the executor's pool size: 1
        // with Chromium, 4 otherwise.
        int numBookThreads = 1;
		if(m_debugOptions.isChromiumPreprocessorEnabled()) {
		    numBookThreads = 1;
        } else {
            numBookThreads = 4;
        }
        
        PreprocessorWorkProvider PrepProcessWorkProvider = new PreprocessorWorkProvider(m_conversionContext, m_conversionConfig, m_debugOptions,
                m_tempDir, numBookThreads, payloadDir);
        
        PreprocessorActivity PrepActivity = new PreprocessorActivity(this.m_activityContext);
        BookHtmlScanner hScanner = new BookHtmlScanner(m_conversionContext);
        
        PreprocessorResultActivity PrepResultActivity = new PreprocessorResultActivity(this.m_conversionContext, hScanner);
        
        // The bound names must match the symbols used in the plan text below, or the plan cannot
        // find its activities.
        ResultRegistry results = new ResultRegistry();
        results.bind("PWPA", PrepProcessWorkProvider);
        results.bind("PA", PrepActivity);
        results.bind("PSA", PrepResultActivity);
        
        IonSystem system = IonSystemBuilder.standard().build();
        IonStruct cfg = (IonStruct)system.singleValue("TokamakConfig::{  numEngineInstances: 1,  maxActiveWorkflows: 10,  blockOnFull: false,  recoveryMaxRetryCount: 1,  recoveryWorkflowTimeoutMs: 4000000,}");
        
        // A new pool is made on each call and shut down after the result is taken.
        ExecutorService executor = Executors.newFixedThreadPool(numBookThreads);
        
        Scheduler berlin = new WorkflowEngine(new WorkflowStore(), cfg, system, results, executor,
                new ScopedContext(new ReporterProvider(new NoOpReporterFactory())));
        
        ActivityMessage item = new ActivityMessage(0, htmlFiles, "HTML_FILE_MAP_INPUT");
        // The plan names the provider and activity bindings, with PSA placed after the synchronize
        // step.
        String planSource = "(do (forEach PWPA PA) (synchronize) PSA)";
        IonSexp plan = (IonSexp)system.singleValue(planSource);
        berlin.complete(berlin.schedule("ConversionPlan", plan), item, "ConversionWorkFlow", 30000L);
        
        try {
            // The workflow's result may be an exception object rather than a thrown exception, so
            // it is checked below.
            Object out = berlin.take("ConversionWorkFlow");
            
            executor.shutdown();
            berlin.awaitIdle();
            
            // A CheckedLoggingException is rethrown as is, so shouldRetryWithFallback can inspect
            // its level; any other Throwable is wrapped in a RuntimeException, and any other
            // result counts as success.
            if (out instanceof CheckedLoggingException) {
                throw (CheckedLoggingException)out;
            }
            if (out instanceof Throwable) {
                throw new RuntimeException((Throwable)out);
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Unexpected thread interrupt", e);
        } finally {
            // Runs on success and on failure, recording the interval only if the activity context
            // tracked one under this key.
            boolean timerExists = this.m_activityContext.getIntervalTracker().hasInterval("PREPROCESSOR_FOR_UNSUP_MQ");
            if(timerExists) {
                long time = this.m_activityContext.getIntervalTracker().duration("PREPROCESSOR_FOR_UNSUP_MQ");
                this.m_metricsProfiler.setTime(MetricName.PROCESS_HTML_FILES_UNSUP_MQ, time);
            }
        }
    }

    /**
     * Determines if the preprocessing should be retried with PhantomJS fallback.
     * Only retry if Chromium was enabled and PhantomJS was not already tried.
     * Do not retry if the error is an input file handling error.
     * 
     * @param exception The exception that occurred
     * @return true if fallback should be attempted
     */
    private boolean shouldRetryWithFallback(Exception exception) {
        if (exception instanceof CheckedLoggingException) {
            CheckedLoggingException checkedException = (CheckedLoggingException) exception;
            // Input-file handling errors are never retried, since a second engine would meet the
            // same input.
            if (checkedException.getLevel() == MessageCode.YJ_ADAPTER_ERROR_IN_HANDLING_INPUT_FILE) {
                return false;
            }
        }
        
        // A retry needs Chromium on and the fallback flag off. processErrorAndSetFallback flips
        // both, so one options object allows at most one retry.
        return m_debugOptions.isChromiumPreprocessorEnabled() && !m_debugOptions.isPhantomJsFallbackEnabled();
    }
    
    /**
     * Processes the error and sets up fallback to PhantomJS.
     * Cleans up the preprocessor temp directory, disables Chromium, enables PhantomJS fallback, and logs the failure.
     */
    private void processErrorAndSetFallback(Exception ex) {

        // Cleanup runs before the flags change; its failures are logged and counted but not
        // thrown, so the fallback still proceeds.
        cleanupPreprocessorTempDirectory();
        
        m_debugOptions.setChromiumPreprocessorEnabled(false);
        m_debugOptions.setPhantomJsFallbackEnabled(true);

        String message = "Preprocessing failed with Chromium, retrying with PhantomJS fallback";

        m_metricsProfiler.setValue(MetricName.CHROMIUM_PREPROCESSING_FAILURE_PHANTOMJS_FALLBACK_ENABLED, 1.0);

        logger.log(MessageCode.YJ_ADAPTER_INFO_PROFILE_INFO, message);
    }

    /**
     * Cleans up the preprocessor temp directory to prepare for PhantomJS fallback.
     * This ensures a clean state when retrying with PhantomJS.
     */
    private void cleanupPreprocessorTempDirectory() {
        // The directory is "preprocessed" directly under the temp directory given to the
        // constructor.
        final String preprocessedDirPath =
                FilenameUtils.concat(m_tempDir, "preprocessed");
        File preprocessedDir = new File(preprocessedDirPath);
        
        if (preprocessedDir.exists()) {
            String message = "Cleaning up preprocessor temp directory for fallback retry: " + preprocessedDirPath;
            logger.log(MessageCode.YJ_ADAPTER_INFO_PROFILE_INFO, message);
            
            try {
                FileUtils.deleteDirectory(preprocessedDir);
                message = "Successfully cleaned up preprocessor temp directory";
                logger.log(MessageCode.YJ_ADAPTER_INFO_PROFILE_INFO, message);
            } catch (Exception e) {
                message = "Warning: Failed to clean up preprocessor temp directory: " + e.getMessage();
                logger.log(MessageCode.YJ_ADAPTER_INFO_PROFILE_INFO, message);

                m_metricsProfiler.setValue(MetricName.TEMP_DIR_CLEANUP_FAILED_DURING_PREPROCESS, 1.0);
            }
        } else {
            String message = "Preprocessor temp directory does not exist, no cleanup needed: " + preprocessedDirPath;
            logger.log(MessageCode.YJ_ADAPTER_INFO_PROFILE_INFO, message);

            // A missing directory is not an error, but it is counted so fallbacks without prior
            // output can be seen.
            m_metricsProfiler.setValue(MetricName.TEMP_DIR_NOT_AVAILABLE_DURING_PREPROCESS_CLEANUP, 1.0);
        }
    }
}
