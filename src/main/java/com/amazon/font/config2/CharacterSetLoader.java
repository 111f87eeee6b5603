/*
 * Reads a character-set Ion file into an empty CharMap. It copies four top-level string fields
 * onto the map, then registers every code point under each category list with a fixed CharClass.
 * Code points from all categories share one map, so a code point repeated anywhere aborts the
 * load. Only the first top-level value is read, and a second value fails the load after the
 * entries have already been added. parseHexString separately turns each group of four hex digits
 * into one char.
 */
package com.amazon.font.config2;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.LogShortcuts;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.unicode.charmap.CharClass;
import com.amazon.unicode.charmap.CharMap;
import com.amazon.font.config.FontConverterConfig;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonValue;
import com.amazon.ion.IonString;
import com.amazon.ion.IonDatagram;
import com.amazon.ion.IonList;
import com.amazon.yj.ion.tool.IonFileReader;

import lombok.NonNull;

import java.util.Iterator;

/**
 * <p>
 * Utility class to load the character sets for a Font-script.
 * </p>
 */
public final class CharacterSetLoader {

    private CharacterSetLoader() {
        // This is a utility class, no need in public construction
    }

    public static void loadCharacterSet(CharMap charMap, @NonNull String charSetFileLocation) {
        if (charSetFileLocation == null) {
            throw new IllegalArgumentException("charSetFileLocation is marked non-null but is null");
        }
        // Reloading is refused rather than merged, so each CharMap can be filled once; the check
        // runs before any file is opened.
        if (charMap.getTable().size() > 0) {
            FontConverterConfig.LOGGER.info(MessageCode.YJ_ASCII_TO_UNICODE_INFO_MSG, "CharacterSet for this script already populated:" + charMap.getName());
            throw new UncheckedLoggingException(MessageCode.YJ_ASCII_CONVERTER_CONFIGURATION_ERROR, "CharacterSet for this script already populated:" + charMap.getName());
        }
        try {
            // The flag passed to readIonFile is true only when the data directory is non-null and
            // non-empty.
            boolean classeLoaderResource = false;
            String className = FontConverterConfig.getDataDirectory();
            if (className != null && className.length() > 0) {
                classeLoaderResource = true;
            }
            IonDatagram ionstarIonDatagram = IonFileReader.readIonFile(charSetFileLocation, classeLoaderResource);
            Iterator<IonValue> iterator = ionstarIonDatagram.iterator();
            if (iterator.hasNext()) {
                // If the first value is not a struct, the cast throws ClassCastException, which is
                // rethrown unchanged by the RuntimeException handler below.
                IonStruct charSetStruct = (IonStruct) iterator.next();
                charMap.setName(((IonString) charSetStruct.b("Script")).a());
                charMap.setNote(((IonString) charSetStruct.b("Date_Modified")).a());
                charMap.setAlias(((IonString) charSetStruct.b("First_Unicode")).a());
                charMap.setScript(((IonString) charSetStruct.b("Last_Unicode")).a());
                IonStruct characterCategoryStruct = (IonStruct) charSetStruct.b("Categories");
                // Entries are added category by category against the same map, and two lists both
                // map to DependentVowel, so a code point listed in both still fails as a
                // duplicate.
                addCodePoints(charMap, (IonList) characterCategoryStruct.b("Modifiers"), CharClass.Modifier);
                addCodePoints(charMap, (IonList) characterCategoryStruct.b("Consonants"), CharClass.Consonant);
                addCodePoints(charMap, (IonList) characterCategoryStruct.b("Independent_Vowels"), CharClass.Vowel);
                addCodePoints(charMap, (IonList) characterCategoryStruct.b("Dependent_Vowels_Signs"), CharClass.DependentVowel);
                addCodePoints(charMap, (IonList) characterCategoryStruct.b("Dependent_Signs"), CharClass.DependentVowel);
                addCodePoints(charMap, (IonList) characterCategoryStruct.b("Virama"), CharClass.Halant);
                addCodePoints(charMap, (IonList) characterCategoryStruct.b(""), CharClass.Nukta);
                addCodePoints(charMap, (IonList) characterCategoryStruct.b("Digits"), CharClass.Digit);
                addCodePoints(charMap, (IonList) characterCategoryStruct.b("Punctuations"), CharClass.Punctuation);
                addCodePoints(charMap, (IonList) characterCategoryStruct.b("Symbols"), CharClass.Symbols);
                addCodePoints(charMap, (IonList) characterCategoryStruct.b("Reserved"), CharClass.Undefined);
            }
            FontConverterConfig.LOGGER.info(MessageCode.YJ_ASCII_TO_UNICODE_INFO_MSG,
                    "Loaded character set for script:" + charMap.getName() + "," + " modified on " + charMap.getNote());
            // This check comes after the entries are added, so a rejected file leaves the map
            // populated, and any later load into the same map is refused by the size check.
            if (iterator.hasNext()) {
                FontConverterConfig.LOGGER.info(MessageCode.YJ_ASCII_TO_UNICODE_INFO_MSG,
                        "CharacterSet for this script is corrupted" + charMap.getName());
                throw new UncheckedLoggingException(MessageCode.YJ_ASCII_CONVERTER_CONFIGURATION_ERROR,
                        "CharacterSet for this script is corrupted" + charMap.getName());
            }
        } catch (RuntimeException ex) {
            // Configuration errors and cast failures propagate to the caller, while checked
            // exceptions from reading are only logged, which leaves the map unfilled without
            // signalling the caller.
            throw ex;
        } catch (Exception ex) {
            LogShortcuts.log(MessageCode.YJ_ASCII_CONVERTER_CONFIGURATION_ERROR);
        }
    }

