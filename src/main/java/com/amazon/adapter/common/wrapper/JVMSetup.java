package com.amazon.adapter.common.wrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Runs a trivial child process at startup.
 */
public class JVMSetup {


   /***
    * Starts a trivial child process and waits for it to finish.
    * @return -1 if interrupted while waiting for the process, 0 otherwise.
    */
   public static int registerSIGCHLDHandler() {
      // Stays -1 only when the wait is interrupted; a failure to start the process returns 0.
      int status = -1;

      try {
         List<String> commands = new ArrayList<String>();
         // On Windows, echo is a shell built-in, so it must go through cmd.exe /c.
         if (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).contains("windows")) {
            commands.add("cmd.exe");
            commands.add("/c");
         }
         commands.add("echo");
         commands.add("Registering signal handler");
         Process process = new ProcessBuilder(commands).start();
         //Run in main thread. It is not a heavy weight operation.
         try {
            process.waitFor();
            status = 0;
         } catch (InterruptedException e) {
            // An interrupted wait kills the child, and the interrupt status is not restored.
            process.destroy();
         }
      } catch (IOException e) {
         status = 0;
      }
      return status;
   }
}
