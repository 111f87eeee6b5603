/*
 * Converts a word-processing document to an HTML file with Aspose Words and records a metric at
 * each stage. convertWordFile opens a ConversionSession. When the session reports a complete
 * template signature, it switches the source to the session's semantics file, copies the template
 * fonts and builds their CSS. It then calls convertViaAspose, deletes the intermediate file and
 * strips the BOM. convertViaAspose loads the document, prepares it, saves HTML through the save
 * options it builds, and post-processes the saved file. Whenever a stage fails, it posts a failure
 * metric and rethrows. convertToHtml and writeHtml form a separate path: they clean an existing
 * HTML file and write the result back over it.
 */
package com.amazon.wordconverter.aspose;

import com.amazon.util.inline.Metric.MetricType;
import com.amazon.util.inline.MetricsWriter;
import com.amazon.html.cleaner.util.CleanerOptions;
import com.amazon.docx.postprocess.DropCapProcessor;
import com.amazon.docx.postprocess.EpubHtmlProcessor;
import com.amazon.docx.postprocess.PostProcessRunner;
import com.amazon.error.CheckedLoggingException;
import com.amazon.html.cleaner.HtmlCleaner;
import com.amazon.html.cleaner.HtmlCleaner.ClientType;
import com.amazon.q.a.publication.PublicationMetadata;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.template.convert.ConversionSession;
import com.amazon.template.convert.FontTemplateManager;
import com.amazon.template.convert.TemplateNameParser;
import com.amazon.templates.text.TemplateTextExpander;
import com.amazon.wordconverter.conversion.FileUtils2;
import com.amazon.wordconverter.conversion.FileType;
import com.amazon.wordconverter.conversion.WordConverterConstants;
import com.aspose.words.aa;
import com.aspose.words.bF;
import com.aspose.words.ca;
import com.aspose.words.fb;
import com.aspose.words.fo;
import com.aspose.words.fp;
import com.aspose.words.fq;
import com.aspose.words.gO;
import com.aspose.words.gq;
import com.aspose.words.hl;
import com.aspose.words.jJ;
import com.aspose.words.lB;
import com.aspose.words.lp;
import com.aspose.words.lx;
import com.aspose.words.mq;

import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;

import org.apache.commons.imaging.Imaging;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static-only helper: the private constructor blocks instances, and every field is a static final
 * constant, so calls share only the files and MetricsWriter passed in.
 */
public final class DocumentConverter {

    /**
     * Count of trailing characters of the cleaned HTML checked by hasVisibleText; for a
     * 1000-character string, convertToHtml checks characters 850 to 999.
     */
    private static final int TAIL_WINDOW_SIZE = 150;
    private static final Logger LOG = LogManager.getLogger(DocumentConverter.class);
    private static final String ENCODING = "UTF-8";
    /**
     * Appended to the WINDIR environment value, so a value of C:\Windows yields C:\Windows/Fonts.
     */
    private static final String WINDOWS_FONTS_PATH = "/Fonts";
    /**
     * Both OS markers are matched as substrings of the lower-cased os.name property, so "windows
     * 10" matches OS_WINDOWS and "mac os x" matches OS_MAC.
     */
    private static final String OS_WINDOWS = "win";
    private static final String OS_MAC = "mac";
    /**
     * Used three ways: under user.home, as an absolute path, and after MAC_SYSTEM_PATH, which
     * gives /System/Library/Fonts.
     */
    private static final String MAC_LIBRARY_FONTS = "/Library/Fonts";
    private static final String MAC_SYSTEM_PATH = "/System";
    private static final String LINUX_FONTS_PATH = "/usr/share/fonts/";

    /**
     * One value serves both the HTML image resolution in the DOCX/DOC save options and the PNG
     * rendering in rasterizeShape.
     */
    private static final int IMAGE_DPI = 300;
    /**
     * A rotation counts only when its absolute value exceeds this, so 0.005 is ignored and -0.02
     * counts.
     */
    private static final double ROTATION_EPSILON = 0.01;

    // TIFF magic bytes: "II" = little-endian, "MM" = big-endian. Anything
    // else is passed through unchanged.
    private static final byte TIFF_LITTLE_ENDIAN_MARK = 0x49;
    private static final byte TIFF_BIG_ENDIAN_MARK = 0x4D;

    private DocumentConverter() {
    }

