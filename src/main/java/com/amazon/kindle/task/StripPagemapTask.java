/*
 * Configures the strip_pagemap command with a required output directory, and offers
 * containsPageMap to check a Mobi file for a page map. The check reads the header, then scans a
 * record range named by the header for a record starting with PAGE.
 */
package com.amazon.kindle.task;

import java.util.List;

import com.amazon.mobi.pdb.StubBookSource;
import com.g.a.mobi.RecordSource;
import com.g.a.layout.IndexException;
import com.calladex.mobi.MobiHeader;

/**
 *  Task to strip the pagemap from the mobi
 */
public class StripPagemapTask extends BaseTask
{
    private String outputDir = null;
    
    /**
     * Compared against the first four bytes of each record in the header's range.
     */
    private static String PAGE_MARKER = "PAGE";


    /**
     * Constructor that takes in the task name and the output directory
     */
    public StripPagemapTask(String name, String output)
    {
        super(name);
        if (null == output)
        {
            throw new IllegalArgumentException("Output directory for the strip page map task can not be null");
        }
        this.outputDir = output;
    }

    /**
     * get the output directory
     */
    public String getOutputDir()
    {
        return this.outputDir;
    }

    /**
     * Method to formulate the command line option that needs to be passed to the Strip Page map task
     */
    @Override
    public List<String> buildArgs()
    {
        List<String> builtArgs = super.buildArgs();
        if (null != this.outputDir)
        {
            builtArgs.add("-outdir=" + this.outputDir);
        }
        return builtArgs;
    }

    @Override
    public String taskName()
    {
        return "strip_pagemap";
    }
    
    /**
     * Helper function for StripPagemapTask to determine whether the filePath contains a page map
     * @param filePath the file to be examined
     */
    public static boolean containsPageMap( String filePath ) throws IndexException
    {
        // Reader failures map to IndexException: IllegalArgumentException or a null reader gives
        // corruptedCode, and NullPointerException gives unknownCode.
        StubBookSource bookSource = new StubBookSource();
        RecordSource recordSource = null;
        try {
            recordSource = bookSource.openReader( filePath );
        } catch ( IllegalArgumentException ex ) {
            throw new IndexException( IndexException.corruptedCode );
        } catch ( NullPointerException ex ) {
            throw new IndexException( IndexException.unknownCode );
        }
        if ( null == recordSource ) {
            throw new IndexException( IndexException.corruptedCode );
        }
        
        try {
            MobiHeader header = null;
            header = new MobiHeader( recordSource.readHeaderRecord(), recordSource.readRecord( 0 ), false );
            if ( null == header ) {
                throw new IndexException( IndexException.corruptedCode );
            }
            boolean pageMapFound = false;
            // extraFieldA is the first record of the range and extraFieldB its length; -1 in
            // extraFieldA means there is no range, so the answer is false.
            int startRecord = header.extraFieldA;
            if ( header.extraFieldA == -1 ) {
                recordSource.close();
                return false;   //There's no PDBrecord.
            } else {
                int n = header.extraFieldB;
                // Example: start 10 and n 3 scan records 10, 11 and 12, and need 13 to be below
                // the value from getCreationTime(), or the file is treated as corrupted.
                if ( startRecord + n >= recordSource.getCreationTime() ) {
                    throw new IndexException( IndexException.corruptedCode );
                }
                for ( int i = 0; i < n; i++ ) {
                    byte[] buffer = recordSource.readRecord( startRecord + i );
                    if ( buffer.length >= 4 ) {
                        // Decodes four bytes with the platform default charset; records shorter
                        // than four bytes are skipped, and the loop stops at the first match.
                        String strbuf = new String( buffer, 0, 4 ) ; 
                        if (  PAGE_MARKER.equals( strbuf ) ) {
                            pageMapFound = true;
                            break;
                        } 
                    }
                }
            }
            return pageMapFound;
        } catch ( IndexException e ) {
            throw e;
        } catch ( Exception e ) {
            throw new IndexException( IndexException.corruptedCode );
        } finally {
            recordSource.close();
        }
    }
}
