/*
 * Parses one HTML file with htmlparser, finds its top-level html tag and the body inside it, and
 * caches every start tag below the root. save feeds each cached tag to the size, family and color
 * sinks chosen in fixes and strips amznid. It then lets the size and family sinks act on the root
 * and body, and writes the whole parsed document back in the same encoding. The family sink is
 * built after element collection because it receives the body found there.
 */
package com.amazon.css.encoding;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.htmlparser.Node;
import org.htmlparser.Tag;
import org.htmlparser.util.ParserException;

import com.amazon.css.exception.CssException;
import com.amazon.sink.ItemSink;

public class HtmlFontFixer
{
    private static final Logger logger = LogManager.getLogger(HtmlFontFixer.class);

    private final File file;
    /**
     * writeFile serializes this whole node list, so edits made to the cached tags reach the
     * output.
     */
    private org.htmlparser.util.NodeList document; // parsed html document

    private Node htmlRoot;// the <html></html> in document
    private Node bodyElement;// the <body></body> in htmlnode
    /**
     * Start tags in depth-first order below htmlRoot, excluding the root itself.
     */
    private ArrayList<Tag> elements = new ArrayList<Tag>();// a cached list of children in htmlnode

    private ItemSink fontSizeFixer;
    private ItemSink fontFamilyFixer;
    private ItemSink fontColorFixer;

    private boolean modified;
    private String encoding;

    private Set<FontFixer.FontFixup> fixes;

    /**
     * Parse failures become a CssException naming the file and encoding. A missing html or body
     * tag is only logged, which leaves htmlRoot or bodyElement null.
     */
    public HtmlFontFixer(File file, String encoding,
                         double gMain, double gMax, ArrayList<String> gFamily, Set<ArrayList<String>> ss, boolean ratio, Set<FontFixer.FontFixup> fixes, Set<String> gID, Set<String> wID, Set<String> idSet) throws CssException 
    {
        this.file = file;
        this.encoding = encoding;
        this.modified = false;
        this.fixes = fixes;

        try
        {
            parse(encoding);
        }
        catch (ParserException e)
        {
	        String msg = String.format("Problem  when parse html (%s) with encoding (%s). ", file, encoding);
	        logger.error(msg + e.getMessage());
	        throw new CssException(msg + e.getMessage(), e);
        }
        catch (MalformedURLException ex)
        {
	        String msg = String.format("MalformedURLException : Problem  when parse html (%s) with encoding (%s). ", file, encoding);
	        logger.error(msg + ex.getMessage());
	        throw new CssException(msg, ex);
        }

        collectElements();
        if (null == bodyElement)
        {
	        String msg = String.format("Can not find the body <body> tag with encoding (%s) in html (%s). Skip it", encoding, file);
	        logger.warn(msg);
        }

        this.fontSizeFixer = new FontSizeFixer(gMain, gMax);
        this.fontFamilyFixer = new FontFamilyFixer(gFamily, ss, (Tag) bodyElement);
        this.fontColorFixer = new ColorFixer( ratio, gID, wID, idSet);
    }

    public Node getHtmlRoot()
    {
        return this.htmlRoot;
    }

    /**
     * Fixes run first so the sinks' isEmpty results reflect the pushed tags. The copy branch
     * compares File objects by reference, and writeFile then writes the document in either case.
     */
    public void save(File outputFile) throws IOException, CssException {
        applyFixes();
        if (fontSizeFixer.isEmpty() || fontFamilyFixer.isEmpty() || fontColorFixer.isEmpty())
        {
	        modified = true;
        }
        else
        {
	        if (outputFile != file)
	        {
		        FileUtils.copyFile(file, outputFile);
	        }
        }
        writeFile(outputFile);
    }

    public boolean isModified()
    {
        return modified;
    }

    /**
     * Each of these returns the sink's isEmpty, the same test save uses to set modified.
     */
    public boolean isFontSizeFixNeeded() {
        return fontSizeFixer.isEmpty();
    }