    /**
     * Public entry point. The parent directory of outputFile is both the session's output location
     * and the home of the Fonts and css subdirectories. fontDir may be null or empty, and then no
     * extra font folder is added. The success metric is posted only on the last line, so any
     * thrown exception leaves just the start metric for this run.
     */
    public static void convertWordFile(
            final File inputFile,
            final File outputFile,
            final String fileType,
            final ClientType clientType,
            final PublicationMetadata metadata,
            final CleanerOptions cleanerOptions,
            final MetricsWriter metricsWriter,
            final String fontDir) throws Exception {

        LOG.info("Starting converting word document " + inputFile.getAbsolutePath() + " to html");
        // Paired with the success metric at the end; the gap between the two counts gives the
        // number of failed runs.
        metricsWriter.addMetric("WordSourceDocToHtml", FileUtils2.getTypeNameOrUnknown(clientType), 1, fileType, MetricType.COUNT_METRIC);

        // The file handed to Aspose: the input file, or the template-applied
        // copy when the document uses a Kindle Template.
        File rawFile = inputFile;

        String outputPath = outputFile.getParent();

        ConversionSession session = null;
        try {
            // The canonical path resolves "." and ".." before the session sees it. On failure, the
            // exception's level code is posted as an error metric and the same exception is
            // rethrown.
            session = new ConversionSession(inputFile.getCanonicalPath(), outputPath);
        } catch (CheckedLoggingException e) {
            metricsWriter.addMetric(e.getLevel().getStringCode(), null, 1, fileType, MetricType.ERROR_METRIC);
            throw e;
        }

        // Determine if there are actual Kindle Template signatures within this document.
        boolean hasKindleTemplateSignature = session.isComplete();

        // Without a template these stay null and empty. convertViaAspose then skips semantic
        // mapping because the name is blank, but still passes the empty name to
        // TemplateTextExpander.
        String fontCss = null;
        String ktemplateName = "";

        if (hasKindleTemplateSignature) {
            String ktemplateWithTrimSize = session.getName();
            // The template key and the page size are both parsed from the same session name.
            ktemplateName = TemplateNameParser.buildTemplateKey(ktemplateWithTrimSize);
            String ktrimSize = TemplateNameParser.getPageSize(ktemplateWithTrimSize);

            LOG.info("The word document " + inputFile.getName() + " uses Kindle Template");

            metricsWriter.addMetric("KT.KTemplateName", ktemplateName, 1, fileType, MetricType.COUNT_METRIC);
            metricsWriter.addMetric("KT.KTemplateWithTrimSize", ktemplateWithTrimSize, 1, fileType, MetricType.COUNT_METRIC);
            metricsWriter.addMetric("KT.KTrimSize", ktrimSize, 1, fileType, MetricType.COUNT_METRIC);
            metricsWriter.addMetric("KT.KTemplateApplied", null, 1, fileType, MetricType.COUNT_METRIC);

            // The timer covers only getSemanticsName and the File construction, so the recorded
            // duration is the cost of that call.
            long startTimeMillis = System.currentTimeMillis();
            final String semTemplatePath = session.getSemanticsName();
            rawFile = new File(semTemplatePath);
            long duration = System.currentTimeMillis() - startTimeMillis;
            metricsWriter.addMetric("KT.KindleTemplateApplication", null, duration, fileType, MetricType.TIME_METRIC);

            // Log the counts for each named style in the document.
            Map<String, int[]> styleMap = session.getCounts();
            // With no styles, no style metrics are posted at all. Each per-style metric uses
            // element 0 of that style's int array as its count.
            if (styleMap.size() > 0) {
                metricsWriter.addMetric("KT.DistinctStylesUsedInDocument", null, styleMap.size(), fileType, MetricType.COUNT_METRIC);
                for (Map.Entry<String, int[]> entry : styleMap.entrySet()) {
                    metricsWriter.addMetric("KT.StyleOccurrence", entry.getKey(), entry.getValue()[0], fileType, MetricType.COUNT_METRIC);
                }
            }

            // If the template has fonts bundled with it, copy them into the output directory
            // and generate their CSS.
            if (FontTemplateManager.hasFonts(ktemplateName)) {
                // The Fonts and css subdirectories are created only when the template has bundled
                // fonts; fontCss stays null otherwise.
                String fontsDir = FileUtils2.createSubdirectory(outputPath, "Fonts");
                String cssDir = FileUtils2.createSubdirectory(outputPath, "css");
                FontTemplateManager.copyFonts(ktemplateName, fontsDir);
                fontCss = FontTemplateManager.generateCss(ktemplateName, cssDir);
            }

        } else {
            LOG.info("The word document " + inputFile.getName() + " *does not* use Kindle Template");
            metricsWriter.addMetric("KT.KTemplateApplied", null, 0, fileType, MetricType.COUNT_METRIC);
        }
        // Logged on both branches, whatever the input.
        LOG.info("Special character parsing won't happen since it is not a JP-Docx book. Continuing with HTML conversion.");

        LOG.debug("Passing source file to HTML conversion: " + rawFile.getAbsolutePath());
        // rawFile is passed, not inputFile, so a templated document is converted from the
        // semantics file.
        DocumentConverter.convertViaAspose(rawFile, outputFile, fileType, clientType, metadata, cleanerOptions, metricsWriter, ktemplateName, fontCss, fontDir);

        // Cleanup intermediate files i.e. rawFile if it is not the inputFile.
        if (!rawFile.equals(inputFile)) {
            // Reached only when convertViaAspose returns normally; if it throws, the intermediate
            // file is left on disk.
            FileUtils.deleteQuietly(rawFile);
        }

        // Runs after every Aspose and post-processing step has written to outputFile.
        EpubHtmlProcessor.replaceWithoutBom(outputFile);

        LOG.info("Finished converting word document: " + inputFile.getAbsolutePath() +
                " with size = " + inputFile.length() + " and saved to html: " +
                outputFile.getAbsolutePath() + " with size = " +
                outputFile.length());

        metricsWriter.addMetric("WordSourceDocToHtmlSuccess", FileUtils2.getTypeNameOrUnknown(clientType), 1, fileType, MetricType.COUNT_METRIC);
    }

