/*
 * Command-line entry point that reads a yj file path and an output path, collects optional flags
 * from the third argument onward, and passes them to DumpWriter.dumpToFile with style and text
 * dumping always switched on.
 */
package com.amazon.yj.i.dump;

import java.io.IOException;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;

/**
 * Used for dumping out yj specific objects.
 *
 */
public class DumpMain {

    private static final Logger logger = Logger.getLogger(DumpMain.class.getName());

    public static void main(final String[] args) throws IOException {

        if (args.length < 2) {
            System.out.println("Usage: <yj-file-path> <pretty-yj-file-path>");
            return;
        }
        final String yjFilePath = args[0];
        // The default path is the input's directory plus its base name without extension, but
        // args[1] always replaces it, since fewer than two arguments have already returned.
        String dumpOutputFilePath = FilenameUtils.getFullPath(yjFilePath) + FilenameUtils.getBaseName(yjFilePath) + "";
        if (args.length >= 2) {
            dumpOutputFilePath = args[1];
        }


        boolean keepStyleValues = true;
        boolean removeDuplicateSiblings = false;
        // Flags are matched exactly and in any order, and unknown arguments are ignored.
        for (int i = 2; i < args.length; i++) {
            if ("--removeStyleValues".equals(args[i])) {
                keepStyleValues = false;
            }
            if ("--removeDuplicateSiblings".equals(args[i])) {
                removeDuplicateSiblings = true;
            }
        }

        try {
            DumpWriter.dumpToFile(yjFilePath, dumpOutputFilePath, new DumpOptions(true, true, keepStyleValues, removeDuplicateSiblings));
            logger.info("Successfully wrote dump file to path: " + dumpOutputFilePath);
        } catch (final Exception ex) {
            ex.printStackTrace();
            logger.warning("Could not write the dump file: " + dumpOutputFilePath);
        }
    }
}
