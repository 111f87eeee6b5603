/*
 * Static helpers for file handling: deleting, creating, renaming, copying, moving and listing
 * files by name suffix, reading and writing lists of lines, parsing and reformatting dates,
 * null-tolerant string checks and command-line argument filtering. Several file operations report
 * failure as CodedException with a numeric code, the cause or null, and the paths involved. The
 * class keeps no state beyond two constants. copyNamedFiles and listFilesInDirectory build on
 * listFileNames, and normalizeDate tries reformatDate, which calls parseDate, with a fixed series
 * of source patterns.
 */
package com.amazon.N.fileutil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * Holds only static methods and constants, so there is no instance state to set up.
 */
public class FileUtil {
    /**
     * Target pattern for normalizeDate: four-digit year, two-digit month and two-digit day with no
     * separators.
     */
    private static final String dateFormat = "yyyyMMdd";
    /**
     * Compiled once and reused; matches() requires the whole string, so "M0D" must be followed by
     * exactly ten digits and nothing else.
     */
    private static final Pattern idPattern = Pattern.compile("M0D[0-9]{10}");

    public static boolean isLinux() {
        // Exact comparison, so only an os.name of precisely "Linux" counts.
        return "Linux".equals(System.getProperty("os.name"));
    }

    public static boolean isWindows() {
        // Substring test, so any os.name containing "Windows" counts.
        return System.getProperty("os.name").indexOf("Windows") != -1;
    }

    /**
     * Checks if the given string, ignoring case, is "M0D" followed by a 10 digit decimal number.
     */
    @Deprecated
    public static boolean isValidId(String id) {
        // Uppercasing first makes the "M0D" prefix case-insensitive; for example "m0d0123456789"
        // matches, and the digits are unaffected.
        return idPattern.matcher(id.toUpperCase()).matches();
    }

    /**
     * Returns true if a == b or if a.equals(b)
     */
    public static boolean equalsNullSafe(Object a, Object b) {
        // Two nulls are equal through ==; a null a with a non-null b gives false; otherwise
        // a.equals decides.
        return a == b || (a != null && a.equals(b));
    }
    public static boolean equalsIgnoreCaseSafe(String a, String b) {
        // Same null handling as equalsNullSafe; equalsIgnoreCase returns false when b is null.
        return a == b || (a != null && a.equalsIgnoreCase(b));
    }
    public static boolean isBlank(String input) {
        // trim drops leading and trailing characters up to and including space, so whitespace-only
        // input counts as blank.
        return null == input || input.trim().length() == 0;
    }

    /**
     * Removes path and everything beneath it
     *
     * @return true if completely successful
     */
    public static boolean deleteRecursively(File path) {
        boolean result = true;
        if (path.isDirectory()) {
            for (File subdir : path.listFiles()) {
                // Children are deleted before their parent, and &= keeps going through the
                // remaining children after a failure so as much as possible is removed.
                result &= deleteRecursively(subdir);
            }
        }
        // The path itself is only attempted when everything beneath it went; a missing path makes
        // delete return false.
        if (result) {
            result &= path.delete();
        }
        return result;
    }

    /**
     * delete multiple files recursively.
     *
     * @throws CodedException if a file could not be deleted and still exists
     */
    public static void deleteAll(Collection<File> files) throws CodedException {
        for (File f : files) {
            if (!deleteRecursively(f)) {
                // A failed delete only counts as an error if the file is still there, so files
                // that were already absent are tolerated; the loop stops at the first real
                // failure, leaving later files untouched.
                if (f.exists()) {
                    throw new CodedException(6600, null, f.getAbsolutePath());
                }
            }
        }
    }

    /**
     * delete a singular file.
     *
     * @throws CodedException if the file could not be deleted
     */
    public static void deleteFile(File file) throws CodedException {
        // Not recursive: a non-empty directory or a missing file makes delete return false and
        // raises code 6600.
        if (!file.delete()) {
            throw new CodedException(6600, null, file.getAbsolutePath());
        }
    }

    public static void ensureDirectory(File dirPath) throws CodedException {
        // An existing path is left as it is; mkdirs also creates any missing parent directories.
        if (!dirPath.exists()) {
            if (!dirPath.mkdirs()) {
                throw new CodedException(5480, null, dirPath.getAbsolutePath());
            }
        }
    }

    /**
     * Creates new Empty file
     *
     * @throws CodedException if the file already exists or could not be created
     */
    public static void createFile(File file) throws CodedException {

        try {
            // createNewFile returns false when the file already exists, which is reported with the
            // same code 5483 as an I/O failure.
            if (!file.createNewFile()) {
                throw new CodedException(5483, null, file.getAbsolutePath());
            }
        } catch (IOException e) {
            throw new CodedException(5483, e, file.getAbsoluteFile());
        }
    }


    /**
     * Rename file to a new File
     */
    public static void renameFile(File sourcefile, File destFile) throws CodedException {
        // File.renameTo is platform-dependent, for example when moving across file systems; any
        // false result becomes code 5484 with both paths.
        if (!sourcefile.renameTo(destFile)) {
            throw new CodedException(5484, null, sourcefile.getAbsolutePath(), destFile.getAbsolutePath());
        }
    }

