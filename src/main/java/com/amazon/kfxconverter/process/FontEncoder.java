/*
 * Runs a font subsetter from the EpubUtilities bin folder over one input file, writing any
 * rewritten copy into the output folder under the input's file name. A static map points
 * LD_LIBRARY_PATH at the utilities' lib folder, and that map is added to each subsetter's
 * environment. encodeFonts deletes the temp folder after every analyze call, whether it succeeded
 * or threw. It then maps the exit status to the path the caller should use next.
 */
package com.amazon.kfxconverter.process;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import app.fonts.FontSubsetter;
import com.amazon.html.preprocess.EnvironmentSettings;
import com.amazon.kfxconverter.requests.FontEncodeRequest;
import com.amazon.kfxconverter.results.MessageBundle;
import com.amazon.kfxconverter.util.AppUtils;

/**
 * Font subsetting/encoding for KFX format.
 */
public class FontEncoder {

    /** The EpubUtilities folder (bin/analyzeEPub.sh, lib/): the setting epub_utilities_home_dir, else the fixed folder. */
    private static final String EPUB_UTILITIES_HOME_DIR =
            EnvironmentSettings.getEnvOrProperty("epub_utilities_home_dir", "/apollo/env/EpubUtilities");

    /**
     * Shared by every call and wrapped unmodifiable, so any put on it throws.
     */
    private static final Map<String, String> envOverrides;

    static {
        Map<String, String> m = new HashMap<String, String>() {
            {
                put("LD_LIBRARY_PATH", EPUB_UTILITIES_HOME_DIR + "/lib");
            }
        };
        envOverrides = Collections.unmodifiableMap(m);
    }

    /**
     * Returns the absolute path of the rewritten copy when the subsetter reports OK_FONTS_UPDATED,
     * e.g. outDir "out" and inPath "a/book.epub" give <cwd>/out/book.epub. Any other status
     * returns inPath unchanged, including a null status left behind when analyze threw. isVerbose
     * gates all logging.
     */
    public String encodeFonts(String inPath, String tempDir, String outDir, boolean isVerbose, Logger logger) throws IOException {
        String rootPath = new File(outDir).getAbsolutePath();
        File inputPath = new File(rootPath + File.separator + new File(inPath).getName());
        File sourceFile = new File(inPath);
        File tempDirFile = new File(tempDir);
        new FontEncodeRequest(inPath, tempDir, outDir);
        FontSubsetter.ExitStatus exitStatus;
        boolean fontsUpdateStatus;
        MessageBundle bundle = new MessageBundle();
        String eXEPATH = EPUB_UTILITIES_HOME_DIR + "/bin";
        final FontSubsetter fontSubsetter = new FontSubsetter(new File(eXEPATH), tempDirFile);
        List<String> list = new ArrayList();
        fontSubsetter.addEnvironment(envOverrides);
        exitStatus = null;
        try {
            // list collects entries that the subsetter reports, which are logged below as removed
            // fonts.
            exitStatus = fontSubsetter.analyze(sourceFile, inputPath, true, list);
        }
        catch (Exception e) {
           if(isVerbose) logger.info("Encoger failed :"+e.getMessage());
        }
        finally {
            // Runs even when analyze threw. The exception itself is swallowed, leaving exitStatus
            // null.
            AppUtils.deleteDir(new File(tempDir));
        }
        boolean exceptionStatus = false;
        if (!list.isEmpty()) {
            bundle.setItems(list);
            if(isVerbose) logger.info("Encoger removed fonts :"+ list.toString());
        }
        if (exitStatus == FontSubsetter.ExitStatus.OK_FONTS_UPDATED) {
            fontsUpdateStatus = true;
            bundle.setName(inputPath.getAbsolutePath());
        } else if (exitStatus == FontSubsetter.ExitStatus.OK_NO_CHANGE) {
            fontsUpdateStatus = false;
            bundle.setName(inPath);
        } else {
            fontsUpdateStatus = false;
            bundle.setName(inPath);
        }
        if(isVerbose) logger.info("Encoger Status :"+ fontsUpdateStatus);

        return bundle.getName();
    }
}
