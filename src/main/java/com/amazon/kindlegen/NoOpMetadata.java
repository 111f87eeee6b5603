/*
 * Supplies a ChecksumCodec whose methods all return null, or 0 for indexOf, so a book can be built
 * without real metadata. DrmVersion passes it when trying to open a protected book, where success
 * or IndexException alone decides the DRM kind.
 */
package com.amazon.kindlegen;

import com.amazon.codec.ByteBuffer2;
import com.amazon.codec.ByteEncoder;
import com.amazon.codec.ChecksumCodec;

/**
 * A ChecksumCodec with no-op implementations, used when probing the DRM version of a book
 */
class NoOpMetadata extends ChecksumCodec
{
    @Override
    public String getSignature()
    {
        return null;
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
