package com.amazon.kindle.task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.MalformedInputException;
import java.nio.charset.UnmappableCharacterException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import com.amazon.kindlegen.KindlegenFlags;
import com.amazon.kindlegen.ReturnCode;
import com.amazon.kindlegen.SourceValidator;
import com.amazon.kindlegen.ToolPaths;
import com.amazon.kindlegen.output.OutputCallback;
import com.g.a.layout.IndexException;

/**
 * The Class MobiConvertTask to perform the converting of source to Mobi file.
 */
public class MobiConvertTask extends AbstractTask {

    /** The full name of output file. */
    private String outputFile;

    /** The directory passed to the conversion process. */
    private String outputDir;

    /** The output format. */
    private KindlegenFlags.CompressionOption outputFormat;
    
    /** The compression. */
    private KindlegenFlags.ImageOption compression;

    /** The options. */
    private Set<KindlegenFlags.GeneralOption> options;

    /** The locale. */
    private String locale;
    
    /** The generator. */
    private KindlegenFlags.WebkitOption generator;
    
    /**
     * A value of -1 means no custom resize; buildArgs passes -image_resize_custom only when the
     * value differs from -1.
     */
    private long imageResize = -1;
    
    /**
     * Holds a colon-joined list of WIDTHxHEIGHT pairs, built by addHdContainerSize. It stays null
     * until the first size is added, so -genhdcontainers is left out until then.
     */
    private String hdContainerSizes = null;
    
    /**
     * execute returns RC_ERROR while this is null, so setTempFolder must be called with a non-null
     * value before every run.
     */
    private String tempFolder = null;
    
    private String defaultCreator = "kjw";
    
    /**
     * The creator starts as the default value and is always passed as -amzncreator unless it is
     * set to null.
     */
    private String creator = defaultCreator;
    
    /** The cap enabled flag. */
    private boolean capEnabled;
    
    /**
     * Constructor.
     */
    public MobiConvertTask(final String inputFile) {
        // This constructor sends output to the kindlegen tool directory rather than to a
        // caller-chosen path.
        super(inputFile);
        this.outputDir = ToolPaths.getKindlegenPath();
        this.capEnabled = true;
        tempFolder = null;
    }

    public MobiConvertTask(final String inputFile, final String outputPath) {
        super(inputFile);
        this.outputDir = outputPath;
        this.capEnabled = true;
    }

    public void setOutputFile(String name) {
        this.outputFile = name;
    }
    
    /**
     * Sets the locale.
     *
     * @param locale the new locale
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }
    
    /**
     * Sets the output format.
     *
     * @param outputFormat the new output format
     */
    public void setOutputFormat(KindlegenFlags.CompressionOption outputFormat) {
        this.outputFormat = outputFormat;
    }

    /**
     * Sets the compression.
     *
     * @param compression the new compression
     */
    public void setCompression(KindlegenFlags.ImageOption compression) {
        this.compression = compression;
    }

    /**
     * Sets the CAP_ENABLED flag.
     *
     * @param cap_enabled
     */
    public void setCapEnabled(boolean cap_enabled) {
        this.capEnabled = cap_enabled;
    }

    public void setImageResize(long val) {
    	imageResize = val;
    }

    /**
     * Sets the option.
     *
     * @param option the new option
     */
    public void addOption(KindlegenFlags.GeneralOption option) {
        if (null == options) {
            options = new HashSet<KindlegenFlags.GeneralOption>();
        }
        options.add(option);
    }

    /**
     * Sets the generator.
     *
     * @param generator the new generator
     */
    public void setGenerator(KindlegenFlags.WebkitOption generator) {
        this.generator = generator;
    }
    
    /**
     * Each call adds one WIDTHxHEIGHT entry. For example, calls with (1024, 768) and then (2048,
     * 1536) give "1024x768:2048x1536".
     */
    public void addHdContainerSize(int width, int height) {
    	if (hdContainerSizes == null) {
    		hdContainerSizes = "";    		
    	} else {
    		hdContainerSizes += ":";
    	}
    	hdContainerSizes += width + "x" + height;
    }
    
    /**
     * Sets the temporary folder as an absolute path; null is ignored.
     *
     * @param tempFolder the temporary folder
     */
    public void setTempFolder(String tempFolder) {
    	// The path is stored in absolute form so the conversion process resolves it the same way
    	// whatever its working directory is.
    	if (tempFolder != null) {
    		this.tempFolder = new File(tempFolder).getAbsolutePath();
    	}
    }
    
