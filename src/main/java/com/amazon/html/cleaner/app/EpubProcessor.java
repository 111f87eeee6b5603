package com.amazon.html.cleaner.app;

import com.amazon.adapter.common.image.ImageUtils;
import com.amazon.adapter.epub2.EpubUtils;
import com.amazon.anchor.Anchor;
import com.amazon.context.factory.SourceMap;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.epub.clean.EpubFileUtils;
import com.amazon.epub.zip.BookMetadataReader;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.gif.GifValidationResult;
import com.amazon.gif.GifValidator;
import com.amazon.html.cleaner.steps.CleanerReport;
import com.amazon.html.cleaner.steps.EpubHtmlCleaner;
import com.amazon.lang.LanguageGroups;
import com.amazon.logging.ConversionMessage;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.ncx.clean.TagRepairer;
import com.amazon.q.a.e.opf.EpubContainerImpl;
import com.amazon.q.a.e.navigation.NavigationDocument;
import com.amazon.q.b.attributes.MetadataFormat;
import com.amazon.converter.epub.book.api.Book;
import com.amazon.publishing.epub.book.reference.api.Item;
import com.amazon.publishing.epub.book.manifest.api.ManifestItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class EpubProcessor {
    private final NavigationDocument epubDocument;
    private final String inputPath;
    private final String outputPath;
    private final String tempPath;
    private final String outputFormat;
    private final File inputFile;
    private final Boolean cleanerOption;
    private final Boolean skipNcx;
    private final Boolean addUniqueId;
    private final String clientId;
    private final String publisherLanguage;

    private boolean hasRecaps = false;
    private boolean isKCCreatedEpub = false;
    private String languageInjectionResult = "NOT_APPLICABLE";
    private int mxssWeaponizedStyleRemovedCount = 0;
    private static final String emptyString = "";
    private static final Set<String> kindleClientIds = new HashSet<>();

    static {
        // Client IDs in this list get the default fallback language injected
        // when the OPF language is missing or unsupported.
        kindleClientIds.add("KindleDocuments");
    }

    private static final String emptyNavXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\">\n" +
        "<head><meta http-equiv=\"default-style\" content=\"text/html; charset=utf-8\"/>\n" +
        "</head>\n<body>\n<nav epub:type=\"toc\">\n</nav>\n</body>\n</html>";
    
    private static final String emptyStringAlt = "";

    private static final Set<String> supportedOutputFormats = Collections.unmodifiableSet(
        new HashSet<>(Arrays.asList(emptyStringAlt, emptyStringAlt, emptyStringAlt,
                emptyStringAlt, emptyStringAlt, emptyStringAlt)));
    private static final List<String> scannedExtensions = Arrays.asList(emptyStringAlt,
            emptyStringAlt, emptyStringAlt, emptyStringAlt, emptyStringAlt);

    private static final Logger2 log = MessageLoaderFactory.getInstance();

    /**
     * @param inputPath is the path to the input file (epub, zip, opf or html)
     * @param outputPath is the path to the output folder where we will write our output - depending on the output format
     * @param tempPath is the path to the folder where we might write intermediate artifacts
     * @param outputFormat is a string describing the format we want, it can be one of {"epub", "opf", "html", "htm", "xhtml", "xhtm"}
     * @param cleanerOption option passed on to the html cleaner
     * @param skipNcx is a boolean flag indicating that we should skip processing the book's table of contents
     * @throws CheckedLoggingException CheckedLoggingException 
     */
    public EpubProcessor(String inputPath, String outputPath, String tempPath, String outputFormat, Boolean cleanerOption, Boolean skipNcx) throws CheckedLoggingException {
        this(inputPath, outputPath, tempPath, outputFormat, cleanerOption, skipNcx, Boolean.FALSE, null);
    }

    public EpubProcessor(String inputPath, String outputPath, String tempPath, String outputFormat, Boolean cleanerOption, Boolean skipNcx, Boolean addUniqueId, String clientId) throws CheckedLoggingException {
        this(inputPath, outputPath, tempPath, outputFormat, cleanerOption, skipNcx, addUniqueId, clientId, null);
    }

    public EpubProcessor(String inputPath, String outputPath, String tempPath, String outputFormat, Boolean cleanerOption, Boolean skipNcx, Boolean addUniqueId, String clientId, String publisherLanguage) throws CheckedLoggingException {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.tempPath = tempPath;
        this.outputFormat = outputFormat;
        this.cleanerOption = cleanerOption;
        this.epubDocument = new EpubContainerImpl();
        this.inputFile = new File(this.inputPath);
        this.skipNcx = skipNcx;
        this.addUniqueId = addUniqueId;
        this.clientId = clientId;
        this.publisherLanguage = publisherLanguage;

        // Validate the paths at construction time
        validatePaths();
    }

    /*
        Validate that the input path exists
        Validate that the output directory is empty, create it if it doesn't exist
        Validate that the temp dir is empty, create it if it doesn't exist
        Validate that the output format is one we can work with
    */
    public void validatePaths() throws CheckedLoggingException {
        if (!this.inputFile.exists()) {
            Anchor anchor = SourceMap.getInstance().createSource(inputFile);
            LogUtil.log(MessageCode.EPUB_PROCESSOR_INVALID_SRC_PATH, anchor.resolve(),
                    new String[]{this.inputPath});
        }

        ensureDirectory(this.outputPath, MessageCode.EPUB_PROCESSOR_INVALID_OUTPUT_PATH);
        ensureDirectory(this.tempPath, MessageCode.EPUB_PROCESSOR_INVALID_TEMP_PATH);

        if (!supportedOutputFormats.contains(this.outputFormat)) {
            LogUtil.log(MessageCode.EPUB_PROCESSOR_INVALID_OUTPUT_FORMAT, new String[]{this.outputFormat});}
    }

    /**
     * Ensures the path exists, is a directory, and is empty (or creates it if it doesn't exist).
     */
    private void ensureDirectory(String path, MessageCode errorCode) throws CheckedLoggingException {
        if (!new File(path).exists()) {
            if (!new File(path).mkdirs()) {
                LogUtil.log(errorCode, new String[]{path});
            }
        } else if (!new File(path).isDirectory() || new File(path).listFiles().length > 0) {
            LogUtil.log(errorCode, new String[]{path});
        }
    }

    /*
        Main part that runs the book content extraction and clean up.
        Based on the file extension we dispatch to our processing method
    */
    public void run() throws CheckedLoggingException {
        dispatchInput();
        generateOutput();
    }

    /**
     * @throws CheckedLoggingException Checked logging exception
     * Write out metrics file with information about this epub
     */
    public void writeProcessorOutputJson() throws CheckedLoggingException {
        try {
            File outputFile = new File(this.outputPath, "epubProcessorOutput.json");
            org.json.JSONObject output = new org.json.JSONObject();
            output.put("hasRecaps",  this.hasRecaps);
            output.put("isKCCreatedEpub",  this.isKCCreatedEpub);
            output.put("languageInjectionResult",  this.languageInjectionResult);
            output.put("mxssWeaponizedStyleRemoved",  this.mxssWeaponizedStyleRemovedCount);
            FileUtils.writeStringToFile(outputFile, output.toString());
        } catch (JSONException | IOException e) {
            throw new CheckedLoggingException(MessageCode.EPUB_PROCESSOR_UNABLE_TO_CREATE_OUTPUT_JSON_FILE, e.getMessage());
        }
    }
    /*
    Method to process the input and dispatch based on file extension
    */
    private void dispatchInput() throws CheckedLoggingException {
        switch(FilenameUtils.getExtension(inputPath)) {
            case "epub":
                case "zip":
                processEpubOrZip();
                break;
            case "opf":
                processOpf();
                break;
            case "html":
                case "htm":
                case "xhtml":
                case "xhtm":
                processHtml();
                break;
            default:
                Anchor anchor = SourceMap.getInstance().createSource(inputFile);
                LogUtil.log(MessageCode.EPUB_PROCESSOR_UNSUPPORTED_INPUT_FILE, anchor.resolve(),
                        new String[]{this.inputPath});
                break;
        }
    }

    /*
        Processing for epub/zip input
    */
    private void processEpubOrZip() throws CheckedLoggingException {
        log.log(MessageCode.EPUB_PROCESSOR_GENERAL_INFO, "Start epub/zip processing");

        log.log(MessageCode.EPUB_PROCESSOR_GENERAL_INFO, "Unzip input file");

        Book converterSourceBook = null;
        try {
            // For epub processing
            // let's unzip the epub as the first step
            EpubUtils.extractEpub(this.inputPath, this.tempPath, this.epubDocument);

            // For known KC kindle input CIDs missing language, inject default fallback.
            if (kindleClientIds.contains(clientId)) {
                injectDefaultLanguage();
            }

            // Honor the publisher-supplied language when it
            // does not match the language declared in the OPF. Skipped for KC kindle
            // clients which have their own fallback logic above.
            if (StringUtils.isNotEmpty(this.publisherLanguage) && !"KindleDocuments".equals(clientId)) {
                stampPublisherLanguage();
            }

            // Process the ncx file
            processNcx(this.skipNcx);

            // Get list of html files referenced by the manifest
            List<String> htmlFiles = collectHtmlFiles();

            String baseFile = tempPath; // all the paths are based off the extractedEpub folder
            // in HTML files there may be relative paths
            // find the extractedEpub folder, when we read the html file
            if (htmlFiles.size() > 0) {
                baseFile = findExtractedEpubDir(htmlFiles.get(0));
            }
            List<File> gifFilesToValidate = new ArrayList<>();
            scanDirectory(baseFile, htmlFiles, gifFilesToValidate);

            validateGifs(gifFilesToValidate);

            converterSourceBook = this.epubDocument.getSource().getDocument();
            this.hasRecaps = converterSourceBook != null;

            // Check if the epub is KC generated or not
            this.isKCCreatedEpub = isCreatedByKindleCreate(this.epubDocument.getTree());

            EpubHtmlCleaner cleaner = new EpubHtmlCleaner(this.tempPath, this.hasRecaps, addUniqueId);
            log.log(MessageCode.EPUB_PROCESSOR_GENERAL_INFO, "Clean html file and add unique id");
            cleaner.cleanFiles(htmlFiles, epubDocument.getTitle(), epubDocument.getTree(), this.cleanerOption, this.languageInjectionResult);
            this.mxssWeaponizedStyleRemovedCount = cleaner.getCleanedCount();

        } catch (CheckedLoggingException ex) {
            LogUtil.log(ex.getLevel(), ex.getCategory(), ex.getArgs());
        } catch (Exception ex) {
            Anchor anchor = SourceMap.getInstance().createSource(inputFile);
            LogUtil.log(MessageCode.EPUB_PROCESSOR_PARSING_FAILED, anchor.resolve(),
                    new String[]{this.inputPath});
        }
    }

    /**
     * Stamp publisherLanguage if valid otherwise fall back to the default language.
     */
    private void stampPublisherLanguage() {
        try {
            Book tree = this.epubDocument.getTree();
            if (tree == null) {
                return;
            }

            String opfLanguage = readOpfLanguage();
            boolean fpIsValid = LanguageGroups.isInAllGroups(this.publisherLanguage);
            String stampLanguage = fpIsValid ? this.publisherLanguage : "";

            if (!StringUtils.equalsIgnoreCase(stampLanguage, opfLanguage)) {
                log.log(MessageCode.EPUB_PROCESSOR_GENERAL_INFO,
                        "Language mismatch: publisher='" + this.publisherLanguage + ""
                                + opfLanguage + "'. Stamping '" + stampLanguage + ""
                                + FilenameUtils.getName(this.inputPath));
                String opfPath = this.epubDocument.getTitle();
                writeLanguageToOpf(opfPath, stampLanguage);
            }
        } catch (Exception e) {
            log.log(MessageCode.EPUB_PROCESSOR_GENERAL_INFO,
                    "Failed to stamp language into OPF: " + e.getMessage());
        }
    }

    /**
     * Inject a default language into the OPF if the epub is missing a language field.
     */
    private void injectDefaultLanguage() {
        try {
            Book tree = this.epubDocument.getTree();
            if (tree == null) {
                return;
            }

            String existingLanguage = readOpfLanguage();
            String opfPath = this.epubDocument.getTitle();
            if (StringUtils.isEmpty(existingLanguage)) {
                // Missing language, inject default
                writeLanguageToOpf(opfPath, "");
                this.languageInjectionResult = "SUCCESS";
                log.log(MessageCode.EPUB_PROCESSOR_GENERAL_INFO,
                        "Injected default language 'en' into OPF for client ID " + clientId);
            } else if (!LanguageGroups.isInAllGroups(existingLanguage)) {
                // Language present but unsupported, replace with default
                writeLanguageToOpf(opfPath, "");
                this.languageInjectionResult = "SUCCESS";
                log.log(MessageCode.EPUB_PROCESSOR_GENERAL_INFO,
                        "Unsupported language '" + existingLanguage
                                + "' in OPF, defaulting to '" + "" + "' for client ID " + clientId);
            }
        } catch (Exception e) {
            this.languageInjectionResult = "FAILED";
            log.log(MessageCode.EPUB_PROCESSOR_GENERAL_INFO,
                    "Failed to inject language into OPF: " + e.getMessage());
        }
    }

    private String readOpfLanguage() {
        Book tree = this.epubDocument.getTree();
        if (tree == null) {
            return null;
        }
        BookMetadataReader metadataReader = new BookMetadataReader(tree);
        return metadataReader.getLanguage();
    }

    private void writeLanguageToOpf(String opfPath, String language) throws IOException {
        String languageElement = "<dc:language>" + language + "</dc:language>";
        File opfFile = new File(opfPath);
        String content = FileUtils.readFileToString(opfFile, "UTF-8");

        String updated = content.replaceFirst("(?i)<dc:language>[^<]*</dc:language>", languageElement);

        if (updated.equals(content)) {
            updated = content.replaceFirst("(?i)(</metadata>)", languageElement + "$1");
        }

        if (updated.equals(content)) {
            throw new IOException("Could not find </metadata> tag in OPF file: " + opfPath);
        }

        FileUtils.writeStringToFile(opfFile, updated, "UTF-8");
    }



    /**
     * Get list of html files referenced by the manifest
     * @return List of html files defined in OPF
     * @throws CheckedLoggingException Checked logging exception
     */
    private List<String> collectHtmlFiles() throws CheckedLoggingException, IOException {
        // manifest items of the input epub book tree,
        // plus those of the source book if there is one
        List<ManifestItem> items = EpubUtils.filterItems(this.epubDocument.getTree());
        if (this.epubDocument.getSource().getDocument() != null) {
            items.addAll(EpubUtils.filterItems(this.epubDocument.getSource().getDocument()));
        }

        List<String> htmlFiles = new ArrayList<>();
        for(ManifestItem item: items) {
            Item manItem = item.getReference();
            String mediaType = manItem.getMediaType();
            String manPath = manItem.getPath();
            if (ImageUtils.isImageMimeType(mediaType)) {
                continue;
            }
            if (StringUtils.isBlank(manPath) ||
                    !(new File(manPath).exists())) {
                Anchor anchor = SourceMap.getInstance().createSource(new File(manPath));
                LogUtil.log(MessageCode.YJ_ADAPTER_ERROR_INVALID_HTML_PATH, anchor.resolve(),
                        new String[]{manItem.getId()});
            }
            htmlFiles.add(manPath);
        }
        return htmlFiles;
    }

    /**
     * @param book represents the epub document tree that we read
     * @return a boolean indicating whether the epub was created by KindleCreate - if the generator attribute exists
     */
    protected Boolean isCreatedByKindleCreate(Book book) {
        if (book == null || book.getResources() == null ||
                book.getResources().listNodes() == null) {
            return Boolean.FALSE;
        }
        return book.getResources().listNodes()
                .stream()
                .anyMatch(
                        resource -> resource.getSource().equals(MetadataFormat.HTML_FORMAT)
                                && resource.getRole().getScheme().equals("generator")
                                && resource.getProperties().contains("Kindle Create"));
    }


    /*
        Processing for opf input
    */
    private void processOpf() throws CheckedLoggingException {
        log.log(MessageCode.EPUB_PROCESSOR_GENERAL_INFO, "Start opf processing");
        EpubHtmlCleaner cleaner = new EpubHtmlCleaner(this.tempPath);
        log.log(MessageCode.EPUB_PROCESSOR_GENERAL_INFO, "Clean html file and add unique id");
        cleaner.cleanEpubFolder(inputPath);

    }

    // Method to process the ncx file
    private void processNcx(Boolean skip) throws CheckedLoggingException {
        log.log(MessageCode.EPUB_PROCESSOR_GENERAL_INFO, "Start ncx processing");
        Book book = this.epubDocument.getTree();
        Item navItem = book.getNavItem();
        Item tocItem = book.getTocItem();

        if(skip) {
            writePlaceholderNavFiles(navItem, tocItem);
            return;
        }

        if (navItem != null && new File(navItem.getPath()).exists()) {
            TagRepairer.repairTags(navItem.getPath());
        }
        if (tocItem != null && new File(tocItem.getPath()).exists()) {
            TagRepairer.repairTags(tocItem.getPath());
        }
        log.log(MessageCode.EPUB_PROCESSOR_GENERAL_INFO, "Finished ncx processing");
    }

    private void writePlaceholderNavFiles(Item navItem, Item tocItem) throws CheckedLoggingException {
        // Write empty nav XHTML file to the nav document output destination
        if (navItem != null) {
            try {
                FileUtils.writeStringToFile(new File(navItem.getPath()), emptyNavXml);
            } catch (IOException ex) {
                LogUtil.log(new ConversionMessage(MessageCode.EPUB_PROCESSOR_FAILED_IO_EXCEPTION));
            }
        }
        // Write empty NCX XML file to the toc document output destination
        if (tocItem != null) {
            try {
                FileUtils.writeStringToFile(new File(tocItem.getPath()), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\" xml:lang=\"en-US\">\n<head>\n</head>\n<navMap>\n</navMap>\n</ncx>");
            } catch (IOException ex) {
                LogUtil.log(new ConversionMessage(MessageCode.EPUB_PROCESSOR_FAILED_IO_EXCEPTION));
            }
        }
    }

    /*
        Processing for html input
    */
    private void processHtml() throws CheckedLoggingException {
        log.log(MessageCode.EPUB_PROCESSOR_GENERAL_INFO, "Start html processing");
        EpubHtmlCleaner cleaner = new EpubHtmlCleaner(this.tempPath, false, addUniqueId);
        log.log(MessageCode.EPUB_PROCESSOR_GENERAL_INFO, "Clean html file and add unique id");
        cleaner.cleanWithSrcInfo(inputFile.getAbsolutePath(), this.outputPath);
    }

    /*
        Here we pick the right method for preparing and writing the output, depending on the desired output format.
        At this point the input has been processed and validated and is ready to be written out to the output path
    */
    private void generateOutput() throws CheckedLoggingException {
        log.log(MessageCode.EPUB_PROCESSOR_GENERAL_INFO, "Generating output " + outputFormat);

        switch(outputFormat) {
            case "epub":
                zipExtractedEpub();
                writeProcessorOutputJson();
                break;
            case "opf":
                // we want all the files from inside the unzipped epub folder
                // go to the output folder
                String tempOpfPath = FilenameUtils.concat(this.tempPath, "extractedEpub");
                try {
                    FileUtils.copyDirectoryToDirectory(new File(tempOpfPath), new File(this.outputPath));
                } catch (IOException ex) {
                    LogUtil.log(MessageCode.EPUB_PROCESSOR_UNABLE_TO_COPY_FILE,
                            new String[]{tempOpfPath, this.outputPath});
                }
                break;
            case "html":
            case "htm":
            case "xhtml":
            case "xhtm":
                // Html processing already handed the output path to the cleaner, nothing more to write here
                break;
            default:
                LogUtil.log(MessageCode.EPUB_PROCESSOR_INVALID_OUTPUT_FORMAT, new String[]{this.outputFormat});
                break;
        }
    }

    /*
        Zip the content of the extractedEpub folder into the output path
    */
    private void zipExtractedEpub() throws CheckedLoggingException {
        String extractedEpubPath = FilenameUtils.concat(this.tempPath, "extractedEpub");
        String basename = FilenameUtils.getBaseName(this.inputPath);
        String zipName = basename+"."+outputFormat;
        String zipPath = FilenameUtils.concat(this.outputPath, zipName);

        ZipOutputStream zout = null;
        try {
            FileOutputStream fout = new FileOutputStream(zipPath);
            zout = new ZipOutputStream(fout);
            EpubFileUtils.addToZip("", extractedEpubPath, zout, true);
        } catch (FileNotFoundException e) {
            LogUtil.log(MessageCode.EPUB_PROCESSOR_ZIP_FILE_NOT_FOUND, new String[]{zipPath});
        } catch (IOException e) {
            LogUtil.log(MessageCode.EPUB_PROCESSOR_ZIP_FILE_IO_EXCEPTION, new String[]{zipPath});
        } finally {
          if (zout != null) {
              try {
                  zout.flush();
                  zout.close();
              } catch (IOException e) {
                  e.printStackTrace();
              }
          }
        }
    }

    /*
    Recursively traverse directories until you find the base folder
     */
    private String findExtractedEpubDir(String filePath) {
        File file = new File(filePath);
        if(null != file && file.getName().equalsIgnoreCase("extractedEpub")) {
            return filePath;
        }
        if(null != file.getParent()) {
            return findExtractedEpubDir(new File(filePath).getParent());
        }

        // No extractedEpub folder above the path, fall back to the temp path
        return this.tempPath;
    }

    /*
        Go through the contents of the folder and add all the files under it with the specified extensions to the list,
        and collect the GIF files found on the way
    */
    private void scanDirectory (String path, List<String> fileList, List<File> gifFiles) {
        File rootDir = new File(path);
        File[] files = rootDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file: files) {
            String fileName = FilenameUtils.concat(path, file.getName());
            if (file.isDirectory()) {
                scanDirectory(fileName, fileList, gifFiles);
            } else {
                if (file.isFile()) {
                    if (!fileList.contains(fileName)) {
                        for (String scannedExtension : scannedExtensions) {
                            if (StringUtils.endsWithIgnoreCase(fileName, scannedExtension)) {
                                fileList.add(fileName);
                                break;
                            }
                        }
                    }
                    if (isGifFile(file)) {
                        gifFiles.add(file);
                    }
                }
            }
        }

    }

    /**
     * Validate each GIF against its header metadata. Throws {@link com.amazon.error.CheckedLoggingException}
     * with {@code EPUB_PROCESSOR_MALICIOUS_GIF} if a malicious GIF is found.
     */
    private void validateGifs(List<File> gifFiles) throws CheckedLoggingException {
        for (File gif : gifFiles) {
            GifValidationResult result;
            try {
                result = GifValidator.validateFile(gif);
            } catch (IOException e) {
                // Fail closed: a GIF that cannot be read for validation is rejected as well
                log.log(MessageCode.EPUB_PROCESSOR_GENERAL_INFO,
                        "Unable to read GIF for validation '" + gif.getName() + "': " + e.getMessage());
                rejectMaliciousGif(gif);
                return;
            }
            if (result.isMalicious()) {
                log.log(MessageCode.EPUB_PROCESSOR_GENERAL_INFO,
                        "Rejecting malicious GIF '" + gif.getName() + "': " + result.getMessage());
                rejectMaliciousGif(gif);
            }
        }
    }

    private void rejectMaliciousGif(File file) throws CheckedLoggingException {
        writeCleanerMetrics();
        Anchor anchor = SourceMap.getInstance().createSource(file);
        LogUtil.log(MessageCode.EPUB_PROCESSOR_MALICIOUS_GIF, anchor.resolve(), new String[]{file.getName()});
    }

    private void writeCleanerMetrics() throws CheckedLoggingException {
        CleanerReport report = new CleanerReport();
        report.setLanguageInjectionResult(this.languageInjectionResult);
        report.setMaliciousGifRejected(true);
        report.writeMetricsJson(this.tempPath + File.separator + "htmlcleanermetrics.json");
    }

    /**
     * Reads the first 4 bytes of a file into memory and matches them to a GIF signature. Returns
     * false if the file cannot be read or is shorter than 4 bytes.
     */
    private boolean isGifFile(File file) {
        byte[] buffer = new byte[4];
        try (FileInputStream fis = new FileInputStream(file)) {
            int offset = 0;
            while (offset < buffer.length) {
                int read = fis.read(buffer, offset, buffer.length - offset);
                if (read < 0) {
                    return false;
                }
                offset += read;
            }
        } catch (IOException e) {
            log.log(MessageCode.EPUB_PROCESSOR_GENERAL_INFO,
                    "Could not read header of '" + file.getName() + "' during GIF scan: " + e.getMessage());
            return false;
        }
        return GifValidator.hasSignature(buffer);
    }
}
