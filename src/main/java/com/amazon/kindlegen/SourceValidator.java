/*
 * Checks that the source archive embedded in a built book matches the archive it was built from.
 * The constructor fixes the input archive path and the book name. validate then extracts the
 * embedded archive into a fresh temporary folder through StripSourceTask and compares the two
 * archives entry by entry. It deletes the extracted folder in a finally block once that folder has
 * been recorded. Markup, style, package and navigation files are left out of the comparison, as
 * are media entries of the extracted archive.
 */
package com.amazon.kindlegen;

import com.amazon.kindle.task.StripSourceTask;
import com.g.a.layout.IndexException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class SourceValidator {

    private final String fileName;
    private final String bookPath;
    private final String baseDir;
    private final String validationPrefix;

    private String mobiFileName;
    private String tempDirPath;

    /**
     * Set only when stripping succeeds; validate deletes the folder and resets this to null.
     */
    private File strippedDir = null;
    private String epubPath = null;

	private static final String VALIDATION_SUFFIX = "_SourceValidation";
    private static final String STRIP_SOURCE_DIR = "strip_source";
	private static final String MEDIA_PREFIX = "media/";
    private static final ArrayList<String> NON_SOURCE_EXTENSIONS = new ArrayList<String>();

    static {
        NON_SOURCE_EXTENSIONS.add(".html");
        NON_SOURCE_EXTENSIONS.add(".xhtml");
        NON_SOURCE_EXTENSIONS.add(".htm");
        NON_SOURCE_EXTENSIONS.add(".xhtm");
        NON_SOURCE_EXTENSIONS.add(".css");
        NON_SOURCE_EXTENSIONS.add(".opf");
        NON_SOURCE_EXTENSIONS.add(".ncx");
    }

    /**
     * Only the name of epubFileName is kept, and only if that file exists; the archive actually
     * compared is the file of that name under outputTempDir. When outputBookFileName is null, the
     * book name is derived, for example story.epub becomes story.mobi. If either name stays null,
     * as with a missing input file or a name not ending in .epub, construction fails with
     * IllegalArgumentException.
     */
    public SourceValidator(String bookId, String epubFileName, String outputTempDir, String outputBookFileName, String logTempDir) throws IllegalArgumentException {
        fileName = resolveFileName(epubFileName);
        validationPrefix = bookId;

        if(outputBookFileName != null) {
        	mobiFileName = outputBookFileName;
        } else {
            mobiFileName = deriveMobiName(fileName);
        }
        bookPath = outputTempDir + File.separator + fileName;
        baseDir = outputTempDir;
        tempDirPath = logTempDir;

        if ( mobiFileName == null || fileName == null ) {
            throw new IllegalArgumentException("Invalid mobi or epub file.");
        }

    }

    /**
     * Returns early with prepareStripSource's code whenever it is not RC_OK, for example
     * RC_SOURCE_NOT_FOUND_IN_MOBI when the book has no source marker.
     */
    public ReturnCode validate() throws IndexException, IOException {

        try {
            ReturnCode returnCode = prepareStripSource();
            if(ReturnCode.RC_OK != returnCode) {
                return returnCode;
            }

            boolean result = compareArchives(bookPath, epubPath);
            if ( result ) {
                return ReturnCode.RC_OK;
            }

            return ReturnCode.RC_MOBI_SOURCE_FILE_MISMATCH;
        }
        finally {
            if(null != strippedDir) {
                FileUtils.deleteQuietly(strippedDir);
                strippedDir = null;
            }
        }
    }

    /**
     * Each call extracts into strip_source/<random UUID> under logTempDir, so repeated runs do not
     * share a folder. The task label is the book id followed by _SourceValidation.
     */
    private ReturnCode prepareStripSource() throws IndexException, IOException {
        File targetDir = new File(tempDirPath);
        String subDir = UUID.randomUUID().toString();
        String stripSourceOutputDir = targetDir.getCanonicalPath() + File.separator + STRIP_SOURCE_DIR + File.separator + subDir;
        String mobiBookPath = baseDir + File.separator + mobiFileName;

        StripSourceTask stripSourceTask = new StripSourceTask(validationPrefix + VALIDATION_SUFFIX, stripSourceOutputDir);
        if(StripSourceTask.containsSourceMarker(mobiBookPath)) {
            ReturnCode returnCode = stripSourceTask.runTask(mobiBookPath);
            if(ReturnCode.RC_OK == returnCode) {
                File stripDir = new File(stripSourceOutputDir);
                File[] files = stripDir.listFiles();
                strippedDir = stripDir;
                // If several .epub files are present, the last one listed is used.
                for(File file : files) {
                    if(file.getCanonicalPath().endsWith(".epub")) {
                        epubPath = file.getCanonicalPath();
                    }
                }
                if(null == epubPath) {
                    // Unable to extract source from mobi
                    return ReturnCode.RC_MOBI_STRIP_SOURCE_FAILED;
                }
            } else {
                return ReturnCode.RC_MOBI_STRIP_SOURCE_FAILED;
            }
        } else {
            // Source not found in the archive
            return ReturnCode.RC_SOURCE_NOT_FOUND_IN_MOBI;
        }

        return ReturnCode.RC_OK;
    }

    /**
     * Only entries of the second archive are looked up in the first, so source entries present
     * only in fileName1 do not cause a mismatch.
     */
    private boolean compareArchives(String fileName1, String fileName2) throws IOException {

        ZipFile inputEpubZip = null;
        ZipFile extractedEpubZip = null;
        try {
        	
            inputEpubZip = new ZipFile(fileName1);
            extractedEpubZip = new ZipFile(fileName2);

            Enumeration<?> enumEntries = inputEpubZip.entries();

            Set<String> inputEpubZipEntryNames = new LinkedHashSet<String>();

            while (enumEntries.hasMoreElements()) {
                //get the next entry
                ZipEntry zipEntry = (ZipEntry) enumEntries.nextElement();
                if (zipEntry.isDirectory())
                    continue;
                // Matching is by name suffix and is case-sensitive, so a file ending in .HTML is
                // still compared.
                boolean isNotSourceFile = NON_SOURCE_EXTENSIONS.stream().anyMatch(s -> zipEntry.getName().endsWith(s));
                if(isNotSourceFile)
                    continue;

                inputEpubZipEntryNames.add(zipEntry.getName());
            }

            enumEntries = extractedEpubZip.entries();
            while (enumEntries.hasMoreElements()) {
                //get the next entry
                ZipEntry zipEntry = (ZipEntry) enumEntries.nextElement();

                if (zipEntry.isDirectory())
                    continue;

                boolean isNotSourceFile = NON_SOURCE_EXTENSIONS.stream().anyMatch(s -> zipEntry.getName().endsWith(s));
                // The media/ skip applies only to the extracted archive; the input side still
                // records media names, but those names are never looked up.
                if(isNotSourceFile || (zipEntry.getName().startsWith(MEDIA_PREFIX))) // ignore media folder
                    continue;

                if(!inputEpubZipEntryNames.contains(zipEntry.getName()))
                    return false;

                if(!IOUtils.contentEquals(inputEpubZip.getInputStream(inputEpubZip.getEntry(zipEntry.getName())), extractedEpubZip.getInputStream(extractedEpubZip.getEntry(zipEntry.getName()))))
                    return false;
       
            }
            return true;
        }
        finally {
            // Both archives are closed even when the loop returns false early or an exception is
            // thrown.
            if (inputEpubZip != null)
                inputEpubZip.close();
            if (extractedEpubZip != null)
                extractedEpubZip.close();
        }
    }

	private String resolveFileName(String filePath) {

		if(filePath == null)
			return null;

		File inputFile = new File(filePath);

		if(inputFile.exists()) {
			return inputFile.getName();
        }

        return null;
    }

    /**
     * Replaces the last .epub with .mobi; names not ending in .epub yield null.
     */
    private String deriveMobiName(String fileName) {
        String mobiFileName = null;

        if (fileName != null && fileName.endsWith(".epub")) {
            int pos = fileName.lastIndexOf(".epub");
            mobiFileName = fileName.substring(0, pos) + ".mobi";
        }
        return mobiFileName;
    }
}
