package com.amazon.css;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

import com.amazon.N.fileutil.ErrorMessageFormatter;
import com.amazon.process.ProcessRunner;
import com.google.common.collect.ArrayListMultimap;

public class EpubUtil {
    private final static Charset charset = Charset.forName("utf8");
    private final static String containerPath = "META-INF/container.xml";
    private final static String displayOptionsPath = "com.apple.ibooks.display-options.xml";
    // Timeout for the zip and unzip sub-processes, in seconds
    private final static int timeoutSeconds = 300;
    private final static String htmlItemSelector = "[id=%s][href][media-type~=(html|text)]";
    private final static String cssItemSelector = "manifest > item[href][media-type*=css], opf|manifest > opf|item[href][media-type*=css]";
    private final static String manifestItemByIdSelector = "manifest > item[id=%s][href], opf|manifest > opf|item[id=%s][href]";
    private final static String ncxItemSelector = "manifest > item[href][media-type*=ncx], opf|manifest > opf|item[href][media-type*=ncx]";
    private final static String templateItemSelector = "manifest > item[href][media-type*=template], opf|manifest > opf|item[href][media-type*=template] ";
    private final static String manifestItemSelector = "manifest > item[href], opf|manifest > opf|item[href]";
    private final static String guideReferenceSelector = "guide > reference[href], opf|guide > opf|reference[href]";
    private final static String imageItemByIdSelector = "manifest > item[id=%s][href][media-type*=image], opf|manifest > opf|item[id=%s][href][media-type*=image]";
    private final static String coverMetaSelector = "metadata > meta[name=cover][content], opf|metadata > opf|meta[name=cover][content]";
    private final static String metaNameSelector = "metadata > meta[name=%s][content], opf|metadata > opf|meta[name=%s][content]";
    private final static String dcNamespaceSelector = "[xmlns:dc]";
    private final static String renditionLayoutSelector = "metadata > meta[property=rendition:layout]";
    private final static String coverReferenceSelector = "guide > reference[type=other.ms-coverimage-standard][href], opf|guide > opf|reference[type=other.ms-coverimage-standard][href]";
    private final static String textReferenceSelector = "guide > reference[type=text][href], opf|guide > opf|reference[type=text][href]";
    private final static String spineItemrefSelector = "spine > itemref, opf|spine > opf|itemref";
    private final static String rootfileSelector = "rootfile, odfc|rootfile";
    private final static String utf8Name = "UTF-8";
    private final static String utf16Name = "UTF-16";
    public final static String fontFamilyFixupKey = "amzn:DoFontFamilyFixupForKF8";
    public final static String fontSizeFixupKey = "amzn:DoFontSizeFixupForKF8";
    public final static String fontColorFixupKey = "amzn:DoFontColorFixupForKF8";
    // Note that dc elements are handled separately because they live in a namespace
    private final static String[] displayOptionKeys = {
        "book-type",
        "fixed-layout",
        "original-resolution",
        "orientation-lock",
        "RegionMagnification",
        fontFamilyFixupKey,
        fontSizeFixupKey,
        fontColorFixupKey
    };
    private final static String[] opfExtensions = {"opf"};

    /**
     * The categories of the items in the manifest
     */
    public static enum ItemType {
        NCX, NCX_CANDIDATE, TEMPLATE, CSS, IMAGE, HTML, GUIDE, MANIFEST
    };

    public static ArrayList<File> getSpineFiles(File opfRoot, Logger logger) throws IOException {
        File opfFile = findRootFile(opfRoot);
        Element pkg = parseDocument(opfFile);
        File baseDir = opfFile.getParentFile();
        return collectSpineFiles(pkg, baseDir, logger);
    }

    public static ArrayList<File> collectSpineFiles(Element pkg, File baseDir, Logger logger) {
        ArrayList<File> spineFiles = new ArrayList<File>();
        Elements manifestItems = pkg.select("manifest, opf|manifest");
        Elements itemRefs = pkg.select(spineItemrefSelector);
        for (Element itemRef : itemRefs) {
            String id = itemRef.attr("idref");
            // The lookup is by id and restricted to html or text media types, so a spine item that
            // points to, for example, an image is skipped.
            Element fileItem = manifestItems.select(String.format(htmlItemSelector, id)).first();
            if (null == fileItem) {
                continue; // Should not happen with a good epub
            }
            String href = decodeUrl(fileItem.attr("href"), utf8Name);
            File file = new File(baseDir, href);
            spineFiles.add(file);
        }
        return spineFiles;
    }