    public boolean isFontFamilyFixNeeded() {
        return fontFamilyFixer.isEmpty();
    }

    public boolean isFontColorFixNeeded() {
        return fontColorFixer.isEmpty();
    }

    /**
     * Without a root, no sink is touched. amznid is removed only after the push, so sinks still
     * see it. The root and body go to remove only after all tags are pushed, and bodyElement may
     * be null here.
     */
    private void applyFixes() throws CssException {
        if (null == htmlRoot)
        {
            return;
        }

        for (Tag element : elements)
        {
            if (fixes.contains(FontFixer.FontFixup.FIX_FONT_SIZE))
                this.fontSizeFixer.push(element);

            if (fixes.contains(FontFixer.FontFixup.FIX_FONT_FAMILY))
                this.fontFamilyFixer.push(element);

            if (fixes.contains(FontFixer.FontFixup.FIX_FONT_COLOR))
                this.fontColorFixer.push(element);

            element.removeAttribute("amznid");
        }

        if (fixes.contains(FontFixer.FontFixup.FIX_FONT_SIZE))
            this.fontSizeFixer.remove((Tag) htmlRoot);

        if (fixes.contains(FontFixer.FontFixup.FIX_FONT_FAMILY))
            this.fontFamilyFixer.remove((Tag) bodyElement);
    }

    private void writeFile(File file) throws IOException
    {
        FileUtils.writeStringToFile(file, this.document.toHtml(true), this.encoding);
    }

    private void parse(String encoding) throws ParserException, MalformedURLException
    {
        // The parser takes a location string, so the file is turned into a URL path.
        String htmlFile = file.toURI().toURL().getFile();
        org.htmlparser.Parser serializer = new org.htmlparser.Parser(htmlFile);
        serializer.setEncoding(encoding);

        org.htmlparser.util.NodeList doc = serializer.parse((org.htmlparser.NodeFilter)null);
        document = doc;

        // Only top-level nodes are searched, so an html tag nested inside another node is not
        // found.
        htmlRoot = findChild(doc, "html");
        if (null == htmlRoot)
        {
	        String msg = String.format("Can not find the root <html> tag with encoding (%s) in html (%s). Skip it", encoding, file);
	        logger.warn(msg);
        }
    }

    private void collectElements() {
        collectElement(htmlRoot);
    }

    /**
     * End tags are skipped together with their children; if several body tags exist, the last one
     * visited wins.
     */
    private void collectElement(Node bElement) {
        if (bElement instanceof Tag)
        {
            Tag element = (Tag) bElement;
            if (!element.isEndTag())
            {
                if (element.getTagName().equalsIgnoreCase("body"))
                    bodyElement = bElement;

                this.elements.add(element);

                org.htmlparser.util.NodeList children = element.getChildren();
                if (children != null)
		        {
                    for ( int i = 0 ; i < children.size(); i++)
                    {
	                    Node daughter = children.elementAt(i);
	                    collectElement(daughter);
                    }
                }
            }
        }

        // the document may have no <html> root
        if (htmlRoot != null)
        {
            ((Tag)htmlRoot).removeAttribute("amznid");
        }
        // This runs at the end of every recursive call, so the root never stays in elements; with
        // a null root it removes nothing.
        this.elements.remove(htmlRoot);
    }

    /**
     * Returns the first start tag with the given name, ignoring case, among these nodes only;
     * children are not searched.
     */
    private Node findChild(org.htmlparser.util.NodeList nodeList, String tagName)
    {
        if (null == nodeList || 0 == nodeList.size())
        {
	        return null;
        }

        for ( int i = 0 ; i < nodeList.size(); i++)
        {
            Node bElement = nodeList.elementAt(i);
	        if (bElement instanceof Tag)
	        {
	            Tag element = (Tag)bElement;
		        if (!element.isEndTag() && tagName.equalsIgnoreCase(element.getTagName()))
                {
	                return bElement;
                }
	        }
        }

        return null;
    }
}
