package com.amazon.css.encoding;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.e.b_2;
import org.e.h_2;
import org.e.k.k;

import com.amazon.css.exception.CssException;
import com.amazon.sink.ItemSink;

/**
 * Parses an HTML file in the constructor and applies the selected font size, family and color
 * fixes when save is called.
 */
public class HtmlFontFixer
{
    private static final Logger logger = LogManager.getLogger(HtmlFontFixer.class);

    private final File file;
    private org.e.k.i document; // parsed html document

    private b_2 htmlRoot;// the <html></html> in document
    private b_2 bodyElement;// the <body></body> in htmlnode
    private ArrayList<h_2> elements = new ArrayList<h_2>();// a cached list of children in htmlnode

    private ItemSink fontSizeFixer;
    private ItemSink fontFamilyFixer;
    private ItemSink fontColorFixer;

    private boolean modified;
    private String encoding;

    private Set<FontFixer.FontFixup> fixes;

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
        catch (k e)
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
        // A missing body is only logged. The family fixer is still constructed, with null as its
        // body element.
        if (null == bodyElement)
        {
	        String msg = String.format("Can not find the body <body> tag with encoding (%s) in html (%s). Skip it", encoding, file);
	        logger.warn(msg);
        }

        this.fontSizeFixer = new FontSizeFixer(gMain, gMax);
        this.fontFamilyFixer = new FontFamilyFixer(gFamily, ss, (h_2) bodyElement);
        this.fontColorFixer = new ColorFixer( ratio, gID, wID, idSet);
    }

    public b_2 getHtmlRoot()
    {
        return this.htmlRoot;
    }

    public void save(File outputFile) throws IOException, CssException {
        applyFixes();
        // isEmpty() is true when a fix is needed, as the isXxxFixNeeded getters show. So if any
        // one fixer has work to do, the file counts as modified.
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
        // The file is always serialized after the copy, so the output ends up as the parsed
        // document even when it is unmodified.
        writeFile(outputFile);
    }

    public boolean isModified()
    {
        return modified;
    }

    public boolean isFontSizeFixNeeded() {
        return fontSizeFixer.isEmpty();
    }

    public boolean isFontFamilyFixNeeded() {
        return fontFamilyFixer.isEmpty();
    }

    public boolean isFontColorFixNeeded() {
        return fontColorFixer.isEmpty();
    }

    private void applyFixes() throws CssException {
        if (null == htmlRoot)
        {
            return;
        }

        for (h_2 element : elements)
        {
            if (fixes.contains(FontFixer.FontFixup.FIX_FONT_SIZE))
                this.fontSizeFixer.push(element);

            if (fixes.contains(FontFixer.FontFixup.FIX_FONT_FAMILY))
                this.fontFamilyFixer.push(element);

            if (fixes.contains(FontFixer.FontFixup.FIX_FONT_COLOR))
                this.fontColorFixer.push(element);

            // The amznid attribute is removed only after all three fixers have seen the element,
            // since they may use it while processing.
            element.c("amznid");
        }

        // The root and body are handed to the fixers separately, after the loop, so that their own
        // styles are dealt with once everything below them has been visited.
        if (fixes.contains(FontFixer.FontFixup.FIX_FONT_SIZE))
            this.fontSizeFixer.remove((h_2) htmlRoot);

        if (fixes.contains(FontFixer.FontFixup.FIX_FONT_FAMILY))
            this.fontFamilyFixer.remove((h_2) bodyElement);
    }

    private void writeFile(File file) throws IOException
    {
        // Writes using the encoding passed in at construction.
        FileUtils.writeStringToFile(file, this.document.a(true), this.encoding);
    }

    private void parse(String encoding) throws k, MalformedURLException
    {
        String htmlFile = file.toURI().toURL().getFile();
        org.e.e_2 serializer = new org.e.e_2(htmlFile);
        serializer.c(encoding);

        org.e.k.i doc = serializer.a((org.e.d_2)null);
        document = doc;

        // Only the top-level nodes are searched, so an html element nested deeper is not found.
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
     * The elements are collected in document order, starting from the root.
     */
    private void collectElement(b_2 bElement) {
        if (bElement instanceof h_2)
        {
            h_2 element = (h_2) bElement;
            if (!element.r())
            {
                if (element.o().equalsIgnoreCase("body"))
                    bodyElement = bElement;

                this.elements.add(element);

                org.e.k.i children = element.g();
                if (children != null)
		        {
                    for ( int i = 0 ; i < children.a(); i++)
                    {
	                    b_2 daughter = (b_2)children.a(i);
	                    collectElement(daughter);
                    }
                }
            }
        }

        // the document may have no <html> root
        if (htmlRoot != null)
        {
            ((h_2)htmlRoot).c("amznid");
        }
        // The root is removed from the list, which means the per-element fixes never touch html
        // directly.
        this.elements.remove(htmlRoot);
    }

    private b_2 findChild(org.e.k.i nodeList, String tagName)
    {
        if (null == nodeList || 0 == nodeList.a())
        {
	        return null;
        }

        for ( int i = 0 ; i < nodeList.a(); i++)
        {
            b_2 bElement = nodeList.a(i);
	        if (bElement instanceof h_2)
	        {
	            h_2 element = (h_2)bElement;
		        if (!element.r() && tagName.equalsIgnoreCase(element.o()))
                {
	                return bElement;
                }
	        }
        }

        return null;
    }
}
