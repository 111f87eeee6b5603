/*
 * Builds an EPUB file into a MOBI or AZW3 file by running an external kindlegen binary through
 * ProcessRunner with a 300-second timeout. generate checks that the binary exists, derives the
 * output name from the EPUB name and the format, assembles the command line, and turns a timeout
 * or any other failing status into an IOException.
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

import org.apache.logging.log4j.Logger;

public class KindleGenRunner {
  private final File binary;
  private static final long timeoutSeconds = 300;

  private static final String MOBI7_OPTION = "-gen_ff_mobi7";
  private static final String MOBI8_OPTION = "-ff_webkit_gen";
  private static final String NO_SOURCE_OPTION = "-dont_append_source";

  private static final String MOBI_EXTENSION = ".mobi";
  private static final String AZW3_EXTENSION = ".azw3";

  private static final String KINDLEGEN_PATH = "bin/kgs_kindlegen";

  public enum OutputFormat { MOBI7, MOBI8, MASTER_MOBI };
  /**
   * Static, so it is shared by every instance; setting it to false adds the no-source option to
   * each later run.
   */
  public static boolean appendSource = true;

  /**
   * With a null argument the relative path bin/kgs_kindlegen is used, resolved against the process
   * working directory.
   */
  public KindleGenRunner( File bin ) {
    if( bin != null )
      binary = bin;
    else
      binary = new File(KINDLEGEN_PATH);
  }

  public KindleGenRunner(  ){
    this(null);
  }


  public void generate( File epubFile, OutputFormat otut,
      String outputFileName, File outputDir, Logger log )
      throws IOException {

    if (!binary.exists()) {
      throw new IOException("Can not run kindlegen: " + binary.getAbsolutePath());
    }

    String format = "";
    String name = epubFile.getName();
    // The EPUB name must contain a dot, or substring throws; book.epub gives the prefix book and
    // the default name book.mobi.
    String prefix = name.substring(0, name.lastIndexOf(".")) ;
    String mobiFileName = prefix + MOBI_EXTENSION;

    // Only MOBI8 changes the extension, giving book.azw3; MASTER_MOBI matches no case, so no
    // format option is chosen and the .mobi name stays.
    switch (otut) {
      case MOBI7: format = MOBI7_OPTION; break;
      case MOBI8:
        format = MOBI8_OPTION;
        mobiFileName = prefix + AZW3_EXTENSION;
    break;
    }

    // if a specific filename is indicated, use it instead of the one generated at the beginning
    if( outputFileName != null ) {
      // The given name replaces the derived one whole, extension included.
      mobiFileName = outputFileName;
    }

    // Argument order is the binary, the optional no-source flag, the format option, the EPUB path,
    // then -o with the output name.
    List<String> args = new ArrayList<String>();
    args.add(binary.getPath());
    if(!appendSource) {
      args.add(NO_SOURCE_OPTION);
    }
    args.add(format);
    args.add(epubFile.getPath());

    args.add("-o");
    args.add(mobiFileName);

    ErrorMessageFormatter fmtr = new ErrorMessageFormatter("MobiGen");
    ProcessRunner pr = new ProcessRunner( new ProcessBuilder(args), timeoutSeconds, outputDir, log, fmtr );

    log.info(EpubUtil.joinCommand(args));
    // exit codes 0 and 1 both count as success
    ExitStatus exitStatus = pr.run2( new HashSet<Integer>(
        Arrays.asList(0, 1)));
    // A timeout reports the EPUB path; any other status that is not SUCCESS reports the output
    // name instead.
    if( ExitStatus.TIMEOUT == exitStatus )
        throw new IOException("Can not create the mobi file : "+epubFile.getPath()
            +"; timeout after "+timeoutSeconds+"secs");

    if( ExitStatus.SUCCESS != exitStatus ) {
      throw new IOException("Can not create the mobi file : "+mobiFileName);
    }

  }

}
