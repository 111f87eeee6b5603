package com.amazon.epub.content;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.amazon.l.d.b.Rule;
import com.amazon.l.d.b.StyleRule;
import com.amazon.l.css.CssRuleType;
import com.amazon.l.css.SelectorType;
import com.amazon.q.a.exception.ProcessingException;
import com.amazon.q.a.model.ContentType;
import com.amazon.epub.layout.FileLayout;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;

/**
 * CSS file resource.
 * 
 * 
 */
public class CssFile extends FileResource {

	/**
     * Logger instance.
     */
    protected static Logger2 logger = MessageLoaderFactory.getInstance();

    /**
     * Extension for a CSS file.
     */
    private static final String CSS_EXT = "css";
    
    /**
     * Rules waiting to be written to the stylesheet, kept in insertion order.
     */
    protected final List<Rule> rules;

    /**
     * 
     * File designated location within content container.
     * 
     * @param fileName
     *            the name of the file
     * @param relativePath
     *            the path to the directory that will contain this file
     * @param baseDirectory
     *            the base directory
     */
    public CssFile(String fileName, String relativePath, String baseDirectory) {
        super(fileName, relativePath, baseDirectory);
        rules = new ArrayList<Rule>();
    }

    /**
     * Gets the type of this resource.
     * 
     * @return The type of this file
     */
    @Override
    public ContentType getResourceType() {
        return ContentType.CSS;
    }

    /**
     * Writes out the CSS file.
     * @throws ProcessingException 
     * 
     */
    @Override
    public void write() throws ProcessingException {
        logger.info(MessageCode.YJEPUBEDITINGSDK_WRITING_CSS_FILE, getAbsolutePath());

        StringBuilder cssContent = new StringBuilder();
        for (final Rule rule : rules) {
            // Rules are joined with no separator, so each rule's toString must be complete CSS
            // text.
            cssContent.append(rule.toString());
        }
        
        try (final OutputStream out = new FileOutputStream(getAbsolutePath());) {
			out.write(cssContent.toString().getBytes());
        } catch (IOException e) {
			throw new ProcessingException(MessageCode.YJEPUBEDITINGSDK_CSS_FILE_WRITE_FAILURE, e, getAbsolutePath());
		}
    }

    /**
     * This returns The correct pattern of the filename
     * 
     * @return The filename prefix string
     */
    @Override
    protected String getFilePrefix() {
        // The "-" suffix makes CSS file names start with "css-".
        return FileLayout.CSS.getFilePrefix() + "-";
    }

    /**
     * This returns the correct directory for this resource
     * 
     * @return The directory name
     */
    @Override
    protected String getFolderName() {
        return FileLayout.CSS.getFolderName();
    }

    /**
     * This returns the correct extension for this resource
     * 
     * @return The extension of the file
     */
    @Override
    public String getExtension() {
        return CSS_EXT;
    }

    /**
     * Add a CSS rule to the list of rules, if applyNow is true, the CSS rule will be applied immediately, if false,
     * the rule will be placed in rules.
     * 
     * @param rule
     *            CSS rule object
     * @param element
     *            the html element to which the CSS information applies.
     * @param applyNow
     *            boolean representing whether or not to apply the rule immediately.
     * @param doc
     *            XHTML Document to which the css rule applies.
     * 
     */
    public void addRule(Rule rule, Element element, boolean applyNow, Document doc) {
        Validate.notNull(rule, "CSS rule  should not be NULL");
        // When applyNow is true the rule is inlined on the element and never reaches the written
        // file.
        if (applyNow) {
            applyRule(element, rule, doc);
        } else {
            rules.add(rule);
        }
    }
    
    public void addRule(Rule rule) {
        Validate.notNull(rule, "CSS rule  should not be NULL");
        rules.add(rule);
    }

    /**
     * Applies a style or font face CSS rule directly to the given element.
     * 
     * @param element
     *            the html element to which the CSS information applies.
     * @param rule
     *            CSS rule object
     * @param doc
     *            XHTML Document to which the css rule applies.
     */
    void applyRule(Element element, Rule rule, Document doc) {
        Validate.notNull(element, "Node should not be NULL");
        Validate.notNull(rule, "CSS rule should not be NULL");
        Validate.notNull(doc, "Document should not be NULL");

        if (CssRuleType.STYLE_RULE.equals(rule.getType())) {
            
            // A rule of type STYLE_RULE is handled as a StyleRule here.
            StyleRule styleRule =  (StyleRule) rule;
            
            String css = styleRule.getDeclarations().serialize(true);
            if (StringUtils.isNotBlank(css)) {
                // Blank declarations leave any existing style untouched. Non-blank ones replace
                // the whole style attribute.
                element.setAttribute("style", css);
            }
            // A class selector's styles are now inline, so the class attribute is dropped.
            if (SelectorType.CLASS.equals(styleRule.getSelector().getType())) {
                // remove the class no longer used
                element.removeAttribute("class");
            }
        } else if (CssRuleType.FONT_FACE_RULE.equals(rule.getType())) {
            // Font-face rule text is appended as a text child of the element.
            element.appendChild(doc.createTextNode(rule.toCssText()));
            
        } else {
        	// Any other rule type throws IllegalArgumentException.
        	Validate.isTrue(false, "Only Style and Font face rules are supported");
        }
    }

    /**
     * Get the list of CSS rules in this CSS file.
     * 
     * @return css rule list
     */
    public List<Rule> getRules() {
        // This returns the live list, so changes made by callers affect what write outputs.
        return rules;
    }

    /**
     * Lets a caller determine if this file holds any rules.
     */
	public boolean hasRules() {
		// This is true once at least one deferred rule exists. Rules applied inline are not
		// counted.
		return rules.size() > 0;
	}
}