    /**
     * Gets the output format.
     *
     * @return the output format
     */
    public KindlegenFlags.CompressionOption getOutputFormat() {
        return outputFormat;
    }

    /**
     * Gets the compression.
     *
     * @return the compression
     */
    public KindlegenFlags.ImageOption getCompression() {
        return compression;
    }

    /**
     * Gets the options.
     *
     * @return the options
     */
    public Set<KindlegenFlags.GeneralOption> getOptions() {
        return options;
    }

    /**
     * Gets the generator.
     *
     * @return the generator
     */
    public KindlegenFlags.WebkitOption getGenerator() {
        return generator;
    }

    /**
     * Gets the output file name.
     *
     * @return the output file name
     */
    public String getOutputFile() {
        return this.outputFile;
    }

    /**
     * Gets the locale.
     *
     * @return the locale
     */
    public String getLocale() {
        return locale;
    }

    /**
     * Gets the creator.
     *
     * @return the creator
     */
    public String getCreator() {
        return creator;
    }
    
    /**
     * Gets the image resize.
     *
     * @return the resize value if the resizing is 
     *          specified otherwise -1
     */
    public long getImageResize() {
        return this.imageResize;
    }
    
    /**
     * Gets the HD container size.
     *
     * @return the HD container size string of the form
     * 			Prm1xPrm2:Prm3xPrm4: ...
     */
    public String getHdContainerSizes() {
    	return hdContainerSizes;
    }
    
    /**
     * Gets the temporary folder 
     *
     * @return tempfolder
     */
    public String getTempFolder() {
    	return tempFolder;
    }
    
    @Override
    public List<String> buildArgs() {
        // GeneralOption flags come from a HashSet, so their order in the list is not fixed;
        // value-taking flags are added afterwards as flag/value pairs.
        List<String> args = new ArrayList<String>();
        Set<KindlegenFlags.GeneralOption> optionSet = getOptions();
        if (null != optionSet) {
            for (KindlegenFlags.GeneralOption option : optionSet) {
                args.add(option.getParameterValue());
            }
        }
        // Capability handling is on by default from both constructors, so this flag is added
        // unless setCapEnabled(false) is called.
        if (capEnabled) {
            args.add("-amzn_cap_enabled");
        }
        if (null != getOutputFormat()) {
            args.add(this.getOutputFormat().getParameterValue());
        }
        if (null != getCompression()) {
            args.add(this.getCompression().getParameterValue());
        }
        if (null != getGenerator()) {
            args.add(this.getGenerator().getParameterValue());
        }
        if (null != getOutputFile()) {
            args.add("-o");
            args.add(this.getOutputFile());
        }
        if (null != getLocale()) {
        	args.add("-locale");
            args.add(getLocale());
        }
        if (null != getCreator()) {
        	args.add("-amzncreator");
            args.add(getCreator());
        }
        if (getImageResize() != -1) {
			args.add("-image_resize_custom");
			args.add(new Long(getImageResize()).toString());
		}
        if(getHdContainerSizes() != null) {
        	args.add("-genhdcontainers");
        	args.add(getHdContainerSizes());
        }
        if(getTempFolder() != null) {
        	args.add("-tempfolder");
        	args.add(getTempFolder());
        }
        return args;
    }

    /**
     * Copies data from src file to dest file
     * using Zip Entries, so that the copy can be
     * passed to the conversion process.
     * @param src
     * @param dest
     * @return result of copy operation.
     * @throws IOException
     */
    @SuppressWarnings("resource")
    private boolean copyZipEntries(final String src, final String dest)
            throws IOException {
        // The source archive is rewritten entry by entry with fresh entries that carry only the
        // name, so the copy holds no directory entries and none of the original entry metadata.
        ZipOutputStream destinationStream =
                new ZipOutputStream(new FileOutputStream(dest));
        ZipFile sourceFile;
        try {
            // try SHIFT_JIS first, fall back to the default encoding
            sourceFile = new ZipFile(src, "SHIFT_JIS");
        }
        catch (UnmappableCharacterException nex){
            sourceFile = new ZipFile(src);
        }
        catch (MalformedInputException mex){
            sourceFile = new ZipFile(src);
        }
        Enumeration<ZipArchiveEntry> zippedfiles = sourceFile.getEntries();
        ZipArchiveEntry zippedentry;
        while (zippedfiles.hasMoreElements()) {
            zippedentry = zippedfiles.nextElement();
            if (zippedentry.isDirectory()) {
                // directories are not copied
                continue;
            }

            int len = 0;
            final int BUFFERSIZE = 8192;
            byte buffer[] = new byte[BUFFERSIZE];
            InputStream file = sourceFile.getInputStream(zippedentry);
            destinationStream
                    .putNextEntry(new ZipArchiveEntry(zippedentry.getName()));
            while (-1 != (len = file.read(buffer))) {
                destinationStream.write(buffer, 0, len);
            }
            file.close();
        }

        destinationStream.close();
        sourceFile.close();
        return true;
    }

