package com.amazon.adapter.epub;

import com.amazon.logging.MessageLoaderFactory;
import com.amazon.logging.Logger2;
import com.amazon.adapter.common.model.IntRange;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.adapter.html.style.ElapsedTimer;
import com.amazon.adapter.common.conversion.PageData;
import com.amazon.html.preprocess.PreprocessArgs;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.rasterizer.model.RasterRequest;
import com.amazon.rasterizer.RasterElementType;
import com.amazon.rasterizer.ImageFormat2;
import com.amazon.publishing.epub.book.manifest.api.ManifestItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.json.JSONArray;

public class EpubToPdfConverter {
    //1072x1448
    private static final Logger2 LOGGER = MessageLoaderFactory.getInstance();
    /**
     * Page width and height used for every item that has no fixed-layout viewport; the width
     * reaches buildWorkList as the width argument of renderSpinePdfs.
     */
    private static final int RASTER_WIDTH  = 1072;
    private static final int RASTER_HEIGHT = 1448;
    private static final long MAX_PIXEL_COUNT = 16777215L;
    /**
     * One limit for the whole external render run, not for each spine item; when it expires the
     * process is killed and the conversion fails.
     */
    private static final long TIMEOUT_MINUTES = 45L;
    /**
     * Metric names passed to MetricsRecorder.setValue: the times are elapsed milliseconds from
     * ElapsedTimer, the sizes are byte counts, and success and failure are recorded as 1.0.
     */
    private static final String TOTAL_TIME_METRIC      = "EpubToPdfTotalTime";
    private static final String CONVERSION_TIME_METRIC = "EpubToPdfConversionTime";
    private static final String MERGE_TIME_METRIC      = "EpubToPdfMergeTime";
    private static final String FIX_LINKS_TIME_METRIC  = "EpubToPdfFixLinksTime";
    private static final String SUCCESS_METRIC         = "EpubToPdfSuccess";
    private static final String FAILURE_METRIC         = "EpubToPdfFailure";
    private static final String INPUT_SIZE_METRIC      = "EpubToPdfInputSizeBytes";
    private static final String OUTPUT_SIZE_METRIC     = "EpubToPdfOutputPdfSizeBytes";
    private final String inputPath;
    private final String outputDir; 
    private final MetricsRecorder metrics;
    /**
     * Set at the start of each convert call and compared by identity in buildWorkList to flag the
     * cover spine item; null flags no item.
     */
    private ManifestItem coverItem;
    /**
     * When true, every spine item takes its page size from resolveViewport instead of the fixed
     * default; the choice applies to the whole book, not to single items.
     */
    private final boolean viewportFromSpine;
    /**
     * Width is held in start and height in end; it is used for fixed-layout items only when both
     * are positive.
     */
    private final IntRange viewportOverride;

    public EpubToPdfConverter(String inputPath, String outputDir, MetricsRecorder metrics) {
        // Delegates with fixed layout off and no override, so every spine item renders at 1072 by
        // 1448.
        this(inputPath, outputDir, metrics, false, null);
    }

    public EpubToPdfConverter(String inputPath, String outputDir, MetricsRecorder metrics,
                              boolean viewportFromSpine, IntRange viewportOverride) {
        this.inputPath  = inputPath;
        this.outputDir  = outputDir;
        this.metrics    = metrics;
        this.viewportFromSpine = viewportFromSpine;
        this.viewportOverride  = viewportOverride;
    }

    public void convert(List<ManifestItem> spineList, String outputPdfPath,
                        ManifestItem coverItem) throws Exception {
        // Delegates with no cover image path, so no cover page is prepended; coverItem is still
        // passed so the renderer can flag the cover spine item.
        convert(spineList, outputPdfPath, coverItem, null);
    }

