/*
 * Contract for table-of-contents writers: callers supply a navigation node list once, then write
 * the result to a file.
 */
package com.amazon.q.epub.toc;

import com.amazon.converter.epub.guide.tree.api.NavNodeList;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

public interface TocWriter
{
    void setNavStore( NavNodeList navStore );

    void write( String fileName ) throws TransformerConfigurationException, TransformerException;
}
