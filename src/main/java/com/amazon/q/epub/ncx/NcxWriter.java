/*
 * Builds an NCX table-of-contents DOM and saves it to a file. The constructor creates an empty
 * document and calls createStructure, which adds an ncx root holding head and navMap. setNavStore
 * then supplies the node tree, once. write fills navMap by passing each top-level node to
 * appendNavPoint, which recurses through the tree using the small create helpers for navPoint,
 * navLabel/text and content elements, and then serializes the document with indentation.
 * Subclasses replace createStructure or buildNavMap to change the skeleton or the map.
 */
package com.amazon.q.epub.ncx;

import com.amazon.reader.book.navigation.item.api.NavItem;
import com.amazon.converter.epub.guide.tree.api.NavNode;
import com.amazon.converter.epub.guide.tree.api.NavNodeList;
import com.amazon.q.epub.toc.TocWriter;
import com.amazon.epub.zip.XmlUtils;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.lang3.Validate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NcxWriter implements TocWriter
{
    protected static final String NCX = "ncx";
    protected static final String NAV_MAP = "navMap";
    protected static final String NAV_POINT = "navPoint";
    protected static final String CONTENT = "content";
    protected static final String TEXT = "text";
    private static final String NAV_LABEL = "navLabel";
    protected static final String HEAD = "head";
    protected static final String SRC = "src";
    protected NavNodeList navStore;
    protected final Document document;
    private String title = "";

    public NcxWriter() throws ParserConfigurationException
    {
        this.document = XmlUtils.newDocument();
        // Builds the empty document skeleton; subclasses may override it
        createStructure();
    }

    @Override
    public void setNavStore( NavNodeList navStore )
    {
        // The store can be set only once; a second call makes Validate throw
        // IllegalArgumentException. It must be set before write, since buildNavMap reads it.
        Validate.isTrue( this.navStore == null, "NavStore is already set." );
        this.navStore = navStore;
    }

    @Override
    public void write( String fileName ) throws TransformerConfigurationException, TransformerException
    {
        // The map is filled only here, from whatever the store holds when write runs.
        buildNavMap();

        Map<String, String> params = new HashMap<>();
        params.put( OutputKeys.INDENT, "yes" );

        XmlUtils.write( this.document, fileName, params );
    }

    protected void createStructure()
    {
        Element ncx = this.document.createElement( NcxWriter.NCX );
        Element head = this.document.createElement( NcxWriter.HEAD );
        Element navMap = this.document.createElement( NcxWriter.NAV_MAP );

        ncx.appendChild( head );
        ncx.appendChild( navMap );
        this.document.appendChild( ncx );
    }

    protected void buildNavMap()
    {
        Element navMap = getNavMapElement();
        for ( NavNode navNode : this.navStore.getNodes() ) {
            appendNavPoint( navMap, navNode );
        }
    }

    /**
     * Adds one navPoint per node, with a label and a content src taken from the item's URL. It
     * then recurses into the children depth first, so a nested node becomes a navPoint inside its
     * parent's navPoint. A node whose item is null is skipped together with its whole subtree. The
     * navPoint is attached to the parent only after its children are built.
     */
    protected void appendNavPoint( Element parentElm, NavNode navNode )
    {
       NavItem navItem = navNode.getItem();
       if ( navItem == null ) {
           return;
       }

       Element navPoint = createNavPoint();
       Element label = createNavLabel( navItem.getLabel() );

       Element content = createContent();
       content.setAttribute( NcxWriter.SRC, navItem.getUrl() );

       navPoint.appendChild( label );
       navPoint.appendChild( content );

       for ( NavNode childNode : navNode.getChildren() ) {
           appendNavPoint( navPoint, childNode );
       }

       parentElm.appendChild( navPoint );
   }

    /**
     * Looks navMap up by tag name instead of holding a reference, so it finds the element in
     * whatever skeleton createStructure built.
     */
    Element getNavMapElement()
    {
        return XmlUtils.getElementByTagName( this.document, NcxWriter.NAV_MAP );
    }

    protected Element createNavLabel( String text )
    {
        Element navLabel = this.document.createElement( NcxWriter.NAV_LABEL );
        navLabel.appendChild( createText( text ) );

        return navLabel;
    }

    protected Element createContent()
    {
        return this.document.createElement( NcxWriter.CONTENT );
    }

    protected Element createNavPoint()
    {
        return this.document.createElement( NcxWriter.NAV_POINT );
    }

    /**
     * Wraps the value in a text element; navLabel carries its label through this wrapper.
     */
    Element createText( String value )
    {
        Element text = this.document.createElement( NcxWriter.TEXT );
        text.setTextContent( value );

        return text;
    }

    public String getTitle()
    {
        return this.title;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }

    public Document getDocument()
    {
        return this.document;
    }
}
