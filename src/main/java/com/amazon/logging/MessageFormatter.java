package com.amazon.logging;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

import com.amazon.conversion.errors.LogLevel;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.conversion.errors.StringConstants;
import com.amazon.text.style.TextStyle;

/**
 * A set of utilities to format messages and their pieces into formatted
 * content.
 */
public class MessageFormatter {

    /**
     * Generate the prefix for a message with the specified code and logLevel
     * 
     * @param code
     * @param logLevel
     * @return the prefix
     */
    public static String formatPrefix(MessageCode code, final LogLevel logLevel) {
        return (buildPrefix(logLevel.getLogLevelName(),
                logLevel.getShortHandMessageLevel(), code.getNumericCode()));
    }

    private static String buildPrefix(String level, String shorthand, long num) {
        String prefix = "";
        // Gives, for example, level name plus ":" plus shorthand plus the code padded to five
        // digits, then ": ".
        prefix += level + ":";
        prefix += appendCode(shorthand, num);
        // Return thusly formatted version
        return prefix + ": ";
    }

    public static String appendCode(String str, long num) {
        return str + padNumericCode(num);
    }

    /**
     * Generate a one-line message about the file being processed.
     * 
     * @param pl
     *            the Logger2 that holds the state and provides access to the
     *            localized strings.
     * @return a one-line message about the file being processed.
     */
    public static String formatFileMessage(Logger2 pl) {
        StringBuffer detailMsg = new StringBuffer();
        String fileName = pl.getSourceFile().getPath();
        if (StringUtils.isNotBlank(fileName)) {
            String detailMsgText = 
                    pl.getLocalizedMessages().getMiscMessage(
                            "CONVERTING_FILENAME");
            detailMsg = fillPlaceholders(detailMsgText, new String[] { 
                    FilenameUtils.getName(fileName) });
        }
        return detailMsg.toString();
    }

  public static StringBuffer fillPlaceholders(
      String text,
      String... args) {
        // The index advances only for non-null args, so a null arg shifts every later value down
        // to a lower placeholder. Only the first occurrence of each "{n}" is replaced.
        int index = 0;
        StringBuffer result = new StringBuffer(text);
        if (args == null) {
            return result;
        }
        for (String a : args) {
            if (a == null) {
                continue;
            }
            String token = "{" + index + "}";
            int i = result.indexOf(token);
            if (i >= 0) {
                result = result.replace(i, i + token.length(), a);
            }
            index++;
        }
        return result;
    }

    /**
     * Fill the specific replacement tokens {htmlName}, {lineNumber} and
     * {offset} from locExpr, after filling the indexed placeholders from args.
     * 
     * @param text
     * @param locExpr
     *            the location, may be null.
     * @param args
     * @return a String with all of the specific tokens filled with values from
     *         locExpr, and all variables from args filled.
     */
    public static String fillLocationPlaceholders(String text,
            TextStyle locExpr, String... args) {
        StringBuffer buffer = MessageFormatter.fillPlaceholders(text, args);
        // A null location leaves the location tokens unfilled.
        if (locExpr == null)
            return buffer.toString();

        String htmlNameToken = "{htmlName}";
        String lineNumberToken = "{lineNumber}";
        String byteOffsetToken = "{offset}";
        int i = buffer.indexOf(htmlNameToken);
        if (i >= 0) {
            buffer = buffer.replace(i, i + htmlNameToken.length(), locExpr
                    .getFamily());
        }
        i = buffer.indexOf(lineNumberToken);
        if (i >= 0) {
            buffer = buffer.replace(i, i + lineNumberToken.length(), Integer
                    .toString(locExpr.getSize()));
        }
        i = buffer.indexOf(byteOffsetToken);
        if (i >= 0) {
            buffer = buffer.replace(i, i + byteOffsetToken.length(), Integer
                    .toString(locExpr.getColor()));
        }
        return buffer.toString();
    }
    
    /**
     * This utility method is used to convert the placeholders in the message strings (in English) to the indexed placeholders
     * 
     * @param enPattern English pattern containing arguments({n} or {htmlName}, {lineNumber}, {offset})
     * @return pattern string with arguments converted to indexed '{n}' format
     */
    public static String indexPlaceholders(String enPattern) {
        if (StringUtils.isEmpty(enPattern)) return enPattern;
        
        final String HTMLNAME = "{htmlName}";
        final String LINENUM = "{lineNumber}";
        final String OFFSET = "{offset}";
        
        // Patterns without a named token are returned unchanged, even if they have numbered
        // placeholders.
        if (!enPattern.contains(HTMLNAME) && !enPattern.contains(LINENUM) && !enPattern.contains(OFFSET)) {
            return enPattern;
        }
        
        String buffer = "";
        String locEnText = "";
        String arg = "";
        int index=0;
        boolean isArgumentText = false;

        for (Character ch : enPattern.toCharArray()) {
            if (StringConstants.OPEN_BRACE_CHAR.equals(ch)) {
                isArgumentText = true;
            } else if (StringConstants.CLOSE_BRACE_CHAR.equals(ch)) {
                isArgumentText = false;  
            }

            if (!isArgumentText) {
                if (!arg.isEmpty()) {
                    // The substring skips the opening brace kept at the start of arg.
                    boolean isPlaceholder = isPlaceholder(arg.substring(1));
                    if (isPlaceholder) {
                        // Named and numeric placeholders are renumbered in order of appearance.
                        // For example, "{htmlName} line {lineNumber}" becomes "{0} line {1}".
                        buffer += "{" + index+ "}";
                        index++;
                    } else {
                        // Non-placeholder brace text is kept, and ch here is the closing brace.
                        buffer = buffer + arg + ch;
                    }
                    arg = "";
                } else {
                    buffer+=ch;
                }
            } else {
                arg = arg + ch;
            }
        }
        if (!arg.isEmpty()) {
            // An unclosed brace is copied through as it was.
            buffer += arg;
        }
        locEnText = buffer;

        return locEnText;
    }

    /**
     * This method checks if the given string is a argument string
     * 
     * @param arg text between two braces
     * @return true if a placeholder argument else false
     */
    private static boolean isPlaceholder(String arg) {
        final String SPECIAL_HTMLNAME = "htmlName";
        final String SPECIAL_LINENUM = "lineNumber";
        final String SPECIAL_OFFSET = "offset";

        boolean isArgText = false;
        isArgText = isArgText || arg.equals(SPECIAL_HTMLNAME) || arg.equals(SPECIAL_LINENUM) || arg.equals(SPECIAL_OFFSET);
        if (isArgText) {
            return true;
        }
        // handle args with {n} format
        try {
            Long.parseLong(arg);
            isArgText = true;
        } catch (NumberFormatException ne) {
            isArgText = false;
        } 
        return isArgText;
    }    

    /**
     * Pad a code to five places.
     * 
     * @param id
     * @return the id, right aligned and zero filled in five places.
     */
    public static String padNumericCode(long id) {
        // For example, 42 becomes "00042". Longer numbers are not cut short.
        return StringUtils.leftPad(Long.toString(id), 5, '0');
    }
}
