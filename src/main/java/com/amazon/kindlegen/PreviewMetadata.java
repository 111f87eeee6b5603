/*
 * Supplies a ChecksumCodec that differs from the no-op codec only in its signature, which is a
 * fixed marker string. All other methods return null, or 0 for indexOf. When passed to MobiOpener
 * for a retargetable book, that marker becomes the single retarget entry.
 */
package com.amazon.kindlegen;

import com.amazon.codec.ByteBuffer2;
import com.amazon.codec.ByteEncoder;
import com.amazon.codec.ChecksumCodec;

/**
 * ChecksumCodec implementation carrying the "PREVIEW$" signature; all other lookups are empty.
 *
 */
public class PreviewMetadata extends ChecksumCodec
{
    @Override
    public String getSignature()
    {
        return "PREVIEW$";
    }

    @Override
    public String substring2(int i, int j)
    {
        return null;
    }

    @Override
    public String lookup(String name)
    {
        return null;
    }

    @Override
    public int indexOf(String s)
    {
        return 0;
    }

    @Override
    public String[] getParams()
    {
        return null;
    }

    @Override
    public ByteEncoder getConnection()
    {
        return null;
    }

    @Override
    public String getKey()
    {
        return null;
    }

    @Override
    public ByteBuffer2 getSession()
    {
        return null;
    }

}