    /**
     * Overload without an extra font folder.
     */
    public static void convertWordFileWithDefaults(
            final File inputFile,
            final File outputFile,
            final String fileType,
            final ClientType clientType,
            final PublicationMetadata metadata,
            final CleanerOptions cleanerOptions,
            final MetricsWriter metricsWriter) throws Exception {
        // The null fontDir means convertViaAspose adds no extra font folder to the font sources.
        convertWordFile(inputFile, outputFile, fileType, clientType, metadata, cleanerOptions, metricsWriter, null);
    }

    /**
     * The order of stages follows the data: drop caps are collected from the loaded document into
     * a map, that map is kept across the HTML save, and it is then applied to the saved file.
     * Semantic mapping reuses the same saveOptions object. ktemplateName may be empty and fontCss
     * may be null.
     */
    private static void convertViaAspose(final File inputFile,
                                         final File outputFile,
                                         final String fileType,
                                         final ClientType clientType,
                                         final PublicationMetadata metadata,
                                         final CleanerOptions cleanerOptions,
                                         final MetricsWriter metricsWriter,
                                         final String ktemplateName,
                                         final String fontCss,
                                         final String fontDir) throws Exception {
        String typeName = FileUtils2.getTypeNameOrUnknown(clientType);
        // Counted once per attempt, before loading, so it can be compared with
        // WordSourceAsposeSuccess at the end.
        metricsWriter.addMetric("WordSourceAspose", typeName, 1, fileType, MetricType.COUNT_METRIC);

        // Load document
        ca document = new ca(inputFile.getAbsolutePath());

        // Fix right to left document formatting
        if (metadata != null && metadata.getLanguage() != null && metadata.getLanguage().equals("AR")) {
            // Runs only for the exact string "AR"; a value of "ar" skips it.
            prepareDocument(document);
        }

        // Get and save properties
        aa props = document.l();

        // Check if the document is empty
        if (isEmptyDocument(document, inputFile, props)) {
            // RTF/ODT documents from DTFCS and KindleDocuments are only logged, not counted as errors.
            if ((FileType.RTF.getValue().equals(fileType) || FileType.ODT.getValue().equals(fileType)) &&
                    (clientType == ClientType.DTFCS || clientType == ClientType.KindleDocuments)) {
                // Only the RTF/ODT and DTFCS/KindleDocuments combination escapes the error metric.
                // KC is neither client, so an empty KC document always posts the error metric
                // before the exception below.
                LOG.info("ConversionGeneratedEmptyDocument");
            } else {
                metricsWriter.addMetric(MessageCode.WORD_CONV_EMPTY_DOCUMENT_ERROR.getStringCode(), null, 1, fileType, MetricType.ERROR_METRIC);
            }
            // Empty documents are not supported for KC.
            if (clientType == ClientType.KC) {
                // Every client except KC continues converting the empty document.
                throw new CheckedLoggingException("Exception: Empty doc not supported");
            }
        }

        // Save the doc properties as a signal
        DocumentConverter.recordSourceInfo(fileType, props, metricsWriter);

        // Fill in the document info
        DocumentConverter.fillDocumentInfo(document, metadata, clientType);

        // Accept/reject all revisions (If there are any).
        if (document.y()) {
            LOG.info("Word document " + inputFile.getAbsolutePath() + " has revisions.");
            document.aH();
            // Posted once per document, however many revisions it has.
            metricsWriter.addMetric("wordDocument", "hasRevisions", 1, fileType, MetricType.COUNT_METRIC);
        }

        // extract and convert tiff images (18: shape nodes)
        Iterable iterable = document.a(18, true);
        // Each shape gets the TIFF step and then the rasterize step. A rasterized image therefore
        // replaces any PNG the TIFF step produced. Both helpers catch their own exceptions, so one
        // bad shape does not stop the loop.
        if (iterable != null) {
            // Search for tiff images and rasterize shapes with effects/rotation
            // before Aspose HTML export.
            for (Object aIterable : iterable) {
                lx shape = (lx) aIterable;
                // Reset a non-zero position setting to 0.
                if (shape.eG() != 0) {
                    shape.T(0);
                }
                convertTiffImage(shape, inputFile);
                rasterizeShape(shape);
            }
        } else {
            LOG.info("Word document " + inputFile.getAbsolutePath() + " doesn't have INLINE shapes");
        }

        // Configure HTML save options
        gq saveOptions = new gq();

        // These four settings apply to every file type; only DOCX and DOC get the settings below.
        saveOptions.a(50);
        saveOptions.z(true);
        saveOptions.b(0);
        saveOptions.g(2);

        if (FileType.DOCX.getValue().equals(fileType) || FileType.DOC.getValue().equals(fileType)) {
            // Only KPR skips these two settings and keeps the library's default image handling.
            if (isNotKindlePreview(clientType)) {
                saveOptions.p(false);
                // save images at 300 dpi
                saveOptions.k(IMAGE_DPI);
            }

            saveOptions.f(0);
            saveOptions.g(true);
            // Font folders are set up only when the cleaner options are marked; otherwise the
            // document keeps its current font sources.
            if (cleanerOptions.isMarked()) {
                String osName = System.getProperty("os.name").toLowerCase();

                // A fresh fp is installed when aw() is null, so the array read on the next line
                // always has an owner.
                if (document.aw() == null) {
                    document.a(new fp());
                }
                // Existing sources are copied first, so the new folders follow them. On Linux with
                // fontDir "/tmp/f", the result is [existing..., /tmp/f, /usr/share/fonts/].
                fq[] fontSource = document.aw().a();
                ArrayList<fq> list = new ArrayList<fq>();
                for (fq fq : fontSource) {
                    list.add(fq);
                }
                if (fontDir != null && fontDir.length() > 0) {
                    list.add(new fb(fontDir, true));
                }

                if (osName.indexOf(OS_WINDOWS) >= 0) {
                    // Reads the WINDIR environment variable and appends WINDOWS_FONTS_PATH to it.
                    String windowsFontFolder = System.getenv("WINDIR").concat(WINDOWS_FONTS_PATH);
                    list.add(new fb(windowsFontFolder, true));
                    LOG.info("In " + osName + ", font folder location : " + windowsFontFolder);
                } else if (osName.indexOf(OS_MAC) >= 0) {
                    String userMacFontFolder = System.getProperty("user.home").concat(MAC_LIBRARY_FONTS);
                    // Three folders are searched in this order: the user's ~/Library/Fonts,
                    // /Library/Fonts and /System/Library/Fonts.
                    String macFontFolderLocations[] = new String[] { userMacFontFolder, MAC_LIBRARY_FONTS,
                            MAC_SYSTEM_PATH.concat(MAC_LIBRARY_FONTS) };

                    LOG.info("In " + osName + ", font folder locations : ");
                    for (String location : macFontFolderLocations) {
                        LOG.info(location);
                    }
                    for (String location : macFontFolderLocations) {
                        list.add(new fb(location, true));
                    }
                } else {
                    // Reached by any OS name containing neither marker.
                    list.add(new fb(LINUX_FONTS_PATH, true));
                }

                fq arr[] = new fq[list.size()];
                arr = list.toArray(arr);
                // Replaces the whole font source list with the merged array.
                document.aw().a(arr);
                saveOptions.a(new gO() {
                    @Override
                    public void a(fo options) throws Exception {
                        options.b(false);
                        options.a(true);
                    }
                });
                saveOptions.c(true);
            }
        }

        // Drop caps
        HashMap<String, DropCapProcessor.DropCapData> dropCaps = new HashMap<>();
        // Assigned in the try below; if that throws, the exception is rethrown, so the value is
        // always set once execution gets past it.
        boolean hasDropCaps;

        // Preprocess I. collect drop caps
        try {
            // Fills the dropCaps map and returns whether any drop cap was found; the map is used
            // again only after the HTML save.
            hasDropCaps = DropCapProcessor.collectDropCaps(document, dropCaps);
        } catch (Exception e) {
            // Each stage below follows the same pattern: post a stage-specific failure metric,
            // log, and rethrow the original exception, which skips all later stages.
            metricsWriter.addMetric("AsposeDropCapPreprocessFailure", typeName, 1, fileType, MetricType.COUNT_METRIC);
            LOG.error("Error during drop cap preprocessing", e);
            throw e;
        }

        // Preprocess II. clean the document
        try {
            PostProcessRunner.runPostProcessing(document);
        } catch(Exception e) {
            metricsWriter.addMetric("AsposeCleanDocFailure", typeName, 1, fileType, MetricType.COUNT_METRIC);
            LOG.error("Error during Word doc cleaning", e);
            throw e;
        }

        // Save doc as html
        try {
            // Writes the HTML to outputFile; every later post-processing step reads or rewrites
            // this file.
            document.a(outputFile.getAbsolutePath(), saveOptions);
        } catch (Exception e) {
            metricsWriter.addMetric("WordSaveHtmlFailure", typeName, 1, fileType, MetricType.COUNT_METRIC);
            LOG.error("Error during save as HTML", e);
            throw e;
        }

        // Postprocess I. add classes for style mapping back into html
        if (!StringUtils.isBlank(ktemplateName)) {
            // The same saveOptions object gets a new callback that calls a(false), where the
            // earlier callback called a(true), before semantic mapping uses it.
            saveOptions.a(new gO() {
                @Override
                public void a(fo options) throws Exception {
                    options.a(false);
                }
            });

            // A false result is only counted as a metric; conversion goes on.
            if ( !EpubHtmlProcessor.applySemanticMapping(document, outputFile, saveOptions, ktemplateName, fontCss)) {
                metricsWriter.addMetric("Aspose", "ClassNameNotUpdated", 1, fileType, MetricType.COUNT_METRIC);
            }
        }

        // Log the book id for Kindle Template docs.
        final bF ckp = document.n();
        // The book id metric and log are emitted only when the document has the "amzn:id"
        // property.
        if (ckp.p("amzn:id")) {
            final String kindleId = ckp.a("amzn:id").toString();
            metricsWriter.addMetric("KT.KindleTemplateBookId", kindleId, 1, fileType, MetricType.COUNT_METRIC);
            LOG.info("KindleTemplateBookId : " + kindleId);
        }

        // Postprocess II. apply the collected drop caps to the html
        try {
            // Runs only when collectDropCaps reported at least one drop cap.
            if (hasDropCaps) {
                DropCapProcessor.applyDropCaps(outputFile, dropCaps, fileType, metricsWriter);
            }
        } catch (Exception e) {
            metricsWriter.addMetric("AsposeDropCapPostprocessFailure", typeName, 1, fileType, MetricType.COUNT_METRIC);
            LOG.error("Error during Drop cap post processing", e);
            throw e;
        }

        // Apply Text Replacement Templates
        try {
            // Runs for every document, including those with an empty template name.
            final TemplateTextExpander expander = new TemplateTextExpander();
            expander.expand(outputFile, ktemplateName);
        } catch (Exception e) {
            metricsWriter.addMetric("AsposeTemplateProcessFailure", typeName, 1, fileType, MetricType.COUNT_METRIC);
            LOG.error("Error during template processing", e);
            throw e;
        }

        // Posts 1 when drop caps were found and 0 otherwise, so every successful conversion adds a
        // data point.
        int drop = hasDropCaps ? 1 : 0;
        metricsWriter.addMetric("Aspose", "DropCaps", drop, fileType, MetricType.COUNT_METRIC);
        LOG.info("Aspose.DropCaps: " + hasDropCaps);
        metricsWriter.addMetric("WordSourceAsposeSuccess", typeName, 1, fileType, MetricType.COUNT_METRIC);

        // Log and post the page count.
        int pageCount = document.l().x();
        // The page count is read from the document properties after the HTML save and all
        // post-processing.
        LOG.info("Document page count: " + pageCount);
        metricsWriter.addMetric("WordPageCount", null, pageCount, fileType, MetricType.COUNT_METRIC);
    }

