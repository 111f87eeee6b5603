package com.amazon.q.epub.toc;

import com.amazon.q.model.nav.tree.bean.NavStore;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Writes a table of contents built from a NavStore. The store must be supplied before write() is
 * called.
 */
public interface TocWriter
{
    void setNavStore( NavStore navStore );

    void write( String fileName ) throws TransformerConfigurationException, TransformerException;
}
