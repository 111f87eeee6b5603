/*
 * Holds the converter's command line options as public fields that JCommander fills from the
 * arguments. validateParameters then derives the working paths and decides whether the arguments
 * are enough for the chosen mode. Callers read the fields directly after parsing, and convTmpDir
 * and originalInputFile only hold values once validateParameters has run.
 */
package com.amazon.kfxconverter.app;

import com.beust.jcommander.Parameter;

import java.io.File;
import java.util.logging.Logger;

/**
 * The command line options of KFXGenApp, read by the app and its tasks. Paths are set by the
 * parser; originalInputFile and convTmpDir by validateParameters.
 */
public class ConversionOptions {

    /**
     * Logger.getLogger returns the same logger for the same name, so every holder of these options
     * logs through one shared logger; the runner hands it to the metrics collector.
     */
    public final Logger logger = Logger.getLogger("com.amazon.kfxconverter.app.KFXGenApp");

    @Parameter(names = "-input", description = "Input file (EPUB, HTML, OPF, ZIP, MOBI, PRC, DOC or DOCX)")
    public String inputFile;

    /**
     * The input as given; inputFile moves to the copy, the stripped source or the converted Word
     * document as the conversion goes on.
     */
    public String originalInputFile;

    @Parameter(names = "-outdir", description = "Output directory")
    public String outDir;

    @Parameter(names = "-tmpdir", description = "Temporary directory; conv_tmp under it is removed at the end unless -debug is set", required = true)
    public String tmpDir;

    public String convTmpDir;

    @Parameter(names = "-libdir", description = "Installation directory of the conversion tools", required = true)
    public String libDir;

    @Parameter(names = "-locale", description = "Language of the messages, e.g. en")
    public String locale = "en";

    @Parameter(names = "-client", description = "Client the book is converted for, e.g. preview")
    public String clientType;

    @Parameter(names = "-compression", description = "Compression flag passed to the MOBI builder, e.g. c1")
    public String compressionType;

    @Parameter(names = "-o", description = "File name of the master MOBI")
    public String outFileName;

    @Parameter(names = "-creator", description = "Creator version recorded in the master MOBI")
    public String toolVersion;

    @Parameter(names = "-verbose", description = "Verbose MOBI builder output")
    public boolean verbose;

    @Parameter(names = "-debug", description = "Log each step and keep the temporary directory")
    public boolean debug;

    @Parameter(names = "-mobi_only", description = "Only create the master MOBI")
    public boolean mobiOnly;

    /**
     * Switches validateParameters to location map mode, in which -yj and -mobi are required and
     * -input and -outdir are not checked.
     */
    @Parameter(names = "-locmap", description = "Generate the location map of -yj and -mobi instead of converting")
    public boolean generateLocMap;

    @Parameter(names = "-yj", description = "YJ book of the location map")
    public String yjInputFile;

    @Parameter(names = "-mobi", description = "MOBI of the location map")
    public String mobiInputFile;

    @Parameter(names = "-disable_locmap", description = "Write the completion status of the master MOBI")
    public boolean disableLocMapGeneration;

    @Parameter(names = "-disable_yj_postconversion", description = "Skip image optimisation and the position and location maps")
    public boolean disablePostConversionForYJ;

    @Parameter(names = "-allow_cn", description = "Convert CN books; the conversion then ends at image optimisation")
    public boolean allowCNConversion;

    @Parameter(names = "-allow_fl", description = "Convert full layout books")
    public boolean allowFLConversion;

    @Parameter(names = "-image_optimization", description = "Optimise the images of the YJ book")
    public boolean enableImageOptimization;

    @Parameter(names = "-metrics", description = "Collect conversion metrics")
    public boolean enableMetrics;

    @Parameter(names = "-cover", description = "Cover image given by the publisher")
    public String publisherCover;

    @Parameter(names = "-language", description = "Language given by the publisher, overriding the book's")
    public String publisherLanguage;

    @Parameter(names = "-coach", description = "Run the YJ coach conversion")
    public boolean runYjCoachConversion;

    @Parameter(names = "-backfiller", description = "Run the YJ backfiller conversion")
    public boolean runYjBackfillerConversion;

    @Parameter(names = "-stamp_semantics", description = "Stamp semantics into the YJ book")
    public boolean shouldStampSemantics;

    @Parameter(names = "-chromium", description = "Use the chromium preprocessor, drop style and rasterizer")
    public boolean useChromium;

    /**
     * Sets the derived paths and checks the options the chosen mode needs: a YJ book and a MOBI
     * to make a location map, else an existing input file and an output directory.
     */
    public boolean validateParameters() {
        // Both derived fields are set before any check, so they hold values even when the method
        // returns false; with tmpDir "/work" and a "/" separator this gives "/work/conv_tmp".
        convTmpDir = tmpDir + File.separator + "conv_tmp";
        // Taken before any step moves inputFile, so the path the user gave stays available; in
        // location map mode it may be null.
        originalInputFile = inputFile;
        if (generateLocMap) {
            // Only presence is checked here; neither file is tested for existence.
            return yjInputFile != null && mobiInputFile != null;
        }
        // The null check comes first, so new File never sees null; isFile is false for a missing
        // path or a directory, so an -input naming a folder fails validation.
        return inputFile != null && new File(inputFile).isFile() && outDir != null;
    }
}
