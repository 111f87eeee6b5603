package com.amazon.yj.normalizer;

public class NativeNormalizer
{
    static {
        System.loadLibrary("YJNorm-shared");
    }
    
    public static NativeNormalizerHandle create(
            String normalizerName)
    {
        long handle = b(normalizerName);
        return (handle == 0) ? null : new NativeNormalizerHandle(handle);
    }

    private static native long b(
            String normalizerName);
}
