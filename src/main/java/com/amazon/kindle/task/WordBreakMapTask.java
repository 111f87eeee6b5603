/*
 * Runs the create_wordbreak_map step only for books of two accepted types. execute reads the type
 * from the opened book, or uses SUPPORTED_TYPE_2 when markSkipFileCheck has set the flag. It then
 * loads the segmenter, dictionary and resegmenter folders for that type from ToolPaths and runs
 * the base task. Any other type is reported with UNSUPPORTED_CODE without running the task.
 * buildArgs adds each folder and the output directory only when set, so the folder flags appear
 * only after execute has loaded them.
 */
package com.amazon.kindle.task;

import java.util.List;

import org.apache.log4j.Logger;

import com.amazon.kindlegen.ReturnCode;
import com.amazon.kindlegen.ToolPaths;
import com.amazon.kindlegen.output.OutputCallback;
import com.amazon.kindlegen.output.TaskOutput;
import com.amazon.kindlegen.output.TaskResult;
import com.amazon.L.reader.FileTypeFacade;
import com.amazon.lang.LanguageGroups;
import com.g.a.layout.IndexException;

/**
 *  init for word break.
 *  This performs the job of word breaking
 */
public class WordBreakMapTask extends BaseTask {
    private String segmenterLibraryFolder = null;
    private String dictionaryFolder = null;
    private String resegmenterDictionaryFolder = null;
    private String outDir = null;

    /**
     * Set only by markSkipFileCheck and never cleared, so once it is set every later execute on
     * this instance skips opening the book.
     */
    private boolean skipFileCheck = false;

    private static final Logger LOG = Logger.getLogger(WordBreakMapTask.class);
    private static final int NO_TYPE = -1;
    private static final int SUPPORTED_TYPE_1 = 17;
    private static final int SUPPORTED_TYPE_2 = 4;
    /**
     * Keeps the low ten bits of reserved1; for example, a value of 1041 masks to 17, which matches
     * SUPPORTED_TYPE_1.
     */
    private static final int TYPE_MASK = 1023;

    /**
     * Error code which will indicate exception in WordBreakMap Task
     */
    public static final int EXCEPTION_CODE = 201;

    /**
     * Return code to indicate word breaking did not complete
     * as the source format is not supported
     */
    public static final int UNSUPPORTED_CODE = 210;

    /**
     * Constructor.
     */
    public WordBreakMapTask(final String jobId) {
        super(jobId);
    }

    /**
     * Always returns true; the paths come from ToolPaths for the given type and overwrite any
     * earlier values.
     */
    private boolean loadWordBreakPaths(final int fileType) {
        this.segmenterLibraryFolder = ToolPaths.getWordSegmenterLanguagePath(fileType);
        this.dictionaryFolder = ToolPaths.getDictionaryPath(fileType);
        this.resegmenterDictionaryFolder = ToolPaths.getResegmenterDictionaryPath(fileType);
        return true;
    }

    @Override
    public String taskName() {
        return "create_wordbreak_map";
    }

    @Override
    public List<String> buildArgs() {
        List<String> baseList = super.buildArgs();

        String slash = "/";

        if ( null != this.segmenterLibraryFolder ) {
            baseList.add("-word_segmenter_library_folder="
                             + this.segmenterLibraryFolder);
        }
        if ( null != this.dictionaryFolder ) {
            baseList.add("-dictionary_folder="
                             + this.dictionaryFolder);
        }
        if ( null != this.resegmenterDictionaryFolder ) {
            baseList.add("-resegmenter_dictionary_folder="
                             + this.resegmenterDictionaryFolder);
        }

        if (null != outDir) {
            baseList.add("-outdir=" + outDir);
        }

        return baseList;
    }

    /**
     * There is no null check here; null just leaves -outdir out of the arguments.
     */
    public void setOutDir(String dir) {
        this.outDir = dir;
    }

    public String getOutDir() {
        return this.outDir;
    }

    @Override
    public ReturnCode execute(final String inputFile, OutputCallback output_callback) {

        TaskResult result = new TaskResult();
        ReturnCode returnCode = ReturnCode.RC_OK;
        int fileType = NO_TYPE;

        try{
            // With the check skipped, the book is word-broken as Chinese, the language of the
            // Traditional Chinese target that markSkipFileCheck was given.
            if (!skipFileCheck) {
                fileType = (FileTypeFacade.openBook(inputFile).reserved1 & TYPE_MASK);
            } else {
                fileType = SUPPORTED_TYPE_2;
            }

            if ((SUPPORTED_TYPE_1 == fileType)
                   || (SUPPORTED_TYPE_2 == fileType) ) {
                loadWordBreakPaths(fileType);
                TaskOutput ret = new TaskOutput();
                // The base run writes into a private TaskOutput. Its status is then forwarded to
                // the caller's callback, and its return code becomes the result.
                super.execute(inputFile, ret);
                output_callback.onResult(ret.getStatus());
                returnCode = ret.getReturnCode();
            } else {
                // Set unsupported return code
                result.setCode(UNSUPPORTED_CODE);
                // The callback receives a TaskResult carrying code 210, and the same code is
                // translated into the returned ReturnCode.
                output_callback.onResult(result);
                // Translate result code to return code
                returnCode = ReturnCode.getReturnCode(result.getCode());
            }
        } catch (IndexException ex) {
            // Only IndexException is caught. In this branch code 201 is translated into the return
            // value, and the callback is not notified.
            result.setCode(EXCEPTION_CODE);
            ReturnCode rc = ReturnCode.getReturnCode(result.getCode());
            returnCode = ReturnCode.getReturnCode(result.getCode());
        }

        return returnCode;
    }

    /**
     * Only a target language that LanguageGroups.isChineseHant accepts sets the flag; other
     * languages leave it unchanged.
     */
    public void markSkipFileCheck(String targetLang) {
        // Traditional Chinese skips the file type check
        if (LanguageGroups.isChineseHant(targetLang)) {
            skipFileCheck = true;
        }
    }

}
