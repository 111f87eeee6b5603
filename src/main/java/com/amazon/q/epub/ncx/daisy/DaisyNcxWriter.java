/*
 * Produces a DAISY 2005 NCX document. The ncx root carries the DAISY namespace and version and
 * holds head with one empty meta, a docTitle and the navMap. write builds the map through the
 * inherited recursion, adding a default entry when the store has no top-level nodes, then numbers
 * every navPoint before serializing.
 */
package com.amazon.q.epub.ncx.daisy;

import com.amazon.converter.epub.guide.tree.api.NavNode;
import com.amazon.q.epub.ncx.NcxWriter;
import com.amazon.epub.zip.XmlUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DaisyNcxWriter extends NcxWriter
{
    private static final String VERSION = "version";
    private static final String META = "meta";
    private static final String NAME = "name";
    private static final String ID = "id";
    private static final String DOC_TITLE = "docTitle";
    private static final String EMPTY = "";
    /**
     * Starts at -1 so the first pre-increment in nextNavPointIndex yields 0.
     */
    private int navPointCounter = -1;

    public DaisyNcxWriter() throws ParserConfigurationException
    {
    }

    @Override
    public void write( String fileName ) throws TransformerConfigurationException, TransformerException
    {
        buildNavMap();
        // Ids are assigned after the whole map exists, so the nested navPoints from the recursion
        // are numbered too.
        assignNavPointIds();

        Map<String, String> params = new HashMap<>();
        params.put( OutputKeys.INDENT, "yes" );

        XmlUtils.write( document, fileName, params, true );
    }

    // Gives every navPoint a sequential id of the form p0, p1, ...
    protected void assignNavPointIds()
    {
        // getElementsByTagName lists elements in document order, so a parent gets its id before
        // its children: top nodes A (with child B) and C become p0, p1 and p2.
        NodeList navPoints = document.getElementsByTagName( NAV_POINT );

        for ( int i = 0 ; i < navPoints.getLength() ; i++ ) {
            Element navPoint = (Element) navPoints.item( i );
            navPoint.setAttribute( ID, "p" + nextNavPointIndex() );
        }
    }

    @Override
    protected void buildNavMap()
    {
        Element navMap = XmlUtils.getElementByTagName( document, NcxWriter.NAV_MAP );
        List<NavNode> navNodes = this.navStore.getNodes();

        // An empty node list yields a single default entry, so the navMap is never left without a
        // navPoint.
        if ( navNodes.isEmpty() ) {
            appendDefaultNavPoint( navMap );
            return;
        }

        for ( NavNode navNode : navNodes ) {
            appendNavPoint( navMap, navNode );
        }
    }

    // Fallback entry used when the nav store has no nodes
    private void appendDefaultNavPoint( Element navMap )
    {
       Element navPoint = createNavPoint();
       Element navLabel = createNavLabel( "Table of Contents" );
       Element content = createContent();

       content.setAttribute(SRC, "xhtml/xhtml-0-0.xhtml" );

       navPoint.appendChild( navLabel );
       navPoint.appendChild( content );
       navMap.appendChild( navPoint );
   }

    @Override
    protected void createStructure()
    {
        Element ncx = this.document.createElement( NCX );
        Element head = this.document.createElement( HEAD );
        Element navMap = this.document.createElement( NAV_MAP );
        Element meta = this.document.createElement( META );
        Element docTitle = this.document.createElement( DOC_TITLE );
        Element docTitleText = this.document.createElement( TEXT );

        // The title is read while the superclass constructor runs, so a later setTitle call does
        // not change the docTitle text.
        docTitleText.setTextContent( getTitle() );

        ncx.setAttribute( "xmlns", "http://www.daisy.org/z3986/2005/ncx/" );
        ncx.setAttribute( VERSION, "2005-1" );
        ncx.appendChild( head );
        ncx.appendChild( docTitle );
        ncx.appendChild( navMap );

        head.appendChild( meta );

        meta.setAttribute( NAME, EMPTY );
        meta.setAttribute( NcxWriter.CONTENT, EMPTY );
        docTitle.appendChild( docTitleText );

        this.document.appendChild( ncx );
    }

    /**
     * Each call advances the shared counter, so ids keep rising across calls.
     */
    Integer nextNavPointIndex()
    {
        return ++this.navPointCounter;
    }
}