    /**
     * Returns false only for KPR; every other client type, including null, gives true.
     */
    private static boolean isNotKindlePreview(final ClientType clientType) {
        if (clientType == ClientType.KPR) {
            return false;
        } else {
            return true;
        }
    }

    // Adjust paragraph and table alignment and the font sources for right-to-left documents.
    private static void prepareDocument(final ca document) throws Exception {

        // Paragraphs (node type 8): alignments 5, 7 and 8 are set to 3
        Iterable iterable = document.a(8, true);
        if (iterable != null) {
            // Paragraphs whose x() returns null are skipped; the others have only alignment values
            // 5, 7 and 8 rewritten, and all other values are left unchanged.
            for (Object o : iterable) {
                jJ inline = (jJ) o;
                int shapeCount = 0;

                if (null == inline.x()) {

                    continue;
                }

                int ShapeType = inline.x().b();
                if (ShapeType == 5 || ShapeType == 7 || ShapeType == 8) {
                    inline.x().a(3);
                }

            }
        }

        // Node type 5: for right-to-left ones, swap alignment 0 and 2
        iterable = document.a(5, true);
        if (null != iterable) {
            for (Object o : iterable) {
                mq field = (mq) o;
                // Only the two values 0 and 2 are swapped; any other value is left alone.
                if (field.v()) {
                    if (field.r() == 0) {
                        field.a(2);

                    } else if (field.r() == 2) {
                        field.a(0);

                    }
                }
            }
        }

        // Compares the configured OS name with the exact string "Linux", so on other systems no
        // custom folder or font mapping is added.
        if ("Linux".equals(WordConverterConstants.OS_NAME)) {
            LOG.info("Setting the font resources as this is an arabic book");
            if (document.aw() == null) {
                document.a(new fp());
            }
            fq[] fontSourceArray = document.aw().a();
            ArrayList fontSourceArrayList = new ArrayList(Arrays.asList(fontSourceArray));
            String customFontPath = "/apollo/env/YJConversionTools/fonts/pc_mac";
            fb customFontSourceFolder = new fb(customFontPath, true);
            // Inserted at index 0, so this folder comes before every existing font source.
            fontSourceArrayList.add(0, customFontSourceFolder);
            fq[] finalFontSourceArray = (fq[]) fontSourceArrayList.toArray(new fq[fontSourceArrayList.size()]);
            document.aw().a(finalFontSourceArray);

            // Adding mapping of all arabic fonts that we care.
            for (String arabicFontName : WordConverterConstants.ARABIC_FONT_NAMES) {
                // Every name in ARABIC_FONT_NAMES is mapped to the same font, "Diwan Muna".
                document.aw().e().a().a(arabicFontName, "Diwan Muna");
            }
        }
    }