    public void convert(List<ManifestItem> spineList, String outputPdfPath,
                        ManifestItem coverItem, String coverImagePath) throws Exception {
        // Stored before rendering because buildWorkList reads the field, not a parameter.
        this.coverItem = coverItem;
        ElapsedTimer total = new ElapsedTimer();
        // A null or empty spine only logs an error and returns normally, leaving no output file
        // and recording no metrics.
        if (spineList == null || spineList.isEmpty()) {
            LOGGER.error(MessageCode.YJ_ADAPTER_OPF_HAS_NO_OR_INVALID_SPINE_ITEMS,
                    "EpubToPdfConverter: No spine items found in " + inputPath);
            return;
        }

        LOGGER.info(MessageCode.YJ_ADAPTER_INFO_DEBUG,
                "EpubToPdfConverter: width=" + RASTER_WIDTH + ", spine="+ spineList.size() + " items");

        if (metrics != null) {
            // File.length gives 0 when the input path does not exist, so this metric is recorded
            // even then.
            metrics.setValue(INPUT_SIZE_METRIC, (double) new File(inputPath).length());
        }

        // Step 1: chromium-wrapper.js renders all spine items in a single process
        ElapsedTimer conversionTimer = new ElapsedTimer();
        // The returned list holds one expected file per spine item in spine order; whether each
        // file was really written is only checked in the loop below.
        List<File> renderedPdfs = renderSpinePdfs(spineList, RASTER_WIDTH);
        if (metrics != null) {
            metrics.setValue(CONVERSION_TIME_METRIC, conversionTimer.elapsedMillis());
        }

        File coverPdf = null;
        try {
            // Fail fast if any spine PDF is missing or empty
            for (File pdf : renderedPdfs) {
                // Only existence and a non-zero length are checked; a non-empty PDF that PDFBox
                // can't parse fails later, in buildPageMap or the merge.
                if (!pdf.exists() || pdf.length() == 0) {
                    LOGGER.error(MessageCode.YJRASTERIZER_ERROR_FILEACCESS_ERROR,
                            "EpubToPdfConverter: Missing or empty spine PDF: " + pdf);
                    throw new CheckedLoggingException(MessageCode.YJRASTERIZER_ERROR_FILEACCESS_ERROR,
                            "Missing or empty spine PDF: " + pdf);
                }
            }

            // The cover takes its size from the first page of the first spine PDF so it matches
            // the render; if that size can't be read or the image can't be embedded, the helpers
            // return null and the book is produced without a cover page.
            if (coverImagePath != null && !renderedPdfs.isEmpty()) {
                PDRectangle sizeOne = readFirstPageMediaBox(renderedPdfs.get(0));
                if (sizeOne != null) {
                    coverPdf = createCoverPdf(coverImagePath, sizeOne);
                }
            }
            // Page offset for everything after the cover: with a cover, spine item 0 starts at
            // merged page index 1, otherwise at 0.
            int coverPageCount = (coverPdf != null) ? 1 : 0;

            // Step 2: merge spine PDFs into single output PDF (with cover page prepended if present)
            ElapsedTimer mergeTimer = new ElapsedTimer();
            // Built before the merge because it loads each spine PDF and reads and deletes its
            // anchor sidecar, while the spine PDFs themselves are deleted in the finally block.
            // The indices only hold because the merge below adds the cover first and then the
            // spine PDFs in the same order this map walks them.
            Map<String, Integer> spineHrefToPageIndex = buildPageMap(spineList, renderedPdfs, coverPageCount);

            File outputFile = new File(outputPdfPath);
            File outputParent = outputFile.getParentFile();
            // A path with no parent directory gives null here and resolves against the working
            // directory; if a missing directory can't be created, the method stops before any
            // merging.
            if (outputParent != null && !outputParent.exists() && !outputParent.mkdirs()) {
                throw new IOException("EpubToPdfConverter: Failed to create output directory: " + outputParent);
            }

            PDFMergerUtility merger = new PDFMergerUtility();
            merger.setDestinationFileName(outputPdfPath);
            if (coverPdf != null) {
                merger.addSource(coverPdf);
            }
            for (File pdf : renderedPdfs) {
                merger.addSource(pdf);
            }
            // Buffers the merge in temporary files rather than on the heap, which keeps memory use
            // low for large books.
            merger.mergeDocuments(MemoryUsageSetting.setupTempFileOnly());
            if (metrics != null) {
                metrics.setValue(MERGE_TIME_METRIC, mergeTimer.elapsedMillis());
            }

            // Step 3: Fix all file:// URI annotation links → GoTo destinations
            ElapsedTimer fixLinksTimer = new ElapsedTimer();
            // Works on the merged file itself; when no link changes, the file is left as written
            // by the merge.
            fixUriAnnotations(new File(outputPdfPath), spineHrefToPageIndex);
            if (metrics != null) {
                metrics.setValue(FIX_LINKS_TIME_METRIC, fixLinksTimer.elapsedMillis());
                // Measured after the links are fixed, because rewriting them saves a new file
                // whose size can differ from the merge output.
                metrics.setValue(OUTPUT_SIZE_METRIC, (double) new File(outputPdfPath).length());
            }

            // Success metrics are recorded only when every step above returned without throwing.
            if (metrics != null) {
                metrics.setValue(TOTAL_TIME_METRIC, total.elapsedMillis());
                metrics.setValue(SUCCESS_METRIC, 1.0);
            }
            LOGGER.info(MessageCode.YJ_ADAPTER_INFO_DEBUG,
                    "EpubToPdfConverter: SUCCESS → " + outputPdfPath
                            + " (total=" + total.elapsedMillis() + "ms)");

        } finally {
            // Clean up intermediate spine PDFs
            for (File pdf : renderedPdfs) {
                // deleteQuietly does not throw, so a file the renderer never wrote does not hide
                // an exception that is already propagating.
                FileUtils.deleteQuietly(pdf);
            }
            if (coverPdf != null) {
                FileUtils.deleteQuietly(coverPdf);
            }
        }
    }

