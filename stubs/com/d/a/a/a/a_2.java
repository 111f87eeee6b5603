/* Stand-in: zstd-jni's native loader under its short name; hands on to zstd-jni. */
package com.d.a.a.a;

import java.io.File;

import com.github.luben.zstd.util.Native;

public final class a_2 {

    private a_2() {
    }

    public static void load(File tempFolder) {
        Native.load(tempFolder);
    }
}