    public static ArrayListMultimap<ItemType, File> getItemsByType(File opfRoot, Logger logger) throws IOException {
        ArrayListMultimap<ItemType, File> epubItems = ArrayListMultimap.create();
        File opfFile = findRootFile(opfRoot);
        File baseDir = opfFile.getParentFile();
        Element metadata = parseDocument(opfFile);
        ArrayList<File> htmlFiles = collectSpineFiles(metadata, baseDir, logger);
        epubItems.putAll(ItemType.HTML, htmlFiles);

        addFilesOfType(epubItems, ItemType.CSS, cssItemSelector, metadata, baseDir);
        addNcxFile(epubItems, metadata, baseDir, logger);
        addFilesOfType(epubItems, ItemType.NCX_CANDIDATE, ncxItemSelector, metadata, baseDir);
        addFilesOfType(epubItems, ItemType.MANIFEST, manifestItemSelector, metadata, baseDir);
        addFilesOfType(epubItems, ItemType.TEMPLATE, templateItemSelector, metadata, baseDir);
        addFilesOfType(epubItems, ItemType.GUIDE, guideReferenceSelector, metadata, baseDir);
        return epubItems;
    }

    /**
     * Adds to the map each of the files in the selection using the itemType as a key.
     */
    private static void addFilesOfType(
        ArrayListMultimap<ItemType, File> epubItems, ItemType itemType, String selector, Element metadata, File baseDir) {
        Elements items = metadata.select(selector);
        for (Element item : items) {
            File file = new File(baseDir, decodeUrl(item.attr("href"), utf8Name));
            epubItems.put(itemType, file);
        }
    }

    /**
     * The ncx file needs additional checks, so we treat it separately.
     */
    private static void addNcxFile(ArrayListMultimap<ItemType, File> epubItems, Element metadata, File baseDir, Logger logger) {
        // Finds the spine only by its unprefixed name, unlike the other selectors, which also
        // accept the opf prefix.
        Element spineElement = metadata.select("spine[toc]").first();
        if (null == spineElement) {
            return; // No NCX file
        }
        String tocId = spineElement.attr("toc");
        String selector = String.format(manifestItemByIdSelector, tocId, tocId);
        Element ncxElement = metadata.select(selector).first();
        if (null == ncxElement) {
            return; // Bad epub: the spine points to a non-existent manifest item
        }
        String ncxType = "application/x-dtbncx+xml";
        String mediaType = ncxElement.attr("media-type");
        // A wrong media type is only logged; the file is still added as the NCX.
        if (!StringUtils.contains(mediaType, ncxType)) {
            // Bad epub: the toc item should have the ncx type; just report
            logger.warn("Wrong ncx media type(" + ncxType + "): " + mediaType);
        }
        File ncxFile = new File(baseDir, decodeUrl(ncxElement.attr("href"), utf8Name));
        epubItems.put(ItemType.NCX, ncxFile);
    }

    /**
     * If there is a cover image, it is added to the manifest with the id pointed to by 'cover' in the
     * meta section this id is then used to get href for the cover image and this image file is
     * retrieved
     */
    public static boolean hasCoverImage(File opfRoot) throws IOException {
        File opfFile = findRootFile(opfRoot);
        Element metadata = parseDocument(opfFile);
        File baseDir = opfFile.getParentFile();
        return hasCoverReferenced(metadata, baseDir);
    }