    // ------------------------------------------------------------------
    // Render all spine items to PDF in one chromium-wrapper.js run
    // ------------------------------------------------------------------

    List<File> renderSpinePdfs(List<ManifestItem> spineItems, int width) throws Exception {
        // Fails before any file is written if either environment variable is unset.
        checkEnvironment();
        // A default PreprocessArgs supplies the command line and the extra environment for the
        // external process in runChromiumWrapper.
        PreprocessArgs args = new PreprocessArgs();
        List<File> pdfFiles = new ArrayList<>(spineItems.size());
        for (int i = 0; i < spineItems.size(); i++) {
            // Output names come from spine position: index 7 gives spine_0007.pdf, and the zero
            // padding keeps names in spine order when sorted, for up to 10000 items.
            pdfFiles.add(new File(outputDir, String.format("spine_%04d.pdf", i)));
        }

        // Every spine item goes into one batch, so the index list is 0 to n-1; runChromiumWrapper
        // uses it to map work items and status entries back to spine positions.
        List<Integer> indices = new ArrayList<>(spineItems.size());
        for (int i = 0; i < spineItems.size(); i++) {
            indices.add(i);
        }

        try {
            runChromiumWrapper(indices, spineItems, pdfFiles, width, args);
            return pdfFiles;
        } catch (Exception e) {
            // Any failure from the batch, including a timeout, a non-zero exit or a failed item,
            // is logged, counted in the failure metric and rethrown unchanged.
            LOGGER.error(MessageCode.YJRASTERIZER_ERROR_JAVASCRIPT_ERROR,
                    "EpubToPdfConverter: batchRenderToPdf failed: " + e.getMessage());
            if (metrics != null) {
                metrics.setValue(FAILURE_METRIC, 1.0);
            }
            throw e;
        }
    }

