package com.amazon.common.buffer;

public final class BufferLimits {

    // Not instantiable
    private BufferLimits()
    {
        // Private constructor keeps this a holder of constants only; it is never instantiated.
        super();
    }

    /** Maximum buffer size */
    public static final int MAX_BUFFER_SIZE              = 64000;

    /** Maximum chunk size */
    public static final int MAX_CHUNK_SIZE               = 64000;

}