    /**
     * Replaces TIFF image data with PNG data in place. Shapes where aD() is false are left
     * untouched. Any exception is logged as a warning with the input file name and swallowed, so
     * the caller's shape loop goes on.
     */
    private static void convertTiffImage(lx shape, File inputFile) {
        try {
            if (!shape.aD()) {
                return;
            }
            
            byte[] imageBytes = shape.aE().e();
            // Null image data is treated as length 0, which fails the length test below.
            int bytesLength = imageBytes != null ? imageBytes.length : 0;
            
            // Only images longer than 4 bytes are checked for the TIFF magic bytes.
            if (bytesLength > 4 && 
                ((imageBytes[0] == TIFF_LITTLE_ENDIAN_MARK && imageBytes[1] == TIFF_LITTLE_ENDIAN_MARK) || 
                 (imageBytes[0] == TIFF_BIG_ENDIAN_MARK && imageBytes[1] == TIFF_BIG_ENDIAN_MARK))) {
                BufferedImage image = Imaging.getBufferedImage(imageBytes);
                // If Commons Imaging cannot decode the image it returns null, and the original
                // bytes are kept.
                if (image != null) {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    ImageIO.write(image, "png", os);
                    shape.aE().a(new ByteArrayInputStream(os.toByteArray()));
                }
            }
        } catch (Exception e) {
            LOG.warn("TIFF conversion failed in " + inputFile.getName(), e);
        }
    }

