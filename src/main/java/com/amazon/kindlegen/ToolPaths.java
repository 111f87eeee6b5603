/*
 * Resolves the configured locations of external tools and word-segmenter data into absolute paths.
 * Each getter reads one configuration key through resolvePath, which throws ConfigException when
 * the key has no value and logs the resolved path. The dictionary getters build on the
 * per-language segmenter folder.
 */
package com.amazon.kindlegen;

import config.loader.AppEnvironment;
import config.loader.ConfigException;

import java.io.File;

import org.apache.log4j.Logger;

/**
 *
 * This class is used for setting where to look for tools,
 * Ex. KindleGen, SampleBookBuilder, KindleTool and any other tools
 *
 */
public class ToolPaths
{
    private static final Logger LOGGER = Logger.getLogger(ToolPaths.class);

    private static final int JP_LANGUAGE_ID = 17;
    private static final int CN_LANGUAGE_ID = 4;

    public static final String getKindlegenPath()
    {
        final String path = resolvePath("path_kindlegen");

        return path;
    }

    
    public static final String getKindletoolPath()
    {
    	final String path = resolvePath("path_kindletool");
    	
    	return path;
    }
    
    public static final String getSampleBookBuilderPath()
    {
    	final String path = resolvePath("path_samplebookbuilder");
    	
    	return path;
    }
    
    public static final String getMobiLocPercentToPosDumperPath()
    {
    	final String path = resolvePath("path_mobilocpercenttoposdumper");
    	
    	return path;
    }
    
    /**
     * Only language ids 17 and 4 get a folder name, JP and CN; any other id leaves the name empty.
     * For example, with base /b, id 17 gives /b/JP/ and id 9 gives /b//.
     */
    public static final String getWordSegmenterLanguagePath(int languageId)
    {
        final String basePath = resolvePath("path_word_segmenter_base_library");
        String language = "";
        if (languageId == JP_LANGUAGE_ID)
        {
            language = "JP";
        }
        if (languageId == CN_LANGUAGE_ID)
        {
            language = "CN";
        }
        // Uses forward slashes rather than File.separator, and ends with a slash so the dictionary
        // getters can append a folder name directly.
        final String path = basePath + "/" + language + "/";

        return path;
    }

    public static final String getDictionaryPath(int languageId)
    {
        String languagePath = getWordSegmenterLanguagePath(languageId);
        final String path = languagePath + "dictionary/";

        return path;
    }
    
    public static final String getResegmenterDictionaryPath(int languageId)
    {
        String languagePath = getWordSegmenterLanguagePath(languageId);
        final String path = languagePath + "resegmenter_dictionary/";

        return path;
    }

    public static final String getJpegxrBinaryPath()
    {
        final String path = resolvePath("path_jpegxr_binary");

        return path;
    }

    public static final String getPgmBinaryPath()
    {
        final String pgmBin = resolvePath("path_pgm_binary");

        return pgmBin;
    }

    /**
     * Helper method to resolve the configured path for the given key to an absolute path.
     * 
     * @throws ConfigException
     *             if the path is missing
     */
    private static String resolvePath(final String key)
    {
        String value = AppEnvironment.getString(key);
        if (null == value)
        {
            throw new ConfigException("Value missing for key -" + key);
        }
        // getAbsolutePath resolves a relative configured value against the working directory; the
        // file need not exist.
        File file = new File(value);
        String absolutePath = file.getAbsolutePath();
        LOGGER.info("Initialized the default kindlegen path to - " + absolutePath);
        return absolutePath;
    }
}
