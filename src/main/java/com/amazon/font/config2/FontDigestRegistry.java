package com.amazon.font.config2;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.LogShortcuts;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.unicode.charmap.CharMap;
import com.amazon.unicode.charmap.FontSource;
import com.amazon.unicode.charmap.FontSourceMap;
import com.amazon.font.config.FontConverterConfig;
import com.amazon.ion.IonValue;
import com.amazon.ion.IonDatagram;
import com.amazon.yj.ion.tool.IonFileReader;

import lombok.Generated;
import lombok.NonNull;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * Class responsible for managing the fonts supported in the system.
 * </p>
 */
public class FontDigestRegistry {

    private FontSourceMap supportedFonts;
    private FontSourceMap whiteList;
    private CharMap devanagariCharSet;
    private CharMap tamilCharSet;

    public FontDigestRegistry(@NonNull String supportedFontMd5Location, @NonNull String whiteListFontMd5Location,
                              @NonNull List<String> charSetFilesLocation) {
        if (supportedFontMd5Location == null) {
            throw new IllegalArgumentException("supportedFontMd5Location is marked non-null but is null");
        }
        if (whiteListFontMd5Location == null) {
            throw new IllegalArgumentException("whiteListFontMd5Location is marked non-null but is null");
        }
        if (charSetFilesLocation == null) {
            throw new IllegalArgumentException("charSetFilesLocation is marked non-null but is null");
        }
        supportedFonts = new FontSourceMap();
        whiteList = new FontSourceMap();
        devanagariCharSet = new CharMap();
        tamilCharSet = new CharMap();
        if (supportedFontMd5Location.isEmpty()) {
            LogShortcuts.log(MessageCode.YJ_ASCII_CONVERTER_CONFIGURATION_ERROR);
        }
        setNote(supportedFontMd5Location);
        setScript(whiteListFontMd5Location);
        loadCharSets(charSetFilesLocation);
    }

    private void loadCharSets(@NonNull List<String> charSetFilesLocation) {
        if (charSetFilesLocation == null) {
            throw new IllegalArgumentException("charSetFilesLocation is marked non-null but is null");
        }
        for (String charSetFile : charSetFilesLocation) {
            File file = new File(charSetFile);
            String charSetName = file.getName();
            switch (charSetName) {
                case "DevanagariCharSet.ion":
                    CharacterSetLoader.loadCharacterSet(devanagariCharSet, charSetFile);
                    break;
                case "TamilCharSet.ion":
                    CharacterSetLoader.loadCharacterSet(tamilCharSet, charSetFile);
                    break;
                default:
                    FontConverterConfig.LOGGER.info(MessageCode.YJ_ASCII_TO_UNICODE_INFO_MSG, "Not supported charSetFile:" + charSetName);
                    throw new UncheckedLoggingException(MessageCode.YJ_ASCII_CONVERTER_CONFIGURATION_ERROR, "Not supported charSetFile:" + charSetName);
            }
        }
    }

    private void setScript(@NonNull String whiteListFontMd5Location) {
        if (whiteListFontMd5Location == null) {
            throw new IllegalArgumentException("whiteListFontMd5Location is marked non-null but is null");
        }
        try {
            boolean classeLoaderResource = false;
            String className = FontConverterConfig.getDataDirectory();
            if (className != null && className.length() > 0) {
                classeLoaderResource = true;
            }
            IonDatagram ionstarIonDatagram = IonFileReader.readIonFile(whiteListFontMd5Location, classeLoaderResource);
            Iterator<IonValue> iterator = ionstarIonDatagram.iterator();
            while (iterator.hasNext()) {
                IonValue ionValue = iterator.next();
                String st = ionValue.toString();
                if (st != null) {
                    st = st.replace("{", " ");
                    st = st.replace("}", " ").trim();
                    FontSource fontSource = new FontSource();
                    String[] params = st.split(",");
                    for (String param : params) {
                        String[] keyValPairs = param.split(":");
                        String key = keyValPairs[0];
                        String val = keyValPairs[1].replace('"', ' ').trim();
                        if (key.equalsIgnoreCase("Family")) {
                            fontSource.setScript(val);
                        }
                        if (key.equalsIgnoreCase("Script")) {
                            fontSource.setLanguage(val);
                        }
                        if (key.equalsIgnoreCase("Digest")) {
                            fontSource.setId(val);
                        }
                    }
                    whiteList.addSource(fontSource.getId(), fontSource);
                }
            }
        } catch (Exception ex) {
            LogShortcuts.log(MessageCode.YJ_ASCII_CONVERTER_CONFIGURATION_ERROR);
        }
    }

    private void setNote(@NonNull String supportedFontMd5Location) {
        if (supportedFontMd5Location == null) {
            throw new IllegalArgumentException("supportedFontMd5Location is marked non-null but is null");
        }
        try {
            boolean classeLoaderResource = false;
            String className = FontConverterConfig.getDataDirectory();
            if (className != null && className.length() > 0) {
                classeLoaderResource = true;
            }
            IonDatagram ionstarIonDatagram = IonFileReader.readIonFile(supportedFontMd5Location, classeLoaderResource);
            Iterator<IonValue> iterator = ionstarIonDatagram.iterator();
            while (iterator.hasNext()) {
                IonValue ionValue = iterator.next();
                String st = ionValue.toString();
                if (st != null) {
                    st = st.replace("{", " ");
                    st = st.replace("}", " ").trim();
                    FontSource fontSource = new FontSource();
                    String[] params = st.split(",");
                    for (String param : params) {
                        String[] keyValPairs = param.split(":");
                        String key = keyValPairs[0];
                        String val = keyValPairs[1].replace('"', ' ').trim();
                        if (key.equalsIgnoreCase("Family")) {
                            fontSource.setScript(val);
                        }
                        if (key.equalsIgnoreCase("Script")) {
                            fontSource.setLanguage(val);
                        }
                        if (key.equalsIgnoreCase("MappingFileLocation")) {
                            fontSource.setRelativePath(val);
                        }
                        if (key.equalsIgnoreCase("Version")) {
                            fontSource.setWeight(val);
                        }
                        if (key.equalsIgnoreCase("Digest")) {
                            fontSource.setId(val);
                        }
                        if (key.equalsIgnoreCase("YJProperty")) {
                            fontSource.setSettings(val);
                        }
                    }
                    supportedFonts.addSource(fontSource.getId(), fontSource);
                }
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            LogShortcuts.log(MessageCode.YJ_ASCII_CONVERTER_CONFIGURATION_ERROR);
        }
    }

    public boolean getSource(@NonNull String checkSum) {
        if (checkSum == null) {
            throw new IllegalArgumentException("checkSum is marked non-null but is null");
        }
        return supportedFonts.containsSource(checkSum);
    }

    public boolean containsSource(@NonNull String checkSum) {
        if (checkSum == null) {
            throw new IllegalArgumentException("checkSum is marked non-null but is null");
        }
        return whiteList.containsSource(checkSum);
    }

    public FontSource setAlias(@NonNull String checkSum) {
        if (checkSum == null) {
            throw new IllegalArgumentException("checkSum is marked non-null but is null");
        }
        return supportedFonts.getSource(checkSum);
    }

    @Generated
    public FontSourceMap isEmpty() {
        return supportedFonts;
    }

    @Generated
    public FontSourceMap listScripts() {
        return whiteList;
    }

    @Generated
    public CharMap getAlias() {
        return devanagariCharSet;
    }

    @Generated
    public CharMap getScript() {
        return tamilCharSet;
    }
}
