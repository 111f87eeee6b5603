package com.amazon.kindlegen;

import com.amazon.bookcopy.Retargeter;
import com.amazon.mobi.pdb.StubBookSource;
import com.g.a.layout.IndexException;
import com.fentalix.reader.cache.MobiBook;
import com.calladex.mobi.MobiHeader;
import com.g.a.mobi.RecordSource;

import java.io.File;

/**
 * An enum type which defines the different versions/type of DRM used by the mobi book. It also exposes a
 * {@link #getBookDRMVersion(String)} method which the caller uses to identify the DRM type used by the given mobi book.
 * 
 * 
 */
public enum DrmVersion
{
    DRM_V0("DRM free mobi"), DRM_V1("Version 1 DRM mobi"), DRM_V2_READER_KEY("S1 Security mobi"), DRM_V2_RETARGETABLE("Version 2 DRM Retargetable mobi"), DRM_V2_RETARGETED("Version 2 DRM Retargeted mobi"), UNKNOWN_DRM(
            "Unknown DRM Version");

    private String m_message;

    private DrmVersion(String message)
    {
        this.m_message = message;
    }

    /**
     * @return the message for the DRM version.
     */
    public String getMessage()
    {
        return m_message;
    }

    /**
     * This method takes the fileFullPath as the input parameter and identifies the DRM version of the mobi book in the
     * input file.
     * 
     * @param fileFullPath
     *            the absolute path of the mobi book whose DRM version has to be identified.
     * @return an instance of {@link DrmVersion}
     * @throws IndexException
     *             thrown if any IndexException has occurred while trying to open the mobi book in the input file.
     */
    public static DrmVersion getBookDRMVersion(String fileFullPath) throws IndexException
    {
        // Works out the DRM version from header field palmSpare2: 0 is DRM-free, 1 is version 1, 2
        // is narrowed down further, and any other value is unknown.
        StubBookSource bookSource = new StubBookSource();
        RecordSource src = null;
        try
        {
            src = bookSource.openReader(fileFullPath);
        }
        catch (IllegalArgumentException e)
        {
            throw new IndexException(IndexException.corruptedCode);
        }
        byte[] buf = src.readRecord(0);
        MobiHeader mobiHeader;
        try
        {
            mobiHeader = new MobiHeader(src.readHeaderRecord(), buf, false);
        }
        finally
        {
            src.close();
        }
        DrmVersion drmType;
        if (mobiHeader.palmSpare2 == 0)
        {
            drmType = DRM_V0;
        }
        else if (mobiHeader.palmSpare2 == 1)
        {
            drmType = DRM_V1;
        }
        else if (mobiHeader.palmSpare2 == 2)
        {
            // For version 2, retargetability is checked first; otherwise the file counts as
            // reader-key only if MobiBook opens it with empty metadata.
            if (Retargeter.canRetarget(new File(fileFullPath)))
            {
                drmType = DRM_V2_RETARGETABLE;
            }
            else
            {
                try
                {
                    new MobiBook(fileFullPath, bookSource, new NoOpMetadata());
                    drmType = DRM_V2_READER_KEY;
                }
                catch (IndexException e)
                {
                    drmType = DRM_V2_RETARGETED;
                }
            }
        }
        else
        {
            drmType = UNKNOWN_DRM;
        }
        return drmType;
    }

}
