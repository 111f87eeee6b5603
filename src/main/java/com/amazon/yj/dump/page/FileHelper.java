/*
 * Text-file helpers: a line-by-line equality check of two UTF-8 files, whole-file write and read
 * through Commons IO, and recursive deletion that logs failed deletes instead of throwing.
 */
package com.amazon.yj.dump.page;

import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.io.FileUtils;

public class FileHelper {

    private static final Logger2 logger = MessageLoaderFactory.getInstance();

    /**
     * Line terminators are stripped by readLine, so "a\r\nb" and "a\nb\n" both read as the lines
     * a, b and compare equal; only line text and line count matter.
     */
    public static boolean linesEqual(String expectedXYZ, String actualXYZ) throws IOException {
        File expected = new File(expectedXYZ); // filename
        File actual = new File(actualXYZ);       // filename
        boolean areEqual = true;
        BufferedReader br1 = null, br2 = null;
        try {
            br1 = new BufferedReader(new InputStreamReader(new FileInputStream(expected), "UTF-8")); // filename
            br2 = new BufferedReader(new InputStreamReader(new FileInputStream(actual), "UTF-8"));     // filename

            String line1 = "", line2 = "";
            // The loop stops as soon as either file runs out; a line left over in the other file
            // makes the files unequal.
            while ((line1 = br1.readLine()) != null && (line2 = br2.readLine
                ()) != null) {
                if (!line1.equals(line2)) {
                    areEqual = false;
                    break;
                }
            }
            // If the loop ended because br1 ran out, br2 was not read in that last test, so one
            // more read finds any extra line in actual; a non-null line1 here means actual ran out
            // first.
            if (areEqual && (line1 != null || br2.readLine() != null)) {
                areEqual = false;
            }
        } finally {
            // Closing in finally releases both readers even when opening actual or reading throws.
            if (br1 != null) {
                br1.close();
            }
            if (br2 != null) {
                br2.close();
            }
        }
        return areEqual;
    }

    ///////////////// WRITING

    public static void writeFile(String filename, String contents) throws IOException {
        // Uses the Commons IO overload without a charset, so the platform default encoding
        // applies, unlike the UTF-8 reading in linesEqual.
        FileUtils.writeStringToFile(new File(filename), contents);
    }


    public static String readFileOrNull(File file) throws IOException {
        // Null covers both a missing path and a directory.
        return file.isFile() ? FileUtils.readFileToString(file) : null;
    }

    /**
     * A missing path returns without error; children are deleted before their directory so it is
     * empty by then, and a failed delete is only logged, never thrown.
     */
    public static void deleteRecursively(String path) throws IOException {
        File f = new File(path);
        if (f == null || !f.exists()) {
            return;
        }
        if (f.isFile()) {
            if(!f.delete()) logger.log(MessageCode.YJ_ADAPTER_INFO_DEBUG, "Deleting file " + path + " failed.");
        } else if (f.isDirectory()) {
            for (File child : f.listFiles()) {
                deleteRecursively(child.getAbsolutePath());
            }
            if(!f.delete()) logger.log(MessageCode.YJ_ADAPTER_INFO_DEBUG, "Deleting file " + path + " failed.");
        }
    }
}
