package com.amazon.yj.style.util;

import org.apache.commons.lang3.StringUtils;

/**
 * The text form is version-kind-element-class joined by "-". PREFIX is never used in that text.
 */
public class StyleClassName {
    private ContentKind kind;
    private String className;
    private String elementName;
    /**
     * The default constructor does not reassign version, so it stays V_1_0 until parse sets it.
     */
    private String version = DEFAULT_VERSION;

    private static final String PREFIX = "style-";
    private static final String SEPARATOR = "-";
    private static final String DEFAULT_VERSION = "V_1_0";

    /**
     * The maximum number of characters for a class name. Longer names are replaced
     * by the generic class name {@value LONG_CLASS_NAME_MARKER}.
     */
    private static final int MAX_CLASS_NAME_LENGTH = 50;
    private static final String LONG_CLASS_NAME_MARKER = "long_class_name";

    /**
     * Creates a style class name from its parts.
     * 
     * @param kind        is the type of content
     * @param className   is the name of the class
     * @param elementName is the name of the element
     */
    public StyleClassName(ContentKind kind, String className, String elementName) {
        setKind(kind);
        setClassName(className);
        setElementName(elementName);
    }

    /**
     * Create an empty style class name with type {@link ContentKind#UNKNOWN}, blank
     * root class name and blank element name
     */
    public StyleClassName() {
        this.kind = ContentKind.UNKNOWN;
        this.className = "";
        this.elementName = "";
    }

    @Override
    public String toString() {
        // An UNKNOWN kind and a blank element or class are written as empty text, so parse reads
        // every part back at its position.
        String opString = this.version;

        opString = opString + SEPARATOR;
        if (kind != ContentKind.UNKNOWN) {
            opString = opString + kind.name();
        }

        opString = opString + SEPARATOR;
        if (!StringUtils.isBlank(elementName)) {
            opString = opString + elementName;
        }

        opString = opString + SEPARATOR;
        if (!StringUtils.isBlank(className)) {
            opString = opString + className;
        }

        return opString;
    }

    /**
     * Parses a string into StyleClassName. Members that cannot be recognized keep
     * their default values.
     * 
     * @param inputString is the string to parse in
     * @return the parsed StyleClassName object, or null if the minimal input members
     *         cannot be resolved
     */
    public static StyleClassName parse(String inputString) {

        StyleClassName tokenStyleClassName = new StyleClassName();

        // A null input throws NullPointerException. Separators inside the element name shift the
        // later tokens, and any tokens after the fourth are ignored.
        String[] tokens = inputString.split(SEPARATOR, -1);
        // At least three tokens are needed. For example, V_1_0-p returns null.
        if (tokens.length < 3) {
            // We should be able to parse at least version, type and element name
            return null;
        }

        // Version
        tokenStyleClassName.version = tokens[0];

        // Could or could not parse content type if available
        if (tokens[1].equals(ContentKind.CHAR.name())) {
            tokenStyleClassName.kind = ContentKind.CHAR;
        } else if (tokens[1].equals(ContentKind.PARA.name())) {
            tokenStyleClassName.kind = ContentKind.PARA;
        } else if (tokens[1].equals(ContentKind.UNKNOWN.name())) {
            tokenStyleClassName.kind = ContentKind.UNKNOWN;
        }

        // Element name always expected to be present
        tokenStyleClassName.elementName = tokens[2];

        if (tokens.length > 3) {
            tokenStyleClassName.className = tokens[3];
        }

        return tokenStyleClassName;
    }

    /**
     * Sets the content kind of the style class name
     * 
     * @param kind is the {@link ContentKind} of the style class
     */
    public void setKind(ContentKind kind) {
        this.kind = kind;
    }

    /**
     * Sets the class name of the class style
     * 
     * @param className is the class name to use; separators are removed from it.
     */
    public void setClassName(String className) {
        if (StringUtils.isBlank(className)) {
            this.className = "";
        } else {
            // Separators are removed so the class name stays a single token when parsed. For
            // example, my-class becomes myclass.
            String inputCleanClassName = className.replaceAll(SEPARATOR, "");
            this.className = (inputCleanClassName.length() > MAX_CLASS_NAME_LENGTH)
                    ? LONG_CLASS_NAME_MARKER
                    : inputCleanClassName;
        }
    }

    /**
     * Sets the name of the HTML element that needs this style
     * 
     * @param elementName is the name of the element that uses this style class
     */
    public void setElementName(String elementName) {
        // The element name is not checked for separators or null.
        this.elementName = elementName;
    }

    /**
     * @return the type of content whose style this class represents, or
     *         {@link ContentKind#UNKNOWN} if one could not be determined
     */
    public ContentKind getKind() {
        return this.kind;
    }

    /**
     * @return the class name of this style class
     */
    public String getClassName() {
        return this.className;
    }

    /**
     * @return the name of the HTML element that uses this style
     */
    public String getElementName() {
        return this.elementName;
    }
}
