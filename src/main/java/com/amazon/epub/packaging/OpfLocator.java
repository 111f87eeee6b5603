package com.amazon.epub.packaging;

import com.amazon.anchor.Anchor;
import com.amazon.context.factory.SourceMap;
import com.amazon.q.a.resource.ResourceResolver;
import com.amazon.epub.clean.EpubFileUtils;
import com.amazon.epub.zip.XmlUtils;
import com.amazon.epub.zip.ZipUtils;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Locates the opf file within the unzipped epub file.
 */
public class OpfLocator implements ResourceResolver {

    /** Temp directory. */
    private String tempDirectory = null;
    /** Sets Message Logger. */
    private static final Logger2 logger = MessageLoaderFactory.getInstance();


    /**
     * Sets the file path of the temp directory.
     * <p>
     * This property is optional, if the caller does not set it then the
     * java.io.tmpdir system property will be used.
     * </p>
     *
     * @param tempDirectory String, full path to the base epub output directory
     */
    public void setTempDirectory(final String tempDirectory) {
        this.tempDirectory = tempDirectory;
    }

    /**
     * Returns the temp directory.
     *
     * @return String, the full path to the base epub output directory
     */
    public String getTempDirectory() {
        if (this.tempDirectory == null) {
            this.tempDirectory = System.getProperty("java.io.tmpdir");
        }
        return this.tempDirectory;
    }

    /** OPF extension. */
    private static final String OPF_EXTENSION = ".opf";
    /** ROPF extension. */
    private static final String ROPF_EXTENSION = ".ropf";
    /** Container Xml Path. */
    private static final String CONTAINER_XML_PATH = "meta-inf/container.xml";
    /** Oebps Rootfile Xpath. */
    private static final String OEBPS_ROOTFILE_XPATH =
      "/container/rootfiles[1]/rootfile[@media-type='application/oebps-package+xml'][1]/@full-path";
    /** Package Rootfile Xpath. */
    private static final String PACKAGE_ROOTFILE_XPATH =
      "/container/rootfiles[1]/rootfile[@media-type='application/package+xml'][1]/@full-path";
    // Fallback in case the previous two don't match
    /** Rootfile Xpath. */
    private static final String ROOTFILE_XPATH = "/container/rootfiles[1]/rootfile[1]/@full-path";

