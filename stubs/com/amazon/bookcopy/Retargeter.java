/* Stand-in for the DRM retargeting tool, which is not here and is not rebuilt: no book can be
 * retargeted to a new reader, so no voucher is made. */
package com.amazon.bookcopy;

import java.io.File;
import java.util.Vector;

public class Retargeter
{
    public static boolean canRetarget(File book)
    {
        return false;
    }

    public static void retarget(File book, Vector<String> targets, int flags, Object key, Object voucher)
            throws BookException
    {
        throw new BookException("Retargeting is not available: " + book);
    }
}
