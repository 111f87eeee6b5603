package app.fonts;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.DefaultConfiguration;

/******************************************************************************************************************
 * Runs the analyzeEPub.sh script on an EPUB. This class takes two arguments,
 * a working folder which contains the script,
 * a base folder used to turn the paths of removed files into relative paths
 *
 * NOTE: The script must be in the working folder!
 *
 * Ex. usage
 *
 * <bean class="app.fonts.FontSubsetter">
 *         <constructor-arg>
 *             <value>/path/to/script/dir</value>
 *         </constructor-arg>
 *         <constructor-arg>
 *             <value>/path/to/base/of/uncompressed/content</value>
 *         </constructor-arg>
 * </bean>
 **********************************************************************************************************************/
public class FontSubsetter
{
    /**
     * Lines beginning with this prefix are parsed as "name:count" metrics instead of being logged.
     */
    private static final String METRIC_PREFIX = "ENCOGER_METRIC: ";
    /**
     * Lines beginning with this prefix carry an absolute path the script removed.
     */
    private static final String REMOVED_PREFIX = "REMOVED_FILE: ";

    private File workDir;
    private File baseDir;

    /**
     * Extra variables merged into the script's environment; later calls to addEnvironment
     * overwrite earlier keys.
     */
    private Map<String,String> environment = new HashMap<>();
    private Logger logger = LogManager.getLogger(FontSubsetter.class);
    private MetricsCollector metrics = new MetricsCollector();

    public enum ExitStatus
    {
        /**
         * The script's exit code maps to these values; any code other than 100 or 101 means
         * failure.
         */
        INTERNAL_ERROR,    // something went wrong. Check the log.
        OK_NO_CHANGE,      // completed but didn't modify fonts.
        OK_FONTS_UPDATED;  // completed successfully AND modified embedded fonts.

        boolean isSuccess() {
            return this == OK_NO_CHANGE || this == OK_FONTS_UPDATED;
        }

        /**
         * Example: 100 gives OK_NO_CHANGE, 101 gives OK_FONTS_UPDATED, and 0 or any other code
         * gives INTERNAL_ERROR.
         */
        static ExitStatus fromInt(int intCode) {
            switch (intCode) {
                case 100:
                    return OK_NO_CHANGE;

                case 101:
                    return OK_FONTS_UPDATED;

                default:
                    return INTERNAL_ERROR;

            }
        }
    }

    public void addEnvironment(Map<String, String> inEnv)
    {
        // A null or empty map leaves the environment unchanged.
        if(inEnv == null || inEnv.isEmpty())
        {
            return;
        }

        environment.putAll(inEnv);
    }

    public FontSubsetter(File workDir, File baseDir)
    {
        super();

        this.workDir = workDir;
        this.baseDir = baseDir;
    }

    /**
     * Transforms a full path below the base folder into a relative path, or null if it can't.
     */
    private String toRelativePath(String path)
    {
        // The file separator is taken to be "/" here rather than the running system's File.separator.

        if(path == null || !path.startsWith(baseDir.getAbsolutePath()))
        {
            return null;
        }

        // Skips the separator after the base folder, then drops everything up to and including the
        // next "/". Example: with base "/tmp/test" and path "/tmp/test/book/OEBPS/a.ttf", the
        // result is "OEBPS/a.ttf".
        int startIndex = path.indexOf('/', baseDir.getAbsolutePath().length() + 1) + 1;

        // When no further "/" is found, indexOf returns -1, so startIndex becomes 0 and the whole
        // path is returned; only a trailing "/" gives null here.
        if(startIndex < 0 || startIndex >= path.length())
        {
            return null;
        }

        return path.substring(startIndex);
    }

    public ExitStatus analyze(File targetEPub)
        throws IOException, InterruptedException
    {
        // Writes the result over the input EPUB.
        return analyze(targetEPub, targetEPub);
    }

