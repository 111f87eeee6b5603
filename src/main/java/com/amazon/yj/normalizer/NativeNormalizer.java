package com.amazon.yj.normalizer;

public class NativeNormalizer
{
    private static boolean loaded;

    static {
        try {
            System.loadLibrary("YJNorm-shared");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            // Without the native library there is no normalizer; callers go on with a null handle.
            loaded = false;
        }
    }
    
    public static NativeNormalizerHandle create(
            String normalizerName)
    {
        if (!loaded) {
            return null;
        }
        long handle = b(normalizerName);
        return (handle == 0) ? null : new NativeNormalizerHandle(handle);
    }

    private static native long b(
            String normalizerName);
}