    /**
     * Pre-rasterize a shape to PNG if it has visual effects or rotation.
     * The rotation is reset after a rotated shape is rasterized.
     */
    private static void rasterizeShape(lx shape) {
        try {
            if (!shape.aD()) {
                return;
            }
            // The rotation is computed once and reused for the reset below.
            boolean rotated = hasRotation(shape);
            if (!hasEffects(shape) && !rotated) {
                return;
            }
            LOG.info("Pre-rasterizing shape (effects/rotation): " + shape.dH());

            lB rb = shape.ch();
            // A shape with no ch() result is left as it is.
            if (rb == null) {
                return;
            }

            // 101: PNG output
            hl opts = new hl(101);
            opts.c((float) IMAGE_DPI);

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            rb.a(os, opts);
            byte[] pngData = os.toByteArray();
            // Empty output leaves both the image and the rotation unchanged. The rotation is reset
            // only after the new image data is set, so if setting it throws, the rotation stays.
            if (pngData.length > 0) {
                shape.aE().a(new ByteArrayInputStream(pngData));
                if (rotated) {
                    shape.D(0.0);
                }
            }
        } catch (Exception e) {
            // dH() is called again inside the handler, for the warning text.
            LOG.warn("Pre-rasterize failed: " + shape.dH(), e);
        }
    }

