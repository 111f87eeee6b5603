package com.amazon.font.config2;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.LogShortcuts;
import com.amazon.unicode.charmap.ScriptInfo;
import com.amazon.font.config.FontConverterConfig;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonValue;
import com.amazon.ion.IonWriter;
import com.amazon.ion.system.IonSystemBuilder;
import com.amazon.ion.system.IonTextWriterBuilder;

import lombok.Generated;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Responsible for maintaining the parsed configuration settings
 * for the ASCII to Unicode converter.
 * </p>
 */
public class ConverterConfiguration {

    private ScriptInfo settings = new ScriptInfo();

    public ConverterConfiguration() {
        try {
            File file = new File(FontConverterConfig.ATU_CONFIG_PATH);
            if (!file.exists() || file.length() < 1) {
                writeDefaultConfig();
            }
            loadSettings();
        } catch (Exception ex) {
            LogShortcuts.log(MessageCode.YJ_ASCII_CONVERTER_CONFIGURATION_ERROR);
        }
    }

    private void loadSettings() throws Exception {
        IonSystem system = IonSystemBuilder.a().k();
        for (IonValue value : system.d().a(new File(FontConverterConfig.ATU_CONFIG_PATH))) {
            String st = value.toString();
            if (st != null) {
                st = st.replace("{", " ");
                st = st.replace("}", " ").trim();
                String[] params = st.split(",");
                for (String param : params) {
                    String[] keyValPairs = param.split(":");
                    String key = keyValPairs[0];
                    String val = keyValPairs[1].replace('"', ' ').trim();
                    switch (key) {
                        case "Version":
                            settings.setFamily(val);
                            break;
                        case "FontMetadataFileLocation":
                            settings.setStyle(val);
                            break;
                        case "FontWhiteListLocation":
                            settings.setVersion(val);
                            break;
                        case "DevanagariCharSet":
                            settings.setLicense(val);
                            break;
                        case "TamilCharSet":
                            settings.setCopyright(val);
                            break;
                        default:
                            LogShortcuts.log(MessageCode.YJ_ASCII_CONVERTER_CONFIGURATION_ERROR);
                            break;
                    }
                }
            }
        }
    }

    private void writeDefaultConfig() throws IOException {
        // Create an ion system.
        IonSystem system = IonSystemBuilder.a().k();
        IonWriter writer = null;

        try {
            // Create an ion writer.
            OutputStreamWriter osw =
                    new OutputStreamWriter(new FileOutputStream(new File(FontConverterConfig.ATU_CONFIG_PATH)), StandardCharsets.UTF_8);
            writer = IonTextWriterBuilder.p().a(osw);

            // Create a struct in memory.
            IonStruct road = system.u();
            road.b("Version", system.e("1.0"));
            road.b("FontMetadataFileLocation", system.e(FontConverterConfig.FONT_METADATA_PATH));
            road.b("FontWhiteListLocation", system.e(FontConverterConfig.FONT_WHITELIST_PATH));
            road.b("DevanagariCharSet", system.e(FontConverterConfig.DEVANAGARI_CHARSET_PATH));
            road.b("TamilCharSet", system.e(FontConverterConfig.TAMIL_CHARSET_PATH));

            // Write out the struct.
            road.a(writer);
        } catch (IOException | NullPointerException ex) {
            LogShortcuts.log(MessageCode.YJ_ASCII_CONVERTER_CONFIGURATION_ERROR);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    public String getFontMetadataPath() {
        return FontConverterConfig.getDataDirectory().concat(settings.getStyle());
    }

    public String getWhiteListPath() {
        return FontConverterConfig.getDataDirectory().concat(settings.getVersion());
    }

    public List<String> getCharSetPaths() {
        List<String> paths = new ArrayList<>();
        if (settings.getLicense() != null) {
            paths.add(FontConverterConfig.getDataDirectory().concat(settings.getLicense()));
        }
        if (settings.getCopyright() != null) {
            paths.add(FontConverterConfig.getDataDirectory().concat(settings.getCopyright()));
        }
        return paths;
    }

    @Generated
    public ScriptInfo getSettings() {
        return settings;
    }
}
