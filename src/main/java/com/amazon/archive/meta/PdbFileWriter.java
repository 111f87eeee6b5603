/*
 * Writes a PDB stream in order: the header bytes go out in the constructor, then each writeRecord
 * call appends its bytes, so callers must write records in their final order. An IOException while
 * writing the header reaches the caller. After that, writeRecord reports failure as false and
 * close swallows it.
 */
package com.amazon.archive.meta;

import java.io.IOException;
import java.io.OutputStream;

/**
 * pdb file writer
 *
 */
public class PdbFileWriter implements PdbWriter
{
    /***************************************************************************************\
     *                                                                                     *
     *                                           Data                                      *
     *                                                                                     *
    \***************************************************************************************/

    private final OutputStream stream;

    // --------------------------------------------------------------------------------- //
    // --------------------------------------------------------------------------------- //
    public
        PdbFileWriter( OutputStream aStream, byte[] aHeader )
                                                         throws IOException
    {
		// The writer takes over the stream: close closes it.
		this.stream = aStream;
        stream.write( aHeader );
    }

    // --------------------------------------------------------------------------------- //
    /** Closes the writer */
    // --------------------------------------------------------------------------------- //
    public
        void close()
    {
        try
        {
            stream.close();
        } catch ( IOException ignored ) {}
    }

    // --------------------------------------------------------------------------------- //
    /** Writes a record */
    // --------------------------------------------------------------------------------- //
    public
        boolean writeRecord( byte[] aData )
    {
        try
        {
        	// Bytes are appended exactly as given, with no length prefix or padding.
        	stream.write( aData );
            return true;
        } catch ( IOException e ) {
        }
        return false;
    }

}
