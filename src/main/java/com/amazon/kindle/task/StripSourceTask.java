package com.amazon.kindle.task;

import java.util.List;

import org.apache.log4j.Logger;

import com.amazon.mobi.pdb.StubBookSource;
import com.g.a.mobi.RecordSource;
import com.g.a.layout.IndexException;
import com.calladex.mobi.MobiHeader;

public class StripSourceTask extends BaseTask
{
    private String outputDir = null;
    private static final Logger logger3 = Logger.getLogger( StripSourceTask.class );

    /**
     * Constructor that takes in the task name and the output directory
     */
    public StripSourceTask(String name, String output)
    {
        super(name);
        if (null == output)
        {
            throw new IllegalArgumentException("Output directory for the source splitter task can not be null");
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
     * Method to formulate the command line option that needs to be passed to the Strip Source task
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
    
    
    /**
     * Helper function for StripSourceTask to determine whether the filePath contains a source marker
     * @param filePath the file to be examined
     */
    public static boolean containsSourceMarker( String filePath ) throws IndexException
    {
        StubBookSource bookSource = new StubBookSource();
        RecordSource recordSource = null;
        try {
            recordSource = bookSource.openReader( filePath );
        } catch ( IllegalArgumentException ex ) {
            throw new IndexException( IndexException.corruptedCode );
        } catch ( NullPointerException ex ) {
            throw new IndexException( IndexException.unknownCode );
        }
        try {
            boolean sourceIsPresent = false;
            MobiHeader header = new MobiHeader( recordSource.readHeaderRecord(), recordSource.readRecord( 0 ), false );
            int startRecord = header.extraFieldA;
            // -1 in extraFieldA means the header lists no extra records.
            if ( header.extraFieldA == -1 ) {
                recordSource.close();
                return false;   //There's no PDBrecord.
            } else {
                int n = header.extraFieldB;
                // Every record in the range is read; the loop keeps going after a match.
                for ( int i = 0; i < n; i++ ) {
                    byte[] buffer = recordSource.readRecord( startRecord + i );
                    if ( buffer.length >= 4  && ( buffer[0] == 'S' && buffer[1] == 'R' && buffer[2] == 'C' && buffer[3] == 'S' ) ) {
                        sourceIsPresent = true;
                    } 
                }
            }
            return sourceIsPresent;
        } finally {
            recordSource.close();
        }
    }
    @Override
    public String taskName()
    {
        return "strip_source";
    }
}
