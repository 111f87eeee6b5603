package com.amazon.kfxconverter.command;

import com.amazon.kfxconverter.config.ToolEnvironment;
import com.amazon.kfxconverter.types.OsType;
import com.amazon.kfxconverter.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates the image processor tool (KindleImageProcessor).
 */
public class ImageProcessorCommand

    extends CommandBase {
    /**
     * The name of the image processor 
     */
    private static final String KINDLE_IMAGE_PROCESSOR = "KindleImageProcessor";

    /**
     * The name of the image processor
     */
    private static final String YJ_IMAGE_VARIANT_GENERATOR = "YJImageVariantGenerator";

    /**
     * The bin directory
     */
    private static final String BIN_DIR = "bin";

    /**
     * The extension for Windows executables
     */
    private static final String EXE_SUFFIX = ".exe";

    /**
     * The input MKFX directory option. 
     */
    private static final String INPUT_MKFX_DIR_FLAG = "--input-mkfx-dir";
    
    /** 
     * The book directory option.
     */ 
    private static final String BOOK_DIR_FLAG = "--book-dir";

    /**
     * The book name option.
     */
    private static final String BOOK_NAME_FLAG = "--book-name";
    
    /**
     * The output directory option.
     */
    private static final String OUTPUT_DIR_FLAG = "--output-dir";
    
    /**
     * The temp directory option.
     */
    private static final String TEMP_DIR_FLAG = "--temp-dir";
    
    /**
     * The representation key option.
     */
    private static final String REPRESENTATION_KEY_FLAG = "--representation-key";
    
    /**
     * The default representation key value.
     */
    private static final String DEFAULT_REPRESENTATION = "HD";
    
    /**
     * Initializes this instance.
     */
    public ImageProcessorCommand(ToolEnvironment environment) {
        // Only the executable is in args; all flags are collected later in options.
        this.args = this.buildExecutable(environment.getInstallDir());
        this.options = new ArrayList<String>();
        this.enabled = false;
    }
    
    /**
     * Creates the list of arguments for the ImageProcessorCommand
     * 
     * @param installDirPath    The installation directory.
     * 
     * @return  The list of arguments.
     */
    private List<String> buildExecutable(String installDirPath) {
        List<String> args = new ArrayList<String>();
        
        StringBuilder sb = new StringBuilder();
        
        sb.append(installDirPath);
        sb.append(File.separator);
        sb.append(BIN_DIR);
        sb.append(File.separator);
        // On Linux a different tool name is used.
        if (AppUtils.detectOs() == OsType.LINUX) {
            sb.append(YJ_IMAGE_VARIANT_GENERATOR);
        } else {
            sb.append(KINDLE_IMAGE_PROCESSOR);
        }
        // The .exe suffix is added only on Windows; other systems get no suffix.
        if (AppUtils.detectOs() == OsType.WIN) {
            sb.append(EXE_SUFFIX);
        }
        
        args.add(sb.toString());
        
        return args;
    }
    
    /**
     * Adds input book arguments.
     * 
     * @param bookXmlPath The path to the book XML.
     */
    public void addBookArgs(String bookXmlPath) {
        File bookXmlFile = new File(bookXmlPath);
        
        File bookDirFile = bookXmlFile.getParentFile();
        
        // The directory flag's name depends on the OS, but the value is the same.
        if (AppUtils.detectOs() == OsType.LINUX) {
            options.add(INPUT_MKFX_DIR_FLAG);
        } else {
            options.add(BOOK_DIR_FLAG);
        }
        
        // The value passed is the grandparent of the XML, and the book name is the folder holding
        // it. For example, /a/b/book.xml gives dir /a and name b. An XML path with no parent makes
        // this throw NullPointerException.
        options.add(bookDirFile.getParent());
        options.add(BOOK_NAME_FLAG);
        options.add(bookDirFile.getName());
    }

    /**
    * Adds input temp directory arguments
    *
    * @param tempPath The path to the temp directory
    */
    public void addTempDir(String tempPath) {
        options.add(TEMP_DIR_FLAG);
        options.add(tempPath);
    }

    /**
     * Adds output arguments. Only added on Linux.
     * 
     * @param outputDir The output directory.
     */
    public void addOutputArgs(String outputDir) {
        // On other systems no output directory or representation key is passed at all.
        if (AppUtils.detectOs() != OsType.LINUX) {
            return;
        }
        
        options.add(OUTPUT_DIR_FLAG);
        options.add(outputDir);
        options.add(REPRESENTATION_KEY_FLAG);
        options.add(DEFAULT_REPRESENTATION);
    }
}