    public ExitStatus analyze(File targetEPub, File destinationEPub)
        throws IOException, InterruptedException
    {
        // Subsetting is on by default, which adds the -p flag.
        return analyze(targetEPub, destinationEPub, true);
    }

    public ExitStatus analyze(File targetEPub, File destinationEPub, boolean subset)
            throws IOException, InterruptedException
    {
        return analyze(targetEPub, destinationEPub, subset, null);
    }

    /**
     * removedFiles may be null, in which case REMOVED_FILE lines are logged like any other output.
     */
    public ExitStatus analyze(File targetEPub, File destinationEPub, boolean subset, List<String> removedFiles)
            throws IOException, InterruptedException
    {
        // Paths are passed as positional parameters so the shell doesn't interpret them.
        String command[] = new String[] {
            "bash", "-c", "cd \"$1\"; ./analyzeEPub.sh \"$2\" \"$3\" -d \"$4\" -s -f" + (subset ? " -p" : ""),
            "bash", workDir.getPath(), targetEPub.getAbsolutePath(), destinationEPub.getAbsolutePath(), baseDir.getAbsolutePath()
        };

        // Merge stderr and stdout into one stream. We don't need to tell them apart, since everything that
        // isn't a metric or a removed file goes to the log, and a single stream can't stall on a full
        // stderr buffer while stdout is being read.
        ProcessBuilder tb = new ProcessBuilder(command).redirectErrorStream(true);
        // Entries in this map override any inherited variables with the same name.
        if(!environment.isEmpty())
        {
            tb.environment().putAll(environment);
        }

        Process tokay = tb.start();
        BufferedReader statusStream = new BufferedReader(new InputStreamReader(tokay.getInputStream()));

        String line;

        // The stream is read to its end before waitFor, so the script can't block on a full output
        // pipe.
        while((line = statusStream.readLine()) != null) {
            if (line.startsWith(METRIC_PREFIX)) {
                // Add the statistics reported by the script to the collected metrics.

                String[] pairs = line.substring(line.indexOf(' ') + 1).split(":");

                // Expects exactly "name:number" after the prefix; a non-numeric count throws
                // NumberFormatException and leaves the process unwaited.
                metrics.increment(pairs[0], Integer.parseInt(pairs[1]));
            }
            else if (removedFiles != null && line.startsWith(REMOVED_PREFIX)){
                // Collect the files the script removed, as paths relative to the base folder.
                String filePath = toRelativePath(line.substring(line.indexOf(' ') + 1));

                // Paths outside the base folder are dropped silently.
                if(filePath != null)
                {
                    removedFiles.add(filePath);
                }

            }
            else {
                logger.log(Level.INFO, line);
            }
        }
        statusStream.close();

        ExitStatus response = ExitStatus.fromInt(tokay.waitFor());

        // Adds 1 to errorStatus only on failure; the zero increment still keeps the counter
        // present for reporting.
        metrics.increment("errorStatus", response == ExitStatus.INTERNAL_ERROR ? 1 : 0);
        // Reporting also resets every counter, so each analyze call reports only its own run.
        metrics.report();

        return response;
    }

    public static void main(String [] args)
        throws IOException, InterruptedException
    {
        // Very simple wrapper for manual testing

        Configurator.initialize(new DefaultConfiguration());
        Configurator.setRootLevel(Level.INFO);

        FontSubsetter tk = new FontSubsetter(new File("/rhel5pdi/home/jdoe/.workspaces/encoger/src/Encoger/build/bin"), new File("/tmp/test/"));

        ExitStatus status = tk.analyze( new File("/home/jdoe/test-content/latin-bulk-embedded-fonts/tested/B000FCK4WC.epub"),
                                        new File("/tmp/subset.epub"));

        System.out.println("Subsetter response: " + status);

        status = tk.analyze( new File("/home/jdoe/test-content/latin-bulk-embedded-fonts/tested/B000Q67J3O.epub"),
                             new File("/tmp/subset.epub"));

        System.out.println("Subsetter response: " + status);
    }
}
