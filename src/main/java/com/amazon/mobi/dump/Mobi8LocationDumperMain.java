/*
 * Command-line entry for the location dumper: it checks that exactly two arguments name an
 * existing input file and an existing output directory, then hands them to LocationDumperRunner.
 */
package com.amazon.mobi.dump;

import java.io.File;

import org.apache.commons.lang3.Validate;

/**
 * Main driver for the mobi location dumper
 */
public final class Mobi8LocationDumperMain {
    private Mobi8LocationDumperMain() {
    }

    public static void main(String[] args) throws Exception {
        // A wrong argument count prints the usage line and returns without running anything.
        if (args.length != 2) {
            printUsage();
            return;
        }

        File inputFile = resolveInputFile(args[0]);
        File outputDir = resolveOutputDir(args[1]);

        new LocationDumperRunner(inputFile, outputDir).run();
    }

    private static File resolveOutputDir(String path) {
        File outputDir = new File(path);
        // Validate.isTrue throws IllegalArgumentException, so a bad path ends main before the
        // dumper starts.
        Validate.isTrue(outputDir.isDirectory(), "Output Directory should exists");
        return outputDir;
    }

    private static File resolveInputFile(String path) {
        File inputFile = new File(path);
        Validate.isTrue(inputFile.isFile(), "Input mobi file should exist");
        return inputFile;
    }

    private static void printUsage() {
        System.out.println("Usage: <input-file-path> <output-directory>");
    }
}
