/*
 * Cleans a book's html and ncx files, either in process or by running an external cleaner binary,
 * then puts each cleaned file in place of its source. cleanFiles builds a ProcessingManifest of
 * source and cleaned names and records each cleaned name against its source in sourceNameByHtml.
 * It then runs either the in-process pipeline or runNativeCleaner, rewrites the names in
 * srcIdInfo.json relative to an output directory, and finally moves the cleaned files over their
 * sources. runCommand, createMarkerFile and waitForExit start the binary and wait for it, and
 * checkProcessResult turns its exit status into a logged message. cleanWithSrcInfo and
 * cleanEpubFolder drive the binary alone, without the manifest or the final move.
 */
package com.amazon.html.cleaner.steps;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.amazon.adapter.epub2.ProcessResult;
import com.amazon.anchor.Anchor;
import com.amazon.context.factory.SourceMap;
import com.amazon.converter.epub.book.api.Book;
import com.amazon.epub.clean.EpubConstants;
import com.amazon.publishing.epub.book.reference.api.Item;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.LogLevel;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.ncx.clean.NcxLinkCleaner;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.Validate;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EpubHtmlCleaner {

  private static final Logger2 cleanerLog = MessageLoaderFactory.getInstance();

  public static final String HTML_EXT = ".html";
  private static final String NCX_EXT = ".ncx";

  private final String baseDir;
  /**
   * If set, source ids are stamped onto the html ids and written to the src id info.
   */
  private final boolean stampSrcIds;
  /**
   * Name of the environment variable that overrides DEFAULT_BINARY_PATH in runNativeCleaner.
   */
  private static final String BINARY_PATH_ENV = "yjhtmlcleaner_path";
  /**
   * Extra argument passed to the binary when stampSrcIds is set.
   */
  private static final String STAMP_SRC_ID_FLAG = "--stamp-amzn-src-id-to-html-id";
  /* Cleaned file name => original file name it replaces, like
   *  chapter.html => chapter
   * */
  private final Map<String, String> sourceNameByHtml;
  /**
   * Chooses between the in-process pipeline and the binary in cleanFiles; it is unboxed there, so
   * it must not be null.
   */
  private final Boolean useExternalCleaner;
  /**
   * Assigned only by the in-process path of cleanFiles, from the report's removed count; otherwise
   * it keeps 0 or the value from the last in-process run.
   */
  private int cleanedCount = 0;

  /**
   * Maps the binary's known non-zero exit codes to the message that checkProcessResult logs.
   */
  Map<Integer, MessageCode> errorCodeMap = Collections.unmodifiableMap( new HashMap<Integer, MessageCode>() {{
      put(EpubConstants.CODE_101, MessageCode.EPUB_PROCESSOR_BIN_INPUT_JSON_READ_FAILURE);
      put(EpubConstants.CODE_102, MessageCode.EPUB_PROCESSOR_BIN_INPUT_OUTPUT_FILES_COUNT_NOT_SAME);
      put(EpubConstants.CODE_103, MessageCode.EPUB_PROCESSOR_BIN_UNABLE_TO_LOAD_INPUT_FILE);
      put(EpubConstants.CODE_104, MessageCode.EPUB_PROCESSOR_BIN_UNABLE_TO_WRITE_PROCESSED_OUTPUT_FILE);
      put(EpubConstants.CODE_105, MessageCode.EPUB_PROCESSOR_BIN_PARSING_FAILED);
      put(EpubConstants.CODE_106, MessageCode.EPUB_PROCESSOR_BIN_OPF_RESTRUCTURING_FAILED);
      put(EpubConstants.CODE_107, MessageCode.EPUB_PROCESSOR_BIN_RESTRUCTURED_OPF_MISSING_FAILED);
      put(EpubConstants.CODE_108, MessageCode.EPUB_PROCESSOR_BIN_RESTRUCTURED_OPF_PARSING_FAILED);
    }});

  /**
   * Set by disableFinalize; when true, finalizeFiles leaves both the sources and the cleaned files
   * where they are.
   */
  private boolean finalizeDisabled = false;

  /**
   * Cleaner with default configuration (no srcId stamping).
   */
  public EpubHtmlCleaner(String baseDir) {
    this(baseDir, false, false);
  }

  /**
   * @param baseDir    working directory for the intermediate and output files
   */
  public EpubHtmlCleaner(String baseDir, Boolean stampSrcIds, Boolean useExternalCleaner) {
    this.baseDir = baseDir;
    // stampSrcIds is unboxed into the primitive field, so passing null throws
    // NullPointerException.
    this.stampSrcIds = stampSrcIds;
    this.sourceNameByHtml = new HashMap<>();
    this.useExternalCleaner = useExternalCleaner;
  }

  // Sink for process output that is not read
  private static File NULL_DEVICE = new File(System.getProperty("os.name").startsWith("Windows") ? "NUL" : "/dev/null");
  /**
   * Environment variable that hands the marker file path to the child process; waitForExit polls
   * that same file.
   */
  private static final String EXIT_MARKER_ENV = "PHANTOMJS_EXIT_MARKER_FILE";
  private static final Logger2 processLog = MessageLoaderFactory.getInstance();

  /**
   * Private and not assigned anywhere in this class, so whether output is discarded depends only
   * on the log level.
   */
  private static boolean debugLogging = false;
  /**
   * Sleep between checks in waitForExit while the marker file still exists.
   */
  private static final int POLL_INTERVAL_MS = 10;


  @SuppressWarnings("boxing")
private static ProcessResult runCommand(List<String> command, Map<String, String> envMap, String markerFileDir) throws Exception {
    Process process = null;

    // Both arguments are required; Validate.notNull throws NullPointerException with the given
    // message.
    Validate.notNull(command, "Input Command cannot be null");
    Validate.notNull(envMap, "Input Environmental variables map cannot be null");

    String markerFile = null;

    // A null or blank markerFileDir yields "", which makes waitForExit fall back to a plain
    // waitFor; runNativeCleaner always passes "".
    markerFile = createMarkerFile(markerFileDir);

    try{
      ProcessBuilder pb = new ProcessBuilder(command);


      // put values in the env map to the process env
      for(Map.Entry<String, String> entry : envMap.entrySet()) {
        pb.environment().put(entry.getKey(), entry.getValue());
      }
      // These are set after the caller's entries, so they override any keys of the same name in
      // envMap.
      pb.environment().put("LC_CTYPE", "en_US.UTF-8");
      pb.environment().put(EXIT_MARKER_ENV, markerFile);
      // stderr is merged into stdout so that one redirect or one read covers both.
      pb.redirectErrorStream(true);

      boolean useNullDevice = false;
      // Output is discarded when debug logging is off and the configured level value is at least
      // WARNING's value.
      if(!debugLogging && processLog.getConfiguration().getLogLevel().getLevel() >= LogLevel.WARNING.getLevel()){
        useNullDevice = true;
      }

      if (useNullDevice) {
        pb.redirectOutput(NULL_DEVICE);
      }
      process = pb.start();

      ProcessResult result = new ProcessResult();

      if(!useNullDevice) {
        result.readOutput(process);
      }

      // If the calling thread was interrupted, the child is destroyed, and waitForExit then
      // collects its exit code.
      if (Thread.currentThread().isInterrupted()) {
        process.destroy();
      }

      result.setExitCode(waitForExit(process, markerFile));
      return result;

    } catch (Exception e) {
      e.printStackTrace();
      // Failures are printed and rethrown; the finally block still closes the streams of a process
      // that was started.
      throw e;
    } finally {
      if(process != null) {
        closeStreams(process);
      }
    }
  }

  /**
   * Each stream is closed in its own try, so a failure on one does not stop the others from
   * closing.
   */
  private static void closeStreams(Process process) {
    try {
      process.getErrorStream().close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    try {
      process.getOutputStream().close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    try {
      process.getInputStream().close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Waits for the process to finish.
   * When a marker file is given, this returns as soon as the process has deleted it,
   * without waiting for the process itself to terminate.
   */
  private static int waitForExit(Process process, String markerFileName) throws InterruptedException {
    // No marker: block until the process exits; an interrupt destroys the process instead of
    // propagating.
    if (markerFileName == null || markerFileName.trim().isEmpty()) {
      int exitCode;
      try {
        process.waitFor();
      } catch (InterruptedException ie) {
        process.destroy();
      }
      exitCode = process.exitValue();
      return exitCode;
    }

    File markerFile = new File(markerFileName);
    // Checks every POLL_INTERVAL_MS until the process ends or the marker file disappears.
    while (process.isAlive()) {
      if (!markerFile.exists()) {
        break;
      }
      Thread.sleep(POLL_INTERVAL_MS);
    }

    // A live process here means the loop ended because the marker was deleted, and 0 is returned
    // without the real exit code.
    if (process.isAlive()) {
      return 0;
    }

    // cleanup stale file
    if (markerFile.exists()) {
      markerFile.delete();
    }
    return process.exitValue();
  }

  /**
   * Returns the path of a new empty file named marker- plus a random UUID inside fileDir, or ""
   * when fileDir is blank, the file already exists or creation throws; callers treat "" as no
   * marker.
   */
  private static String createMarkerFile(String fileDir) {
    if (fileDir == null || fileDir.trim().isEmpty()) {
      return "";
    }

    String fileName = FilenameUtils.concat(fileDir, "marker-" + UUID.randomUUID().toString());
    File f = new File(fileName);
    try {
      if (!f.createNewFile()) {
        return "";
      } else {
        return fileName;
      }
    } catch (IOException e) {
      processLog.warn(MessageCode.YJRCCOMMONUTILS_STACKTRACE, "Unable to create marker file. Not failing since this file is intended only for minor perf optimization");
    }
    return "";
  }

  /**
   * Clean the contents of the files.
   *
   * @param fileNames files to clean; unless finalizing is disabled, each is replaced by its cleaned version
   */
  public void cleanFiles(List<String> fileNames, String outputToUrl, Book book, Boolean hasNcx, String languageInjectionResult)
      throws CheckedLoggingException {

    ProcessingManifest manifest = new ProcessingManifest();
    // Directory where srcIdInfo.json and htmlcleanermetrics.json are written and then read.
    String destinationDir = FilenameUtils.concat(baseDir,"extractedEpub");
    Item navItem = null;
    Item toc = null;
    if(book != null) {
      navItem = book.getNavItem();
      toc = book.getTocItem();
    }
    // Each source name X gets input X and output X.html, e.g. OEBPS/ch1 becomes OEBPS/ch1.html,
    // and sourceNameByHtml records OEBPS/ch1.html -> OEBPS/ch1 for finalizeFiles.
    for (String fileName : fileNames) {
      String fileNameDotHTML = fileName + HTML_EXT;
      manifest.addFilePair(fileName, fileNameDotHTML);

      sourceNameByHtml.put(fileNameDotHTML, fileName);
    }
    // hasNcx is unboxed and must not be null; the nav and toc items become ncx pairs only when the
    // book supplied them.
    if(hasNcx && null != navItem) {
     addItemPair(manifest, navItem);
    }

    if(hasNcx && null != toc) {
     addItemPair(manifest, toc);
    }
    File inputFile = null;
    try {
      // The manifest is written as JSON to a temp file in baseDir; only the binary path reads it,
      // and it is deleted after the src id rewrite.
      inputFile = File.createTempFile("input", ".json", new File(baseDir));
      FileUtils.writeStringToFile(inputFile, manifest.toJson(), "UTF-8");
    } catch (IOException e) {
      LogUtil.log(MessageCode.EPUB_PROCESSOR_UNABLE_TO_CREATE_JSON_FILE);
      inputFile = new File("test.txt");
    }

    String srcIdFileName = destinationDir + File.separator+"srcIdInfo.json";
    String htmlcleanerMetricsFilename = destinationDir + File.separator+"htmlcleanermetrics.json";

    // In-process path: html files are cleaned before ncx files, so an ncx pair whose input is a
    // cleaned .html output reads that file after it has been written.
    if(!this.useExternalCleaner){
      CleanerReport settings = new CleanerReport();
      settings.setLanguageInjectionResult(languageInjectionResult);
      cleanHtmlEntries(manifest, settings);
      if(hasNcx)
      {
        processNcxEntries(manifest,settings);
      }
      settings.writeHtmlInfoJson(srcIdFileName);
      settings.writeMetricsJson(htmlcleanerMetricsFilename);
      this.cleanedCount = settings.getMxssRemovedCount();
    }
    else{
      runNativeCleaner(inputFile.getAbsolutePath(),destinationDir);
    }
    try {
      // A failure here, for example an absent srcIdInfo.json, is logged and does not stop
      // finalizing.
      rewriteSrcIdInfo(outputToUrl,srcIdFileName);
    } catch (Exception e) {
      LogUtil.log(MessageCode.EPUB_PROCESSOR_UNABLE_TO_CREATE_OUTPUT_JSON_FILE,e.getMessage());

    }

    FileUtils.deleteQuietly(inputFile);

    try{
      // The metrics file is copied up into baseDir; a copy failure is ignored.
      FileUtils.copyFileToDirectory(new File(htmlcleanerMetricsFilename), new File(this.baseDir));
    }
    catch(IOException e){

    }
    // Runs last, after everything that reads the cleaned files, since it renames them over their
    // sources.
    finalizeFiles();
  }

  public int getCleanedCount() {
    return cleanedCount;
  }

  /**
   * Registers an ncx item. If the item was also registered as an html file, that entry is taken over.
   */
  private void addItemPair(ProcessingManifest manifest, Item item) {
    // Example: item path OEBPS/nav, with OEBPS/nav also in fileNames, gives the ncx pair
    // OEBPS/nav.html -> OEBPS/nav.ncx with deleteInput true. OEBPS/nav.html leaves
    // sourceNameByHtml and OEBPS/nav.ncx -> OEBPS/nav is added, so finalizeFiles moves nav.ncx
    // onto nav. Without the html entry, the input stays OEBPS/nav and deleteInput is false.
    String wrongName = item.getPath();
    String htmlName = wrongName + HTML_EXT;
    String ncxName = wrongName + NCX_EXT;
    boolean htmlIsTrueRename = false;
    if(sourceNameByHtml.containsKey(htmlName)){
      wrongName = htmlName;
      htmlIsTrueRename = true;
      sourceNameByHtml.remove(htmlName);
    }
    manifest.addNcxPair(wrongName, ncxName,htmlIsTrueRename);
    sourceNameByHtml.put(ncxName, item.getPath());
  }

  /**
   * Rewrites the html names in the src id info file relative to the given directory.
   */
  public void rewriteSrcIdInfo(String outputToUrl, String file) throws Exception {
    // Reads the file, rebuilds only htmlInfo, lineNumberInfo and, when stamping,
    // srcIdToHtmlIdInfo, then overwrites the same file, so any other top-level keys are dropped.
    File fileObject = new File(file);
    String myString = FileUtils.readFileToString(fileObject, "UTF-8");
    JSONObject json = new JSONObject();
    JSONObject linesInfo = new JSONObject(new JSONTokener(myString));
    // The json library's isNull returns true when the key is absent or null, so the file is left
    // unchanged unless both sections exist.
    if(linesInfo.isNull("lineNumberInfo") || linesInfo.isNull("htmlInfo")){
      return;
    }
    JSONArray htmlInfo = linesInfo.getJSONArray("htmlInfo");
    JSONArray lineNumberInfo = linesInfo.getJSONArray("lineNumberInfo");

    for(int i=0; i< htmlInfo.length();i++) {
      String htmlName = (String) htmlInfo.getJSONObject(i).get("htmlName");
      // Example: outputToUrl /work/book and htmlName /work/book/text/ch1.html give text/ch1.html.
      // Paths.relativize throws when one path is absolute and the other is not; the callers log
      // such exceptions.
      htmlInfo.getJSONObject(i).put("htmlName", Paths.get(outputToUrl).relativize(Paths.get(htmlName)));
    }
    json.putOpt("htmlInfo", (Object) htmlInfo);
    json.putOpt("lineNumberInfo", (Object) lineNumberInfo);
    // srcIdToHtmlIdInfo is carried over only when stamping is on and the key holds a non-null
    // value.
    if(stampSrcIds && !linesInfo.isNull("srcIdToHtmlIdInfo")) {
      json.putOpt("srcIdToHtmlIdInfo", (Object) linesInfo.getJSONObject("srcIdToHtmlIdInfo"));
    }
    // The writer is closed in finally, so the file handle is released even if writing fails.
    Writer out = new BufferedWriter(new OutputStreamWriter(
        new FileOutputStream(fileObject.getAbsoluteFile()), "UTF-8"));
    try {
      out.write(json.toString());
    } finally {
      out.close();
    }
  }

  /**
   * Runs the binary on an existing files JSON, then rewrites srcIdInfo.json in jsonOutputDir
   * relative to the JSON file's parent directory; no manifest, final move or cleanedCount update
   * happens here.
   */
  public void cleanWithSrcInfo(String filesJsonName, String jsonOutputDir) throws CheckedLoggingException {
    if(!this.useExternalCleaner){

    }
    runNativeCleaner(filesJsonName, jsonOutputDir);

    try {
      String srcIdFileName = jsonOutputDir + File.separator+"srcIdInfo.json";
        File inputFile = new File(filesJsonName);
        String parentDirUrl = inputFile.getParent();
        rewriteSrcIdInfo(parentDirUrl,srcIdFileName);
    } catch (Exception e) {
      LogUtil.log(MessageCode.EPUB_PROCESSOR_UNABLE_TO_CREATE_OUTPUT_JSON_FILE,e.getMessage());

    }
  }

  public void cleanEpubFolder(String url) throws CheckedLoggingException {
    String destinationDir = FilenameUtils.concat(baseDir,"extractedEpub");
    boolean dir = true;
    File f = new File(destinationDir);
    // mkdirs returns false both on failure and when the directory already exists, so the message
    // can also be logged for an existing directory; the binary runs either way.
    dir = f.mkdirs();
    if (!dir) {
      LogUtil.log(MessageCode.YJ_ADAPTER_ERROR_CANNOT_CREATE_DIRECTORY, destinationDir);
    }
    // url is the binary's input argument and also the base directory for the relative html names.
    runNativeCleaner(url, destinationDir);
    try {
        String srcIdFileName = destinationDir + File.separator+"srcIdInfo.json";
        rewriteSrcIdInfo(url,srcIdFileName);
    } catch (Exception e) {
      LogUtil.log(MessageCode.EPUB_PROCESSOR_UNABLE_TO_CREATE_OUTPUT_JSON_FILE,e.getMessage());

    }
  }

  public void disableFinalize() {
    finalizeDisabled = true;
  }

  /**
   * Processes all <ncx> files
   */
  private void processNcxEntries(ProcessingManifest manifest, CleanerReport reporter) throws CheckedLoggingException {
    cleanerLog.info(MessageCode.EPUB_PROCESSOR_GENERAL_INFO, "Processing ncx entries using Jsoup");
    // Ncx pairs are cleaned by index; unlike cleanHtmlEntries, this loop catches nothing, so an
    // exception ends cleanFiles.
    NcxLinkCleaner cleaner = new NcxLinkCleaner(reporter);

    for (int i = 0; i < manifest.getNcxCount(); ++i) {
      cleaner.clean(manifest.getNcxInput(i), manifest.getNcxOutput(i), manifest.getNcxDeleteInput(i));
    }
    cleanerLog.info(MessageCode.EPUB_PROCESSOR_GENERAL_INFO, "Completed processing ncx entries using Jsoup");

   }

  /**
   * Cleans all <HTML> files
   */
  private void cleanHtmlEntries(ProcessingManifest manifest, CleanerReport reporter) throws CheckedLoggingException {
    // One pipeline and report are shared by all files, so the report's counts add up across them;
    // a CheckedLoggingException for one file is logged and the loop goes on to the next.
    HtmlCleanerPipeline pipeline = new HtmlCleanerPipeline(reporter);

    for (int i = 0; i < manifest.getInputCount(); ++i) {
      String input = manifest.getInputFile(i);
      String output = manifest.getOutputFile(i);
      try {
        pipeline.cleanFile(input, output);
      } catch (CheckedLoggingException log) {
        LogUtil.log(log.getLevel(), log.getCategory(), log.getArgs());
      }
    }
  }

  private void runNativeCleaner(String filesJsonName, String jsonOutputDir) throws CheckedLoggingException {
    String binary = System.getenv().get(BINARY_PATH_ENV);
    if (binary == null) {
      binary = DEFAULT_BINARY_PATH;
    }

    // Arguments are the files JSON, then the output directory when given, then the stamp flag,
    // e.g. [binary, in.json, outDir, --stamp-amzn-src-id-to-html-id].
    List<String> commands = new ArrayList<>();
    commands.add(binary);
    commands.add(filesJsonName);
    if (jsonOutputDir != null) {
      commands.add(jsonOutputDir);
    }

    if (stampSrcIds) {
      commands.add(STAMP_SRC_ID_FLAG);
    }

    ProcessResult result = null;

    try{
      // An empty marker directory turns off marker polling, so this waits for the process to exit;
      // a launch failure is logged and replaced by a new ProcessResult.
      result = runCommand(commands, Collections.EMPTY_MAP, "");
    } catch (Exception e) {
      LogUtil.log(MessageCode.EPUB_PROCESSOR_UNABLE_TO_EXECUTE_BINARY, binary);
      result = new ProcessResult();
    }

    try {
      // A non-zero exit is logged rather than thrown, so callers still go on to their src id
      // rewrite.
      checkProcessResult(result, filesJsonName);
    } catch (CheckedLoggingException log) {
      LogUtil.log(log.getLevel(), log.getCategory(), log.getArgs());
    }
  }

  private static final String DEFAULT_BINARY_PATH = "build/private/bin/htmlcleanerapp";

  /**
   * Reports a non-zero exit status of the native cleaner as an error against the input file.
   *
   * @param result exit status of the native cleaner binary
   */
  private void checkProcessResult(ProcessResult result, String jsonFile) throws CheckedLoggingException {
    int exitStatus = result.getExitCode();
    if(exitStatus != 0) {

    List<String> params = new ArrayList<>();
      // Codes 101 and 103 report the JSON file name; any other code, e.g. 105, reports its own
      // number as the string "105".
      switch (exitStatus) {
        case EpubConstants.CODE_101:
        case EpubConstants.CODE_103:
          params.add(jsonFile);
          break;
        default:
          params.add(Integer.toString(exitStatus));
      }

      // The message is tied to the JSON file through a SourceMap anchor.
      Anchor source = SourceMap.getInstance().createSource(new File(jsonFile));
      LogUtil.log(errorCodeMap.get(exitStatus), source.resolve(), params.toArray(new String[params.size()]));
    }
  }


  /**
   * Replaces each original file with its cleaned version, unless finalizing was disabled.
   */
  private void finalizeFiles() throws CheckedLoggingException {
    if(null == sourceNameByHtml || sourceNameByHtml.isEmpty()) {
      return;
    }
    // The map is a HashMap, so the files are replaced in no set order.
    for (Map.Entry<String, String> entry : sourceNameByHtml.entrySet()) {
      /*  entry key   => cleaned file
          entry value => original file it replaces
       */
      String output = entry.getKey();
      String intermedInput = entry.getValue();
      if(!finalizeDisabled){
        // The source is deleted first because moveFile fails when the destination exists; a failed
        // delete is logged and the move is still tried.
        boolean delete = FileUtils.deleteQuietly(new File(intermedInput));
        if (!delete) {
          LogUtil.log(MessageCode.EPUB_PROCESSOR_UNABLE_TO_DELETE_FILE, intermedInput);
        }

        try {
          FileUtils.moveFile(new File(output), new File(intermedInput));
        } catch (IOException e) {
          // A failed move is logged and the loop continues with the next pair.
          LogUtil.log(MessageCode.EPUB_PROCESSOR_UNABLE_TO_REPLACE_FILE, output, intermedInput);
        }
      }
    }
  }
}
