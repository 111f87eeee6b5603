/* Stand-in: zstd-jni's ZstdOutputStream under its short name; hands on to zstd-jni. */
package com.d.a.a;

import java.io.IOException;
import java.io.OutputStream;

import com.github.luben.zstd.ZstdOutputStream;

public class A extends ZstdOutputStream {

    public A(OutputStream out, int level) throws IOException {
        super(out, level);
    }
}
