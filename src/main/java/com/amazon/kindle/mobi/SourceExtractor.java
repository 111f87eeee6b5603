/*
 * Runs an external kindletool with the strip_source command to pull the source embedded in a MOBI
 * file out into a fresh temporary folder. extract then finds the expected EPUB file, or failing
 * that a ZIP with the same prefix, moves it into the output folder and returns the moved file. The
 * temporary folder is deleted in a finally block, so it is removed whether the run succeeds or
 * throws.
 */
package com.amazon.kindle.mobi;

import com.amazon.N.fileutil.ErrorMessageFormatter;
import com.amazon.css.EpubUtil;
import com.amazon.process.ProcessRunner;
import com.amazon.process.ProcessRunner.ExitStatus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.Logger;

public class SourceExtractor {
  private File tool;
  private static final long timeoutSeconds = 300;

  private static final String EPUB_EXTENSION = ".epub";
  private static final String ZIP_EXTENSION = ".zip";

  private static final String STRIP_SOURCE_ARG = "strip_source";
  private static final String DEFAULT_PATH = "bin/kgs_kindletool";

  /**
   * With a null argument the relative path bin/kgs_kindletool is used.
   */
  public SourceExtractor(File bin) {
    if( bin != null )
      tool = bin;
    else
      tool = new File(DEFAULT_PATH);

  }


  public File extract( File mobiFile, File outDir, String targetFileName, File logFile, Logger log)
      throws IOException {
    if (!tool.exists()) {
      throw new IOException("Can not find kindletool: " + tool.getAbsolutePath());
    }


    // A null output folder means the MOBI file's own folder, which then holds both the temporary
    // folder and the result.
    if( null == outDir)
      outDir = mobiFile.getParentFile();

    String name = mobiFile.getName();
    String prefix = name.substring(0, name.lastIndexOf("."));
    // The file expected from the tool: the given name, or the prefix plus .epub, so book.azw3
    // gives book.epub.
    String sourceFileName = targetFileName != null ? targetFileName : prefix + EPUB_EXTENSION ;

    File targetFile;
    File tempDir = EpubUtil.createTempDir(outDir, log);
    try {

      List<String> args = new ArrayList<String>();
      args.add(tool.getPath());
      args.add(STRIP_SOURCE_ARG);
      args.add(mobiFile.getPath());

      args.add("-outdir=" + tempDir.getAbsolutePath() );

      ErrorMessageFormatter fmtr = new ErrorMessageFormatter("MobiSourceExtractor");
      // A non-null log file receives the tool's merged output; with null, each line goes to the
      // logger at debug level.
      ProcessRunner pr = new ProcessRunner( new ProcessBuilder(args), timeoutSeconds, logFile, log, fmtr );
      log.info(EpubUtil.joinCommand(args));

      // Only exit code 0 counts as success here.
      ExitStatus exitStatus = pr.run2( new HashSet<Integer>( Arrays.asList( 0 )) );

      if( ExitStatus.TIMEOUT == exitStatus )
        throw new IOException("Can not extract the source file : "+mobiFile.getPath()
            +"; timeout after "+timeoutSeconds+"secs");

      if( ExitStatus.SUCCESS != exitStatus ) {
        throw new IOException("Can not extract the source file : "+sourceFileName);
      }

      // If the expected file is absent, the prefix plus .zip is tried, even when a target name was
      // given.
      File srouceFile = new File(tempDir, sourceFileName);
      if( !srouceFile.exists() ) {
        // try the zip file as well
        sourceFileName = prefix + ZIP_EXTENSION ;
        srouceFile = new File(tempDir, sourceFileName);
      }
      if( !srouceFile.exists() ) {
        // The message lists what the tool left in the temporary folder, to show what was produced
        // instead.
        throw new IOException("Can not extract the source file: "+prefix
            +" in "+ Arrays.toString(tempDir.list()));
      }

      targetFile = new File(outDir, sourceFileName);
      // The old target is deleted first because commons-io moveFile throws when the destination
      // already exists.
      FileUtils.deleteQuietly(targetFile);

      // move it to the output folder
      FileUtils.moveFile(srouceFile, targetFile);

    } finally {

      // Runs on success and on failure, so no temporary folder is left behind either way.
      FileUtils.deleteQuietly(tempDir);

    }

    return targetFile;
  }

}