    /**
     * Reads and parses the "meta-inf"/container.xml file to find the path of the Opf file
     * in the epub package.
     * <p>
     * This method parses container.xml and looks for a "rootfiles.rootfile" element for the
     * given media type, and returns the "full-path" value.
     * </p>
     *
     * @param containerFile The container.xml file
     *
     * @return The full path to the opf file, or null if no rootfile was found
     *
     * @throws ParserConfigurationException Failed the parser configuration
     * @throws SAXException  Failed to parse file
     * @throws IOException Failure to read file
     * @throws XPathExpressionException Failed X path
     * @throws CheckedLoggingException Neither parser could read the file
     */
    private String readOpfPathFromContainer(final File containerFile)
    throws ParserConfigurationException, SAXException,
           IOException, XPathExpressionException, CheckedLoggingException {

        final DocumentBuilderFactory documentFactory = XmlUtils.newDocumentBuilderFactory();
        documentFactory.setXIncludeAware(false);
        documentFactory.setExpandEntityReferences(false);
        documentFactory.setNamespaceAware(false);

        final DocumentBuilder builder = documentFactory.newDocumentBuilder();
        builder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(final String publicId, final String systemId)
            throws SAXException, IOException {
                // Every external entity resolves to empty input, so parsing never fetches DTDs or
                // other referenced resources.
                return new InputSource(new StringReader(""));
            }
        });

        Document containerDoc = null;
        try {
            // Malformed files fall back to the alternate parser; CheckedLoggingException is thrown
            // only when that parser also returns null.
            containerDoc = builder.parse(containerFile);
        } catch (final Exception parseFailure) {
            // fall back to the alternate parser
            containerDoc = XmlUtils.parseDocument(containerFile.getAbsolutePath(), false,
              true, false);
            if (containerDoc == null) {
                throw new CheckedLoggingException();
            }
        }

        NodeList list = queryRootfilePath(containerDoc);
        if (list.getLength() == 0) {
            return null;
        }
        // Returns only the first match; later rootfile entries are ignored.
        return list.item(0).getNodeValue();
    }

    /**
     * Query the "full_path" attribute of the "container.rootfiles.rootfile" element in the given
     * document, based on some precedence rules.
     *
     * @param document The document to query, should be a container.xml
     * @return The NodeList of matches for the XPath expression
     * @throws XPathExpressionException Thrown if the XPath expression compilation fails
     */
    private NodeList queryRootfilePath(final Document document) throws XPathExpressionException {

        final XPath xpath = XPathFactory.newInstance().newXPath();
        // Order of precedence: the OEBPS media type first, then package+xml, then the first
        // rootfile of any type.
        final XPathExpression exp = xpath.compile(OEBPS_ROOTFILE_XPATH);

        // Query OEBPS
        NodeList list = (NodeList) exp.evaluate(document, XPathConstants.NODESET);
        if (list.getLength() == 0) {
            // Query Packaged
            final XPathExpression exp2 = xpath.compile(PACKAGE_ROOTFILE_XPATH);
            list = (NodeList) exp2.evaluate(document, XPathConstants.NODESET);
        }

        if (list.getLength() == 0) {
            // Fallback rootfile
            final XPathExpression exp3 = xpath.compile(ROOTFILE_XPATH);
            list = (NodeList) exp3.evaluate(document, XPathConstants.NODESET);
        }

        return list;
    }

    /**
     * Iterates through all of the entries in the zip file and extracts them into the
     * destination directory, then returns the location of the opf file.
     *
     * @param ePubFile File, the .epub file to un-archive
     * @param destinationPath String, base directory where to write the files
     *
     * @return String, absolute path of the opf file, or null on failure
     */
    @SuppressWarnings("resource") // ZipFile
    @Override
    public String resolveFile(final File ePubFile, final String destinationPath)
    throws IOException {

        // Extracted files keep their archive-relative paths under this directory.
        String destinationDirectory = destinationPath;
        String opfLocation = "";
        String potentialOpfLocation = "";
        boolean foundMultipleOpfs = false;
        // -- BEGIN iterate over zip file stream
        try (final ZipFile zipFile = new ZipFile(ePubFile)) {
            final Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry;
                File file;
                try {
                    entry = entries.nextElement();
                    file = new File(destinationDirectory, FilenameUtils.normalize(entry.getName()));
                    // Rejects entries whose normalized path would land outside the destination
                    // directory; any failure here aborts the whole extraction with null.
                    ZipUtils.checkEntryPath(file, new File(destinationDirectory));
                }
                catch (Exception e) {
                    final Anchor anchor = SourceMap.getInstance().createSource(ePubFile);
                    logger
                            .log(MessageCode.YJEPUBEDITINGSDK_FAILED_READING_NEXT_ENTRY_IN_ZIP,
                                    anchor.resolve());
                    return null;
                }

                if (entry.isDirectory()) {
                    // -- check to see if the next zip entry is a directory
                    if (!file.exists()) { // -- create the directory if it isn't there
                        if (!((file.mkdirs()))) {
                            logger.log(MessageCode
                                    .YJEPUBEDITINGSDK_FAILED_TO_CREATE_TEMP_DIR_WHILE_UNPACKING_EPUB_FILE);
                            // A directory that cannot be created stops the extraction, but the OPF
                            // resolution below still runs on the entries already extracted.
                            break;
                        }
                    }
                }
                else { // -- check to see if the next zip entry is a file
                    // Archives may list files without their parent directory entries, so parent
                    // directories are created here.
                    file.getParentFile().mkdirs();
                    // -- The zip entry is not a directory so write out all of the files
                    try (final InputStream inputStream = zipFile.getInputStream(entry);
                         final OutputStream outputStream = new FileOutputStream(file)) {
                        IOUtils.copy(inputStream, outputStream);
                    }

                    final String nameOnly = FilenameUtils.normalize(entry.getName());

                    // -- Find the OPF file to check the rootfile path and get the opf location
                    if (nameOnly.equalsIgnoreCase(CONTAINER_XML_PATH)) {
                        try {
                            final String opfToResolve = this.readOpfPathFromContainer(file);
                            if (!opfToResolve.isEmpty()) {
                                // The rootfile path is resolved against the extraction root, not
                                // against the directory of container.xml.
                                potentialOpfLocation = new File(
                                        destinationDirectory, opfToResolve).getAbsolutePath();
                            }
                        }
                        catch (Exception e) {
                            logger
                                    .log(MessageCode.YJEPUBEDITINGSDK_FAILED_TO_PROCESS_CONTAINER_XML,
                                            new String[]{FilenameUtils.normalize(entry.getName())});
                        }
                    }
                    else if (nameOnly.toLowerCase(Locale.ENGLISH).endsWith(OPF_EXTENSION) &&
                            !EpubFileUtils.isExcludedPath(file.getAbsolutePath())) {
                        // Only the first OPF found is kept; later ones only set the flag.
                        if (!opfLocation.isEmpty()) {
                            foundMultipleOpfs = true;
                        }
                        else {
                            opfLocation = file.getAbsolutePath();
                        }
                    }
                } // end else file
            } // -- end while loop for unzipping entries
        } // -- end try block to unzip input file

        // Resolve potentialOpfLocation properly now.
        if ((potentialOpfLocation == null || potentialOpfLocation.isEmpty()) &&
                foundMultipleOpfs == true) {
            logger.log(MessageCode.YJEPUBEDITINGSDK_MORE_THAN_ONE_OPF_FILE_FOUND);
            return null;
        }
        else if (potentialOpfLocation != null && !potentialOpfLocation.isEmpty()) {
            // The container's rootfile takes precedence over any OPF found by scanning.
            final String adjustedFilePath = EpubFileUtils.resolveRootfilePath(potentialOpfLocation);
            // When no adjusted path is found, fall back to the opf found while unzipping.
            if (adjustedFilePath != null) {
                return adjustedFilePath;
            }
        }
        // An empty string here means no OPF was found and no container path could be resolved.
        return opfLocation;
    }

    /**
     * Locates the opfFile after the book has been unpackaged, returns the full path to the opf file.
     *
     * @param baseDirectoryPath String, full path to the base directory where the
     *     book was unpackaged
     * @param ext extension to search for. So far known extensions for OPF file are
     *     ropf and opf.
     *
     * @return String, absolute file path to the Open Packaging Format (OPF) file
     */
    @Override
    public String resolveString(String baseDirectoryPath, String ext) {
        String opfLocation = "";

        final File rootDirectory = new File(baseDirectoryPath);
        if (!rootDirectory.isDirectory()) {
            logger.log(MessageCode.YJEPUBEDITINGSDK_INVALID_ROOT_DIRECTORY, new String[]{baseDirectoryPath});
            return null;
        }
        // Searches only the top level of the directory, not its subdirectories.
        for (File file : rootDirectory.listFiles()) {
            if (file.isFile()) {
                String fileNameLowerCased = file.getName().toLowerCase();
                // The file name is lowercased before the comparison, so ext must be given in
                // lowercase, for example ".opf" or ".ropf".
                if (fileNameLowerCased.endsWith(ext)) {
                    // A second match makes the result ambiguous, so null is returned instead of
                    // choosing one.
                    if (!opfLocation.isEmpty()) {
                        logger.log(MessageCode.YJEPUBEDITINGSDK_MORE_THAN_ONE_OPF_FILE_FOUND);
                        return null;
                    }
                    opfLocation = file.getAbsolutePath();
                }
            }
        }
        return opfLocation;
    }
}
