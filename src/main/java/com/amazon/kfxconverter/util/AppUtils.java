package com.amazon.kfxconverter.util;

import com.amazon.common.io.FileUtilities;
import com.amazon.kfxconverter.app.ConversionOptions;
import com.amazon.kfxconverter.command.JavaCommand;
import com.amazon.kfxconverter.log.ConversionLogWriter;
import com.amazon.kfxconverter.metrics.ConversionStep;
import com.amazon.kfxconverter.metrics.StepResult;
import com.amazon.kfxconverter.process.tasks.ProcessTask;
import com.amazon.kfxconverter.results.BookResult;
import com.amazon.kfxconverter.types.FileType;
import com.amazon.kfxconverter.types.OsType;
import com.amazon.kfxconverter.util.javapath.AltJreJavaPath;
import com.amazon.kfxconverter.util.javapath.JdkJavaPath;
import com.amazon.kfxconverter.util.javapath.JreJavaPath;
import com.amazon.codes.LanguageDetector;
import com.amazon.lang.LanguageGroups;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.g.a.layout.LanguageDetectionException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AppUtils {

    private static final String INITIAL_HEAP_OPTION = "-Xms512m";
    private static final String STACK_SIZE_OPTION = "-Xss8m";
    private static final String GC_OPTION = "-XX:+UseParallelGC";
    private static final String TOOLS_BIN_DIR = "/apollo/env/YJConversionTools/bin";

    /**
     * This method detects Operating System and returns path of bundled java runtime environment.
     *
     * @param ackDir deployment package root directory
     * @return java executable path
     * @throws Exception if JRE could not be found.
     */
    public static String getJrePath(String ackDir) throws Exception {
        String jre = "";
        String os = System.getProperty("os.name").toLowerCase();
        // The same os.name substring tests are used for OS detection here, in createJvmRunner, in
        // run and in detectOs, so an OS matches the same branch in each of them.
        if (os.indexOf(OsType.WIN.getValue()) >= 0) {
            jre = new AltJreJavaPath(ackDir).getPath();
        } else if (os.indexOf(OsType.MAC.getValue()) >= 0) {
            jre = new JreJavaPath(ackDir).getPath();
        } else if (os.indexOf(OsType.LINUX.getValue()) >= 0) {
            jre = new JdkJavaPath(ackDir).getPath();
        }

        // An empty string means either no OS matched or the path lookup found nothing; both cases
        // are reported as one error.
        if (jre.isEmpty()) {
            throw new Exception("No JRE found");
        } else {
            return jre;
        }
    }

    /**
     * This method creates a directory pointed by the name parameter.
     * Is used to make a directory inside the temp directory.
     *
     * @param tmpDirPath temporary directory path
     * @param name       the name of the directory to be created.
     * @return the absolute path of the directory.
     */
    public static String createDirectory(String tmpDirPath, String name) throws IOException {
        File tmpDir = new File(tmpDirPath);
        // The mkdirs results are ignored; an existing directory is accepted and its path is
        // returned.
        tmpDir.mkdirs();

        String dir = tmpDir.getAbsolutePath() + File.separator + name;
        File convDir = new File(dir);
        convDir.mkdirs();

        return convDir.getAbsolutePath();
    }

    /**
     * This method creates a file pointed by the name parameter.
     * Is used to make a file inside the temp directory.
     *
     * @param tmpDirPath temporary directory path
     * @param name       the name of the file to be created.
     * @return the file path, or null if the file could not be created.
     */
    public static String createFile(String tmpDirPath, String name) {
        try {
            File tmpDir = new File(tmpDirPath);
            tmpDir.mkdirs();

            String dir = tmpDir.getAbsolutePath() + File.separator + name;
            File convDir = new File(dir);
            // If the file already exists it is kept unchanged and its path is still returned.
            convDir.createNewFile();

            return convDir.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * This method gets the file name without the extension
     *
     * @return file name without file extension
     */
    public static String getFileNameWithoutExtension(String file) {
        // Throws StringIndexOutOfBoundsException when the name has no '.', because lastIndexOf
        // returns -1.
        file = file.substring(file.lastIndexOf(File.separator) + 1);
        return file.substring(0, file.lastIndexOf('.'));
    }

    /**
     * This method returns classpath of the jars.
     * It detects operating system and returns classpath.
     *
     * @param rootDir deployment package root directory.
     * @return classpath of the jars.
     */
    public static String getClasspath(String rootDir) {
        String classpath = "";
        String os = System.getProperty("os.name").toLowerCase();
        if (os.indexOf("windows") >= 0) {
            classpath = rootDir + File.separator + "lib" + File.separator + "*" + ";";

        } else if (os.indexOf("mac") >= 0) {
            File libDir = new File(rootDir + File.separator + "lib");
            String libList = "";
            File[] listFiles = libDir.listFiles();
            for (int i = 0; i < listFiles.length; i++) {
                if (listFiles[i].isFile()) {
                    libList += listFiles[i].getAbsolutePath() + ":";
                }
            }
            // Drops the trailing ':'. If lib contains no files this throws, and if lib is missing,
            // listFiles returns null first.
            classpath = libList.substring(0, libList.length() - 1);
        } else {
            classpath = rootDir + File.separator + "lib" + File.separator + "*";
        }

        return classpath;
    }

    /**
     * This method gets the options suitable to the OS and
     * creates a {@link JavaCommand} based on the parameters.
     *
     * @param rootDir    deployment package root directory.
     * @param className  the fully-qualified name of the main class.
     * @param classpath  classpath of the jars.
     * @param libPathDir the path of the lib directory.
     * @return the {@link JavaCommand} object.
     */
    public static JavaCommand createJvmRunner(String rootDir, String className, String classpath, String libPathDir) throws Exception {

        JavaCommand proc = null;
        String os = System.getProperty("os.name").toLowerCase();
        List<String> options = new ArrayList<>();
        // Options common to all platforms come first, and the platform-specific ones are appended
        // after them.
        options.add("-Djava.library.path=" + libPathDir);
        options.add("-DImageComparator.root=" + TOOLS_BIN_DIR);
        options.add(INITIAL_HEAP_OPTION);
        options.add(STACK_SIZE_OPTION);
        options.add(GC_OPTION);

        if (os.indexOf(OsType.WIN.getValue()) >= 0) {
            options.add("-Dklibname=shared");
            // Only Windows gets a fixed maximum heap; other platforms use the JVM default.
            options.add("-Xmx1024m");
        } else if (os.indexOf(OsType.MAC.getValue()) >= 0) {
            options.add("-Dklibname=shared");
        }

        proc = new JavaCommand(rootDir, className, classpath, options);
        return proc;
    }

    /**
     * This method moves the directory from sourceDir to targetDir
     *
     * @param sourceDir source directory.
     * @param targetDir target directory.
     * @throws IOException
     */
    public static void moveDir(String sourceDir, String targetDir) throws IOException {
        File srcDir = new File(sourceDir);
        File destDir = new File(targetDir);

        FileUtils.moveDirectory(srcDir, destDir);
    }

    /**
     * This method reads the metrics JSON file
     * and returns its root JSON object.
     *
     * @param convFile metrics JSON file
     * @return the root JSON object
     * @throws Exception if the file does not exist or cannot be parsed
     */
    public static JsonObject readMetricsJson(String convFile) throws Exception {
        String CHARSET = "UTF-8";
        File sourceFile = new File(convFile);
        if (!sourceFile.exists()) {
            throw new Exception("Metrics JSON file does not exist : " + convFile);
        }

        JsonElement rootJson = null;
        FileInputStream fis = null;
        InputStreamReader isr = null;
        try {
            fis = new FileInputStream(sourceFile);
            isr = new InputStreamReader(fis, CHARSET);
            // The parse result is the root element; getAsJsonObject() below converts it to the
            // object type returned.
            rootJson = JsonParser.parseReader(isr);

        } catch (JsonIOException | JsonSyntaxException | FileNotFoundException | UnsupportedEncodingException e) {
            throw new Exception("Exception while parsing metrics JSON", e);
        } finally {
            // If the FileInputStream constructor throws, isr is still null here, so this line
            // throws a NullPointerException that hides the original exception.
            isr.close();
            fis.close();
        }

        return rootJson.getAsJsonObject();
    }

    /**
     * This method returns the file extension for the file
     *
     * @param file path of the file.
     * @return extension of the file.
     */
    public static String getFileExtension(String file) {
        // Without a '.', the whole string is returned as the extension, because lastIndexOf
        // returns -1.
        return file.substring(file.lastIndexOf('.') + 1, file.length());
    }

    /**
     * This method checks whether a file has a particular extension
     *
     * @param file      path of the file.
     * @param extension extension of the file.
     * @return true if file has the extension specified as parameter, else false.
     */
    public static boolean hasExtension(String file, String extension) {
        if (extension.equalsIgnoreCase(getFileExtension(file))) {
            return true;
        }
        return false;
    }

    /**
     * This method will recursively delete a directory and its content
     *
     * @param dir to be deleted
     * @throws IOException
     */
    public static void deleteDir(File dir) throws IOException {
        FileUtils.deleteDirectory(dir);
    }

    /**
     * Recursive file search: find the file with the requested extensions.
     *
     * @param rootDir         root directory of the search
     * @param preferredExtSet extension of the file to be searched.
     * @return file path.
     */
    public static String findFileRecursively(String rootDir, String... preferredExtSet) {
        // listFiles returns null if rootDir is not a directory, and the loop then throws a
        // NullPointerException.
        File[] files = new File(rootDir).listFiles();
        ArrayList<File> directories = new ArrayList<>();

        // Looking at local directory first
        for (File f : files) {

            // don't recurse into sub-directories yet
            if (f.isDirectory()) {
                // store directory list for later recursion
                directories.add(f);
                continue;
            } else {
                for (String ext : preferredExtSet) {
                    if (hasExtension(f.getAbsolutePath(), ext)) {
                        return f.getAbsolutePath();
                    }
                }
            }
        }

        // Search in the sub-directories recursively
        for (File d : directories) {
            // Returns the first match in directory listing order; listing order is not defined by
            // the file system API.
            String path = findFileRecursively(d.getAbsolutePath(), preferredExtSet);
            if (path != null) {
                return path;
            }
        }

        return null;
    }

    /**
     * Search only under the selected folder: is not going to recurse into sub-directories.
     *
     * @param rootDir root directory of the search
     * @param ext     extension of the file to be searched.
     * @return file path.
     */
    public static String findFileInDir(String rootDir, String ext) {

        File[] files = new File(rootDir).listFiles();

        for (File f : files) {
            if (f.isFile() && hasExtension(f.getAbsolutePath(), ext)) {
                return f.getAbsolutePath();
            }
        }

        return null;
    }

    /**
     * Calculates the total size of the files under the selected folder.
     *
     * @param directory root directory which contains the files.
     * @return size of the directory in bytes.
     */
    public static long directorySize(File directory) {
        long length = 0;

        // Recurses into every non-file entry. A special file that is not a directory makes
        // listFiles return null, which causes a NullPointerException.
        for (File file : directory.listFiles()) {
            if (file.isFile()) {
                length += file.length();
            } else {
                length += directorySize(file);
            }
        }

        return length;
    }

    /**
     * Returns the size in bytes of the file at the given path. Returns 0 if the path is null or the file doesn't exist.
     *
     * @param filePath path of the file
     */
    public static long fileSize(String filePath) {
        if (filePath == null) {

            return 0;
        }
        File file = new File(filePath);
        if (!file.exists()) {

            return 0;
        }

        return file.length();
    }

    public static void init() {
    }

    /**
     * This method deletes the temporary directories and exit.
     *
     * @param conversionOptions object which contains all the conversion details.
     */
    public static void exitAndCleanup(ConversionOptions conversionOptions) {
        // In debug mode the temporary directory is kept so it can be inspected; delete failures
        // are ignored.
        if (!conversionOptions.debug) {
            try {
                deleteDir(new File(conversionOptions.convTmpDir));
            } catch (IOException e) {
            }
        }

        // Always exits with status 0, even after a failed cleanup.
        System.exit(0);
    }

    /**
     * This method merges two classpaths
     */
    public static String joinClasspath(String cp1, String cp2) {
        String os = System.getProperty("os.name").toLowerCase();
        String sep = ":";
        // Uses the platform classpath separator: ';' on Windows and ':' elsewhere.
        if (os.indexOf("windows") >= 0) {
            sep = ";";
        }

        return cp1 + sep + cp2;
    }

    /**
     * This method checks whether a file has a HTML extension
     *
     * @param file path of the file.
     * @return true if file has the HTML extension, else false.
     */
    public static boolean isHtmlFile(String file) {
        return hasExtension(file, FileType.HTML.getValue()) || hasExtension(file, FileType.XHT.getValue()) || hasExtension(file, FileType.XHTML.getValue()) || hasExtension(file, FileType.HTM.getValue());
    }

    /**
     * This method checks whether the given language, or when none is given the language
     * detected from the file, belongs to one of the supported language groups.
     *
     * @param file     Path of the file.
     * @param language language of the input file.
     * @return true if the language is supported, else false.
     */
    public static boolean isSupportedMediaFile(String file, String language) throws LanguageDetectionException {
        // A given language is checked as it stands, without lowercasing; only a detected language
        // is lowercased.
        if (StringUtils.isNotEmpty(language)) {
            return LanguageGroups.isInAnyGroup(language);
        } else {
            LanguageDetector detector = LanguageDetector.getLanguage();
            detector.setText(new StringReader(FileUtilities.readContent(file)));
            LanguageDetector.Match[] matches = detector.recognize();
            language = matches == null ? null : matches[0].language;

            if (language != null && LanguageGroups.isInAnyGroup(language.toLowerCase())) {
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * This method adds the result of each task to the {@link ConversionLogWriter}.
     * The combined position map / location map step is recorded as two separate steps.
     *
     * @param clw   {@link ConversionLogWriter} object which will be mutated and update.
     * @param tasks list of tasks performed as part of the conversion.
     */
    public static void addProcessResults(ConversionLogWriter clw, List<ProcessTask> tasks) {
        StepResult stepResult;
        for (ProcessTask task : tasks) {
            if (task == null) {
                continue;
            }
            stepResult = task.getStats();

            // One combined task produces two log entries, one for the position map and one for the
            // location map.
            if (stepResult.getStep() == ConversionStep.CREATEPOSMAPLOCMAP) {
                // The cast happens before the null check; casting null is allowed, so a null
                // result is skipped without an error.
                BookResult bookResult = (BookResult) task.getResult();
                // A task without a result is skipped entirely for this step.
                if (task.getResult() == null) {
                    continue;
                }

                clw.addResult(ConversionStep.CREATEPOSMAP, bookResult.getHeader());
                clw.addResult(ConversionStep.CREATELOCMAP, bookResult.getBody());
            } else {
                clw.addResult(stepResult.getStep(), task.getResult());
            }
        }
    }

    /**
     * Wrapper for creating a {@link JSONObject} object from a UTF-8 text file
     *
     * @param filePath path of the file
     * @return the parsed object
     * @throws Exception if the file cannot be read or parsed
     */
    public static JSONObject parseFile(String filePath) throws Exception {
        // The reader is not closed here and stays open as long as the returned object uses it.
        JSONTokener reader = new JSONTokener(new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "UTF-8")));
        return new JSONObject(reader);
    }

    /**
     * This method detect the operating system
     * and returns the OS type.
     *
     * @return OS type of the system where the processor is running.
     */
    public static OsType detectOs() {
        String os = System.getProperty("os.name").toLowerCase();
        if (os.indexOf(OsType.WIN.getValue()) >= 0) {
            return OsType.WIN;
        } else if (os.indexOf(OsType.MAC.getValue()) >= 0) {
            return OsType.MAC;
        } else if(os.indexOf(OsType.LINUX.getValue()) >= 0) {
            return OsType.LINUX;
        } else {
            return OsType.UNDEFINED;
        }
    }

}