    /**
     * Copy file by source and dest.
     */
    public static void copyFile(File src, File dst) throws CodedException {
        try {
            // Any IOException from Commons IO becomes code 4777 carrying the cause and both paths.
            FileUtils.copyFile(src, dst);
        } catch (IOException e) {
            throw new CodedException(4777, e, src.getAbsolutePath(), dst.getAbsolutePath());
        }
    }

    /**
     * Copy file using source and dest paths.
     */
    public static void copyFileByPath(String source, String dest) throws CodedException {
        copyFile(new File(source), new File(dest));
    }

    public static void copyNamedFiles(String sourceDir, String pattern, String destDir) throws CodedException {

        // The pattern argument is used as a plain suffix on the path, not a regex or glob, and
        // only the top level of sourceDir is searched.
        List<String> fileNames = listFileNames(sourceDir, pattern);
        for (String fileName : fileNames) {
            File source = new File(sourceDir + "/" + fileName);
            File dest = new File(destDir + "/" + fileName);
            // Files keep their names in destDir; the first failing copy stops the loop, and
            // earlier copies stay in place.
            copyFile(source, dest);
        }

    }


    /**
     * Reads all the lines from a file
     *
     * @throws java.io.IOException
     */
    @SuppressWarnings("unchecked")
    public static List<String> readLines(File file) throws IOException {
        // This overload reads with the platform default charset.
        return FileUtils.readLines(file);
    }