    /**
     * Detect non-zero shape rotation.
     */
    private static boolean hasRotation(final lx shape) {
        // Any exception while reading the rotation counts as no rotation. For example, 90.0 gives
        // true and 0.001 gives false.
        try {
            final double r = shape.ei();
            return Math.abs(r) > ROTATION_EPSILON;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Detect visual effects in a shape.
     */
    private static boolean hasEffects(final lx shape) {
        try {
            // Any one of the four checks is enough; dz() is checked for null before use, and a
            // value such as 0.5 from e() counts. Any exception gives false.
            return shape.dx().c() ||
                   shape.dy().d() > 0 ||
                   (shape.dz() != null && shape.dz().e() < 1) ||
                   shape.dA().b() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Leaves the metadata untouched for null metadata or DTFCS. KindleDocuments gets subjects from
     * the keywords only when it has none, and its title is kept. Every other client has its
     * subjects and title overwritten from the document properties. The KPR check runs last, so a
     * blank title property there ends up as "UNKNOWN".
     */
    public static void fillDocumentInfo(final ca document, final PublicationMetadata pubMetadata, final ClientType clientType) {
        if (pubMetadata == null || clientType == ClientType.DTFCS) {
            return;
        }
        
        aa props = document.l();

        // Fill in Keywords
        if (clientType == ClientType.KindleDocuments && pubMetadata.getSubjects().isEmpty()) {
            pubMetadata.setSubjects(splitKeywords(props));
            // keywords serve as subjects
        } else if (clientType != ClientType.KindleDocuments) {
            // fill subject and other metadata from document

            pubMetadata.setSubjects(splitKeywords(props));

            // Overwrite Title as well
            pubMetadata.setTitle(props.E());
        }

        // set to safe value if blank
        if (clientType == ClientType.KPR && StringUtils.isBlank(pubMetadata.getTitle())) {
            pubMetadata.setTitle("UNKNOWN");
        }
    }

    /**
     * Builds a set from the keywords property. "a; b ;;c" becomes {"a", "b", "c"}, because
     * StringTokenizer skips empty tokens and each token is trimmed, and "a;a" collapses to {"a"}.
     * Text without a semicolon is added as one untrimmed entry, and a null property gives an empty
     * set.
     */
    public static Set<String> splitKeywords(aa props) {
        final Set<String> subjects = new HashSet<>();
        String keywords = props.a();

        if (keywords != null) {
            // Keywords separated by semi-colon
            if (keywords.contains(";")) {
                for (StringTokenizer tok = new StringTokenizer(keywords, ";"); tok.hasMoreTokens();) {
                    subjects.add(tok.nextToken().trim());
                }
            } else {
                subjects.add(keywords);
            }
        }

        return subjects;
    }

    /**
     * Cleans the HTML file at inputFilename and writes the result back to the same path. When the
     * tail has no visible text, a metric is posted, but the HTML is still written.
     */
    public static void convertToHtml(final String inputFilename, final String fileType, final String ktemplateName, final String fontCss,
            final CleanerOptions cleanerOptions, final ClientType clientType, final MetricsWriter metricsWriter) throws CheckedLoggingException, IOException {
        Validate.notNull(inputFilename, "Input filename cannot be null");
        final HtmlCleaner cleaner = new HtmlCleaner();
        String html = cleaner.clean(clientType, inputFilename, ktemplateName, fontCss, fileType, cleanerOptions, metricsWriter);
        // Math.max keeps the start index at 0, so HTML shorter than 150 characters is checked in
        // full.
        boolean contentExists = hasVisibleText(html.substring(Math.max(0, html.length() - TAIL_WINDOW_SIZE)));

        if (!contentExists) {
            metricsWriter.addMetric("NoCharInLast150BytesInHtml", null, 1, fileType, MetricType.COUNT_METRIC);
            LOG.info("NoCharInLast150BytesInHtml");
        }

        writeHtml(html, inputFilename);
    }

    /**
     * Returns true only when no paragraph has non-blank text and no shape passes the u(4) test. A
     * zero-length file returns true before any scanning.
     */
    private static boolean isEmptyDocument(ca document, File inputFile, aa props) throws Exception {
        // Skip all this costly stuff if the file is empty
        if (inputFile.length() <= 0) {
            return true;
        }

        // Visit each section and check the text content of its paragraphs (node type 8)
        boolean contentMissing = true;
        // Stops at the first section that has a non-blank paragraph; the inner break only ends
        // that section's scan.
        for (lp Section : document.q()) {
            Iterable nodes = Section.b().a(8, true);
            for (Object node : nodes) {
                jJ paragraph = (jJ) node;
                if (!(paragraph.x(70)).trim().isEmpty()) {
                    contentMissing = false;
                    break;
                }
            }

            // end early, doc has text
            if (!contentMissing) {
                break;
            }
        }

        // a shape for which u(4) gives null counts as content
        boolean imageMissing = true;
        Iterable shapes = document.a(18, true);
        if (shapes != null) {
            for (Object shape : shapes) {
                if (((lx) shape).u(4) == null) {
                    imageMissing = false;
                    break;
                }
            }
        }

        return contentMissing && imageMissing;
    }

    /**
     * Posts three metrics: the extension, the version and the platform. The version int is split
     * into its high and low 16 bits, so (12 << 16) | 3 = 786435 becomes "12.3".
     */
    private static void recordSourceInfo(final String fileType, aa props, final MetricsWriter metricsWriter) {
        metricsWriter.addMetric("WordSourceExtension", fileType, 1, fileType, MetricType.COUNT_METRIC);

        int ver = props.I();
        String verString = (ver >> 16) + "." + (ver & 0xFFFF);
        metricsWriter.addMetric("WordSourceVersion", verString, 1, fileType, MetricType.COUNT_METRIC);

        String app = props.w();
        String platform;
        if (!StringUtils.isBlank(app)) {
            // "Office" is tested before "Macintosh", so an application string containing both
            // words is recorded as Windows.
            if (app.contains("Office")) {
                platform = "Windows";
            } else if (app.contains("Macintosh")) {
                platform = "Macintosh";
            } else {
                platform = "UNKNOWN";
            }
            metricsWriter.addMetric("WordSourcePlatform", platform, 1, fileType, MetricType.COUNT_METRIC);
        } else {
            // A null or blank application name is recorded as UNKNOWN, the same as an unrecognized
            // one.
            metricsWriter.addMetric("WordSourcePlatform", "UNKNOWN", 1, fileType, MetricType.COUNT_METRIC);
        }
    }

    /**
     * The first pattern drops a leading tag fragment when the window starts inside a tag. For
     * example, ss="x">Hi</p> becomes Hi</p>, then Hi, which gives true; "</p>\n</html>" reduces to
     * nothing and gives false.
     */
    private static boolean hasVisibleText(String s) {
        s = s.replaceAll("^[^<>]*>", "").replaceAll("<[^>]*>", "").replaceAll("\\s", "");
        return s.length() != 0;
    }

    /**
     * Opens the path with FileOutputStream, which truncates any existing file, and writes the
     * string as UTF-8. A write failure is logged and rethrown, and the writer is closed in either
     * case.
     */
    public static void writeHtml(final String html, final String inputFilename) throws IOException {

        File outputFile = new File(inputFilename);
        final Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), "UTF-8"));
        try {
            writer.write(html);
        } catch (IOException e) {
            LOG.error("Exception while copying post-processed file");
            throw e;
        } finally {
            if (writer != null)
                writer.close();
        }
    }

}
