/*
 * Configures the split_mastermobi task with a required output directory, and offers a static check
 * of whether a file is a master book by testing a flag bit in its MOBI header.
 */
package com.amazon.kindle.task;

import java.util.List;

import org.apache.log4j.Logger;

import com.amazon.mobi.pdb.StubBookSource;
import com.g.a.layout.IndexException;
import com.calladex.mobi.MobiHeader;
import com.g.a.mobi.RecordSource;

public class SplitMasterMobiTask extends BaseTask
{
    private String outputDir = null;

    private static final Logger LOG = Logger.getLogger(SplitMasterMobiTask.class);
    
    /**
     * Mask applied to MobiHeader.reserved3; the result must equal the whole mask.
     */
    private static final long MASTER_MOBI_FLAG = 0x800;

    /**
     * Creates a new SplitMasterMobiTask object.
     */
    public SplitMasterMobiTask(String taskId, String outputDirectory)
    {
        super(taskId);

        if (null == outputDirectory)
        {
            throw new IllegalArgumentException("Output directory for the master mobi splitter task can not be null");
        }

        outputDir = outputDirectory;
    }

    public String getOutputDir()
    {
        return outputDir;
    }

    @Override
    public List<String> buildArgs()
    {
        List<String> args = super.buildArgs();

        if (null != outputDir)
        {
            args.add("-outdir=" + outputDir);
        }

        return args;
    }

    @Override
    public String taskName()
    {
        return "split_mastermobi";
    }
    
    
    /**
     * Parses the header record together with record 0 into a MobiHeader and tests
     * MASTER_MOBI_FLAG: reserved3 0x0803 masks to 0x800 and gives true, while 0x0400 masks to 0
     * and gives false.
     */
    public static boolean isMasterMobi(String filePath) throws IndexException
    {
        StubBookSource bs = new StubBookSource();
        RecordSource rs = null;
        try
        {
            // Opening errors become IndexException codes, IllegalArgumentException to
            // corruptedCode and NullPointerException to unknownCode. The finally below closes the
            // reader only after it was opened, and header parse errors propagate.
            rs = bs.openReader(filePath);
        }
        catch (IllegalArgumentException e)
        {
            throw new IndexException(IndexException.corruptedCode);
        }
        catch (NullPointerException e)
        {
            throw new IndexException(IndexException.unknownCode);
        }
        
        try
        {
            MobiHeader mh = new MobiHeader(rs.readHeaderRecord(),
                    rs.readRecord(0), false);

            boolean isMasterMobi =  ((mh.reserved3 & MASTER_MOBI_FLAG) ==  MASTER_MOBI_FLAG);
            
            return isMasterMobi;
        }
        finally
        {
            rs.close();
        }
    }
}