    public static void writeLines(File file, List<String> lines, boolean append) throws IOException {
        // append chooses between extending the file and truncating it; FileWriter encodes with the
        // platform default charset.
        BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file, append));
        for (String line : lines) {
            // Every line, including the last, ends with "\n" whatever the platform.
            bufferedWriter.write(line + "\n");
        }
        bufferedWriter.flush();
        bufferedWriter.close();
    }

    public static List<String> readLinesFromPath(String pathToFile) throws IOException {
        return readLines(new File(pathToFile));
    }

    /**
     * Reads all the lines from a resource file in the current classpath
     *
     * @throws IOException
     */
    public static List<String> readResourceLines(String resourcePath) throws IOException {
        // Resolved through the system class loader, so the path is relative to the classpath root
        // with no leading slash.
        InputStream s = ClassLoader.getSystemClassLoader().getResourceAsStream(resourcePath);
        List<String> ret = new ArrayList<String>();

        // Decoded with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(s));
        String line;
        while ((line = reader.readLine()) != null) {
            ret.add(line);
        }
        reader.close();
        return ret;
    }

    /**
     * Moves each file into the destination directory, creating it if needed.
     *
     * @throws CodedException if a file could not be moved
     */
    public static void moveFilesToDirectory(List<File> files, File destination) throws CodedException {
        for (File file : files) {
            try {
                // The true flag creates the destination directory if needed; the first failure
                // stops the loop with earlier files already moved.
                FileUtils.moveFileToDirectory(file, destination, true);
            } catch (IOException e) {
                throw new CodedException(4501, e, file.getAbsolutePath(), destination.getAbsolutePath());
            }
        }
    }

    /**
     * Lists recursively all the files under directory that have fileSuffix.
     * If directory is a plain file, it is returned alone.
     */
    public static List<File> listFilesWithSuffix(File directory, String fileSuffix) {
        List<File> newFiles = new ArrayList<File>();
        // A plain file is returned alone whatever its suffix, and a path that does not exist gives
        // an empty list.
        if (!directory.isDirectory()) {
            if (directory.isFile()) {
                newFiles.add(directory);
            }
            return newFiles;
        }

        File[] files = directory.listFiles();
        for (File f : files) {
            if (f.isDirectory()) {
                newFiles.addAll(listFilesWithSuffix(f, fileSuffix));
            } else if (f.getAbsolutePath().endsWith(fileSuffix) && f.isFile()) {
                newFiles.add(f);
            }
        }
        // Sorted by File's natural path order at every level of recursion, so the top-level call
        // returns one ordered list.
        Collections.sort(newFiles);

        return newFiles;
    }

    public static List<String> listFileNames(String directory, final String fileSuffix) {
        File dir = new File(directory);
        File[] files = dir.listFiles();
        List<String> newFiles = new ArrayList<String>();
        // A missing path or a plain file yields an empty list.
        if (!dir.isDirectory()) {
            return newFiles;
        }

        for (File f : files) {
            if (f.getAbsolutePath().endsWith(fileSuffix) && f.isFile()) {
                // Only the bare name is kept, and subdirectories are not descended into.
                newFiles.add(f.getName());
            }
        }

        Collections.sort(newFiles);
        return newFiles;
    }

    /**
     * @return files under specified directory with fileSuffix, sorted by name
     */
    public static List<File> listFilesInDirectory(File directory, final String fileSuffix) {
        // Listing uses the absolute path, but results are built from the given directory, so a
        // relative directory yields relative Files.
        List<String> fileNames = listFileNames(directory.getAbsolutePath(), fileSuffix);
        List<File> result = new ArrayList<File>();
        for (String fileName : fileNames) {
            File f = new File(directory, fileName);
            result.add(f);

        }
        return result;
    }

    /**
     * @return The local host canonical name.
     */
    public static String localHostName() throws CodedException {
        try {
            // The canonical name is a best-effort lookup and can come back as an IP address
            // literal.
            return InetAddress.getLocalHost().getCanonicalHostName();
        } catch (UnknownHostException uhe) {
            throw new CodedException(4500, uhe);
        }
    }

    /**
     * Takes a string like my_file_name.3.ext-0 and returns the string up to the first '-'
     * following the last '.' (my_file_name.3.ext)
     *
     * @return "" if there is no '.', the input string if no '-' follows the last '.',
     * otherwise input string trimmed up to and not including that '-'.
     */
    public static String stripVersionSuffix(String inputString) {
        // For "my_file_name.3.ext-0" the last '.' is at 14 and the first '-' after it at 18,
        // giving "my_file_name.3.ext"; "a-b.txt" has no '-' after its '.', so it comes back
        // unchanged.
        int idx = inputString.lastIndexOf('.');
        if (idx >= 0) {
            int verIdx = inputString.indexOf("-", idx);
            return (verIdx >= 0) ? inputString.substring(0, verIdx) : inputString;
        } else {
            return "";
        }
    }

    /**
     * Ensure that the specified date is in the format YYYYMMDD. Make several attempts to tweak it into that format
     * if it is not.
     *
     * @throws java.text.ParseException
     */
    public static String normalizeDate(String date) throws ParseException {
        try {
            // Patterns are tried in this order and the first that parses wins; if the final one
            // also fails, its ParseException propagates.
            return reformatDate(date, "MM/dd/yy", dateFormat);
        } catch (ParseException e) {
            try {
                return reformatDate(date, "MM/dd/yyyy", dateFormat);
            } catch (ParseException e2) {
                try {
                    return reformatDate(date, "MM,dd,yy", dateFormat);
                } catch (ParseException e3) {
                    try {
                        return reformatDate(date, "MM,dd,yyyy", dateFormat);
                    } catch (ParseException e4) {
                        try {
                            return reformatDate(date, "MM.dd.yy", dateFormat);
                        } catch (ParseException e5) {
                            try {
                                return reformatDate(date, "MM.dd.yyyy", dateFormat);
                            } catch (ParseException e6) {
                                try {
                                    return reformatDate(date, "M.dd.yy", dateFormat);
                                } catch (ParseException e7) {
                                    try {
                                        return reformatDate(date, "M.dd.yyyy", dateFormat);
                                    } catch (ParseException e8) {
                                        try {
                                            return reformatDate(date, "M,d,yy", dateFormat);
                                        } catch (ParseException e9) {
                                            return reformatDate(date, "M,d,yyyy", dateFormat);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * @throws java.text.ParseException
     */
    public static String reformatDate(String date, String sourceFormat, String destFormat) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(destFormat);
        // Parses with sourceFormat, then formats with destFormat, both in the default locale and
        // time zone.
        Date sourceDate = parseDate(date, sourceFormat);
        return format.format(sourceDate);
    }

    /**
     * @throws java.text.ParseException
     */
    public static Date parseDate(String date, String format) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // parse(String) reads from the start and ignores trailing text, and SimpleDateFormat is
        // lenient by default, so out-of-range fields roll over.
        return sdf.parse(date);
    }

    /**
     * @throws java.text.ParseException
     */
    public static String formatDate(Date date, String format) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    public static java.util.Date maxDate(java.util.Date a, java.util.Date b) {
        // A null b returns a, even when a is null; a null a with a non-null b returns b; equal
        // dates return b.
        return (null == b || (null != a && a.after(b))) ? a : b;
    }

    public static Date addDays(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Works in the default time zone, so a day across a daylight-saving change may not be 24
        // hours; negative values move backwards.
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    public static Date addHours(Date date, int hours) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Negative values move backwards; the calendar carries the change into the date.
        cal.add(Calendar.HOUR_OF_DAY, hours);
        return cal.getTime();
    }

    public static String[] filterOverrideArgs(String[] args) {
        List<String> result = new ArrayList<String>();
        int i = 0;
        while (i < args.length) {
            // The four flags match case-insensitively, and each one keeps the argument after it as
            // its value; other arguments are dropped. For example,
            // ["--root","/x","-v","--realm","r"] gives ["--root","/x","--realm","r"].
            if (args[i].equalsIgnoreCase("--override") || args[i].equalsIgnoreCase("--root") ||
                    args[i].equalsIgnoreCase("--realm") || args[i].equalsIgnoreCase("--domain")) {
                result.add(args[i++]);
                result.add(args[i++]);
            } else {
                i++;
            }
        }

        return result.toArray(new String[result.size()]);
    }
    public static Timestamp toTimestamp(Date date) {
        // Null passes through; otherwise the millisecond value is carried over.
        return date == null ? null : new Timestamp(date.getTime());
    }
}