    public static boolean hasCoverReferenced(Element metadata, File baseDir) {
        Element meta = metadata.select(coverMetaSelector).first();
        Element coverImageItem = null;
        if (null != meta) {
            // Get the id for the image from the meta, then find the image item in the manifest
            // with that id
            String id = meta.attr("content");
            String selector = String.format(imageItemByIdSelector, id, id);
            coverImageItem = metadata.select(selector).first();
        } else {
            // Without a cover meta, fall back to the guide reference for the cover image
            coverImageItem = metadata.select(coverReferenceSelector).first();
        }
        if (null == coverImageItem) {
            return false; // Couldn't find the cover image reference
        }
        // Only the bare file name is compared later, so an image referenced from any directory
        // matches by name.
        String coverFileName = new File(coverImageItem.attr("href")).getName();

        // Verify the cover image file is referenced by the first spine item, which must be linear
        Element spineToc = metadata.select("spine[toc]").first();
        if (null == spineToc) {
            return false; // There should be a spine toc; something is wrong
        }
        Element firstSpineItemRef = metadata.select(spineItemrefSelector).first();
        if (null == firstSpineItemRef) {
            return false;
        }
        String linear = firstSpineItemRef.attr("linear");
        // A missing linear attribute is an empty string and counts as linear.
        if (linear.equalsIgnoreCase("no")) {
            return false; // First spine item is non-linear
        }
        String id = firstSpineItemRef.attr("idref");
        Element htmlItem = metadata.select("manifest").select(String.format(htmlItemSelector, id)).first();
        if (null == htmlItem) {
            return false;
        }
        String href = decodeUrl(htmlItem.attr("href"), utf8Name);
        File htmlFile = new File(baseDir, href);

        Document htmlDoc;
        try {
            htmlDoc = EpubUtil.parseDocument(htmlFile);
        } catch (IOException e) {
            return false;
        }
        int n = 0;
        // The three attributes cover img src, links, and SVG image xlink:href references; a suffix
        // match counts a name like "mycover.jpg" when looking for "cover.jpg".
        n += htmlDoc.getElementsByAttributeValueEnding("src", coverFileName).size();
        n += htmlDoc.getElementsByAttributeValueEnding("href", coverFileName).size();
        n += htmlDoc.getElementsByAttributeValueEnding("xlink:href", coverFileName).size();
        return n > 0;
    }

    /**
     * For our purposes, pre-paginated implies fixed layout
     */
    private static void applyFixedLayoutDefault(Map<String, String> options, Element metadata) {
        // An explicit fixed-layout meta always wins; the rendition layout only fills it in when it
        // is absent.
        if (options.get("fixed-layout") == null && "pre-paginated".equalsIgnoreCase(getRenditionLayout(metadata))) {
            options.put("fixed-layout", "true");
        }
    }

    public static Map<String, String> getMetadataOptions(Element metadata) {
        Map<String, String> options = new HashMap<String, String>();
        for (String key: displayOptionKeys) {
            String selector = String.format(metaNameSelector, key, key);
            Element option = metadata.select(selector).first();
            if (option != null) {
                options.put(key, option.attr("content"));
            }
        }
        applyFixedLayoutDefault(options, metadata);
        return options;
    }

    private static String getRenditionLayout(Element metadata) {
        Element option = metadata.select(renditionLayoutSelector).first();
        if (null == option) {
            return null;
        }
        // The meta text is read from the following sibling because Jsoup treats meta as a void
        // element, so its text ends up after the tag.
        Node textNode = option.nextSibling();
        if (null != textNode && textNode instanceof TextNode) {
            // Jsoup stores the text inside the meta tag as a sibling text node
            return ((TextNode) textNode).text().trim().toLowerCase();
        }
        return null;
    }

    /**
     * Returns the lower case names of the dc elements as a map.
     */
    public static Map<String, String> getDublinCoreMetadata(Element pkg) {
        Map<String, String> dcMetadata = new HashMap<String, String>();
        // The search takes every element that declares the dc namespace along with all its
        // descendants. When the same dc name appears more than once, the last non-empty value
        // wins.
        Elements packages = pkg.select(dcNamespaceSelector);
        for (Element element: packages) {
            Elements elements = element.select("*");
            for (Element e: elements) {
                String nodeName = e.tagName().toLowerCase(); // make all dc: lower case
                if (!nodeName.startsWith("dc:")) {
                    continue;
                }
                String nodeValue = e.text();
                if (!nodeValue.isEmpty()) {
                    // Removes the "dc:" prefix, so "dc:Title" is stored as "title".
                    nodeName = nodeName.substring(3);
                    dcMetadata.put(nodeName, nodeValue);
                }
            }
        }
        return dcMetadata;
    }

    public static boolean hasMultipleTextReferences(Element pkg) {
        Elements elements = pkg.select(textReferenceSelector);
        return elements.size() > 1;
    }

