package com.amazon.yj.m.fontinfo;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.ion.IonDatagram;
import com.amazon.ion.IonException;
import com.amazon.ion.IonInt;
import com.amazon.ion.IonString;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.yj.ion.tool.IonFileReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.Validate;

/**
 * PUA Mapper holds the map between the Pua Character Unicode point and what it represents.
 * This singleton class provides a static source of truth for our mapping and provides way to retrieve the information.
 */
public class PuaMapper {

    /** Separator that separates fields in supplied PUAMapper */
    public static final String FIELD_SEPARATOR = ",";
    /** Separator that separates Key value in supplied PUAMapper */
    public static final String KEY_VALUE_SEPARATOR = "=";
    /** Prefix For Comments */
    public static final String COMMENT_PREFIX = "#";

    private static final String BASE_DIR_ENV = "yj_character_fixer_base_dir";
    public static final String PUA_MAPPER_PATH = "data/puaMapper.ion";

    private static String resolvedPath;
    static {
        // When the environment variable is set, the data file is resolved under that directory;
        // otherwise the relative path is used as is.
        String configPath = BASE_DIR_ENV;
        String basePath = System.getenv().get(configPath);

        if (basePath != null) {
            resolvedPath = FilenameUtils.concat(basePath, PUA_MAPPER_PATH);
        } else {
            resolvedPath = PUA_MAPPER_PATH;
        }
    }


    /** Singleton instance of PUA Mapper */
    private static PuaMapper instance = null;

    /** Used for storing mapping between source and destination */
    private final Map<FontInfo, FontInfo> mappings;

    /** Singleton Getter for PUA Mapper */
    public static synchronized PuaMapper getInstance() throws CheckedLoggingException {
        // Lazy creation is guarded by synchronized; if loading throws, instance stays null and the
        // next call retries.
        if(instance == null){
            instance = new PuaMapper();
        }
        return instance;
    }

    /**
     * Looks up the replacement for the given source font info.
     * @param aSourceFontInfo SourceFontInfo
     * @return the mapped font info, or null when there is none
     */
    @NonNull
    public FontInfo findReplacement(@NonNull final FontInfo aSourceFontInfo) {
        // Lookups need both code point and family to match, since FontInfo equality uses both
        // fields.
        return mappings.get(aSourceFontInfo);
    }

    /**
     * Initialise Mapping Between Font Info
     */
    @SuppressWarnings("ConstantConditions")
    private PuaMapper() throws CheckedLoggingException{
        mappings = new HashMap<>();

        IonDatagram ionDatagram = null;
        try{
        	String configPath = BASE_DIR_ENV;
            String basePath = System.getenv().get(configPath);
        	if (basePath != null) {
        		// The second argument differs only by whether the base-directory variable is set.
        		ionDatagram = IonFileReader.readIonFile(resolvedPath, true);
        	} else {
        		ionDatagram = IonFileReader.readIonFile(resolvedPath, false);
                
        	}
            for (IonValue item : ionDatagram){
                if (item.getType() != IonType.STRUCT) {
                    throw new IonException("Invalid Ion structure");
                }
                IonStruct struct = (IonStruct) item;
                // A missing field or one of another type fails here with a null pointer or class
                // cast error, which is not wrapped in CheckedLoggingException.
                int sourceUnicode = ((IonInt) struct.get("SourceUnicode")).intValue();
                String sourceFontFamily = ((IonString) struct.get("SourceFontFamily")).stringValue();
                int destinationUnicode = ((IonInt) struct.get("DestinationUnicode")).intValue();
                String destinationFontFamily = ((IonString) struct.get("DestinationFontFamily")).stringValue();

                FontInfo source = new FontInfo(sourceUnicode,sourceFontFamily);

                FontInfo destination = new FontInfo(destinationUnicode,destinationFontFamily);
                // A duplicate source entry stops loading with an IllegalArgumentException, which
                // is not caught below.
                Validate.isTrue(!mappings.containsKey(source),"PUA Map Already Contains an entry.");
                mappings.put(source, destination);
            }
        } catch (IOException | IonException e) {
            throw new CheckedLoggingException(MessageCode.YJ_CHARACTER_FIXER_ERROR_LOADING_PUA_MAP,e.getMessage());
        }
    }
}
