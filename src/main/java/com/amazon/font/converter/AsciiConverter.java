package com.amazon.font.converter;

import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.error.ErrorReporter;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.font.config.FontConverterConfig;
import com.amazon.font.config2.ConverterConfiguration;
import com.amazon.font.config2.FontDigestRegistry;
import com.amazon.ascii.converter.AsciiToUnicodeConverter;
import com.amazon.ascii.converter.FontWhitelist;
import com.amazon.unicode.charmap.CharClassifier;
import com.amazon.unicode.charmap.ConversionStatus;
import com.amazon.unicode.charmap.FontSource;
import com.amazon.unicode.charmap.ShiftBuffer;
import com.amazon.conversion.errors.MessageCode;
import com.ibm.icu.lang.UScript;

import lombok.Generated;
import lombok.NonNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Encapsulates logic for converting ascii data to unicode.
 */
public class AsciiConverter
{
/**
 * Font digest rules taken from the registry.
 */
private FontDigestRegistry rules;

/**
 * Registry of known and white listed fonts.
 */
private FontRegistry registry;

/**
 * Properties of the last converted font.
 */
private Hashtable<String, String> fontProperties;

private ConversionStatus status;

public Hashtable<String, String> getFontProperties()
{
    return fontProperties == null ? new Hashtable<String, String>() : fontProperties;
}

/**
 * Creates the converter object for the given font registry.
 */
public AsciiConverter(FontRegistry registry)
{
    this.registry = registry;
    this.rules = registry.getRules();
}

public static FontRegistry buildRegistry(ArrayList<String> urls)
{
    FontRegistry registry = new FontRegistry();
    ConverterConfiguration conf = new ConverterConfiguration();

    FontWhitelist wl = new FontWhitelist();
    FontDigestRegistry digest = new FontDigestRegistry(conf.getFontMetadataPath(), conf.getWhiteListPath(),
            conf.getCharSetPaths());

    registry.setRules(digest);

    for (String url : urls) {

        if (registry.getFont(url) != null) {
            // The font has been added before
            continue;
        }
        byte[] bytes = null;
        Path path = Paths.get(url);
        try {
            bytes = Files.readAllBytes(path);
        }
        catch (IOException e) {
            ErrorReporter.report(MessageCode.YJ_ATU_INVALID_FONT_FILE, new String[]{});
        }


        // Calculate digest, log, check for valid font, and set the source
        String fingerprint = wl.fingerprint(bytes, url);

        FontConverterConfig.LOGGER.info(MessageCode.YJ_ASCII_TO_UNICODE_INFO_MSG, "Calculated for " + url + "" + fingerprint);
        if (digest.getSource(fingerprint)){
            registry.addFont(url, digest.setAlias(fingerprint));
        }else {
            // Fonts that are not converted but still accepted are white listed
            if (digest.containsSource(fingerprint) || wl.hasKnownScript(bytes))
            {
                // The font is white listed
                registry.addToWhitelist(url);
            }else if (wl.isWhitelisted(bytes, url)){
                registry.addToWhitelist(url);
            }
        }
    }

    return registry;
}

/**
 * Converts ascii data to unicode data.
 *
 * @param data
 *            Ascii data to be converted.
 * @param fontFileLocation
 *            Location of font file
 * @param buff
 *            Buffer passed on to the converter
 * @param fontSource
 *            Receives the metadata of the matched font
 * @param metrics
 *            Metrics recorder
 *
 * @return convertedData Unicode data.
 *
 * @throws UncheckedLoggingException if the font or one of its scripts is not supported
 */
public String convert(@NonNull String data, @NonNull String fontFileLocation, ShiftBuffer buff, FontSource fontSource, MetricsRecorder metrics)
        throws UncheckedLoggingException
{
    if (data == null)
    {
        throw new IllegalArgumentException("data is marked non-null but is null");
    } // fi

    if (fontFileLocation == null)
    {
        throw new IllegalArgumentException("fontFileLocation is marked non-null but is null");
    } // fi

    if (data.isEmpty())
    {
        return "";
    } // fi

    this.status = ConversionStatus.CONVERSION_NOT_STARTED;
    String convertedData = ""; // Default value for return
    
    FontSource font = registry.getFont(fontFileLocation);
    
    if (font!= null)
    {
        // FONT found! Transform the source data
        FontConverterConfig.LOGGER.info(MessageCode.YJ_ASCII_TO_UNICODE_INFO_MSG, "Font support found: Converting the data");

        // Copy the font meta data for further usage.
        fontSource.setLanguage(font.getLanguage());
        fontSource.setScript(font.getScript());
        fontSource.setWeight(font.getWeight());
        fontSource.setSettings(font.getSettings());
        fontProperties = font.parseSettings();

        String scripts[] = font.getLanguage().split(";");
        CharClassifier classifier = new CharClassifier();

        for (String script : scripts)
        {
          switch(UScript.getCodeFromName(script)){
            case UScript.DEVANAGARI:
                classifier.addCharMap(rules.getAlias().getTable());
                classifier.addIgnored(script);
                break;
            case UScript.TAMIL:
                classifier.addCharMap(rules.getScript().getTable());
                classifier.addIgnored(script);
                break;
            default:
                FontConverterConfig.LOGGER.info(MessageCode.YJ_ASCII_TO_UNICODE_INFO_MSG, "Not supported script:" + script);
                throw new UncheckedLoggingException(MessageCode.YJ_CHARACTER_FIXER_ASCII_CONVERTER_UNSUPPORTED_FONT,
                        "Not supported script in font:" + script);
          }
        }

            AsciiToUnicodeConverter conv = new AsciiToUnicodeConverter(font.getAbsolutePath(), classifier);

            try
            {
                convertedData = conv.convert(data, buff);
            }
            catch (UncheckedLoggingException e)
            {
                throw e;
            }
        this.status = ConversionStatus.DATA_CONVERTED;
    }
    else if (registry.isWhitelisted(fontFileLocation))
    {
        // White listed or Unicode font: the data is returned unchanged.

        FontConverterConfig.LOGGER.info(MessageCode.YJ_ASCII_TO_UNICODE_INFO_MSG,
                "White Listed Font/ Unicode Font file detected;returning the same data : data" + data);
        this.status = ConversionStatus.DATA_NOT_CONVERTED;
        return data;
    }
    else // font not found
    {
        String message = "Font: " + fontFileLocation + " not supported by Ascii Converter";
        FontConverterConfig.LOGGER.info(MessageCode.YJ_ASCII_TO_UNICODE_INFO_MSG, message);
        throw new UncheckedLoggingException(MessageCode.YJ_CHARACTER_FIXER_ASCII_CONVERTER_UNSUPPORTED_FONT, message);
    }
    return convertedData;
}

    @Generated
    public ConversionStatus getStatus()
    {
        return status;
    }

    @Generated
    public FontDigestRegistry getRules()
    {
        return rules;
    }
}
