package com.amazon.N.fileutil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

public class ProcessUtils {
    public static void sleep(long ms) throws CodedException {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The wait time is passed as the message field for code 5481. The interrupt flag is
            // not restored.
            throw new CodedException(5481, e, ms);
        }
    }

  /**
   * Run a command in a process.
   * @param command The command to run.
   * @param waitForCompletion If true then waits for the task to end, otherwise returns immediatably
   * with the process as soon as the process is started.
   * @return The started process.
   */
  public static Process runProcess(List<String> command, boolean waitForCompletion) throws CodedException {
  	try {
  		// Redirect all streams to output and read the output buffer to prevent stdout and stderr buffers from getting full
  		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
  		StreamDrainer drainer = new StreamDrainer(p.getInputStream());
    		drainer.start();
    		if (waitForCompletion) {
    			// Join before waitFor so the output is complete when it goes into the error
    			// message.
    			drainer.join();
    		    String output = drainer.getOutput();
    			if (0 != p.waitFor()) {
              throw new CodedException(5482, null, command.toString(), "The process exited with an error" + output);
    			}
    		}
  		// When waitForCompletion is false, the drainer keeps running and its output is never read.
  		return p;
  	} catch (IOException e) {
  		throw new CodedException(5482, e, command.toString(), "Error occured while executing the command: " + e.getMessage());
    } catch (InterruptedException e) {
      throw new CodedException(5482, e, command.toString(), "Error occured while executing the command: " + e.getMessage());
    }
  }

  /**
   * Join the command into a single string.
   * 
   * @param command The command to join.  Each argument is put within double quotes and followed by a space, i.e. ("arg1" "arg2" ).
   * @return a string representation of the command.
   */
  public static String joinCommand(List<String> command) {
	  StringBuilder out = new StringBuilder();
    Iterator<String> i = command.iterator();
    while (i.hasNext()) {
		  out.append("\""); //$NON-NLS-1$
		  out.append(i.next());
		  out.append("\" "); //$NON-NLS-1$
	  }
    return out.toString();
  }
  
  static class StreamDrainer extends Thread {
      private final InputStream is;
      private String output;

      public StreamDrainer(InputStream is) {
          this.is = is;
          this.output = "";
      }
      
      public String getOutput() {
        return output;
      }

      public void run() {
          BufferedReader br = new BufferedReader(new InputStreamReader(is));
          try {
              String line = null;
              int lineCount = 0;
              while (null != (line = br.readLine())) {
                // Only the first 5000 lines are kept, joined with no separator. Later lines are
                // still read so the child does not block.
                if (lineCount++ < 5000) {
                  output += line;
                }
              }
              br.close();
          } catch (IOException ioe) {
              throw new RuntimeException("Unable to read from input stream", ioe);
          }
      }
  }
}