    void checkEnvironment() throws CheckedLoggingException {
        // Only the presence of these variables is checked; this class does not read their values.
        String nodejsPath = System.getenv("NODEJS_PATH");
        String scriptsPath = System.getenv("PREPROCESS_JS_SCRIPTS_PATH");
        if (nodejsPath == null || scriptsPath == null) {
            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_IN_RASTERIZATION,
                    "EpubToPdfConverter: Missing env vars: NODEJS_PATH or PREPROCESS_JS_SCRIPTS_PATH");
        }
    }

    /**
     * Builds one JSON work item per index, holding the HTML file URI, the spine index as id, a
     * viewport and page size, a PDF output file and full-page rendering, plus the epubToPdf,
     * isCoverPage and fixedLayout keys added for the wrapper script.
     */
    JSONArray buildWorkList(List<Integer> indices, List<ManifestItem> spineItems,
                                         List<File> pdfFiles, int width) throws CheckedLoggingException {
        JSONArray workList = new JSONArray();
        for (int k = 0; k < indices.size(); k++) {
            int spineIdx = indices.get(k);
            File htmlFile = new File(spineItems.get(spineIdx).getReference().getPath());
            boolean fixedLayout = viewportFromSpine;
            // Fixed-layout items take the override or the document's declared viewport; only a
            // null result falls back to the default size on the next lines.
            IntRange viewport = fixedLayout ? resolveViewport(spineItems.get(spineIdx)) : null;
            // The range carries width as start and height as end, so a declared 600 by 800
            // viewport gives a 600 by 800 page.
            int pageWidth = (viewport != null) ? viewport.getStart() : width;
            int pageHeight = (viewport != null) ? viewport.getEnd() : RASTER_HEIGHT;
            RasterRequest.ViewportSize vp =
                    new RasterRequest.ViewportSize(pageWidth, pageHeight, 1.0);
            RasterRequest pageRequest = new RasterRequest(
                    htmlFile.toURI().toString(),
                    String.valueOf(spineIdx),
                    vp,
                    pageWidth,
                    pageHeight,
                    MAX_PIXEL_COUNT,
                    ImageFormat2.PDF,
                    false,
                    RasterElementType.NODE_PDF,
                    htmlFile,
                    false
            );
            // One output PDF per spine item
            pageRequest.getOutput().setOutputFile(pdfFiles.get(spineIdx));
            pageRequest.setFullPageRaster(true);
            org.json.JSONObject part = pageRequest.toJson();
            // These keys are added to the serialized request, not to RasterRequest, so they exist
            // only in the JSON the script reads.
            part.put("epubToPdf", true);
            // Identity comparison: only the exact ManifestItem instance passed to convert is
            // flagged, not an equal copy of it.
            if (coverItem != null && spineItems.get(spineIdx) == coverItem) {
                part.put("isCoverPage", true);
            }
            part.put("fixedLayout", fixedLayout);
            workList.put(part);
        }
        return workList;
    }

    /**
     * Per-item viewport for fixed-layout pages: the override if it has a positive size,
     * otherwise the viewport declared by the spine item's HTML document.
     *
     * @param item Spine manifest entry for the HTML document.
     * @return The viewport width/height pair.
     * @throws CheckedLoggingException Propagated from {@link PageData#loadDocument()}.
     */
    IntRange resolveViewport(ManifestItem item) throws CheckedLoggingException {
        // An override with a zero or negative side is ignored as a whole, and the HTML is loaded
        // instead.
        if (viewportOverride != null
                && viewportOverride.getStart() > 0
                && viewportOverride.getEnd() > 0) {
            return viewportOverride;
        }
        String htmlPath = item.getReference().getPath();
        // The HTML is parsed from disk for each fixed-layout item that has no usable override,
        // because the viewport is read from the loaded page.
        PageData pageData = new PageData(new File(htmlPath).getName(), htmlPath);
        pageData.loadDocument();
        IntRange result = pageData.getViewportSize();
        // Missing or non-positive viewport
        if (result == null || result.getStart() <= 0 || result.getEnd() <= 0) {
            // The problem is logged but the value is still returned; buildWorkList replaces only a
            // null result with the default size.
            LogUtil.log(MessageCode.YJRASTERIZER_ERROR_MISSING_VIEWPORT);
        }
        return result;
    }

    void runChromiumWrapper(List<Integer> indices, List<ManifestItem> spineItems,
                                          List<File> pdfFiles, int width, PreprocessArgs args)
            throws Exception {

        // Work items are built for the listed indices, and each one uses its spine index as id.
        JSONArray workList = buildWorkList(indices, spineItems, pdfFiles, width);

        // chromium-wrapper.js expects workList nested: {"workList":[...]}.
        org.json.JSONObject wrapperRoot = new org.json.JSONObject().put("workList", workList);
        // The exchange files live in outputDir and are removed in the outer finally whatever the
        // outcome.
        File inFile  = File.createTempFile("epub_pdf_in_",  ".json", new File(outputDir));
        File outFile = File.createTempFile("epub_pdf_out_", ".json", new File(outputDir));

        try {
            // 1. Write JSON input file
            try (PrintStream ps = new PrintStream(inFile, StandardCharsets.UTF_8.name())) {
                // Written as UTF-8 and closed before the process starts, so the script reads the
                // complete file.
                ps.print(wrapperRoot.toString(2));
            }

            // 2. Build chromium-wrapper.js command from PreprocessArgs
            List<String> cmd = args.buildCommand(inFile, outFile, outputDir);

            // 3. Launch process with environment + debug forwarding
            ProcessBuilder pb = new ProcessBuilder(cmd);
            // These defaults are added on top of the environment inherited from the JVM and
            // replace any variable of the same name.
            for (Map.Entry<String, String> e : args.getEnvDefaults().entrySet()) {
                pb.environment().put(e.getKey(), e.getValue());
            }
            // Without this merge, stderr would need its own reader to keep the child from
            // blocking.
            pb.redirectErrorStream(true);

            ElapsedTimer chromiumTimer = new ElapsedTimer();
            Process proc = pb.start();

            try {
                // Output is drained on a separate thread while waitFor runs; stderr is merged into
                // this stream, so reading it keeps the child from blocking on a full pipe, and the
                // timeout counts even if the stream stays open.
                Thread drainer = new Thread(() -> {
                    try (BufferedReader br = new BufferedReader(
                            new InputStreamReader(proc.getInputStream(), StandardCharsets.UTF_8))) {
                        String ln;
                        while ((ln = br.readLine()) != null) {
                            LOGGER.info(MessageCode.YJ_ADAPTER_INFO_DEBUG,
                                    "chromium-wrapper: " + ln);
                        }
                    } catch (IOException ignored) {
                        // The stream closes when the process is destroyed.
                    }
                });
                // A daemon thread can't keep the JVM alive while blocked on an open stream; it is
                // never joined, so late output lines may be logged after this method returns.
                drainer.setDaemon(true);
                drainer.start();
                // waitFor returns false when the batch-wide timeout expires, and destroyForcibly
                // ends the child before the failure is thrown.
                if (!proc.waitFor(TIMEOUT_MINUTES, TimeUnit.MINUTES)) {
                    proc.destroyForcibly();
                    LOGGER.error(MessageCode.YJ_ADAPTER_EPUB_TO_PDF_CONVERSION_ERROR,
                            "chromium-wrapper.js timed out after " + TIMEOUT_MINUTES + " minutes");
                    throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_EPUB_TO_PDF_CONVERSION_ERROR,
                            "chromium-wrapper.js timed out after " + TIMEOUT_MINUTES + " minutes");
                }
                // exitValue does not throw here because waitFor returned true, so the process has
                // ended.
                int exitCode = proc.exitValue();
                if (metrics != null) {
                    // Recorded only for runs that finish within the timeout, including runs that
                    // exit with an error.
                    metrics.setValue("EpubToPdfChromiumTime", chromiumTimer.elapsedMillis());
                }
                if (exitCode != 0) {
                    LOGGER.error(MessageCode.YJRASTERIZER_ERROR_JAVASCRIPT_ERROR,
                            "chromium-wrapper.js failed (exit=" + exitCode + ")");
                    throw new CheckedLoggingException(MessageCode.YJRASTERIZER_ERROR_JAVASCRIPT_ERROR,
                            "chromium-wrapper.js failed (exit=" + exitCode + ")");
                }
            } finally {
                // Runs on every path: after a normal exit it has no effect, and after a timeout it
                // follows the forcible kill.
                proc.destroy();
            }

            // 4. Parse output JSON — one status object per spine item
            org.json.JSONObject statusRoot;
            // Read only after a zero exit; a missing or malformed output file throws here and
            // fails the conversion.
            try (FileInputStream fis = new FileInputStream(outFile)) {
                statusRoot = new org.json.JSONObject(IOUtils.toString(fis, StandardCharsets.UTF_8));
            }
            // A fatal flag fails the whole batch before any single status is examined.
            if (statusRoot.optBoolean("fatal", false)) {
                LOGGER.error(MessageCode.YJRASTERIZER_ERROR_JAVASCRIPT_ERROR,
                        "chromium-wrapper.js reported a fatal error");
                throw new CheckedLoggingException(MessageCode.YJRASTERIZER_ERROR_JAVASCRIPT_ERROR,
                        "chromium-wrapper.js reported a fatal error");
            }

            // Status k is matched to work item k by position. When statusList is absent, the
            // per-item checks are skipped and missing files are left to the existence check in
            // convert.
            JSONArray statuses = statusRoot.optJSONArray("statusList");
            if (statuses != null) {
                for (int k = 0; k < statuses.length(); k++) {
                    org.json.JSONObject st = statuses.getJSONObject(k);
                    // A status without a true success field counts as a failure, and the first
                    // failing item stops the whole conversion.
                    if (!st.optBoolean("success", false)) {
                        LOGGER.error(MessageCode.YJRASTERIZER_ERROR_JAVASCRIPT_ERROR,
                                "EpubToPdfConverter: Spine item " + indices.get(k) + " render failed: " + st);
                        throw new CheckedLoggingException(MessageCode.YJRASTERIZER_ERROR_JAVASCRIPT_ERROR,
                                "EpubToPdfConverter: Spine item " + indices.get(k) + " render failed: " + st);
                    }
                }
            }

        } finally {
            // Removed even when the process failed or timed out.
            FileUtils.deleteQuietly(inFile);
            FileUtils.deleteQuietly(outFile);
        }
    }

    /**
     * Physical page size (PDF points, 72/inch) from the first page of a rendered spine PDF, for cover sizing.
     */
    PDRectangle readFirstPageMediaBox(File spinePdf) {
        // Any load or read failure, or a PDF with no pages, returns null, which makes convert skip
        // the cover page; the size is copied into a new rectangle before the document closes.
        try (PDDocument scan = PDDocument.load(spinePdf)) {
            if (scan.getNumberOfPages() == 0) {
                return null;
            }
            PDRectangle mb = scan.getPage(0).getMediaBox();
            return new PDRectangle(mb.getWidth(), mb.getHeight());
        } catch (Exception ce) {
            LOGGER.info(MessageCode.YJ_ADAPTER_INFO_DEBUG,
                    "readFirstPageMediaBox: failed to read spine page size, skipping cover page: " + ce.getMessage());
            return null;
        }
    }

    /**
     * Single-page PDF embedding the cover image, sized to match the book render.
     */
    File createCoverPdf(String coverImagePath, PDRectangle mediaBox) {
        // A missing path or a directory returns null, and the book is produced without a cover.
        File imageFile = new File(coverImagePath);
        if (!imageFile.isFile()) {
            LOGGER.info(MessageCode.YJ_ADAPTER_INFO_DEBUG,
                    "createCoverPdf: cover image not found, skipping cover page: " + coverImagePath);
            return null;
        }
        // Fixed name in outputDir; convert deletes it after the merge.
        File out = new File(outputDir, "cover_page.pdf");
        try (PDDocument doc = new PDDocument()) {
            // An image PDFBox can't read throws here and is handled by the catch below.
            PDImageXObject img = PDImageXObject.createFromFile(imageFile.getAbsolutePath(), doc);
            PDPage page = new PDPage(mediaBox);
            doc.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                // The image is drawn from the origin and scaled to exactly the page width and
                // height: a 612 by 792 point box gets a 612 by 792 image whatever the picture's
                // own proportions.
                cs.drawImage(img, 0, 0, mediaBox.getWidth(), mediaBox.getHeight());
            }
            doc.save(out);
            return out;
        } catch (Exception ce) {
            LOGGER.info(MessageCode.YJ_ADAPTER_INFO_DEBUG,
                    "createCoverPdf: failed to build cover page, skipping: " + ce.getMessage());
            // Removes any partly written file so that convert only ever sees null.
            FileUtils.deleteQuietly(out);
            return null;
        }
    }


    // ------------------------------------------------------------------
    // Build spine href → global page index map
    // ------------------------------------------------------------------

    private Map<String, Integer> buildPageMap(List<ManifestItem> spineItems,
                                               List<File> pdfFiles, int startPageOffset) throws IOException {
        Map<String, Integer> map = new LinkedHashMap<>();
        // Counting starts after the cover page, so each stored index is a zero-based page of the
        // merged file. With a cover and spine PDFs of 3 and 2 pages, item 0 maps to 1, item 1 maps
        // to 4, and the total ends at 6.
        int totalPages = startPageOffset;
        int totalAnchors = 0;

        // Both bounds are checked, although convert passes lists of equal length.
        for (int i = 0; i < spineItems.size() && i < pdfFiles.size(); i++) {
            String href = spineItems.get(i).getReference().getPath();
            File pdf    = pdfFiles.get(i);

            // Spine item start page
            map.put(href, totalPages);

            int pageCount;
            // Loaded only to count pages; a PDF that can't be loaded throws IOException and fails
            // convert.
            try (PDDocument doc = PDDocument.load(pdf)) {
                pageCount = doc.getNumberOfPages();
            }

            // Anchor pages from the optional sidecar file
            totalAnchors += readAnchorSidecar(pdf, href, totalPages, pageCount, map);

            // Advanced after the sidecar is read, so that anchors are placed relative to this
            // item's first page.
            totalPages += pageCount;
        }

        LOGGER.info(MessageCode.YJ_ADAPTER_INFO_DEBUG,
                "buildPageMap: " + spineItems.size() + " spine items, "
                        + totalPages + " total pages, "
                        + totalAnchors + " anchor entries found"
                        + (totalAnchors == 0
                        ? " — fragment links resolve to spine item start page"
                        : " — anchor-level precision available"));
        return map;
    }

    /**
     * Reads the optional {@code <spinePath>.anchors.json} sidecar. Maps every anchor id →
     * absolute global page number using its y offset divided by the sidecar's viewport
     * height (1448 if absent).
     *
     * <p>Returns 0 when the sidecar is missing. Deletes the sidecar file after reading it.</p>
     *
     * @return number of anchor entries added to {@code pageIndex}
     */
    private int readAnchorSidecar(File pdf, String href, int pageOffset, int pageCount,
                                   Map<String, Integer> pageIndex) {
        // The sidecar sits next to the spine PDF and shares its name, for example
        // spine_0003.pdf.anchors.json.
        File sidecar = new File(pdf.getAbsolutePath() + ".anchors.json");
        if (!sidecar.exists()) {
            return 0;
        }
        try {
            String json = new String(Files.readAllBytes(sidecar.toPath()), StandardCharsets.UTF_8);
            org.json.JSONObject root = new org.json.JSONObject(json);
            org.json.JSONObject anchors = root.optJSONObject("anchorPositions");
            // Without a viewportHeight key the default page height is used; a zero or negative
            // height disables anchors for this item.
            double viewportHeight = root.optDouble("viewportHeight", (double) RASTER_HEIGHT);
            if (anchors == null || viewportHeight <= 0) {
                return 0;
            }
            int added = 0;
            for (String anchorId : anchors.keySet()) {
                // A non-numeric value throws here, ending in the catch with a result of 0, but
                // entries already put into the map stay there.
                double yPt = anchors.getDouble(anchorId);
                // The y offset is divided into pages of viewport height and clamped to the item's
                // last page. With height 1448 and 3 pages, y 3000 gives floor(2.07) = 2, and y
                // 5000 gives 3, which is clamped to 2.
                int localPage = (int) Math.min(
                        Math.floor(yPt / viewportHeight), pageCount - 1);
                // The key joins href and anchor id with #, the same form fixUriAnnotations builds
                // from a link's path and fragment.
                pageIndex.put(href + "#" + anchorId, pageOffset + localPage);
                added++;
            }
            return added;
        } catch (Exception e) {
            LOGGER.info(MessageCode.YJ_ADAPTER_INFO_DEBUG,
                    "readAnchorSidecar: failed for " + pdf.getName() + ": " + e.getMessage());
            return 0;
        } finally {
            // Once the sidecar exists, it is removed whether parsing succeeded or not.
            FileUtils.deleteQuietly(sidecar);
        }
    }

    // ------------------------------------------------------------------
    // Fix URI annotations → internal GoTo destinations
    // ------------------------------------------------------------------

    private void fixUriAnnotations(File mergedPdf,
                                    Map<String, Integer> spineHrefToPageIndex) throws IOException {
        // Changes go to a sibling .tmp file because the loaded document may keep reading from the
        // merged file until it is closed.
        File temp = new File(mergedPdf.getParent(), mergedPdf.getName() + ".tmp");
        boolean modified = false;

        try (PDDocument doc = PDDocument.load(mergedPdf, MemoryUsageSetting.setupTempFileOnly())) {
            // Read once, to bound the page indices taken from the map.
            int totalPages = doc.getNumberOfPages();

            for (PDPage page : doc.getPages()) {
                for (PDAnnotation ann : page.getAnnotations()) {
                    if (!(ann instanceof PDAnnotationLink)) {
                        continue;
                    }
                    PDAnnotationLink link = (PDAnnotationLink) ann;
                    PDAction action = link.getAction();
                    if (!(action instanceof PDActionURI)) {
                        continue;
                    }
                    String uri = ((PDActionURI) action).getURI();
                    if (uri == null || !uri.startsWith("file://")) {
                        continue;
                    }

                    String path, fragment;
                    try {
                        // A URI that doesn't parse is skipped; getPath and getFragment return
                        // decoded values, so percent-encoded characters become plain characters
                        // before the lookup.
                        URI u = new URI(uri);
                        path = u.getPath();
                        fragment = u.getFragment();
                    } catch (URISyntaxException e) {
                        continue;
                    }
                    if (path == null) {
                        continue;
                    }

                    // An anchor key wins when a sidecar recorded it; otherwise the link goes to
                    // the start of its spine item, so a link to chapter.xhtml#sec2 uses the first
                    // page of chapter.xhtml when sec2 is unknown.
                    Integer pageIdx = null;
                    // Try anchor key first (href + #fragment), fall back to spine item start
                    if (fragment != null && !fragment.isEmpty()) {
                        pageIdx = spineHrefToPageIndex.get(path + "#" + fragment);
                    }
                    if (pageIdx == null) {
                        pageIdx = spineHrefToPageIndex.get(path);
                    }
                    // Links to files outside the spine stay unchanged.
                    if (pageIdx == null) {
                        continue;
                    }

                    // Indices beyond the merged page count are logged, and their links are left
                    // unchanged.
                    if (pageIdx < 0 || pageIdx >= totalPages) {
                        LOGGER.info(MessageCode.YJ_ADAPTER_INFO_DEBUG,
                                "fixUriAnnotations: page index " + pageIdx + " out of range for: " + path);
                        continue;
                    }

                    // The destination shows the whole target page; the link keeps its rectangle
                    // and appearance, and only its action changes.
                    PDPageFitDestination gotoPage = new PDPageFitDestination();
                    gotoPage.setPage(doc.getPage(pageIdx));
                    PDActionGoTo goToAction = new PDActionGoTo();
                    goToAction.setDestination(gotoPage);
                    link.setAction(goToAction);
                    modified = true;
                }
            }
            // Saved only when a link changed, so an unchanged file is never rewritten.
            if (modified) {
                doc.save(temp);
            }
        }
        if (modified) {
            try {
                // REPLACE_EXISTING puts the fixed copy over the merged file; if the move fails,
                // the temp file is removed and the error propagates with the merged file left as
                // it was.
                Files.move(temp.toPath(), mergedPdf.toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                FileUtils.deleteQuietly(temp);
                throw e;
            }
        }
    }

}