    /**
     * Unarchives the zip file using the shell 'unzip' command, or, if an entry name is not
     * ASCII printable, with java.util.zip.
     */
    public static void extractEpub(File opf, File destDir, Logger logger) throws IOException {
        // The archive is opened once only to scan the entry names, then closed before the real
        // extraction, which reopens it.
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(opf);
        } catch (ZipException e) {
            // Pass as an IO Exception since we can't read the file
            throw new IOException("Can not open zip file", e);
        }
        Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
        // Stays true for an archive with no entries, so an empty zip goes to the shell command.
        boolean hasAsciiName = true;
        while (enumeration.hasMoreElements()) {
            ZipEntry zipEntry = enumeration.nextElement();
            String name = zipEntry.getName();
            // The loop stops at the first name that is not ASCII printable, so hasAsciiName holds
            // that entry's result when the loop breaks.
            hasAsciiName = StringUtils.isAsciiPrintable(name);
            if (!hasAsciiName) {
                logger.info("Non ASCII filename: " + name);
                break;
            }
        }
        zipFile.close();
        if (hasAsciiName) {
            unzipWithCommand(opf, destDir, logger);
        } else {
            extractWithZipStream(opf, destDir, logger);
        }
    }

    /**
     * Calls the shell unzip command to unarchive a zip file.
     * The permissions are set to make the directories readable and writeable.
     * If the 'unzip' command does not succeed, we will try to unarchive the file by using the
     * java unzip library.
     */
    public static void unzipWithCommand(File zipFile, File opfDir, Logger logger) throws IOException {
        // Runs unzip with -o so existing files are overwritten without prompting. The exit codes 0
        // and 2 are both accepted as success; any other non-timeout status falls back to
        // extracting with java.util.zip.
        List<String> command = new ArrayList<String>();
        command.add("unzip");
        command.add("-o");
        command.add(zipFile.getPath());
        command.add("-d");
        command.add(opfDir.getPath());
        String processName = "EpubUtil";
        ErrorMessageFormatter errorMessageFormatter = new ErrorMessageFormatter(processName);
        ProcessRunner processRunner = new ProcessRunner(new ProcessBuilder(command), timeoutSeconds, null, logger, errorMessageFormatter);
        logger.info(joinCommand(command));
        // Exit value 2 from unzip counts as success here, so the run is not retried with the Java
        // extractor for that status.
        Set<Integer> acceptExitValues = new HashSet<Integer>(Arrays.asList(new Integer[] {0, 2}));
        ProcessRunner.ExitStatus status = processRunner.run2(acceptExitValues);
        // A timeout is raised as an error instead of falling back, so a slow archive never gets
        // extracted twice.
        if (ProcessRunner.ExitStatus.TIMEOUT == status) {
            throw new IOException("Can not unzip the epub file : " + zipFile.getPath() + "; timeout after " + timeoutSeconds + "secs");
        }
        if (ProcessRunner.ExitStatus.SUCCESS != status) {
            extractWithZipStream(zipFile, opfDir, logger);
        }
        // Runs after either extraction path, so the permissions are adjusted whether the shell or
        // the Java extractor wrote the files.
        boolean filesReadable = makeReadable(opfDir);
        if (!filesReadable) {
            logger.warn("Can not change the permission successfully.");
        }
    }

    /**
     * Unarchives the file by using the java unzip library
     */
    public static void extractWithZipStream(File zipFile, File destDir, Logger logger) throws IOException {
        InputStream inputStream = new FileInputStream(zipFile);
        ZipInputStream zipInputStream = new ZipInputStream(inputStream, charset);
        try {
            // The canonical destination is the reference for the containment check; comparing
            // against the raw path would miss entries like "../x" or symbolic links.
            String destPath = destDir.getCanonicalPath();
            java.util.zip.ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                logger.info("Extracting: " + entry);
                java.io.File outputFile = new java.io.File(destDir, entry.getName());
                String outputPath = outputFile.getCanonicalPath();
                // An entry is accepted only if it resolves to the destination itself or to a path
                // under it. The separator suffix keeps "/out2" from passing as a child of "/out".
                if (!outputPath.equals(destPath) && !outputPath.startsWith(destPath + File.separator)) {
                    throw new IOException("Entry '" + entry.getName() + "' is outside the destination directory");
                }

                /*
                 * Create intermediate directories - sometimes zip don't add them.
                 */
                File dirThere = outputFile.getParentFile();
                // The parent is created before writing because an archive may hold a file entry
                // without a separate entry for its directory.
                if (dirThere != null && !dirThere.exists() && !dirThere.mkdirs()) {
                    throw new IOException("Destination '" + outputFile + "' directory cannot be created");
                }

                if (entry.isDirectory()) {
                    // The directory may already exist. For example, an earlier file entry may
                    // have created it as a parent, and that is accepted.
                    if (!outputFile.isDirectory() && !outputFile.mkdir()) {
                        throw new IOException("Destination '" + outputFile + "' directory cannot be created");
                    }
                } else {
                    OutputStream outputStream = new FileOutputStream(outputFile);
                    try {
                        // The copy reads only up to the end of the current entry, so the stream is
                        // left at the next entry for getNextEntry.
                        IOUtils.copy(zipInputStream, outputStream);
                    } finally {
                        IOUtils.closeQuietly(outputStream);
                    }
                }
            }
        } catch (ZipException e) {
            throw new IOException("Can not unzip file", e);
        } catch (IllegalArgumentException e) {
            throw new IOException("Can not unzip file", e);
        } finally {
            IOUtils.closeQuietly(zipInputStream);
        }
    }

    /**
     * Makes all files under the directory readable and writable, and sub-directories executable
     */
    public static boolean makeReadable(File opf) {
        boolean result = true;
        // listFiles returns null if opf is not a readable directory, and the loop would then throw
        // a NullPointerException.
        for (File f : opf.listFiles()) {
            // Uses &= rather than && so that every file is still processed after one change fails;
            // the result is false if any change failed.
            result &= f.setReadable(true);
            result &= f.setWritable(true);
            if (f.isDirectory()) {
                // Directories need the execute bit to be traversed, so it is set only on them
                // before recursing.
                result &= f.setExecutable(true);
                result &= makeReadable(f);
            }
        }
        return result;
    }

    /**
     * Calls the shell zip command to archive the opf root directory
     */
    public static void zipEpub(File zipFile, File opfDir, Logger logger) throws IOException {
        List<String> command = new ArrayList<String>();
        command.add("zip");
        command.add("-r");
        command.add(zipFile.getAbsolutePath());
        // Zips "." with the working directory set to opfDir, so the entry paths are relative to
        // the book root. The output path is absolute for that reason.
        command.add(".");
        String processName = "EpubUtil";
        ErrorMessageFormatter errorMessageFormatter = new ErrorMessageFormatter(processName);
        ProcessBuilder processBuilder = new ProcessBuilder(command);
        processBuilder.directory(opfDir);
        ProcessRunner processRunner = new ProcessRunner(processBuilder, timeoutSeconds, null, logger, errorMessageFormatter);
        logger.info(joinCommand(command));
        // A null set of accepted exit values presumably leaves ProcessRunner with its default
        // notion of success.
        ProcessRunner.ExitStatus status = processRunner.run2((Set<Integer>) null);
        if (ProcessRunner.ExitStatus.TIMEOUT == status) {
            throw new IOException("Can not create the epub file : " + zipFile.getPath() + "; timeout after " + timeoutSeconds + " secs");
        }
        if (ProcessRunner.ExitStatus.SUCCESS != status) {
            throw new IOException("Can not create the epub file : " + zipFile.getPath());
        }
    }

    /**
     * Find the Container.xml file if it exists in the opf root directory
     */
    public static File findContainerXml(File epub) throws IOException {
        File containerFile = new File(epub, containerPath);
        if (containerFile.exists()) {
            return containerFile;
        }
        // Used when container.xml is not at the top level, for example when the archive wraps the
        // book in an extra folder. Only a match whose path ends in META-INF/container.xml is
        // taken.
        Collection<File> containers = FileUtils.listFiles(epub, FileFilterUtils.nameFileFilter("container.xml"), FileFilterUtils.trueFileFilter());
        for (File file: containers) {
            if (file.getPath().endsWith(containerPath)) {
                containerFile = file;
                break;
            }
        }
        // If no match was found, containerFile still points to the missing top-level path, so this
        // check throws.
        if (!containerFile.exists()) {
            throw new FileNotFoundException("Can not find container.xml in the epub");
        }
        return containerFile;
    }

    /**
     * Find the root file if it exists in the Container.xml file
     */
    public static File findRootFile(File opfRoot) throws IOException {
        File containerFile = null;
        try {
            containerFile = findContainerXml(opfRoot);
        } catch (IOException e) {
            LogManager.getLogger(EpubUtil.class).warn(e);
            return findOpfFile(opfRoot);
        }
        // The directory holding META-INF is the opf root dir
        File opfRootDir = containerFile.getParentFile().getParentFile();
        // A null charset lets Jsoup detect the encoding. If no rootfile turns up, the file is
        // parsed again as UTF-16.
        Document doc = Jsoup.parse(containerFile, null);
        Elements elements = doc.select(rootfileSelector);
        if (elements.isEmpty()) {
            doc = Jsoup.parse(containerFile, utf16Name);
            elements = doc.select(rootfileSelector);
        }
        if (elements.isEmpty()) {
            throw new IOException("Can not get root file in the epub");
        }
        Element rootfile = elements.first();
        String url = rootfile.attr("full-path");
        String urlDecoded = decodeUrl(url, utf8Name);
        File opfFile = new File(opfRootDir, urlDecoded);
        // A full-path that does not exist, for example one with a case mismatch, falls back to the
        // first .opf found by searching the tree.
        if (!opfFile.exists()) {
            opfFile = findOpfFile(opfRoot);
        }
        return opfFile;
    }

    /**
     * Find the opf file if it exists in the opf root directory
     */
    private static File findOpfFile(File opfRoot) throws FileNotFoundException {
        Collection<File> opfFiles = FileUtils.listFiles(opfRoot, opfExtensions, true);
        if (opfFiles.isEmpty()) {
            throw new FileNotFoundException("Can not find the opf file in the epub");
        }
        // With several .opf files, which one is picked depends on the order of the directory
        // listing.
        return opfFiles.iterator().next();
    }

    /**
     * Find the display options file if it exists in the opf root directory
     */
    public static File findDisplayOptions(File epub) {
        try {
            File containerFile = findContainerXml(epub);
            // The directory holding META-INF is the opf root dir
            File opfRootDir = containerFile.getParentFile().getParentFile();
            File displayOptionsFile = new File(opfRootDir, displayOptionsPath);
            if (!displayOptionsFile.exists()) {
                return null;
            }
            return displayOptionsFile;
        } catch (IOException e) {
            // No container.xml means no display options file
        }
        return null;
    }

    /**
     * A helper method to un-escape a string in application/x-www-form-urlencoded format (URLDecoder).
     * @param url The string to was encoded using URLEncoder's {@code encode(String, String)} method.
     * @param encoding The name of a supported character encoding method.
     * @return The un-escaped string.
     */
    public static String decodeUrl(final String url, final String encoding) {
        String escapedValue = url;
        try {
            // URLDecoder turns '+' into a space. An href with a literal plus therefore changes,
            // for example "a+b.html" becomes "a b.html".
            escapedValue = URLDecoder.decode(url, encoding);
        } catch (UnsupportedEncodingException e) {
            LogManager.getLogger(EpubUtil.class).warn(String.format("Cannot escape the string %s with encode:%s. %s", url, encoding, e.getMessage()));
        } catch (IllegalArgumentException e) {
            LogManager.getLogger(EpubUtil.class).warn(String.format("Cannot escape the string %s with encode:%s. %s ", url, encoding, e.getMessage()));
        }
        return escapedValue;
    }

    /**
     * Creates an empty temporary directory under the given parent directory.
     */
    public static File createTempDir(File parent, Logger logger) throws IOException {
        File file = File.createTempFile("temp", "", parent);
        logger.info("Create the temporary directory: " + file);
        // createTempFile reserves a unique name as a file; it is deleted and recreated as a
        // directory under the same name.
        file.delete();
        if (!file.mkdir())
          throw new IOException("Can not create temp directory " + file);
        return file;
    }

    /**
     * Return a String that can be pasted into a terminal if there is problem.
     */
    public static String joinCommand(List<String> cmd) {
        StringBuilder sb = new StringBuilder();
        for (String arg : cmd) {
            sb.append("\"" + arg + "\" ");
        }
        return sb.toString();
    }

    /**
     * Parses an HTML or Xml markup stream into a Jsoup document.
     * If the document starts with a byte-order mark, it is used to determine how to decode the rest of
     * the document.
     */
    public static Document parseDocument(File htmlFile) throws IOException {
        FileInputStream fis = new FileInputStream(htmlFile);
        // Only three bytes are read, which is enough to recognise the UTF-16LE and UTF-8
        // byte-order marks. For a shorter file the remaining bytes stay zero and no mark matches.
        byte[] buffer = new byte[3];
        try {
            fis.read(buffer);
        } finally {
            IOUtils.closeQuietly(fis);
        }
        String charsetName = null;
        // Only the little-endian UTF-16 mark (FF FE) is checked; any other start leaves
        // charsetName null so Jsoup detects the encoding.
        if (buffer[0] == (byte) 0xFF && buffer[1] == (byte) 0xFE) {
            charsetName = utf16Name;
        } else if (buffer[0] == (byte) 0xEF && buffer[1] == (byte) 0xBB && buffer[2] == (byte) 0xBF) {
            charsetName = utf8Name;
        }
        return Jsoup.parse(htmlFile, charsetName);
    }
}