    @Override
    public ReturnCode execute(final String inputFile, OutputCallback output_callback) {
        ReturnCode rc;

        if (null == getTempFolder()) {
            return ReturnCode.RC_ERROR;
        }

        if (inputFile.endsWith(".zip")) {
            rc = ReturnCode.RC_FATAL;

            // The conversion runs on this sibling copy of the zip. The finally block deletes the
            // copy on every exit path, errors included.
            String localPath =
                    new String(inputFile + "_tmp_kf8xmdf.zip");
            try {
                copyZipEntries(inputFile, localPath);
                rc = runProcess(localPath, outputDir, output_callback);
                if (rc == ReturnCode.RC_FATAL
                        || rc == ReturnCode.RC_ERROR) {
                    // Only RC_FATAL and RC_ERROR stop the run here; any other code, warnings
                    // included, goes on to the rename.
                    return rc;
                }
                // Without an explicit output name, the converter names the mobi after the
                // temporary copy. It is renamed to match the input, for example book.zip becomes
                // book.mobi. The result of renameTo is not checked.
                if (null == outputFile) {
                    // move the mobi generated from the temporary copy
                    // to the name of the input file
                    String localTempMobi = new String(localPath
                            .substring(0, localPath.lastIndexOf("zip")))
                            .concat("mobi");
                    String localMobi = inputFile
                            .substring(0, inputFile.lastIndexOf("zip"))
                            .concat("mobi");
                    new File(localTempMobi).renameTo(new File(localMobi));
                }
            }
            catch (FileNotFoundException e) {
                return ReturnCode.RC_FATAL;
            }
            catch (IOException e) {
                return ReturnCode.RC_FATAL;
            }
            finally {
                new File(localPath).delete();
            }
        }
        else {
            rc = runProcess(inputFile, outputDir, output_callback);
            // Warning codes count as success here, so the original rc, which may be a warning, is
            // what returns from the later branches.
            if (!ReturnCode.isSuccessReturnCode(rc)) {
                return rc;
            }
            /* Validate the mobi file generated based on the extension
             * of the inputfile
             * */
            if (inputFile.endsWith(".opf")) {
            	// OPF input gets no source validation.
            	return rc;
            }
            else if (inputFile.endsWith(".epub")) {
                /* No source validation when WEBKIT is set to FF7_MOBI
                 * and the source is not added
                 * */
                if (null != generator
                        && (KindlegenFlags.WebkitOption.GEN_FF_MOBI7 == generator)
                        && (null != options)
                        && (options.contains(KindlegenFlags.GeneralOption.DONOT_ADD_SOURCE))) {
                    return rc;
                }
                try {
                    SourceValidator sv =
                            new SourceValidator(getName(), inputFile,
                                    resolveWorkDirectory(inputFile),
                                    getOutputFile(), getTempFolder());
                    ReturnCode validationRc = sv.validate();
                    /* Since returncode can indicate warnings as well
                     * we check for specific return that indicate success
                     * */
                    if (!ReturnCode.isSuccessReturnCode(validationRc)) {
                        return validationRc;
                    }
                }
                catch (IllegalArgumentException iae) {
                    return ReturnCode.RC_MOBI_SOURCE_VALIDATION_EXCEPTION;
                }
                catch (IndexException | IOException e) {
                    return ReturnCode.RC_MOBI_SOURCE_VALIDATION_EXCEPTION;
                }
            }
            else {
                // unsupported input extension
                return ReturnCode.RC_INVALID_INPUT;
            }
        }

        return rc;
        
    }

}
