/*
 * Command-line entry for the content dumper. It validates the input file, the dump type and an
 * empty output directory, in that order, and passes them to MobiContentDumperRunner. Any failed
 * check throws IllegalArgumentException, or NullPointerException from Validate.notNull, and stops
 * the program before the tool runs.
 */
package com.amazon.mobi.dump;

import com.amazon.mobi.config.MobiFileType;

import java.io.File;

import org.apache.commons.lang3.Validate;

/**
 * Main driver for the mobi content dumper
 */
public class MobiContentDumperMain {
    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            printUsage();
            return;
        }

        File sourceFile = validateInputFile(args[0]);
        MobiFileType fileType = parseFileType(args[1]);
        File outputDir = validateOutputDir(args[2]);

        new MobiContentDumperRunner(sourceFile, fileType, outputDir).run();
    }

    private static File validateOutputDir(String path) {
        File outputDir = new File(path);
        Validate.isTrue(outputDir.isDirectory(), "Output Directory should exists");
        // The directory must have no entries at all, hidden files included.
        Validate.isTrue(outputDir.list().length == 0, "Output directory should be clean");
        return outputDir;
    }

    private static MobiFileType parseFileType(String type) {
        // The type argument must be the dump string, "dump_mobi7" or "dump_mobi8", not the enum
        // constant's name.
        MobiFileType mobiFileType = MobiFileType.getEMobiFileTypeFromStr(type);
        Validate.notNull(mobiFileType, "Invalid input mobi file type: " + type);
        return mobiFileType;

    }

    private static File validateInputFile(String path) {
        File inputFile = new File(path);
        Validate.isTrue(inputFile.isFile(), "Input mobi file should exist");
        return inputFile;
    }

    private static void printUsage() {
        System.out.println("Usage: <input-file-path> <file-type> <output-directory>");
    }
}
