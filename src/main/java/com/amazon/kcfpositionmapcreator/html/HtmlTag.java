package com.amazon.kcfpositionmapcreator.html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.amazon.kcfpositionmapcreator.util.ConverterSettings;
import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;

/**
 * The abstract definition for an HTML tag.
 * This class just enables you to parse a tag given a text
 * representation. 
 * 
 * It is expected that it is only used internally in the library 
 * to parse HTML content and perform some processing on the latter.
 * 
 */
public class HtmlTag {

    private static final Logger logger = Logger.getLogger(HtmlTag.class);

    /**
     * Constructor
     * 
     * @param name
     * @param attribute
     * @param type
     * @param length
     */
    public HtmlTag(String name, String attribute, TagType type, int length) {
        Validate.notNull(name, "Tag name cannot be null");
        Validate.notNull(type, "Tag type cannot be null");

        this.name = name;
        this.attributes = attribute;
        this.type = type;
        this.length = length;
    }

    /**
     * Parses a tag string and gets fields out of the same
     * 
     * @param matchedString
     * @param tag
     * @return the text rep of the tag parsed into name, 
     *         attributes, length and the tag type.
     */
    public static HtmlTag parse(String matchedString, String tag) {
        Validate.notNull(matchedString, "Tag cannot be null");
        Validate.notNull(tag, "Tag cannot be null");

        if (ConverterSettings.isEnabled()) {
            logger.info("Trying to find the html tag type for the matched text="
                    + matchedString);
        }

        // The tag is specified as <TAG attr1=val1, attr2=val2>
        // Extract the tag name and the attributes from the same.
        String elements[] = tag.split(" +");
        String name = elements[0];
        // The length is measured on the full matched text, including angle brackets, not on the
        // inner tag text.
        int length = matchedString.length();

        String attributes = null;

        if (elements.length > 1) {
            StringBuffer attributesBuff = new StringBuffer();

            for (int i = 1; i < elements.length; i++) {
                attributesBuff = attributesBuff.append(elements[i]);
            }
            attributes = attributesBuff.toString();
        }
        // First look at the first character and
        // determine the type.
        Matcher openCloseTypeMatcher = Pattern.compile("^< */ *.*?").matcher(
                matchedString);
        if (openCloseTypeMatcher.find()) {
            return new HtmlTag(name, null, TagType.CLOSE, length);
        }

        // Reached only for text that is not a close tag. A "/" just before ">" marks the tag as
        // self-closing.
        Matcher selfCloseTypeMatcher = Pattern.compile("^< *.*? */ *>")
                .matcher(matchedString);

        if (selfCloseTypeMatcher.find()) {
            return new HtmlTag(name, attributes, TagType.SELF_CLOSE, length);
        }

        return new HtmlTag(name, attributes, TagType.START, length);
    }

    public String getName() {
        return name;
    }

    public String getAttributes() {
        return attributes;
    }

    public TagType getType() {
        return type;
    }

    public int getLength() {
        return length;
    }

    private final String name;
    private final String attributes;
    private final TagType type;
    private final int length;

}
