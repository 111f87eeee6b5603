/*
 * Parses each config file named on the command line, or each line of standard input as a file name
 * when there are no arguments, and collects every file whose parse returns null or throws.
 * reportFailures then prints the failures and exits with status 1, or prints a success line.
 */
package config.loader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

public class ConfigFileChecker {
  static Vector failures;

  public static void main(String[] args) {
    failures = new Vector();

    if (args.length > 0) {
      for (int i = 0; i < args.length; i++) {
        checkFile(args[i]);
      }
    }
    else {
      // A read error on standard input ends the run at once with status 1, before any failures are
      // reported.
      try {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String s = null;
        while ((s = in.readLine()) != null) {
          checkFile(s);
        }
      }
      catch(Exception e) {
        System.err.println(e);
        System.exit(1);
      }
    }

    reportFailures();
  }

  public static void checkFile(String s) {
    try {
      if (ConfigFileParser.parse(s) == null) {
        failures.add(s);
      }
    }
    catch(Exception e) { 
      System.err.println(e);
      failures.add(s);
    }
  }

  public static void reportFailures() { 
    if (failures.size() > 0) {
      System.out.println("The following " + failures.size() + " file(s) failed");
      for (Enumeration e = failures.elements(); e.hasMoreElements();) {
        System.out.println(e.nextElement());
      }
      System.exit(1);
    }
    else {
      System.out.println("All files successfully parsed");
    }
  }

}
