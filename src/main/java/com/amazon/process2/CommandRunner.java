/*
 * Runs an external command as a child process and returns its merged standard output and error as
 * a UTF-8 string. run builds the argument list and merges the given environment into the inherited
 * one. It reads output until end of stream or until the thread is interrupted, then waits for the
 * process. The exit value goes into a field that getExitCode reads afterwards, so that value
 * reflects the most recent completed run on this instance.
 */
package com.amazon.process2;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CommandRunner {
  
  private static final Logger LOG = LogManager.getLogger(CommandRunner.class);
  private String workingDir;
  /**
   * This stays -1 until a run completes; a run that throws before exitValue leaves the previous
   * value.
   */
  private int exitCode = -1;
  
  public CommandRunner()
  {
    
  }

  /**
   * The directory is used as the child process working directory; with the no-argument constructor
   * it stays null and the command runs in the current directory.
   */
  public CommandRunner(String directory)
  {
    this.workingDir = directory;
    
  }
  public String run(String command, Map<String, String> envMap, String ... params) throws Exception
  {
    List<String> commandList = new ArrayList<String>();
    commandList.add(command);
    commandList.addAll(Arrays.asList(params));
    
    System.out.println("command = " + commandList);
    LOG.info("command="+commandList);
    Process process = null;
    try
    {
      ProcessBuilder pb = new ProcessBuilder(commandList);
      pb.directory(workingDir == null ? null : new File(workingDir));
      // Merging stderr into stdout lets one read loop drain both, so the child cannot stall on a
      // full error pipe.
      pb.redirectErrorStream(true);
      
      // force utf-8 output
      envMap.put("LANG", "en_US.UTF-8");
      // The LANG put above writes into the caller's map. An unmodifiable map throws
      // UnsupportedOperationException there, which the catch logs and rethrows.
      Map<String, String> envs = pb.environment();
      envs.putAll(envMap);

      process = pb.start();
      
      byte[] inputBytes = new byte[4096];
      BufferedInputStream fromProcess = new BufferedInputStream(process.getInputStream());
      
      int bRead = -1;
      // Output grows without limit, so the whole output is held in memory.
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      // stop collecting output as soon as the thread is interrupted
      while ((bRead = fromProcess.read(inputBytes)) != -1 && !Thread.currentThread().isInterrupted())
      {
        // Collects raw bytes, decoded as UTF-8 once at the end, so a multi-byte character split
        // across two reads stays intact.
        output.write(inputBytes, 0, bRead);
      }
      
      // An interrupt ends the read loop early, and destroying the process keeps waitFor from
      // blocking on a child whose pipe is no longer drained.
      if (Thread.currentThread().isInterrupted())
      {
        LOG.info("Interrupted thread. Destroying process");
        process.destroy();
      }
      try {
        process.waitFor();
        
      } catch (InterruptedException ie)
      {
        // Catching InterruptedException clears the thread's interrupt flag, and nothing here sets
        // it again.
        LOG.info("Caught an interrupted exception; message: " + ie.getMessage(), ie);
        process.destroy();
      }
      exitCode = process.exitValue();
      return output.toString("UTF-8");
    }
    catch (Exception ex)
    {
      LOG.error(ex.getClass().getName() +  " exception occurred when trying to run the following command: " +
          " command=" + commandList, ex);
      throw ex;
    }
    finally
    {
      // process is null when start failed, leaving no streams to close.
      if (process != null)
      {
        closeStreams(process);
      }
    }
  }

  /**
   * Each stream is closed in its own try, so a failure on one does not skip the others; errors are
   * logged, not thrown.
   */
  private void closeStreams(Process process) {
    try {
      process.getErrorStream().close();
    } catch (IOException ioe) {
      LOG.error(ioe.getClass().getName()
          + " exception occured when trying to close error stream "
          + ioe.getMessage(), ioe);
    }
    try {
      process.getOutputStream().close();
    } catch (IOException ioe) {
      LOG.error(ioe.getClass().getName()
          + " exception occured when trying to close output stream "
          + ioe.getMessage(), ioe);
    }
    try {
      process.getInputStream().close();
    } catch (IOException ioe) {
      LOG.error(ioe.getClass().getName()
          + " exception occured when trying to close input stream "
          + ioe.getMessage(), ioe);
    }
  }
  
	public String run(String command, String... params) throws Exception
	{
	  // A fresh mutable map gives the LANG write in the main run a writable target that the caller
	  // never sees.
	  Map<String, String> envMap = new HashMap<String, String>();
	  envMap.put("LANG", "en_US.UTF-8");
    return run(command, envMap, params);
	}

  public int getExitCode() {
    return exitCode;
  }

}
