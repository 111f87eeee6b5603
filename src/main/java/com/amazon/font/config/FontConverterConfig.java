package com.amazon.font.config;

import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.ibm.icu.lang.UScript;

/**
 * Constants used to read data/language/font conversion related files.
 */
public final class FontConverterConfig
{

public static final int CHUNK_SIZE = 16;


public static final int PADDING_SIZE = 4;


/**
 * Logger shared by the converter.
 */
public static final Logger2 LOGGER = MessageLoaderFactory.getInstance();


/**
 * Environment variable used to load data directory at runtime.
 */
public static final String DATA_DIR_ENV = "YJ_ASCII_UNICODE_CONVERTER_DATA_DIR";


/**
 * String name for Tamil script.
 */
public static final String TAMIL_SCRIPT_NAME = UScript.getShortName(35);
/**
 * String name for Devanagari script.
 */
public static final String DEVANAGARI_SCRIPT_NAME = UScript.getShortName(10);
/**
 * String name for Malayalam script.
 */
public static final String MALAYALAM_SCRIPT_NAME = UScript.getShortName(26);
/**
 * String name for Gujarati script.
 */
public static final String GUJARATI_SCRIPT_NAME = UScript.getShortName(15);
/**
 * String name for Kannada script.
 */
public static final String KANNADA_SCRIPT_NAME = UScript.getShortName(21);
/**
 * Space separated Tamil dependent vowel signs.
 */
public static final String VOWEL_SIGNS =
        "\u0BBE" + " " + "\u0BBF" + " " + "\u0BC0" + " " + "\u0BC1" + " "
            + "\u0BC2" + " " + "\u0BC6" + " " + "\u0BC7" + " " + "\u0BC8"
            + " " + "\u0BCA" + " " + "\u0BCB" + " " + "\u0BCC" + " "
            + "\u0BCD";


/**
 * Version key.
 */
public static final String VERSION_KEY = "Version";

/**
 * Key for the font metadata file location.
 */
public static final String FONT_METADATA_LOCATION_KEY = "FontMetadataFileLocation";

/**
 * Key for the font white list file location.
 */
public static final String FONT_WHITELIST_LOCATION_KEY = "FontWhiteListLocation";

/**
 * Key for the Devanagari character set file location.
 */
public static final String DEVANAGARI_CHARSET_KEY = "DevanagariCharSet";

/**
 * Key for the Tamil character set file location.
 */
public static final String TAMIL_CHARSET_KEY = "TamilCharSet";

public static final String DIGEST_KEY = "Digest";


/**
 * Key for the mapping file location.
 */
public static final String MAPPING_FILE_LOCATION_KEY = "MappingFileLocation";



/**
 * Script key, used to read script information.
 */
public static final String SCRIPT_KEY = "Script";



/**
 * Family key, used to read family information.
 */
public static final String FAMILY_KEY = "Family";


/**
 * Font version key.
 */
public static final String VERSION_PROPERTY_KEY = "Version";

/**
 * YJ property key.
 */
public static final String YJ_PROPERTY_KEY = "YJProperty";

/**
 * Holds the 'data' directory path (this is finalized after the call to
 * getDataDirectory() has been made).
 */
private static String m_dataDir = "";

    /**
     * Gets the directory whose source path will be used when opening language / font configuration files.
     *
     * @return The path to the base language / font configuration file directory.
     */
    public static String getDataDirectory()
    {
        if (System.getenv().get(DATA_DIR_ENV) != null && m_dataDir.isEmpty()) {
            // Take the data directory from the environment variable, once.
            m_dataDir = System.getenv().get(DATA_DIR_ENV) + "/";
        }

        return m_dataDir;
    }

public static final String ATU_CONFIG_PATH = getDataDirectory() + "data/ATUConfig.ion";

public static final String FONT_METADATA_PATH = getDataDirectory() + "data/FontMetadata.ion";

public static final String FONT_WHITELIST_PATH = m_dataDir + "data/FontWhiteList.ion";

public static final String DEVANAGARI_CHARSET_PATH = m_dataDir + "data/DevanagariCharSet.ion";

public static final String TAMIL_CHARSET_PATH = m_dataDir + "data/TamilCharSet.ion";



private FontConverterConfig()
{
}
}
