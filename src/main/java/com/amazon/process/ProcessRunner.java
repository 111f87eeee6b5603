/*
 * Runs an external process with stderr merged into stdout and reads that output on a pool thread,
 * into a file or into the debug log. A scheduled canceller cancels the reading task after
 * timeoutSeconds. run2 then maps the outcome to an ExitStatus: an expected exit code gives
 * SUCCESS, any other gives FAIL, exit code 143 on Linux gives KILLED, a cancelled read gives
 * TIMEOUT and a failed read gives OUTPUTFAIL. The executor is created when needed and shut down at
 * the end of every run2, so each later call builds a new one.
 */
package com.amazon.process;

import com.amazon.N.fileutil.ErrorMessageFormatter;
import com.amazon.N.fileutil.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;

public class ProcessRunner {

  private final ProcessBuilder builder;
  private final long timeoutSeconds;
  private final File outputFile;
  private final Logger log;
  private final ErrorMessageFormatter formatter;
  /**
   * Replaced in run2 whenever it is null or shut down; an executor injected through setExecutor is
   * used for one run and then shut down.
   */
  private ScheduledThreadPoolExecutor executor;

  // On linux, a process terminated by SIGTERM exits with 128 + 15.
  private static final int KILLED_EXIT_CODE = 143;

  public ProcessRunner(ProcessBuilder builder, long timeoutSeconds, File outputFile, Logger log,
      ErrorMessageFormatter formatter) {
    this.builder = builder;
    this.timeoutSeconds = timeoutSeconds;
    this.outputFile = outputFile;
    this.log = log;
    this.formatter = formatter;
  }

  public ExitStatus run2(Set<Integer> expectedExitCodes) throws IOException {
    Set<Integer> successExitCodes;
    // A null set means only exit code 0 counts as success.
    if (null == expectedExitCodes) {
      successExitCodes = new HashSet<Integer>();
      successExitCodes.add(0);
    } else {
      successExitCodes = expectedExitCodes;
    }
    if (null == executor || executor.isShutdown()) {
      executor = new ScheduledThreadPoolExecutor(7);
    }
    // Merging stderr into stdout lets one reader drain both streams, so the process cannot block
    // on a full stderr pipe; the builder itself is changed by this call.
    Process process = builder.redirectErrorStream(true).start();
    Future future = null;
    ScheduledFuture successfullDeath = null;
    try {
      if (null == outputFile) {
        future = executor.submit(logOutput(process.getInputStream()));
      } else {
        future = executor.submit(writeOutput(process.getInputStream()));
      }
      // Setup the timeout mechanism
      successfullDeath =
          executor.schedule(new TimeoutCanceller(future), timeoutSeconds, TimeUnit.SECONDS);
      // wait for output writing done (or timeout)
      future.get();
      // The reading task ends at end of stream, once the process closes its output, and only then
      // is the exit code collected.
      int actualExitCode = process.waitFor();
      // check successful exit
      ExitStatus status;
      if (successExitCodes.contains(actualExitCode)) {
        status = ExitStatus.SUCCESS;
      } else {
        status = ExitStatus.FAIL;
      }
      if (FileUtil.isLinux()) {
        // 143 gives KILLED even when it is in the expected set.
        if (actualExitCode == KILLED_EXIT_CODE) {
          status = ExitStatus.KILLED;
        }
      }
      log.info(formatter.format(0, null, status + " with exit code " + actualExitCode));
      return status;
    } catch (InterruptedException e) {
      process.destroy();
      log.info(formatter.format(0, null, ExitStatus.KILLED + "because of interruption"), e);
      return ExitStatus.FAIL;
    } catch (CancellationException e) {
      process.destroy();
      log.info(formatter.format(0, null, ExitStatus.TIMEOUT + " after " + timeoutSeconds + " s"));
      return ExitStatus.TIMEOUT;
    } catch (ExecutionException e) {
      process.destroy();
      log.warn(formatter.format(0, null, "Unable to finish log/write output"), e);
      return ExitStatus.OUTPUTFAIL;
    } finally {
      // Cancels the timer so it cannot fire after the run, then shuts the executor down.
      successfullDeath.cancel(true);
      shutdown();
    }
  }

  public enum ExitStatus {
    SUCCESS, FAIL, TIMEOUT, KILLED, OUTPUTFAIL;
  }

  public void shutdown() {
    executor.shutdown();
  }

  public ScheduledThreadPoolExecutor getExecutor() {
    return executor;
  }

  public void setExecutor(ScheduledThreadPoolExecutor executor) {
    this.executor = executor;
  }

  /**
   * Each output line is logged at debug level, and the reader is closed when the stream ends or
   * fails.
   */
  private Callable<?> logOutput(final InputStream stream) {
    return new Callable<Object>() {
      public ExitStatus logAll() throws Exception {
        BufferedReader reader = null;
        reader = new BufferedReader(new InputStreamReader(stream));
        String line = null;
        try {
          while (null != (line = reader.readLine())) {
            log.debug(formatter.format(0, null, line));
          }
        } finally {
          if (reader != null) {
            reader.close();
          }
        }
        return ExitStatus.SUCCESS;
      }

      @Override
      public Object call() throws Exception {
        return logAll();
      }
    };
  }

  /**
   * Copies the output one character at a time into outputFile, replacing its contents, with the
   * platform default charset for both reading and writing.
   */
  private Callable<?> writeOutput(final InputStream stream) {
    return new Callable<Object>() {
      public ExitStatus writeAll() throws Exception {

        Reader reader = null;
        Writer output = null;
        reader = new InputStreamReader(stream);
        try {
          output = new FileWriter(outputFile);
          int c = -1;
          while (-1 != (c = reader.read())) {
            output.write(c);
          }
        } finally {
          if (null != output) {
            output.close();
          }
          if (null != reader) {
            reader.close();
          }
        }
        return ExitStatus.SUCCESS;
      }

      @Override
      public Object call() throws Exception {
        return writeAll();
      }
    };
  }

  /**
   * Cancelling with interruption stops the reading thread, and future.get then throws
   * CancellationException, which run2 reports as TIMEOUT.
   */
  public class TimeoutCanceller implements Runnable {
    private final Future<?> future;

    public TimeoutCanceller(Future<?> future) {
      this.future = future;
    }

    @Override
    public void run() {
      future.cancel(true);
    }
  }
}
