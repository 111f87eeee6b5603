package com.amazon.kfxconverter.app;

import com.a.a.r;

import java.io.File;
import java.util.logging.Logger;

/**
 * The command line options of KFXGenApp, read by the app and its tasks. Paths are set by the
 * parser; originalInputFile and convTmpDir by validateParameters.
 */
public class ConversionOptions {

    public final Logger logger = Logger.getLogger("com.amazon.kfxconverter.app.KFXGenApp");

    @r(a = "-input", b = "Input file (EPUB, HTML, OPF, ZIP, MOBI, PRC, DOC or DOCX)")
    public String inputFile;

    /**
     * The input as given; inputFile moves to the copy, the stripped source or the converted Word
     * document as the conversion goes on.
     */
    public String originalInputFile;

    @r(a = "-outdir", b = "Output directory")
    public String outDir;

    @r(a = "-tmpdir", b = "Temporary directory; conv_tmp under it is removed at the end unless -debug is set", d = true)
    public String tmpDir;

    public String convTmpDir;

    @r(a = "-libdir", b = "Installation directory of the conversion tools", d = true)
    public String libDir;

    @r(a = "-locale", b = "Language of the messages, e.g. en")
    public String locale = "en";

    @r(a = "-client", b = "Client the book is converted for, e.g. preview")
    public String clientType;

    @r(a = "-compression", b = "Compression flag passed to the MOBI builder, e.g. c1")
    public String compressionType;

    @r(a = "-o", b = "File name of the master MOBI")
    public String outFileName;

    @r(a = "-creator", b = "Creator version recorded in the master MOBI")
    public String toolVersion;

    @r(a = "-verbose", b = "Verbose MOBI builder output")
    public boolean verbose;

    @r(a = "-debug", b = "Log each step and keep the temporary directory")
    public boolean debug;

    @r(a = "-mobi_only", b = "Only create the master MOBI")
    public boolean mobiOnly;

    @r(a = "-locmap", b = "Generate the location map of -yj and -mobi instead of converting")
    public boolean generateLocMap;

    @r(a = "-yj", b = "YJ book of the location map")
    public String yjInputFile;

    @r(a = "-mobi", b = "MOBI of the location map")
    public String mobiInputFile;

    @r(a = "-disable_locmap", b = "Write the completion status of the master MOBI")
    public boolean disableLocMapGeneration;

    @r(a = "-disable_yj_postconversion", b = "Skip image optimisation and the position and location maps")
    public boolean disablePostConversionForYJ;

    @r(a = "-allow_cn", b = "Convert CN books; the conversion then ends at image optimisation")
    public boolean allowCNConversion;

    @r(a = "-allow_fl", b = "Convert full layout books")
    public boolean allowFLConversion;

    @r(a = "-image_optimization", b = "Optimise the images of the YJ book")
    public boolean enableImageOptimization;

    @r(a = "-metrics", b = "Collect conversion metrics")
    public boolean enableMetrics;

    @r(a = "-cover", b = "Cover image given by the publisher")
    public String publisherCover;

    @r(a = "-language", b = "Language given by the publisher, overriding the book's")
    public String publisherLanguage;

    @r(a = "-coach", b = "Run the YJ coach conversion")
    public boolean runYjCoachConversion;

    @r(a = "-backfiller", b = "Run the YJ backfiller conversion")
    public boolean runYjBackfillerConversion;

    @r(a = "-stamp_semantics", b = "Stamp semantics into the YJ book")
    public boolean shouldStampSemantics;

    @r(a = "-chromium", b = "Use the chromium preprocessor, drop style and rasterizer")
    public boolean useChromium;

    /**
     * Sets the derived paths and checks the options the chosen mode needs: a YJ book and a MOBI
     * to make a location map, else an existing input file and an output directory.
     */
    public boolean validateParameters() {
        convTmpDir = tmpDir + File.separator + "conv_tmp";
        originalInputFile = inputFile;
        if (generateLocMap) {
            return yjInputFile != null && mobiInputFile != null;
        }
        return inputFile != null && new File(inputFile).isFile() && outDir != null;
    }
}
