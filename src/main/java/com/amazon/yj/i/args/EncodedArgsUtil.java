package com.amazon.yj.i.args;

import com.amazon.util.codec.StringCodec;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Utilities that deal with encoding command line arguments.
 *
 */
public final class EncodedArgsUtil
{
    /**
     * Prevents instantiation.
     */
    private EncodedArgsUtil()
    {
    }

    /**
     * An argument whose lowercased MD5 hex equals this value is the marker. Matching ignores case.
     */
    private static final String expectedDigest = "da98f781cc496a3d0cc6f40d2a29d3b0";

    /**
     * Remove any args marked with the expected digest.
     *
     * @param args
     *
     * @return args except the one marked with the expected digest.
     * @throws UnsupportedEncodingException
     */
    public static String[] removeMarkedArgs(String[] args) throws UnsupportedEncodingException
    {
        // find the marker argument
        int digestIndex = -1;
        // Only the first matching argument is treated as the marker.
        for (int idx = 0; idx < args.length; idx++)
        {
            String digestInput = args[idx].toLowerCase();
            String actualDigest = StringCodec.md5(digestInput);
            if (expectedDigest.equals(actualDigest))
            {
                digestIndex = idx;
                break;
            }
        }

        // Without a marker the same array is returned as is, not a copy.
        if (digestIndex == -1)
        {
            // we're not using the decoding protocol.
            return args;
        }

        // allocate an array to hold the decoded values. The args to be decoded will be one less
        // than the length of the whole array
        List<String> decoded = new ArrayList<String>(args.length - 1);

        // decode every argument except the marker
        for (int idx = 0; idx < args.length; idx++)
        {
            // Every argument except the marker is base64-decoded, so each must have been encoded
            // with encodeUnmarkedArgs.
            if (idx == digestIndex)
            {
                // don't decode the digest
                continue;
            }
            decoded.add(StringCodec.base64Decode(args[idx]));
        }
        // The result is one element shorter than args, and it keeps the order of the remaining
        // arguments.
        return decoded.toArray(new String[0]);
    }

    /**
     * Encodes all arguments that are not supposed to be verbatim.
     *
     * @param args command line args
     *
     * @return Args with encoded file path.
     * @throws UnsupportedEncodingException
     */
    public static String[] encodeUnmarkedArgs(String[] args) throws UnsupportedEncodingException
    {
        // Inverse of removeMarkedArgs: the marker stays as is, in place. Any marker-matching
        // argument is never encoded, whatever its case.
        String[] encodedArgs = new String[args.length];
        for (int i = 0; i < args.length; i++)
        {
            String arg = args[i];
            String lowerCaseArg = arg.toLowerCase();
            String argMd5Digest = StringCodec.md5(lowerCaseArg);
            if (expectedDigest.equals(argMd5Digest))
            {
                // If it is the digest, then no encoding.
                encodedArgs[i] = arg;
                continue;
            }

            // all other args will be encoded
            encodedArgs[i] = StringCodec.base64Encode(arg);
        }

        return encodedArgs;
    }
}
