package config.loader;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Dumps the config entries resolved for a specific appgroup and app, starting
 * with the command-line config:
 *
 *    ConfigDumper --app=<app> --appgroup=<appgroup> --root=<root>
 *
 * Use the parameter keyPrefix="prefix.lines" to limit the output to the
 * matching data.
 *
 * WARNING: to get accurate results, run ConfigDumper in the environment that
 * you plan to run using Config.  Otherwise machine/site config files, the user
 * and the value of BRAZIL_CONFIG may differ from that run.
 **/
public class ConfigDumper {
  static String placeholder = "garbage";
  static String appName, appGroup;
  static String[] args; // command line args
  static List warnings;

  public static void main(String[] args) {
    ConfigDumper.args = args;

    // An empty argument list prints usage, and printUsage exits, so initialization is never
    // reached without arguments.
    if (args.length == 0) {
      System.err.println("Require at least a --root argument");
      printUsage();
    }

    // The first initialization only parses the command line, so that app and appgroup can be read
    // before the real app and appgroup are known.
    AppEnvironment.initialize(placeholder, placeholder, args);

    String helpOpt = "help";
    String hOpt = "h";
    // Either --help or -h prints usage and exits with status 0.
    if (AppEnvironment.getObject(helpOpt) != null || AppEnvironment.getObject(hOpt) != null) {
      printUsage();
    }

    warnings = new ArrayList<>();

    appName = AppEnvironment.getString("app");
    if (appName == null) {
      warnings.add("Warning: you haven't specified an appname");
      appName = placeholder;
    }

    appGroup = AppEnvironment.getString("appgroup");
    // A value equal to the placeholder counts as missing, because the appgroup cannot be named
    // after the placeholder.
    if (appGroup == null || appGroup.equals(placeholder)) {
      warnings.add("Warning: you haven't specified an appgroup");
      appGroup = placeholder;
    }

    // Warnings go to stderr so that stdout carries only the dumped config.
    for (Iterator iter = warnings.iterator(); iter.hasNext();) {
      System.err.println(iter.next());
    }

    try {
      // reset the singleton before initializing with the real app and appgroup
      AppEnvironment.instance = null;
      // The same argument array is parsed again, so every option given also applies to the real
      // run.
      AppEnvironment.initialize(appName, appGroup, ConfigDumper.args);

      // Without keyPrefix the whole stage is printed, otherwise only the text matching that
      // prefix.
      String keyPrefix = AppEnvironment.getString("keyPrefix");
      String s;
      if (keyPrefix == null) {
        s = AppEnvironment.getStage();
      }
      else {
        s = AppEnvironment.getText(keyPrefix);
      }

      System.out.println(s);
    }
    catch(Exception e) {
      e.printStackTrace();
      System.exit(1);
    }

    System.exit(0);
  }


  /**
   * Prints usage to stderr and always exits the process with status 0, so no caller continues
   * after it.
   */
  public static void printUsage() {
    PrintStream e = System.err;
    e.println("Usage: ");
    e.println("\t% dumpConfig <args>");
    e.println("\tRequired args:              --root=<yourConfigRoot>");
    e.println("\tRecommended args:           --app=<appName> --appgroup=<appgroupName>");
    e.println("\tOptional arg:               --keyPrefix=<keyPrefix> - can include \"*\" components");
    e.println("\tOptional but notable args:  --override=<overrideFile>");
    e.println("\t                            --site=<siteName>");
    e.println("\t                            --user=<user>");
    e.println("\t                            --machine=<fullHostName>");
    e.println("\n\tTo get accurate output from this app, you should run it in the same " +
        "environment as you would run your application <appname>, with the same command line " +
        "and adding --user=<uid>, or as the same user.\n\tIf you run as a different user, you " +
        "can lose information from that user file, or add information from the user file of the " +
        "current uid.\n\tIf you run on a different machine, you the same risk as above with respect " +
        "to machine and site config files.\n\tLastly, you risk losing any information that was " +
        "present in the environment variable BRAZIL_CONFIG");
    System.exit(0);
  }

} // class ConfigDumper