    /**
     * Each list element must be a struct with a string CodePoint. The lookup covers the whole map,
     * so the first repeat throws, and entries added before it stay in place.
     */
    private static void addCodePoints(CharMap charMap, IonList codePoints, CharClass charClass) {
        Iterator<IonValue> iterator = codePoints.iterator();
        while (iterator.hasNext()) {
            IonStruct characterStruct = (IonStruct) iterator.next();
            String codepoint = ((IonString) characterStruct.b("CodePoint")).a();
            if (charMap.getEntry(codepoint) != null) {
                FontConverterConfig.LOGGER.info(MessageCode.YJ_ASCII_TO_UNICODE_INFO_MSG,
                        "Duplicate character codepoint in character set ion file " + charMap.getName() + "::" + codepoint);
                throw new UncheckedLoggingException(MessageCode.YJ_ASCII_CONVERTER_CONFIGURATION_ERROR,
                        "Duplicate character codepoint in character set ion file " + charMap.getName() + "::" + codepoint);
            }
            charMap.addEntry(codepoint, charClass);
        }
    }

    public static String toHexCodes(String alias) {
        String hexcode = "";
        StringBuffer hexbuffer = new StringBuffer();
        for (char character : alias.toCharArray()) {
            hexbuffer.append(String.format("", (int) character));
        }
        return hexbuffer.toString().toUpperCase();
    }

    /**
     * Converts hex characters to unicode string
     */
    public static String parseHexString(@NonNull String hex) {
        // For example, "0915" yields one char with value 0x0915, and "09150" yields the same char
        // with the trailing "0" dropped. A group containing a non-hex digit throws
        // NumberFormatException from Integer.parseInt.
        if (hex == null) {
            throw new IllegalArgumentException("hex is marked non-null but is null");
        }
        if (hex.isEmpty()) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        int parseInt = 0;
        int hexLength = hex.length();
        // Four hex digits cover 0000 to FFFF, so each group becomes exactly one char, and code
        // points above FFFF can only be given as two surrogate groups.
        for (parseInt = 0; parseInt + 4 <= hexLength; parseInt += 4) {
            out.append((char) Integer.parseInt((hex.substring(parseInt, parseInt + 4)), 16));
        }
        // A trailing group of one to three digits is never parsed; only the total length is
        // logged, and the chars already built are still returned.
        if (parseInt != hexLength) {
            FontConverterConfig.LOGGER.info(MessageCode.YJ_ASCII_TO_UNICODE_INFO_MSG, "HexString format invalid. " + hexLength);
        }
        return out.toString();
    }
}
